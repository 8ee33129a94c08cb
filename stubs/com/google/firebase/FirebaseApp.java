/*
 * Stand-in for com.google.firebase.FirebaseApp: the stand-ins of this folder keep their state per
 * running Application, as the real clients keep it per process, and find that Application here.
 */
package com.google.firebase;

import android.app.Application;
import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;
    private final Application application;

    private FirebaseApp(Application application) {
        this.application = application;
    }

    /** The app of the running Application; a new Application (a new process) gets a new one. */
    public static synchronized FirebaseApp getInstance() {
        Application current = currentApplication();
        // Made on demand here; the library's getInstance throws unless the default app has already
        // been initialized.
        if (instance == null || instance.application != current) {
            instance = new FirebaseApp(current);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return application;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
