/*
 * Drives a search screen that swaps between a home view (hot-word tags, a weekly hot-search entry
 * and past keywords) and a result pager holding one SearchResultFragment. The text in searchEdit
 * picks the view: any non-empty text shows results and empty text shows home. Submitting with the
 * Enter key or moreButton trims the text, puts a new keyword at the front of history, saves it
 * through SearchHistoryStore and passes it to resultFragment.search. Hot words come from a signed
 * POST in loadSearchRecommend and are drawn as at most nine tags in flowLayout, and changeButton
 * pages through that same hotWords list. The init methods read view fields, so they rely on
 * bindViews having filled them first.
 */
package com.ralbelio.bsread.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import adapter.HistoryAdapter;

import model.HotWordBean;

import util.NonceGenerator;

import cm.ClickGuard;

import store.SearchHistoryStore;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
import com.ralbelio.bsread.activity.common.CommonBookSingleListActivity;
import com.ralbelio.jframework.widget.flowlayout.FlowLayout;

import network.PostRequest;
import network.RequestManager;

import security.SignUtil;

import api.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchActivity extends BaseActivity {

    private static final String TAG = "SearchResultActivity";

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_search);
        setDialogColor(R.color.theme_color);
    }

    private LinearLayout resultLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout popularLayout;
    private ImageView backButton;
    private EditText searchEdit;
    private Button clearButton;
    private TextView moreButton;
    private LinearLayout recordLayout;
    private FlowLayout flowLayout;
    private TextView changeButton;
    private ListView recordList;
    private TextView deleteHistoryButton;

    /**
     * Holds only the "tag" intent extra; it is not updated when the user types or searches.
     */
    private String keyword;
    /**
     * Assigned only in setupViewPager; every search path in this class calls search on it.
     */
    private SearchResultFragment resultFragment;//搜书
    private LinearLayout hotSearchLayout;//本周热搜

    @Override
    protected void bindViews() {
        resultLayout = findViewById(R.id.search_result_LL);
        tabLayout = findViewById(R.id.search_tab_layout);
        viewPager = findViewById(R.id.search_view_pager);
        popularLayout = findViewById(R.id.popularSearch_LL);
        backButton = findViewById(R.id.navigation_back);
        searchEdit = findViewById(R.id.navigation_edit);
        clearButton = findViewById(R.id.navigation_clear);
        moreButton = findViewById(R.id.navigation_more);
        recordLayout = findViewById(R.id.record_layout);
        flowLayout = findViewById(R.id.flow_layout);
        changeButton = findViewById(R.id.change_tv);
        recordList = findViewById(R.id.search_record_list);
        deleteHistoryButton = findViewById(R.id.delete_history);
        hotSearchLayout = findViewById(R.id.lv_hotSearch);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    //热搜相关
    private List<HotWordBean> hotWords;
    //历史记录
    private List<String> history;
    private HistoryAdapter historyAdapter;
    private SearchHistoryStore historyStore;

    @Override
    protected void initData() {
        // The "tag" extra prefills the box; an absent or empty extra leaves the box blank.
        keyword = getIntent().getStringExtra("tag");
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
        }

        // Home panels are shown here even when a tag was prefilled.
        showSearchHome();
        // resultFragment is created only inside setupViewPager, so it stays null when the pager
        // view is absent.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout.setupWithViewPager(viewPager);

        // Starts empty so a changeButton tap before the hot-word response pages an empty list.
        hotWords = new ArrayList<HotWordBean>();

        history = new ArrayList<String>();
        historyStore = new SearchHistoryStore(this);
        // Saved keywords come back as a Set, so the starting order follows the Set's iteration
        // order; only keywords searched in this session are placed first.
        Set<String> savedKeywords = historyStore.getAll();
        if (savedKeywords != null) {
            for (String savedKeyword : savedKeywords) {
                history.add(savedKeyword);
            }
        } else {
            // A null result from getAll leaves history as an empty list.
            history = new ArrayList<String>();
        }
        historyAdapter = new HistoryAdapter(this, history);
        recordList.setAdapter(historyAdapter);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        // Fires on every edit, including the programmatic setText calls from clearButton and
        // history taps, so those also switch views.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear button and shows home; any other text, even spaces
                // only, shows the result pager, e.g. " " has length 1 and goes to results.
                if (s.equals("") || s.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    showSearchHome();
                } else {
                    showSearchResult();
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //获得焦点之后，点击右下角回车触发的监听事件
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter is handled, so the matching key-up does not run
                // the search a second time.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String key = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        showToast("请输入关键字再搜索");
                    } else {
                        // The contains check keeps history free of repeats, while historyStore.add
                        // runs for every search. Example: history [a, b] and search "c" gives [c,
                        // a, b]; searching "b" leaves the list as it was.
                        if (!history.contains(key)) {
                            history.add(0, key);
                        }
                        historyStore.add(key).commit();
                        historyAdapter.setData(history);
                        resultFragment.search(key);//在搜索框输入内容后,点击搜索，根据搜索框里现在的内容重新搜索
                    }
                    hideKeyboard(moreButton);
                }
                // Returning false leaves the key event unconsumed, so default key handling still
                // runs.
                return false;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {//点击搜索按钮时的事件
            @Override
            public void onClick(View v) {
                // Repeats the Enter-key steps, so a change to one submit path should be made to
                // the other too.
                String key = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    showToast("请输入关键字再搜索");
                } else {
                    if (!history.contains(key)) {
                        history.add(0, key);
                    }
                    historyStore.add(key).commit();
                    historyAdapter.setData(history);
                    resultFragment.search(key);
                }
                hideKeyboard(moreButton);
            }
        });

        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(searchEdit);
                // The tapped keyword is read from history by row position.
                String pastKeyword = history.get(position);
                // setText triggers the text watcher, which switches to the result view; the tapped
                // keyword is not moved to the front of history or saved again.
                searchEdit.setText(pastKeyword);
                // The search runs only when resultFragment is visible; otherwise the tap just
                // fills the box.
                if (resultFragment.isVisible()) {
                    resultFragment.search(pastKeyword);
                }
            }
        });

        hotSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing while ClickGuard.isFastClick() returns true.
                if (!ClickGuard.isFastClick()) {
                    CommonBookSingleListActivity.launch(context, "本周热搜", "23");
                }
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page size 9 matches the 9-tag cap in showHotWords. hotWordPage is incremented
                // before it is read, so taps ask for pages 1, 2, 3 and so on after the shown page 0.
                // It is not reset when hotWords is reloaded.
                List<HotWordBean> data = NonceGenerator.getPage(hotWords, 9, ++hotWordPage);
                showHotWords(data, flowLayout);
            }
        });

        deleteHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored keywords and the in-memory list in place, then tells the
                // adapter to redraw.
                historyStore.clear();
                history.clear();
                historyAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initListeners() {
        loadSearchRecommend();
    }

    //请求加载本搜索页面的热搜
    private void loadSearchRecommend() {
        // The same ts value is sent as "verify" and, once signed, as "key".
        String ts = String.valueOf(NonceGenerator.generate());
        String newSign = SignUtil.sign(ts);
        Map<String, String> params = new HashMap<String, String>();
        params.put("verify", ts);
        params.put("sex_channel", NonceGenerator.getSexChannel());//当前的性别频道
        params.put("key", newSign);//签名
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.example/search_rec.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse(response);
                // A failed status or a network error leaves hotWords and the tags unchanged, so
                // the tag area stays empty if the first load fails.
                if (apiResponse.isSuccess()) {
                    // hotWords is replaced as a whole, so changeButton pages through the latest
                    // list.
                    hotWords = HotWordBean.parseList(apiResponse.getDataArray());
                    showHotWords(hotWords, flowLayout);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //do nothing
            }
        });
        RequestManager.getInstance(this).add(request);
    }

    //热词换一批时的页码
    private int hotWordPage = 0;

    //显示搜索热搜
    private void showHotWords(List<HotWordBean> data, FlowLayout layout) {
        // Example: 12 hot words give tags for the first 9 only; subList is a view, so the caller's
        // list is not changed.
        if (data.size() > 9) {//如果超过9个关键字，截取前9个
            data = data.subList(0, 9);
        }
        // Old tags are removed first so repeated calls, from the first load and each change tap,
        // replace the tags rather than append to them.
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);//创建一个新的布局填充器
        View tagView = null;
        for (int i = 0; i < data.size(); i++) {
            // Inflated without attaching so it can be filled and given a listener before addView;
            // the cast below needs the layout's root view to be a TextView.
            tagView = inflater.inflate(R.layout.flow_item_search_tag, layout, false);
            // Copied into final locals so each tag's listener opens its own book.
            final String bid = data.get(i).getBid();
            final String title = data.get(i).getTitle();
            final String imgUrl = data.get(i).getImgUrl();
            TextView textView = (TextView) tagView;
            textView.setText(title);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("bid", bid);
                    intent.putExtra("title", title);
                    intent.putExtra("img_url", imgUrl);
                    intent.putExtra("feat", "24");//页面从哪个界面跳出来
                    startActivity(intent);
                }
            });
            layout.addView(textView);
        }
    }

    //显示搜索结果页面
    private void showSearchResult() {
        // Hides the three home sections and shows the results; showSearchHome sets the exact
        // opposite.
        recordLayout.setVisibility(View.GONE);
        popularLayout.setVisibility(View.GONE);
        hotSearchLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    private void showSearchHome() {//显示搜索主页
        recordLayout.setVisibility(View.VISIBLE);
        popularLayout.setVisibility(View.VISIBLE);
        hotSearchLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * The fragment is added before setAdapter, so getCount already reports 1 when the pager binds.
     */
    private void setupViewPager(ViewPager viewPager) {
        resultFragment = SearchResultFragment.newInstance();
        SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(resultFragment, "搜书");
        viewPager.setAdapter(adapter);
    }

    /**
     * fragments and titles are parallel lists that addFragment keeps the same length, so position
     * i maps to both.
     */
    static class SearchPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public SearchPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating a new fragment.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
