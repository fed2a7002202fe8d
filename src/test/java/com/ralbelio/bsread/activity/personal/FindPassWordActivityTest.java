/*
 * Runs the find-password flow from the login screen through SMS verification to setting a new
 * password, then proves the change by logging in. The find screen starts SetNewPassWordActivity
 * for result, and each intent is handed to a new Robolectric activity by hand. A first pass with a
 * wrong code must be refused by the server and leave the old password. A second pass with the
 * issued code succeeds, after which only the new password logs in.
 */
package com.ralbelio.bsread.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.bsread.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AccountEndpoints;
import server.State;
import support.AppTestBase;

/** Find the password by SMS code, set a new one, and only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class FindPassWordActivityTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Logs in through a fresh LoginActivity each time. It counts as success only when the next
     * started activity is MainActivity, and a null next intent counts as failure.
     */
    private boolean logsIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, name);
        type(login, R.id.et_login_pwd, password);
        login.findViewById(R.id.bt_login_submit).performClick();
        awaitCall("p/member_login.php");
        Intent next = shadowOf(login).getNextStartedActivity();
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void findPasswordThenOnlyTheNewPasswordLogsIn() {
        // bob's record is kept so its password field can be read after the refused reset.
        State.User bob = server.state().newUser("13900000002", "oldpass1", "bob");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        // Forget-password is started for result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent find = shadowOf(login).getNextStartedActivityForResult().intent;
        FindPassWordActivity activity = Robolectric.buildActivity(FindPassWordActivity.class, find).setup().get();
        assertEquals("找回密码", ((android.widget.TextView) activity.findViewById(R.id.navigation_title)).getText().toString());

        type(activity, R.id.bindPhone_ET, "13900000002");
        activity.findViewById(R.id.getConfirmCodeTT).performClick();
        awaitCall("p/member_sms_verify.php");
        // A code unlike the issued one is typed, and next step still opens the reset screen. The
        // code is therefore only checked when the reset is sent.
        type(activity, R.id.passWord_ET, "000000x");
        activity.findViewById(R.id.nextStep_bt).performClick();
        // a wrong code goes with the reset, and the server refuses it
        SetNewPassWordActivity wrong = Robolectric.buildActivity(SetNewPassWordActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        type(wrong, R.id.passWord_ET, "badpass1");
        wrong.findViewById(R.id.ConfirmSet_bt).performClick();
        // The refused reset carries the typed code, the reset screen stays open, and bob's stored
        // password is unchanged.
        assertEquals("000000x", awaitCall("p/member_findpsw.php").param("code"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        assertEquals("oldpass1", bob.password);
        // The issued code is read from the server's map keyed by phone, and next step is pressed
        // again on the same find screen.
        type(activity, R.id.passWord_ET, AccountEndpoints.smsCodes(server.state()).get("13900000002"));
        activity.findViewById(R.id.nextStep_bt).performClick();

        Intent setNew = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("13900000002", setNew.getStringExtra("phone"));
        SetNewPassWordActivity set = Robolectric.buildActivity(SetNewPassWordActivity.class, setNew).setup().get();
        type(set, R.id.passWord_ET, "newpass1");
        set.findViewById(R.id.ConfirmSet_bt).performClick();
        awaitCall("p/member_findpsw.php");
        assertEquals("设置密码成功，请登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // Robolectric does not pass results between these separately built activities, so the
        // result is fed back by hand. On RESULT_OK the find screen finishes.
        shadowOf(activity).receiveResult(setNew, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        // Login by the name bob must succeed with the new password and fail with the old one.
        assertTrue(logsIn("bob", "newpass1"));
        assertTrue(!logsIn("bob", "oldpass1"));
    }
}
