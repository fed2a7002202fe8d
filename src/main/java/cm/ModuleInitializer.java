/*
 * Holds one application context for app-wide code. getContext returns null until init has run.
 */
package cm;

import android.content.Context;

/**
 * Sets up the app-wide modules once per process: they keep the application context it is given.
 */
public class ModuleInitializer {
    private static Context appContext;

    public static void init(Context context) {
        // The application context is kept rather than the one passed in, so the static field never
        // keeps an Activity alive.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
