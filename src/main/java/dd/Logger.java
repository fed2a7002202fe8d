/*
 * Static gate in front of android.util.Log: every method writes to logcat only while the shared
 * debug flag is true, and setDebug changes that flag for every caller at once.
 */
package dd;

import android.util.Log;

import com.android.volley.VolleyError;

/** Log output of the app, written to logcat only while debug is on. */
public class Logger {
    /**
     * Starts true, so log output is on until setDebug(false) is called.
     */
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (debug) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (debug) Log.e(tag, String.valueOf(msg));
    }

    public static void logVolleyError(String tag, VolleyError error) {
        if (debug) Log.e(tag, "volley error", error);
    }
}
