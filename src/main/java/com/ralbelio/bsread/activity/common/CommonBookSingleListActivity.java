/*
 * Loads one list of hot books from the server and shows it, with an empty view for the no-content
 * and network-failure cases. launch builds the starting intent with a title and a feature value.
 * initData reads them back and attaches an empty BookShowAdapter, and initListeners starts the
 * first load. requestHotBooks sends a signed POST, then either fills the adapter or shows the
 * empty view through showEmptyState. Tapping a row opens BookDetailActivity and passes the feature
 * value along, and the retry button repeats the load.
 */
package com.ralbelio.bsread.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.BookShowAdapter;

import model.HotBook;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;

import dd.Logger;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonBookSingleListActivity extends BaseActivity implements View.OnClickListener {
    // 标题栏
    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;

    private ListView contentList;

    private BookShowAdapter bookAdapter;

    private String title;

    /**
     * initData overwrites this empty default with the result of getStringExtra, which is null when
     * no "feat" extra was put.
     */
    private String feature = "";

    private View emptyView;
    private Button retryButton;

    /**
     * Puts the extras under the same "title" and "feat" keys that initData reads.
     */
    public static void launch(Context context, String title, String feat) {
        context.startActivity(new Intent(context, CommonBookSingleListActivity.class)
                .putExtra("title", title)
                .putExtra("feat", feat));
    }

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_rank_lf);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        contentList = (ListView) findViewById(R.id.content_lv);

        emptyView = findViewById(R.id.empty_view);
        // The retry button is looked up inside the empty view, so it can only be tapped while that
        // view is visible.
        retryButton = (Button) emptyView.findViewById(R.id.retry);
        nightMask = findViewById(R.id.custom_night_mask);
    }

    private void showTitle(String message) {
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText(message);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            feature = getIntent().getStringExtra("feat");
        } else {
            // finish() only schedules the activity to close, so the lines below still run.
            finish();
        }
        showTitle(title);
        bookAdapter = new BookShowAdapter(this, new ArrayList<>());
        contentList.setAdapter(bookAdapter);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, BookDetailActivity.class);
                // Each lookup reads the same position from the adapter's items and casts it to
                // HotBook. The adapter must therefore hold only HotBook entries, which is what
                // requestHotBooks gives it.
                intent.putExtra("bid", ((HotBook) bookAdapter.getItems().get(position)).getBid());
                intent.putExtra("title", ((HotBook) bookAdapter.getItems().get(position)).getTitle());
                intent.putExtra("img_url", ((HotBook) bookAdapter.getItems().get(position)).getImageUrl());
                intent.putExtra("feat", feature);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListeners() {
        loadHotBooks();
    }

    /**
     * Used for both the first load and a retry. It shows loading first because both listeners
     * dismiss it when the request ends.
     */
    public void loadHotBooks() {
        showLoading();
        requestHotBooks();
    }


    private void requestHotBooks() {
        Map<String, String> mapParams = new HashMap<>();
        String verify = String.valueOf(NonceGenerator.generate());
        // Besides the signed nonce pair, every request carries the sex_channel value taken from
        // NonceGenerator.
        mapParams.put("sex_channel", NonceGenerator.getSexChannel());
        mapParams.put("key", SignUtil.sign(verify));
        mapParams.put("verify", verify);

        Logger.info(logTag, "http请求地址:" + "https://api.reader.example/channel/week_hot_search.php"
                + "\n"
                + "http请求数据:" + mapParams.toString());

        PostRequest postRequest = new PostRequest(Request.Method.POST, "https://api.reader.example/channel/week_hot_search.php", mapParams, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.error(logTag, response);
                dismissLoading();
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    List<HotBook> list = HotBook.parseList(apiResponse.getDataArray());
                    // A successful reply with a null or empty list gets the same no-content state
                    // (0) as an unsuccessful reply.
                    if (list != null && list.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        bookAdapter.setItems(list);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        showEmptyState(0);
                    }
                } else {
                    Logger.warn(logTag, apiResponse.getCode() + "  -- > " + apiResponse.getMessage());
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyState(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                emptyView.setVisibility(View.VISIBLE);
                // Only a network error uses state 1, the one state that shows the retry button.
                showEmptyState(1);
                Logger.error(logTag, ErrorUtils.getMessage(error));
            }
        });
        RequestManager.getInstance(this).add(postRequest);
    }

    /**
     * State 0 hides the image and the retry button and shows the no-content text. State 1 shows
     * both with the network-problem text. Any other value leaves the view unchanged, and callers
     * set the empty view's visibility themselves.
     */
    private void showEmptyState(int which) {
        switch (which) {
            case 0:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
                emptyView.findViewById(R.id.retry).setVisibility(View.GONE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无内容，试试其他类别吧");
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
            // A retry leaves the empty view visible until the new reply arrives; a successful,
            // non-empty reply hides it again.
            case R.id.retry:
                loadHotBooks();
                break;
        }
    }
}
