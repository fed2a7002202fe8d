/*
 * Shows a book's chapter list and opens ReadActivity at the tapped chapter. initData reads the
 * BookInfo extra, wires catalogAdapter to the shared chapters list, then loads. Online,
 * loadChapters sends a signed POST, caches the raw groups in BookDatabase, flattens them and hands
 * them to showChapters; offline, the cached copy is shown instead. The order label in the title
 * bar also serves as the list's order state: its text decides whether arriving data is reversed
 * and how a tapped row maps to a chapter number. Failed loads reveal emptyView, whose retry button
 * reissues the request.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.ChapterListAdapter;

import bean.BookInfo;

import model.ChapterItem;

import security.SignUtil;

import cj.BookDatabase;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.ReadActivity;

import api.ApiResponse;

import dd.Logger;

import util.NetworkUtil;

import network.PostRequest;

import network.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BookCatalogActivity extends BaseActivity
        implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private TextView orderText;
    private View emptyView;
    private Button retryButton;
    private ListView catalogList;

    private ChapterListAdapter catalogAdapter;
    /**
     * Shared by reference with catalogAdapter, so it is only changed in place (clear, addAll,
     * reverse) and never reassigned. Its current order is what the row click handler and the order
     * toggle rely on.
     */
    private List<ChapterItem> chapters = new ArrayList<>();
    private BookInfo bookInfo;
    /**
     * Passed unchanged to ReadActivity. initData overwrites these with the "feat" and "sfea"
     * extras, which are null when the intent lacks them.
     */
    private String feature = "";
    private String sourceFeature = "";

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_bookcatalog);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        orderText = (TextView) findViewById(R.id.navigation_checkAll);
        emptyView = findViewById(R.id.empty_view);
        retryButton = (Button) emptyView.findViewById(R.id.retry);
        catalogList = (ListView) findViewById(R.id.lv_bookCatalog);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    private void initTitleBar() {
        titleText.setText("目录");
        moreButton.setVisibility(View.GONE);
        orderText.setVisibility(View.VISIBLE);
        // The label starts in ascending mode. showChapters, the row click handler and onClick all
        // detect that mode by comparing the label text with the literal "顺序", so this resource's
        // text has to match it for ascending mode to be recognised.
        orderText.setText(R.string.catalog_order);
    }

    @Override
    protected void initData() {
        initTitleBar();
        // Without a book there is nothing to fetch, so the activity finishes and returns before
        // the adapter is built.
        if (getIntent().getSerializableExtra("bookInfoBean") != null) {
            bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfoBean");
            feature = getIntent().getStringExtra("feat");
            sourceFeature = getIntent().getStringExtra("sfea");
        } else {
            finish();
            return;
        }

        catalogAdapter = new ChapterListAdapter(this, chapters, bookInfo.getBookId(), 0);
        catalogList.setAdapter(catalogAdapter);
        // Offline, chapters come from the copy that loadChapters saved to BookDatabase. If nothing
        // was cached, the list simply stays empty and emptyView is not shown.
        if (NetworkUtil.isConnected(context)) {
            loadChapters(bookInfo.getBookId());
        } else {
            List<ChapterItem> cachedChapters = BookDatabase.getInstance().getChapters(context ,bookInfo.getBookId());
            if (cachedChapters != null) {
                showChapters(cachedChapters);
            }
        }
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        orderText.setOnClickListener(this);
        catalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bookInfo != null) {
                    // Ascending: row 0 opens chapter 1 (position + 1). Reversed with 50 chapters:
                    // row 0 opens chapter 50 and row 49 opens chapter 1 (chapters.size() -
                    // position).
                    if(orderText.getText().toString().equals("顺序")) {
                        ReadActivity.startAtChapter(BookCatalogActivity.this, bookInfo.getBookId(), bookInfo.getBookName(), bookInfo.getCoverUrl(), String.valueOf(bookInfo.getChapterCount()),
                                false, position + 1, feature, sourceFeature);
                    }else {
                        // the list is reversed, so the chapter number counts from the end
                        ReadActivity.startAtChapter(BookCatalogActivity.this, bookInfo.getBookId(), bookInfo.getBookName(), bookInfo.getCoverUrl(), String.valueOf(bookInfo.getChapterCount()),
                                false, chapters.size() - position, feature, sourceFeature);
                    }
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reissues the same request. On success showChapters hides emptyView again; on
                // failure it stays visible with the new message.
                loadChapters(bookInfo.getBookId());
            }
        });
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Replaces the contents instead of assigning a new list, because the adapter keeps a reference
     * to this list. Chapters arrive ascending and are reversed when the toggle already shows the
     * reverse order.
     */
    public void showChapters(List<ChapterItem> chapterItems) {
        // Hiding emptyView here clears any earlier error state after a successful retry.
        emptyView.setVisibility(View.GONE);
        chapters.clear();
        chapters.addAll(chapterItems);
        if (!orderText.getText().toString().equals("顺序")) {
            Collections.reverse(chapters);
        }
        catalogAdapter.notifyDataSetChanged();
    }

    private void loadChapters(final String bookId) {
        // Each request carries a fresh nonce as "verify" and SignUtil's signature of it as "key".
        // Both are built even when the book id turns out to be empty.
        String nonce = String.valueOf(NonceGenerator.generate());
        String sign = SignUtil.sign(nonce);

        // With a null or empty id, no request is sent, and neither the loading indicator nor
        // emptyView changes.
        if (!TextUtils.isEmpty(bookId)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("key", sign);
            params.put("verify", nonce);
            params.put("bid", bookId);

            // Both callbacks call hideLoading, so the indicator is dismissed on either outcome.
            showLoading();
            PostRequest request = new PostRequest(Request.Method.POST, "https://api.bookapp.example/chapter_list.php", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideLoading();
                    ApiResponse info = new ApiResponse(response);
                    if (info.isSuccess()) {
                        List<ChapterItem> chapterItems = new ArrayList<ChapterItem>();
                        JSONArray chapterGroups = info.getDataArray();
                        // The raw groups are stored before parsing; this is the data the offline
                        // branch of initData later reads through getChapters.
                        BookDatabase.getInstance().saveChapters(context,bookId,chapterGroups);
                        // The data array holds groups, each with its own "chapter_list". They are
                        // flattened in order, and a group that is not a JSON object is logged and
                        // skipped while the others are still shown.
                        for (int j = 0; j < chapterGroups.length(); j++) {
                            try {
                                chapterItems.addAll(ChapterItem.parseList(chapterGroups.getJSONObject(j).optJSONArray("chapter_list")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        showChapters(chapterItems);
                    }else{
                        // A response the server marks as unsuccessful shows error state 0 with the
                        // retry button.
                        emptyView.setVisibility(View.VISIBLE);
                        showEmptyState(0);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley failures such as no connection, timeouts or HTTP errors use state 1,
                    // which differs from state 0 only in its message.
                    hideLoading();
                    Logger.debug(logTag, "onError: " + error);
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyState(1);
                }
            });

            RequestManager.getInstance(this).add(request);
        }
    }

    /**
     * Callers make emptyView visible first; this method only fills it. Codes 0 and 1 both show the
     * image and the retry button and set different text; any other code leaves the view as it was.
     */
    private void showEmptyState(int error) {
        switch (error) {
            case 0:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("加载失败，请重试");
                break;
            case 1:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("网络貌似不给力");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.navigation_checkAll:
                // The label and the adapter's ascending flag flip together. The list is then
                // reversed in place, so the rows, the label and the position arithmetic in the
                // click handler stay in agreement.
                if (orderText.getText().toString().equals("顺序")) {
                    orderText.setText(R.string.catalog_reverse_order);
                    catalogAdapter.setAscending(false);
                } else {
                    orderText.setText(R.string.catalog_order);
                    catalogAdapter.setAscending(true);
                }
                Collections.reverse(chapters);
                // setData receives the same list instance the adapter already holds, and setting
                // the adapter again makes the ListView rebuild its rows.
                catalogAdapter.setData(chapters);
                catalogAdapter.notifyDataSetChanged();
                catalogList.setAdapter(catalogAdapter);
                break;
            default:
                break;
        }
    }

}
