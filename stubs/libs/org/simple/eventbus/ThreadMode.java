// Stand-in for AndroidEventBus (org.simple.eventbus), written from this app's callers:
// the thread a @Subscriber method is called on.
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main looper; directly when the post already runs there. */
    MAIN,
    /** On a background thread. */
    ASYNC,
    /** On the posting thread. */
    POST
}
