// Stand-in for AndroidEventBus (org.simple.eventbus), written from this app's callers.
// register() collects the object's @Subscriber methods (its class and superclasses up to the
// platform's); post(event, tag) calls each registered method whose tag equals the tag and whose
// parameter accepts the event (primitive parameters match their boxed events; a method without
// parameters is called for any event of its tag), on the thread its ThreadMode names.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final List<Target> targets = new ArrayList<>();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "EventBus-async");
        t.setDaemon(true);
        return t;
    });

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        List<Target> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = subscriber.getClass(); c != null && !isPlatform(c.getName()); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s == null || m.getParameterTypes().length > 1) continue;
                // an override already found in a subclass is called once, through dispatch
                String signature = m.getName() + Arrays.toString(m.getParameterTypes());
                if (!seen.add(signature)) continue;
                m.setAccessible(true);
                found.add(new Target(subscriber, m, s.tag(), s.mode()));
            }
        }
        synchronized (targets) {
            if (isRegistered(subscriber)) return;
            targets.addAll(found);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (targets) {
            targets.removeIf(t -> t.subscriber == subscriber);
        }
    }

    public void post(Object event, String tag) {
        List<Target> matching = new ArrayList<>();
        synchronized (targets) {
            for (Target t : targets) {
                if (t.tag.equals(tag) && t.accepts(event)) matching.add(t);
            }
        }
        for (Target t : matching) {
            switch (t.mode) {
                case POST:
                    t.invoke(event);
                    break;
                case ASYNC:
                    asyncExecutor.execute(() -> deliverIfRegistered(t, event));
                    break;
                default:
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        t.invoke(event);
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> deliverIfRegistered(t, event));
                    }
            }
        }
    }

    private void deliverIfRegistered(Target t, Object event) {
        synchronized (targets) {
            if (!targets.contains(t)) return;
        }
        t.invoke(event);
    }

    private boolean isRegistered(Object subscriber) {
        for (Target t : targets) {
            if (t.subscriber == subscriber) return true;
        }
        return false;
    }

    private static boolean isPlatform(String className) {
        return className.startsWith("java.") || className.startsWith("javax.")
                || className.startsWith("android.") || className.startsWith("androidx.")
                || className.startsWith("kotlin.");
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static final class Target {
        /**
         * This stub holds the subscriber strongly until unregister, while AndroidEventBus keeps
         * subscribers through weak references.
         */
        final Object subscriber;
        final Method method;
        final String tag;
        final ThreadMode mode;

        Target(Object subscriber, Method method, String tag, ThreadMode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.tag = tag;
            this.mode = mode;
        }

        boolean accepts(Object event) {
            Class<?>[] params = method.getParameterTypes();
            return params.length == 0 || boxed(params[0]).isInstance(event);
        }

        void invoke(Object event) {
            try {
                if (method.getParameterTypes().length == 0) {
                    method.invoke(subscriber);
                } else {
                    method.invoke(subscriber, event);
                }
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
