/*
 * Covers the settings screen (flip style, cache clearing, logout) and the about screen (version
 * label, its rows, sharing), plus the contact screen when no chat app is installed. The settings
 * test logs in through LoginActivity first, so logout has a real session to end. Cache size is
 * filled in asynchronously, so the test polls with waitUntil rather than reading it once.
 */
package com.ralbelio.bsread.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.bsread.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cj.BookDatabase;
import cn.AccountManager;
import cn.Prefs;
import support.AppTestBase;
import util.AppInfoUtil;

/** Settings (logout, flip style, clear cache) and About (version, rows, share). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndFlipStyleAndCacheTakeEffect() throws Exception {
        // The user has a null phone, so the login uses the name "erin".
        server.state().newUser(null, "secret01", "erin");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText("erin");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret01");
        login.findViewById(R.id.bt_login_submit).performClick();
        awaitCall("p/member_login.php");

        // Saves one chapter, so the cache size shown is not zero.
        BookDatabase.getInstance().saveChapters(app, "1", new JSONArray().put("第一章"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The size label starts empty and is filled later, so the test waits for text before
        // comparing it.
        waitUntil("the cache size", () -> !text(settings, R.id.tvCacheData).isEmpty());
        assertFalse("0B".equals(text(settings, R.id.tvCacheData)));
        settings.findViewById(R.id.llFlipStyle).performClick();
        Dialog flip = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) flip.findViewById(R.id.rdb_SlideFlip)).isChecked());   // nothing stored: as the label, 1
        ((RadioButton) flip.findViewById(R.id.rdb_PageFlip)).setChecked(true);
        flip.findViewById(R.id.confirmFlip).performClick();
        // Choosing PageFlip stores 0 under "flipStyle"; the default of 1 passed to getInt would
        // make an unsaved choice fail the check.
        assertEquals(0, Prefs.getInstance().getInt("flipStyle", 1));
        assertEquals("仿真翻页", text(settings, R.id.tv_flipstyle));

        settings.findViewById(R.id.llclearCache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmClearCache).performClick();
        // Clearing runs asynchronously; the test polls until the label reads "0B".
        waitUntil("the cache to be cleared", () -> "0B".equals(text(settings, R.id.tvCacheData)));

        assertEquals("退出账号", text(settings, R.id.login_txt));
        // Logout asks first. Only after confirming does it make the logout call, open
        // MainActivity, and leave both MyApplication and AccountManager logged out with an empty
        // token.
        settings.findViewById(R.id.login_txt).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.confirm).performClick();
        awaitCall("p/member_login_out.php");
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(MyApplication.getInstance().isLoggedIn());
        assertFalse(new AccountManager(app).isLoggedIn());
        assertEquals("", MyApplication.getInstance().getToken());
    }

    @Test
    public void aboutShowsTheVersionOpensItsRowsAndSharesThroughTheStandIn() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("示例书城  " + AppInfoUtil.getVersionName(about), text(about, R.id.tv_version));
        about.findViewById(R.id.view_contact_us).performClick();
        assertEquals(ContactActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.view_service_rule).performClick();
        assertEquals(RuleActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        about.findViewById(R.id.view_recommend).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the first share target must end in a toast whose text ends with the failure
        // message; its prefix is not checked.
        shadowOf(board).clickOnItem(0);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("分享失败啦"));
    }

    @Test
    public void contactChatEntryWithNoChatAppInstalledShowsAToast() {
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves an intent. The contact screen must catch this, show the toast, and
        // stay open.
        shadowOf(app).checkActivities(true);
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        contact.findViewById(R.id.tv_qq_0).performClick();
        assertEquals("请确认是否安装QQ", ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());
    }
}
