/*
 * Drives the account screens under Robolectric against the test server. loggedIn fills and submits
 * LoginActivity's form, so every later activity starts with a real session. Each test then clicks
 * views, waits for the named endpoint with awaitCall, and checks both the screen and the
 * server-side State.User record. Activity results are relayed by hand: the started intent is taken
 * from the shadow, the child activity is built from it, and its result is passed back with
 * receiveResult. Steps inside a test depend on the earlier ones, such as the login and the
 * password change.
 */
package com.ralbelio.bsread.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.LoginActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import cn.BalanceStore;
import server.State;
import support.AppTestBase;

/** Modify password and pen name; the account screen and the avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class MyCountSettingActivityTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Always submits the password "secret01", so the user passed in must have been created with
     * it. It returns that same user so the call can wrap newUser directly. It finishes only after
     * the member_login call has been seen, so the session exists before the caller goes on.
     */
    private State.User loggedIn(State.User user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, user.name);
        type(login, R.id.et_login_pwd, "secret01");
        login.findViewById(R.id.bt_login_submit).performClick();
        awaitCall("p/member_login.php");
        return user;
    }

    @Test
    public void modifyPasswordAndPenNameWhileLoggedIn() {
        State.User user = loggedIn(server.state().newUser("13700000003", "secret01", "carol"));
        ModifyPassWordActivity modify = Robolectric.buildActivity(ModifyPassWordActivity.class).setup().get();
        // The current password goes into passWord_ET and the new one into passWordConfirm_ET; the
        // check on user.password shows the server stores the second field.
        type(modify, R.id.passWord_ET, "secret01");
        type(modify, R.id.passWordConfirm_ET, "secret02");
        modify.findViewById(R.id.Register_bt).performClick();
        awaitCall("p/member_password.php");
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("secret02", user.password);

        MyCountSettingActivity account = Robolectric.buildActivity(MyCountSettingActivity.class).setup().get();
        account.findViewById(R.id.modifyPenNameLL).performClick();
        // The account screen starts the pen name editor for a result, and Robolectric does not
        // launch it, so the captured intent is used to build the editor here.
        Intent toPenName = shadowOf(account).getNextStartedActivityForResult().intent;
        ModifyPanNameActicity penName = Robolectric.buildActivity(ModifyPanNameActicity.class, toPenName).setup().get();
        type(penName, R.id.userName_ET, "墨客");
        penName.findViewById(R.id.ConfirmSet_bt).performClick();
        awaitCall("p/member_penname.php");
        assertEquals(Activity.RESULT_OK, shadowOf(penName).getResultCode());
        // The result is passed back with no data intent, yet contact_tv shows the new name
        // afterwards, so the account screen does not depend on the result's extras for it.
        shadowOf(account).receiveResult(toPenName, Activity.RESULT_OK, null);
        assertEquals("墨客", text(account, R.id.contact_tv));
        assertEquals("墨客", user.extra.get("pen_name").getAsString());
    }

    @Test
    public void weiboBindingSendsTheWeiboUid() {
        State.User user = loggedIn(server.state().newUser("13700000005", "secret01", "erin"));
        Map<String, String> weibo = new HashMap<>();
        weibo.put("uid", "wb-1");
        // Registers a SINA account whose "uid" entry the binding flow reads; the finally block
        // resets it to null so no other test sees a bound account.
        UMShareAPI.setAccountForTest(SHARE_MEDIA.SINA, weibo);
        try {
            MyCountSettingActivity account = Robolectric.buildActivity(MyCountSettingActivity.class).setup().get();
            account.findViewById(R.id.ll_wb_binding).performClick();
            // The usid parameter sent to the server must equal the uid from the registered account
            // map.
            assertEquals("wb-1", awaitCall("p/member_bind_wb.php").param("usid"));
            assertEquals("wb-1", user.extra.get("wb_usid").getAsString());
            assertEquals("已绑定", text(account, R.id.tv_wb));
        } finally {
            UMShareAPI.setAccountForTest(SHARE_MEDIA.SINA, null);
        }
    }

    @Test
    public void accountScreenShowsTheUserAndUploadsAnAvatarFromTheGallery() throws Exception {
        State.User user = server.state().newUser("13700000004", "secret01", "dave");
        // The pen_name and qq entries are added before loggedIn, so they are present when the
        // account screen reads the user. A qq of "1" shows the bound label, and the missing wx
        // entry shows the unbound one.
        user.extra.addProperty("pen_name", "大卫");
        user.extra.addProperty("qq", "1");
        loggedIn(user);

        MyCountSettingActivity account = Robolectric.buildActivity(MyCountSettingActivity.class).setup().get();
        assertEquals(user.uid, text(account, R.id.userIdTxt));
        assertEquals("大卫", text(account, R.id.contact_tv));
        assertEquals("13700000004", text(account, R.id.tv_mobile));
        assertEquals("已绑定", text(account, R.id.tv_qq));
        assertEquals("去绑定", text(account, R.id.tv_wx));

        account.findViewById(R.id.accountAndSafeLL).performClick();
        // Tapping accountAndSafeLL opens a picture-source dialog; choosing the gallery must close
        // it and start a pick activity for a result.
        Dialog sources = ShadowDialog.getLatestDialog();
        assertTrue(sources.isShowing());
        sources.findViewById(R.id.get_from_gallery).performClick();
        assertFalse(sources.isShowing());
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;

        // A real 40x40 JPEG is written to the cache directory, so the activity can open the file
        // URI returned as the pick result.
        File picture = new File(app.getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        awaitCall("p/member_avatar.php");
        // The uploaded avatar is stored under the server's own URL, and BalanceStore must hold the
        // same value after the upload.
        assertTrue(user.avatar.startsWith(server.url()));
        assertEquals(user.avatar, new BalanceStore(app).getAvatar());
    }
}
