/*
 * Robolectric tests that drive the login-related screens through their views against the test
 * server from AppTestBase. Each flow taps a button and waits with awaitCall for the named
 * endpoint. It then checks the next started activity, toasts, the server's users and the stored
 * account fields. The tests cover registering, password login, tourist login with phone binding,
 * the register screen's lifecycle and repeated QQ login.
 */
package com.ralbelio.bsread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.personal.FindPassWordActivity;
import com.ralbelio.bsread.activity.personal.RegisterActivity;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.AccountManager;
import cn.BalanceStore;
import server.AccountEndpoints;
import server.State;
import support.AppTestBase;

/** Register, password login, tourist login and the tourist binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds a fresh login screen, fills both fields and submits, returning only after the
     * member_login request has arrived.
     */
    private LoginActivity login(String name, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_login_username, name);
        type(activity, R.id.et_login_pwd, password);
        activity.findViewById(R.id.bt_login_submit).performClick();
        awaitCall("p/member_login.php");
        return activity;
    }

    private static boolean openedMain(Activity activity) {
        // Success is judged by the next started activity being MainActivity; no started activity
        // counts as failure.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void registerThenLoginWithTheNewAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bt_login_register).performClick();
        // The register screen is opened for a result, so its intent is taken from the
        // started-for-result queue and reused to build RegisterActivity.
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

        // 21 characters, one over the limit, so typing it alone must raise the length toast.
        type(register, R.id.et_register_username, "a234567890b234567890c");
        assertEquals("用户名不能超过20个字符", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_register_username, "reader01");
        type(register, R.id.et_register_pwd_input, "secret01");
        register.findViewById(R.id.bt_register_submit).performClick();
        awaitCall("p/member_register.php");
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Handing the register result back to the login screen makes it log in with the new
        // account, which the second awaitCall waits for.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        awaitCall("p/member_login.php");
        assertTrue(openedMain(login));
        assertEquals("reader01", new BalanceStore(app).getNickname());
    }

    @Test
    public void passwordLoginHoldsTheSessionAndWrongPasswordShowsTheMessage() {
        State.User user = server.state().newUser(null, "secret01", "alice");
        // With a pre-login copy already cached, the nickname check below proves the login
        // refreshed it.
        MyApplication.getInstance().getAppConfig();   // the profile before the login, cached
        LoginActivity activity = login("alice", "secret01");
        assertTrue(openedMain(activity));
        assertEquals("alice", MyApplication.getInstance().getAppConfig().getNickname());
        assertEquals(user.token, MyApplication.getInstance().getToken());
        assertEquals(user.uid, MyApplication.getInstance().getUid());
        assertTrue(new AccountManager(app).isLoggedIn());

        // A second attempt on the same account with the wrong password must not reach
        // MainActivity.
        LoginActivity wrong = login("alice", "secret02");
        assertFalse(openedMain(wrong));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touristLoginThenBindsAPhoneWithTheSentCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_visitor_login).performClick();
        awaitCall("p/member_login_tourist_jud.php");
        assertTrue(openedMain(login));
        // The uid the app now holds must name a user the server created and marked as a tourist.
        State.User tourist = server.state().users.get(MyApplication.getInstance().getUid());
        assertNotNull(tourist);
        assertTrue(tourist.tourist);

        // activity_type 1 opens the screen for binding a phone to the logged-in tourist.
        Intent bind = new Intent(app, FindPassWordActivity.class).putExtra("activity_type", 1);
        FindPassWordActivity activity = Robolectric.buildActivity(FindPassWordActivity.class, bind).setup().get();
        type(activity, R.id.bindPhone_ET, "13800000001");
        activity.findViewById(R.id.getConfirmCodeTT).performClick();
        awaitCall("p/member_sms_verify.php");
        // The code is read from the server state, so the test types whatever was sent to that
        // number.
        String code = AccountEndpoints.smsCodes(server.state()).get("13800000001");
        type(activity, R.id.passWord_ET, code);
        type(activity, R.id.PassWord_ET, "secret01");
        activity.findViewById(R.id.nextStep_bt).performClick();
        // Binding sends the typed code, then logs out and logs in again; the three awaitCall calls
        // follow that order.
        assertEquals(code, awaitCall("p/member_tourist_phone.php").param("code"));
        awaitCall("p/member_login_out.php");
        awaitCall("p/member_login.php");

        assertTrue(openedMain(activity));
        // The same server user is upgraded in place: it gains the phone, stops being a tourist,
        // and its token is the one the app holds.
        assertEquals("13800000001", tourist.phone);
        assertFalse(tourist.tourist);
        assertEquals(tourist.token, MyApplication.getInstance().getToken());
        assertEquals("13800000001", new BalanceStore(app).getMobile());
    }

    @Test
    public void registerScreenTapsItsBackgroundAndClosesWithNoFocusedView() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        // The screen starts with no focused view; the background tap and the full close must both
        // run without one.
        assertNull(register.getCurrentFocus());
        register.findViewById(R.id.lay_register_two_container).performClick();
        controller.pause().stop().destroy();
        assertTrue(register.isDestroyed());
    }

    @Test
    public void qqLoginMakesOneAccountPerQqUser() {
        Map<String, String> qq = new HashMap<>();
        qq.put("uid", "union-1");
        qq.put("openid", "open-1");
        qq.put("screen_name", "小Q");
        qq.put("profile_image_url", "");
        // A fixed QQ account for the share SDK, so each tap logs in as the same QQ user.
        UMShareAPI.setAccountForTest(SHARE_MEDIA.QQ, qq);
        try {
            String[] uids = new String[2];
            for (int i = 0; i < 2; i++) {
                LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
                login.findViewById(R.id.ib_login_qq).performClick();
                awaitCall("p/member_login_qq.php");
                assertTrue(openedMain(login));
                uids[i] = MyApplication.getInstance().getUid();
            }
            // Two logins as one QQ user must map to the same app uid.
            assertEquals(uids[0], uids[1]);
            assertEquals("open-1", server.callsTo("p/member_login_qq.php").get(0).param("usid"));
            assertEquals("1", new BalanceStore(app).getQqBinding());
        } finally {
            // Cleared in finally, so that even after a failed assertion later tests run without
            // the fake QQ account.
            UMShareAPI.setAccountForTest(SHARE_MEDIA.QQ, null);
        }
    }
}
