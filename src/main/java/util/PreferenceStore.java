/*
 * Keeps one shared SharedPreferences file, named after the package with "_flags" appended, in
 * which putFlag records a key as true.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags that are set once (e.g. a hint that was shown), kept in their own settings file.
 */
public class PreferenceStore {
    private static PreferenceStore instance;
    private final Context context;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(context.getPackageName() + "_flags", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        // Rebuilt whenever the caller's application context is a different object from the held
        // one, so the file is always opened from the current application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    public void putFlag(String key) {
        preferences.edit().putBoolean(key, true).apply();
    }
}
