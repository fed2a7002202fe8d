/*
 * Supplies the ServerListFragment hooks. url and putParams define the channel request, and
 * fixedRows gives seven entry rows that each start one store screen. parse hands the data array of
 * the reply to bookRows.
 */
package fragment;

import android.content.Intent;

import com.ralbelio.bsread.activity.bookcity.BookClassifyActivity;
import com.ralbelio.bsread.activity.bookcity.BookListActivity;
import com.ralbelio.bsread.activity.bookcity.BookSubjectActivity;
import com.ralbelio.bsread.activity.bookcity.MonthlyPaymentActivity;
import com.ralbelio.bsread.activity.bookcity.RecommendActivity;
import com.ralbelio.bsread.activity.bookcity.SpecialPreferenceMoreActivity;
import com.ralbelio.bsread.activity.bookcity.ZDRankActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

/** The book city tab: entries to the store's screens, then the channel's books from the server. */
public class BookCityFragment extends ServerListFragment {

    public static BookCityFragment newInstance() {
        return new BookCityFragment();
    }

    @Override
    protected String url() {
        return "https://api.reader.example/channel.php";
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // type "n" and an empty set are sent on every request.
        params.put("type", "n");
        params.put("set", "");
    }

    @Override
    protected List<Row> fixedRows() {
        // Builds a new list on each call, with rows in the order they are added here.
        List<Row> entries = new ArrayList<>();
        entries.add(entry("精选推荐", RecommendActivity.class));
        entries.add(entry("分类", BookClassifyActivity.class));
        entries.add(entry("排行榜", ZDRankActivity.class));
        entries.add(entry("包月", MonthlyPaymentActivity.class));
        entries.add(entry("特惠", SpecialPreferenceMoreActivity.class));
        entries.add(entry("书单", BookListActivity.class));
        entries.add(entry("专题", BookSubjectActivity.class));
        return entries;
    }

    /**
     * screen is final so the anonymous Runnable can use it. Each run starts a new Intent from the
     * fragment's current activity.
     */
    private Row entry(String text, final Class<?> screen) {
        return new Row(text, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }

    @Override
    protected List<Row> parse(ApiResponse response) throws Exception {
        // Declared to throw Exception, so a failure reading the data array or building rows goes
        // to the caller.
        return bookRows(response.getDataArray());
    }
}
