/*
 * Checks that the gender screen saves the tapped choice in PageTracker and moves on to
 * MainActivity. Every tap uses a fresh screen and returns the stored value.
 */
package com.ralbelio.bsread.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cj.PageTracker;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class GenderActivityTest extends AppTestBase {

    private String tap(int id) {
        // Advancing the main looper a second before each tap keeps a click guard that drops taps
        // within 500 ms from swallowing the second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GenderActivity gender = Robolectric.setupActivity(GenderActivity.class);
        gender.findViewById(id).performClick();
        assertTrue(gender.isFinishing());
        Intent intent = shadowOf(gender).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return PageTracker.getInstance().getGender();
    }

    /** A tap on male or female saves that choice and opens MainActivity. */
    @Test
    public void tapSavesGenderAndOpensMain() {
        // No gender is set at first; tapping female after male replaces the saved value.
        assertFalse(PageTracker.getInstance().isGenderSet());
        assertEquals("male", tap(R.id.iv_genderMale));
        assertTrue(PageTracker.getInstance().isGenderSet());
        assertEquals("female", tap(R.id.iv_genderFemale));
    }
}
