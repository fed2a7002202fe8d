/*
 * Tests buying a monthly plan. login creates a server user with a balance and mirrors it into
 * BalanceStore, and tapPlan waits for the plan list, taps a plan and returns the pay dialog's
 * confirm button. The button's text and action follow the local balance, while the server decides
 * the charge. The tests therefore cover enough money, too little, and a local balance that
 * disagrees with the server. A last test checks the privilege list screen.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.personal.GhostPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.BalanceStore;
import server.ListEndpoints;
import server.State;
import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonthPaymentOpenActivityTest extends AppTestBase {

    private State.User login(int balance) {
        State.User u = server.state().newUser("13800000001", "secret", "读者");
        u.balance = balance;
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        // The screen chooses between buying and recharging by this local balance;
        // theServerRefusesAnOrderItCannotPay overwrites it afterwards to make it disagree with the
        // server.
        new BalanceStore(app).setBalance(String.valueOf(balance));
        return u;
    }

    /** Taps plan position of the server's list and gives the pay dialog's button. */
    private TextView tapPlan(MonthPaymentOpenActivity activity, int position) {
        awaitCall("monthly_amt.php");
        ListView plans = (ListView) activity.findViewById(R.id.lv_monthPaymentData);
        // The item view is built from the adapter, and position is passed as both position and id.
        plans.performItemClick(plans.getAdapter().getView(position, null, plans), position, position);
        Dialog payDialog = ShadowDialog.getLatestDialog();
        assertTrue(payDialog.isShowing());
        return (TextView) payDialog.findViewById(R.id.tvEnsureBuy);
    }

    @Test
    public void enoughBalanceOpensThePlanAndPaysItsPriceOnce() {
        State.User u = login(2000);
        MonthPaymentOpenActivity activity = Robolectric.setupActivity(MonthPaymentOpenActivity.class);
        TextView buy = tapPlan(activity, 0);
        assertEquals("确认购买", buy.getText().toString());
        buy.performClick();
        awaitCall("p/member_monthly.php");

        // Plan 0 costs 1500, as the drop from 2000 to 500 shows, and the new balance reaches
        // BalanceStore as well as the server.
        assertEquals(500, u.balance);
        // The expiry is compared with the current time divided by 1000, that is, in seconds.
        assertTrue(ListEndpoints.monthlyExpiry(u) > System.currentTimeMillis() / 1000);
        assertEquals("500", new BalanceStore(app).getBalance());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("您的1个月包月已开通成功 ", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void tooLittleBalanceOpensRechargeAndPaysNothing() {
        // 1000 is below plan 0's price of 1500, so the button offers recharge and opens
        // GhostPayActivity with feat 45, and no order request is sent.
        State.User u = login(1000);
        MonthPaymentOpenActivity activity = Robolectric.setupActivity(MonthPaymentOpenActivity.class);
        TextView buy = tapPlan(activity, 0);
        assertEquals("充值并开通", buy.getText().toString());
        buy.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GhostPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("45", next.getStringExtra("feat"));
        assertTrue(server.callsTo("p/member_monthly.php").isEmpty());
        assertEquals(1000, u.balance);
    }

    @Test
    public void theServerRefusesAnOrderItCannotPay() {
        State.User u = login(1000);
        // the app believes it has enough: its local balance says so, the account does not
        new BalanceStore(app).setBalance("9000");
        MonthPaymentOpenActivity activity = Robolectric.setupActivity(MonthPaymentOpenActivity.class);
        tapPlan(activity, 0).performClick();
        awaitCall("p/member_monthly.php");

        // The server keeps the balance at 1000 and sets no expiry, and the local 9000 is left as
        // it was, so a refused order changes neither side.
        assertEquals(1000, u.balance);
        assertEquals(0L, ListEndpoints.monthlyExpiry(u));
        assertEquals("9000", new BalanceStore(app).getBalance());
    }

    @Test
    public void privilegesListTheirItems() {
        // The privilege screen is checked for its title and three items, with no login set up.
        MonthPaymentPrivilegeActivity activity = Robolectric.setupActivity(MonthPaymentPrivilegeActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_book);
        assertEquals("包月特权", ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_privilegeTitle);
        assertEquals("包月书库免费读", first.getText().toString());
    }
}
