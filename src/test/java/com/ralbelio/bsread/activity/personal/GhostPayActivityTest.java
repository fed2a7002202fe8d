/*
 * Checks that a recharge paid with Alipay but left unpaid leaves the balance alone. The helper
 * logs in a user, opens the recharge screen, picks the 30 yuan amount and chooses Alipay, ending
 * once the sign request is seen. The test then waits for the asynchronous pay result and checks
 * the toast, the balance and the recorded order.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ListEndpoints;
import server.State;
import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class GhostPayActivityTest extends AppTestBase {

    /** Opens the recharge screen logged in, taps the 30 yuan amount and pays with Alipay. */
    private State.User rechargeWithAlipay() {
        State.User u = server.state().newUser("13800000002", "secret", "读者");
        // The starting balance of 100 is checked again after the failed payment.
        u.balance = 100;
        // Makes the new user's token and uid the logged-in session before the screen loads.
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        // opened as the monthly purchase opens it when the balance is short
        Intent intent = new Intent(app, GhostPayActivity.class).putExtra("feat", "45");
        GhostPayActivity activity = Robolectric.buildActivity(GhostPayActivity.class, intent).setup().get();
        awaitCall("recharge_amt.php");

        GridView grid = (GridView) activity.findViewById(R.id.payGrid);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_content).getVisibility());
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("1元=100书币\n充值书币仅用于阅读付费章节\n", ((TextView) activity.findViewById(R.id.tv_activity)).getText().toString());
        // Position 1 is the 30 yuan amount, as the sign request's money parameter confirms. The
        // tap opens the pay-method dialog.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Dialog payDialog = ShadowDialog.getLatestDialog();
        payDialog.findViewById(R.id.AliPay_ll).performClick();
        awaitCall("alipay/rsa_sign.php");
        assertEquals("30", server.callsTo("alipay/rsa_sign.php").get(0).param("money"));
        return u;
    }

    @Test
    public void anUnpaidAlipayOrderShowsFailureAndKeepsTheBalance() {
        State.User u = rechargeWithAlipay();
        // The pay result arrives after the sign call, so the test waits for any toast to appear.
        waitUntil("the pay result", () -> ShadowToast.getLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(100, u.balance);
        // Takes the first recorded order, which must exist and be unpaid.
        assertFalse(ListEndpoints.orders(server.state()).values().iterator().next().paid);
    }
}
