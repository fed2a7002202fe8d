/*
 * Covers the category grids, the category tabs, the book-list tabs and the paged recommendation
 * list. layOut gives a pager a fixed 480×800 size so that it makes its pages. pages() then waits
 * for one request per tab and groups each ClassifyFragment's shown titles by the argument that tab
 * sent. titles() leaves out footer rows so counts are books only. categories() binds every
 * RecyclerView row itself rather than relying on a layout pass. The recommendation tests add books
 * to the server's catalogue first, so the page sizes are known.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelio.bsread.R;
import com.ralbelio.jframework.widget.LoadMoreListView;

import fragment.BookListFragment;
import fragment.ClassifyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Call;
import server.ListEndpoints;
import server.Reply;
import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Categories, book lists (with their tabs), category discovery, recommended books. */
@RunWith(RobolectricTestRunner.class)
public class BookClassifyListsTest extends AppTestBase {

    private static void layOut(View view) {
        // EXACTLY specs force the given size whatever the view's layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Footer rows, such as the load-more notice, are left out by subtracting
        // getFooterViewsCount from the adapter's count.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_listBookTitle)).getText().toString());
        }
        return titles;
    }

    /** Lays the pager out (so it makes its pages), waits for each page's request; gives each page's book titles by the request's param. */
    private Map<String, List<String>> pages(AppCompatActivity activity, int count, String path, String param) {
        layOut(activity.findViewById(R.id.vp));
        // At least count calls are awaited, one per tab. awaitReplies then lets their answers
        // reach the lists before the fragments are read.
        waitUntil(count + " calls to " + path, () -> server.callsTo(path).size() >= count);
        awaitReplies();
        Map<String, List<String>> pages = new HashMap<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassifyFragment) {
                pages.put(f.getArguments().getString(param), titles(list(f)));
            }
        }
        return pages;
    }

    private static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.lv_classifyBooks);
    }

    /** The shown names of the categories, each row as the list binds it; tapRow taps that row. */
    private static List<String> categories(RecyclerView list, int tapRow) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is made for each row with view type 0. A tapRow of -1 taps nothing; a
            // valid index taps that row after binding, so its click handler sees the bound data.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_listBookTitle)).getText().toString());
            if (i == tapRow) {
                holder.itemView.performClick();
            }
        }
        return names;
    }

    @Test
    public void categoriesOfEachChannelOpenTheirBooksInThreeTabs() {
        BookClassifyActivity activity = Robolectric.buildActivity(BookClassifyActivity.class).setup().get();
        // The default grid sends sex_channel 1, and the two radio buttons send 2 and 3. Each grid
        // must then show that channel's names.
        assertEquals("1", awaitCall("class_list.php").param("sex_channel"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.gv_girl_classify);
        assertEquals(Arrays.asList("玄幻", "武侠", "科幻", "乡村", "悬疑"), categories(list, -1));

        activity.findViewById(R.id.famale_rb).performClick();
        assertEquals("2", awaitCall("class_list.php").param("sex_channel"));
        assertEquals(Arrays.asList("都市", "古言", "散文"), categories(list, -1));

        activity.findViewById(R.id.publish_rb).performClick();
        assertEquals("3", awaitCall("class_list.php").param("sex_channel"));
        // Counting the 8 rows while tapping row 0 starts the tab screen for the first category,
        // whose intent carries type u.
        assertEquals(8, categories(list, 0).size());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookClassifyListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u", intent.getStringExtra("type"));

        BookClassifyListActivity tabs = Robolectric.buildActivity(BookClassifyListActivity.class, intent).setup().get();
        assertEquals("玄幻", tabs.getSupportActionBar().getTitle().toString());
        TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tabLayout);
        String[] names = {"最热", "最新", "完结"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], tabLayout.getTabAt(i).getText().toString());
        }
        // The three tabs send the sort values month, utime and end, which become the map's keys.
        Map<String, List<String>> pages = pages(tabs, 3, "class.php", "sort");
        // Every tab's request carries the category name as cid.
        for (Call call : server.callsTo("class.php")) {
            assertEquals("玄幻", call.param("cid"));
        }
        assertEquals(Arrays.asList("星河远行记"), pages.get("month"));
        assertEquals(Arrays.asList("星河远行记"), pages.get("utime"));
        assertEquals(new ArrayList<String>(), pages.get("end")); // 1001 is not finished
    }

    @Test
    public void bookListTabsShowTheListsAndOpenOne() {
        BookListActivity activity = Robolectric.buildActivity(BookListActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.content_container);
        layOut(pager);
        // Three booklist_tag calls are awaited, one per tab. Only the last BookListFragment found
        // is kept, and its three titles are checked.
        waitUntil("the three tabs' requests", () -> server.callsTo("booklist_tag.php").size() >= 3);
        awaitReplies();
        ListView lists = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookListFragment) {
                lists = list(f);
            }
        }
        assertEquals(Arrays.asList("熬夜也要看完的好书", "雨天适合读的温柔故事", "林墨与周远作品集"), titles(lists));

        // The link works both ways: a radio button moves the pager (this button goes to page 2),
        // and moving the pager checks the matching button (page 1).
        activity.findViewById(R.id.mostPopular_rb).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) activity.findViewById(R.id.newPublish_rb)).isChecked());

        // Row 1 opens the content screen with id bl2 and type bl.
        lists.performItemClick(lists.getAdapter().getView(1, null, lists), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookListContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bl2", intent.getStringExtra("id"));
        assertEquals("bl", intent.getStringExtra("type"));
    }

    @Test
    public void categoryDiscoveryShowsItsTabsBooks() {
        Intent intent = new Intent(app, BookFindSubActivity.class).putExtra("type", "玄幻").putExtra("cidname", "玄幻");
        BookFindSubActivity activity = Robolectric.buildActivity(BookFindSubActivity.class, intent).setup().get();
        assertEquals("玄幻", activity.getSupportActionBar().getTitle().toString());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        Map<String, List<String>> pages = pages(activity, 3, "class.php", "sort");
        // Here the category is sent as type, not cid. The first tab's sort is empty, so its map
        // key is the empty string.
        assertEquals("玄幻", server.callsTo("class.php").get(0).param("type"));
        assertEquals(Arrays.asList("星河远行记"), pages.get(""));
        assertEquals(Arrays.asList("星河远行记"), pages.get("utime"));
        assertEquals(new ArrayList<String>(), pages.get("end")); // 1001 is not finished
        assertTrue(!pages.get("").contains("青石巷的雨"));     // a 都市 book is not in 玄幻
    }

    /** Adds count boys' books to the server's catalogue, for the recommendations. */
    private void addRecommendedBooks(int count) {
        // The added ids r0, r1 and so on cannot clash with the catalogue's 1001. Every added book
        // has sex 1.
        for (int i = 0; i < count; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("id", "r" + i);
            b.addProperty("title", "推荐书" + i);
            b.addProperty("sex", "1");
            server.state().books().add(b);
        }
    }

    @Test
    public void recommendedBooksPageWithRefreshAndLoadMore() throws Exception {
        // With 30 books added, page 1 shows 30 rows, page 2 adds 8 to reach 38, and page 3 adds
        // none. After page 3 the footer shows its no-more text.
        addRecommendedBooks(30);
        Intent intent = new Intent(app, BookRecommendActivity.class).putExtra("title", "猜你喜欢").putExtra("recommend_type", "2").putExtra("feat", "9");
        BookRecommendActivity activity = Robolectric.buildActivity(BookRecommendActivity.class, intent).setup().get();
        assertEquals("1", awaitCall("channel/rec_stack.php").param("p"));
        assertEquals("2", server.callsTo("channel/rec_stack.php").get(0).param("type"));
        assertEquals("猜你喜欢", ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.lv_moreFreeBook);
        assertEquals(30, titles(list).size());

        scrollToEnd(list);
        assertEquals("2", awaitCall("channel/rec_stack.php").param("p"));
        assertEquals(38, titles(list).size());
        scrollToEnd(list);
        assertEquals("3", awaitCall("channel/rec_stack.php").param("p"));
        assertEquals(38, titles(list).size());
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals(">_< 真的没有啦", ((TextView) footer.findViewById(R.id.footer_notice)).getText().toString());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // The refresh listener is a private field of SwipeRefreshLayout, so reflection fetches
        // mListener and calls onRefresh directly, skipping the pull gesture. A renamed field in
        // the support library breaks this step.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A refresh asks for page 1 again and replaces the rows rather than adding to them: the
        // list is back to 30 rows, and the footer is hidden and reset to its loading text.
        assertEquals("1", awaitCall("channel/rec_stack.php").param("p"));
        assertEquals(30, titles(list).size());
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals("正在加载...", ((TextView) footer.findViewById(R.id.footer_notice)).getText().toString());

        // Row 0 is book 1001, and the feat value 9 from the launch intent is passed on to the
        // detail screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("bid"));
        assertEquals("9", detail.getStringExtra("feat"));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        // Adding 52 books makes page 2 a full page. The first request for page 2 is then answered
        // with a failure.
        addRecommendedBooks(52);
        Intent intent = new Intent(app, BookRecommendActivity.class).putExtra("title", "猜你喜欢").putExtra("recommend_type", "2");
        BookRecommendActivity activity = Robolectric.buildActivity(BookRecommendActivity.class, intent).setup().get();
        awaitCall("channel/rec_stack.php");
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.lv_moreFreeBook);

        // This handler replaces the one for the path. Registering ListEndpoints again afterwards
        // restores normal replies.
        server.handle("channel/rec_stack.php", call -> Reply.fail(1001, "繁忙"));
        scrollToEnd(list);
        assertEquals("2", awaitCall("channel/rec_stack.php").param("p"));
        new ListEndpoints().register(server);
        loadMoreOfflineThenOnline(list);
        // After the failure, the list must ask for page 2 again, not page 3. 60 rows, two pages of
        // 30, shows that the retried page was added only once.
        assertEquals("2", awaitCall("channel/rec_stack.php").param("p"));
        assertEquals(60, titles(list).size());
    }
}
