/*
 * Wraps one SharedPreferences file behind a static instance. init opens the file and getInstance
 * returns the instance, which is null until init has run and is replaced by any later init. Reads
 * take a default, and writes apply at once in memory while the file is written in the background.
 */
package cn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file (e.g. "isNight", "flipStyle"), opened once by the application.
 */
public class Prefs {
    private static Prefs instance;
    private final SharedPreferences preferences;

    private Prefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void init(Context context, String name, int mode) {
        instance = new Prefs(context.getSharedPreferences(name, mode));
    }

    public static Prefs getInstance() {
        return instance;
    }

    public boolean getBoolean(String key) {
        // An unset flag reads as false.
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** With nothing stored, 1: the default that the app's other reads of "flipStyle", the one setting read this way, give. */
    public int getInt(String key) {
        return preferences.getInt(key, 1);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // Each put opens its own editor, so each value is written separately.
        preferences.edit().putInt(key, value).apply();
    }
}
