/*
 * Covers the daily check-in, invite, rewards, welfare and rule screens. login() creates a user and
 * sets its ids on MyApplication directly, skipping the login screen, so activities started
 * afterwards act as that user. Check-in marks are read from MaterialCalendarView's private
 * decorator list through reflection. The check-in test seeds yesterday's record in user.extra,
 * then awaits the check-in call followed by the record call after opening the screen and after
 * each click.
 */
package com.ralbelio.bsread.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import decorator.CheckinDatesDecorator;
import server.CommentEndpoints;
import server.Reply;
import server.State;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class PersonalCheckinTest extends AppTestBase {

    private State.User login() {
        State.User u = server.state().newUser("13800000041", "secret", "读者");
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        return u;
    }

    /**
     * Returns true only when some CheckinDatesDecorator would decorate the given day. The private
     * field name "dayViewDecorators" is looked up by reflection, so this throws
     * NoSuchFieldException if the library names it differently. The cast to the list type is
     * unchecked.
     */
    private static boolean marked(MaterialCalendarView calendar, CalendarDay day) throws Exception {
        Field field = MaterialCalendarView.class.getDeclaredField("dayViewDecorators");
        field.setAccessible(true);
        for (DayViewDecorator d : (List<DayViewDecorator>) field.get(calendar)) {
            if (d instanceof CheckinDatesDecorator && d.shouldDecorate(day)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void checkinOncePerDayMarksTheCalendar() throws Exception {
        State.User u = login();
        JsonObject yesterday = new JsonObject();
        // Yesterday is written as an ISO date string (yyyy-MM-dd), with a reward of 10.
        yesterday.addProperty("date", LocalDate.now().minusDays(1).toString());
        yesterday.addProperty("reward", 10);
        JsonArray checkins = new JsonArray();
        checkins.add(yesterday);
        u.extra.add("checkins", checkins);
        // Opening the screen already calls member_checkin. The button still shows the unchecked
        // label afterwards, and the server list only grows on the click below, as the later size
        // of 2 shows.
        DailyCheckinActivity activity = Robolectric.setupActivity(DailyCheckinActivity.class);
        awaitCall("p/member_checkin.php");
        awaitCall("p/member_checkin_record.php");
        MaterialCalendarView calendar = activity.findViewById(R.id.calendarView);
        // Yesterday is built again with Calendar because CalendarDay.from takes a Calendar, not a
        // LocalDate.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(marked(calendar, CalendarDay.from(day)));
        assertEquals("签到", ((TextView) activity.findViewById(R.id.bt_checkin)).getText().toString());

        SystemClock.sleep(1000);
        activity.findViewById(R.id.bt_checkin).performClick();
        awaitCall("p/member_checkin.php");
        awaitCall("p/member_checkin_record.php");
        assertEquals("已签到", ((TextView) activity.findViewById(R.id.bt_checkin)).getText().toString());
        // Yesterday's seeded record plus today's check-in gives 2 consecutive and 2 total days.
        assertEquals("已连续签到2天，累计签到2天", ((TextView) activity.findViewById(R.id.tv_checkinNum)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The reward text comes from the server's check-in reply, here 10.
        assertEquals("获得10书券", ((TextView) dialog.findViewById(R.id.tv_checkVouchers)).getText().toString());
        assertTrue(marked(calendar, CalendarDay.today()));
        assertEquals(2, u.extra.getAsJsonArray("checkins").size());

        // A second click on the same day is refused with a toast, and the server record list stays
        // at 2 entries.
        SystemClock.sleep(1000);
        activity.findViewById(R.id.bt_checkin).performClick();
        awaitCall("p/member_checkin.php");
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, u.extra.getAsJsonArray("checkins").size());
    }

    @Test
    public void checkinHistoryWithoutDatesShowsTheCounts() {
        login();
        JsonObject data = new JsonObject();
        // Both counts are strings and the reply has no date list. The handler override replaces
        // the endpoint for this test only, and the screen must still show the two zero counts.
        data.addProperty("checkin", "0");
        data.addProperty("checkinc", "0");
        server.handle("p/member_checkin_record.php", call -> Reply.ok(data));
        DailyCheckinActivity activity = Robolectric.setupActivity(DailyCheckinActivity.class);
        awaitCall("p/member_checkin_record.php");
        assertEquals("已连续签到0天，累计签到0天", ((TextView) activity.findViewById(R.id.tv_checkinNum)).getText().toString());
    }

    @Test
    public void inviteShowsTheQrDialog() {
        // The invite screen needs no session; its QR dialog must show an image.
        InviteActivity activity = Robolectric.setupActivity(InviteActivity.class);
        activity.findViewById(R.id.tv_errcode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_errcode)).getDrawable());
    }

    @Test
    public void rewardsOpenedLoggedOutAskOnceThenEachTabItsList() {
        // Opened without a session, the screen starts LoginActivity exactly once; the null from
        // the second getNextStartedActivity proves there was no second start.
        ActivityController<PersonalEncourageActivity> controller = Robolectric.buildActivity(PersonalEncourageActivity.class).setup();
        awaitReplies();
        PersonalEncourageActivity activity = controller.get();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        State.User u = login();
        CommentEndpoints.Reward r = new CommentEndpoints.Reward();
        r.uid = u.uid;
        r.name = u.name;
        r.money = 100;
        // One reward by this user is added under book "1001". pause().resume() makes the screen
        // load again now that ids are set. The first tab then lists one row, and the second stays
        // empty with its empty-list text.
        CommentEndpoints.rewards(server.state(), "1001").add(r);
        controller.pause().resume();
        awaitReplies();
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, ((ListView) tabs.get(0).getView().findViewById(R.id.personal_list)).getAdapter().getCount());
        assertEquals(0, ((ListView) tabs.get(1).getView().findViewById(R.id.personal_list)).getAdapter().getCount());
        assertEquals("暂无收到的打赏", ((TextView) tabs.get(1).getView().findViewById(R.id.personal_list_empty)).getText().toString());
    }

    @Test
    public void welfareAndServiceRulesShow() {
        WelfareActivity welfare = Robolectric.setupActivity(WelfareActivity.class);
        assertEquals("福利", ((TextView) welfare.findViewById(R.id.navigation_title)).getText().toString());
        RuleActivity rule = Robolectric.setupActivity(RuleActivity.class);
        assertEquals("服务条款", ((TextView) rule.findViewById(R.id.navigation_title)).getText().toString());
    }
}
