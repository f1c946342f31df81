// Stand-in for FileOperator (ando.file.core), written from this app's callers: keeps the
// application, whose content resolver FileUtils reads Uris with.
package ando.file.core;

import android.app.Application;

public final class FileOperator {
    private static Application application;

    private FileOperator() {
    }

    public static void init(Application app, boolean isDebug) {
        application = app;
    }

    static Application getContext() {
        if (application == null) throw new IllegalStateException("FileOperator.init was not called");
        return application;
    }
}
