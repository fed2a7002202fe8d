/*
 * Tests the monthly home screen, its library, rules and privileges. The home test sets up a
 * logged-in monthly user through BalanceStore and the application's app config, then checks the
 * name, the expiry line, the sections and where each button leads. tap idles the main looper for
 * one second before every click so that taps in quick succession are not swallowed. The library
 * tests page a LoadMoreListView to its end and retry a page that failed offline, and a last test
 * counts the rules.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.jframework.widget.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import cn.BalanceStore;
import server.State;
import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monthly home, its library, its rules, and the way to the plans. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyPaymentTest extends AppTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view as a user would, past ClickGuard's repeated-tap window, and gives the screen it opens. */
    private static String tap(android.app.Activity activity, int id) {
        // Without this idle step, later taps in the same test would fall inside the repeated-tap
        // window and start nothing, and getNextStartedActivity would then return null.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsTheExpiryAndSectionsAndOpensHelpLibraryAndPrivileges() {
        State.User u = server.state().newUser("13800000004", "secret", "包月读者");
        // setMon and setMonEt mark the user as monthly with an expiry value; loadAppConfig then
        // builds the config the application is given, which is why the home shows the renewal
        // label and an expiry line.
        BalanceStore store = new BalanceStore(app).setUid(u.uid).setToken(u.token).setNickname("包月读者").setMon("1").setMonEt("1900000000");
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        MyApplication.getInstance().setAppConfig(store.loadAppConfig());

        MonthlyPaymentActivity home = Robolectric.setupActivity(MonthlyPaymentActivity.class);
        awaitCall("monthly.php");
        assertEquals("包月读者", text(home, R.id.tv_userName));
        // Only the ending is checked, so the test does not depend on how the expiry date is
        // formatted.
        assertTrue(text(home, R.id.tv_monthPayment), text(home, R.id.tv_monthPayment).endsWith(" 到期"));
        assertEquals("续费包月", text(home, R.id.bt_charge));
        assertEquals(3, ((GridView) home.findViewById(R.id.grid_monthlyPaymentNewBook)).getAdapter().getCount());
        assertEquals(3, ((GridView) home.findViewById(R.id.grid_monthlyPaymentQualityReview)).getAdapter().getCount());
        assertEquals(8, ((ListView) home.findViewById(R.id.lv_bookList)).getAdapter().getCount());

        assertEquals(MonthPaymentHelpActivity.class.getName(), tap(home, R.id.navigation_help));
        assertEquals(MonthPaymentLibraryActivity.class.getName(), tap(home, R.id.tv_monthlyPaymentLibrary));
        assertEquals(MonthPaymentPrivilegeActivity.class.getName(), tap(home, R.id.tv_monthlyPaymentFranchises));
        assertEquals(MonthPaymentOpenActivity.class.getName(), tap(home, R.id.bt_charge));
    }

    @Test
    public void notLoggedInTheChargeButtonOpensLogin() {
        // Empty ids with the logged-in flag false leave the home without a user, so the charge
        // button leads to login instead of the plans.
        MyApplication.getInstance().setIds("", "", false);
        MonthlyPaymentActivity home = Robolectric.setupActivity(MonthlyPaymentActivity.class);
        awaitCall("monthly.php");
        assertEquals("尚未登录", text(home, R.id.tv_userName));
        assertEquals("去登录", text(home, R.id.bt_charge));
        assertEquals(LoginActivity.class.getName(), tap(home, R.id.bt_charge));
    }

    @Test
    public void libraryPagesItsBooksWithLoadMore() {
        MonthPaymentLibraryActivity library = Robolectric.setupActivity(MonthPaymentLibraryActivity.class);
        awaitCall("monthly_stack.php");
        LoadMoreListView list = (LoadMoreListView) library.findViewById(R.id.lv_moreFreeBook);
        // getCount includes the footer, so eight books give 9.
        assertEquals(8 + 1, list.getCount()); // the books and the footer

        scrollToEnd(list);
        // The test waits until the server has seen a second call before reading it, so the page
        // number it checks belongs to the scroll.
        waitUntil("the second page", () -> server.callsTo("monthly_stack.php").size() == 2);
        assertEquals("2", awaitCall("monthly_stack.php").param("p"));
        assertEquals(">_< 真的没有啦", text(library, R.id.footer_notice));
        // The second page is empty, so the end notice shows and the count stays at eight books
        // plus the footer.
        assertEquals(8 + 1, list.getCount());
    }

    @Test
    public void libraryAsksAgainForAPageThatFailedAndItsMessageCloses() {
        MonthPaymentLibraryActivity library = Robolectric.setupActivity(MonthPaymentLibraryActivity.class);
        awaitCall("monthly_stack.php");
        LoadMoreListView list = (LoadMoreListView) library.findViewById(R.id.lv_moreFreeBook);
        offline();
        // The first scroll fails offline, and two idle seconds must let its error dialog close by
        // itself; the second scroll runs online and asks for page 2 again.
        for (int i = 0; i < 2; i++) {
            scrollToEnd(list);
            awaitReplies();
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            online();
        }
        assertEquals("2", awaitCall("monthly_stack.php").param("p"));
    }

    @Test
    public void rulesListTheirItems() {
        MonthPaymentHelpActivity help = Robolectric.setupActivity(MonthPaymentHelpActivity.class);
        assertEquals("包月规则", text(help, R.id.navigation_title));
        // The rules screen is checked for its title and four items, with no server call awaited.
        assertEquals(4, ((ListView) help.findViewById(R.id.lv_book)).getAdapter().getCount());
    }
}
