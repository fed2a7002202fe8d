/*
 * Builds each callback screen with the same kind of intent and checks that it is finishing once
 * set up. No server is needed, so the class does not extend AppTestBase.
 */
package com.ralbelio.bsread.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralbelio.bsread.WBShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share and WeChat callback screens take the callback intent and close. */
@RunWith(RobolectricTestRunner.class)
public class CallbackActivitiesTest {

    @Test
    public void callbackScreensTakeTheIntentAndFinish() {
        for (Class<? extends Activity> screen : new Class[]{WBShareActivity.class, WXEntryActivity.class, WXPayEntryActivity.class}) {
            // A new intent for each screen, all with the same _wxapi_command_type extra.
            Intent callback = new Intent().putExtra("_wxapi_command_type", 5);
            Activity activity = Robolectric.buildActivity(screen, callback).setup().get();
            assertTrue(screen.getSimpleName() + " finishes", activity.isFinishing());
        }
    }
}
