/*
 * Reports whether a tap came too soon after the one before, using one static time shared by all
 * callers. Every call records its own time, so a run of quick taps stays fast.
 */
package cm;

import android.content.Context;
import android.os.SystemClock;

/**
 * Drops repeated taps: a tap within MIN_CLICK_INTERVAL ms of the previous one is reported as
 * fast (isFastClick gives true), so its action is skipped.
 */
public class ClickGuard {
    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * Starting at minus the interval means the first tap is never fast, since elapsedRealtime is
     * never below 0.
     */
    private static long lastClickTime = -MIN_CLICK_INTERVAL;
    /** The application the last tap was made in; a new one (process restart) forgets that tap. */
    private static Context application;

    public static synchronized boolean isFastClick() {
        if (application != ModuleInitializer.getContext()) {
            application = ModuleInitializer.getContext();
            lastClickTime = -MIN_CLICK_INTERVAL;
        }
        long time = SystemClock.elapsedRealtime();
        // For example, taps at 10000 and 10300 ms give a delta of 300, so the second is fast; a
        // tap at 10900 gives 600, so it is not.
        long delta = time - lastClickTime;
        lastClickTime = time;
        return delta >= 0 && delta < MIN_CLICK_INTERVAL;
    }

}
