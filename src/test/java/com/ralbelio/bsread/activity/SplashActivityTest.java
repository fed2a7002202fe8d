/*
 * Checks SplashActivity's timed hand-off. With no gender saved, the splash waits 500 ms of
 * main-looper time, then starts GenderActivity and finishes. With a gender saved, it starts
 * MainActivity instead. The main looper is paused, so idleFor steps its clock exactly: after 400
 * ms nothing has started, and 100 ms more brings the next screen. next() pops the next started
 * intent, so each call uses up one entry and returns null when none is left.
 */
package com.ralbelio.bsread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.personal.GenderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cj.PageTracker;
import cn.Prefs;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

    private static String next(SplashActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Skip text, back/home swallowed, after 500 ms the gender screen (no gender saved). */
    @Test
    public void firstStartShowsSkipThenOpensGenderAfter500ms() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals("跳过", ((TextView) splash.findViewById(R.id.tvSkip)).getText().toString());

        // onKeyDown returning true means back and home are both consumed. The 400 ms idle that
        // follows shows that neither press ended the splash early.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(next(splash));
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(GenderActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    /** A tap on the skip text goes on at once, and only once. */
    @Test
    public void tapOnSkipOpensGenderAtOnce() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.findViewById(R.id.tvSkip).performClick();
        assertEquals(GenderActivity.class.getName(), next(splash));
        // Idling past the 500 ms mark must start nothing more, so after a tap no second start is
        // left pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(next(splash));
    }

    /** With a gender saved the splash goes straight to MainActivity. */
    @Test
    public void laterStartWithGenderGoesToMain() {
        PageTracker.getInstance().saveGender("female");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    /** The "isNight" setting shows the splash's night mask; by day it stays hidden. */
    @Test
    public void nightModeShowsMask() {
        SplashActivity day = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(View.INVISIBLE, day.findViewById(R.id.custom_night_mask).getVisibility());

        // The Prefs value is still set when the second splash is built in the same test, so that
        // splash reads isNight as true.
        Prefs.getInstance().putBoolean("isNight", true);
        SplashActivity night = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(View.VISIBLE, night.findViewById(R.id.custom_night_mask).getVisibility());
    }
}
