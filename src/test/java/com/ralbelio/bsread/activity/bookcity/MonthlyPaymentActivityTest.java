package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.jframework.widget.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.AppTestBase;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonthlyPaymentActivityTest extends AppTestBase {

    @Test
    public void notLoggedInTheHomeShowsTheOfferAndItsSectionsAndOpensLogin() {
        MonthlyPaymentActivity activity = Robolectric.setupActivity(MonthlyPaymentActivity.class);
        awaitCall("monthly.php");
        assertEquals("尚未登录", ((TextView) activity.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals("开通包月，尊享特权", ((TextView) activity.findViewById(R.id.tv_monthPayment)).getText().toString());
        assertEquals(4, ((GridView) activity.findViewById(R.id.grid_monthlyPaymentNewBook)).getAdapter().getCount());

        TextView charge = (TextView) activity.findViewById(R.id.bt_charge);
        assertEquals("去登录", charge.getText().toString());
        charge.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.navigation_help).performClick();
        assertEquals(MonthPaymentHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRulesListTheirItems() {
        MonthPaymentHelpActivity activity = Robolectric.setupActivity(MonthPaymentHelpActivity.class);
        assertEquals(4, ((ListView) activity.findViewById(R.id.lv_book)).getAdapter().getCount());
    }

    @Test
    public void theLibraryPagesItsBooksWithLoadMore() {
        JsonArray catalogue = server.state().books();
        for (int i = 0; i < 30; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("id", "m" + i);
            b.addProperty("title", "包月书" + i);
            catalogue.add(b);
        }
        MonthPaymentLibraryActivity activity = Robolectric.buildActivity(MonthPaymentLibraryActivity.class).setup().visible().get();
        awaitCall("monthly_stack.php");
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.lv_moreFreeBook);
        assertEquals(30, list.getCount() - list.getFooterViewsCount());

        list.setSelection(list.getCount() - 1);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("2", awaitCall("monthly_stack.php").param("p"));
        assertEquals(37, list.getCount() - list.getFooterViewsCount());
    }
}
