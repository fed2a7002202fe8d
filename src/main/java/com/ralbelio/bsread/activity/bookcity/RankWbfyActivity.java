/*
 * Shows one ranking as a single list and loads it with one signed POST to the leaderboard
 * endpoint, reading the response data as a plain array. rankClassType from the intent decides, in
 * initData, in the response callback and in the item click handler, whether rows are books through
 * BookAdapter or entries through RankEntryAdapter. Only the matching adapter is created. An empty
 * result or a server-reported failure shows the empty view with a no-content message. A network
 * failure shows it with an image and a retry button that calls loadRankData again.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.BookAdapter;

import listadapter.RankEntryAdapter;

import model.RankBook;

import entity.RankEntry;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import dd.Logger;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单个榜单的列表页
 */
public class RankWbfyActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String LEADERBOARD_URL = "https://api.novel.example/leaderboard.php";

	private ImageView backView;
	private TextView titleView;
	private ImageView moreView;
	private ListView listView;
	private View emptyView;
	private Button retryButton;

    /**
     * Only one of these two adapters is created, chosen by rankClassType, and the other stays
     * null; each use below checks rankClassType first.
     */
    private BookAdapter bookAdapter;
	private RankEntryAdapter rankAdapter;

	// 榜单请求关键字
	private String type;
	// 榜单标题
	private String title;
	// 榜单classType，为"1"时按书籍列表展示
	private String rankClassType;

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
		backView = (ImageView) findViewById(R.id.navigation_back);
		titleView = (TextView) findViewById(R.id.navigation_title);
		moreView = (ImageView) findViewById(R.id.navigation_more);
		listView = (ListView) findViewById(R.id.content_lv);
		emptyView = findViewById(R.id.empty_view);
		// The retry button sits inside the empty view layout, so it can only be seen while the
		// empty view is shown.
		retryButton=(Button) emptyView.findViewById(R.id.retry);
		nightMaskView = findViewById(R.id.custom_night_mask);
	}

	@Override
	protected void initData() {
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			type = getIntent().getStringExtra("type");
			rankClassType = getIntent().getStringExtra("rank_class_type");
		}
		initTitleBar();
		// Only the exact value "1" gives book rows; every other value gives rank entries.
		if (rankClassType.equals("1")) {
			bookAdapter = new BookAdapter(this, new ArrayList<RankBook>());
			listView.setAdapter(bookAdapter);
		} else {
			rankAdapter = new RankEntryAdapter(this, new ArrayList<RankEntry>());
			listView.setAdapter(rankAdapter);
		}

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		moreView.setVisibility(View.INVISIBLE);
		titleView.setText(title);
	}

	@Override
	protected void initWidgets() {
		backView.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Only book rows open a detail page; clicks on entry rows do nothing. The position
				// indexes the adapter's current data, and the bid, title and image URL of that
				// book go to BookDetailActivity as extras.
				if (rankClassType.equals("1")) {
					Intent intent = new Intent(context,
					BookDetailActivity.class);
					intent.putExtra("bid", bookAdapter.getData()
							.get(position).getBid());
					intent.putExtra("title", bookAdapter.getData()
							.get(position).getTitle());
					intent.putExtra("img_url", bookAdapter.getData()
							.get(position).getImgUrl());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initListeners() {
		// 加载榜单数据
		loadRankData();
	}

	public void loadRankData() {
		showLoading();
		// Runs first from initListeners and again on each retry press; every call shows loading
		// and sends a new request with a fresh nonce.
		fetchRankByType(type);
	}

	/**
	 * 获取排行榜数据
	 */
	private void fetchRankByType(String type) {
		Map<String, String> map = new HashMap<String, String>();
		String verify = String.valueOf(NonceGenerator.generate());
		map.put("type", type);
		map.put("key", SignUtil.sign(verify));
		map.put("verify", verify);
		Logger.info(logTag, "http请求地址:" + LEADERBOARD_URL + "\nhttp请求数据:" + map.toString());
		PostRequest postRequest = new PostRequest(Request.Method.POST, LEADERBOARD_URL,
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.error(logTag, response);
						dismissLoading();
						ApiResponse apiResponse = new ApiResponse(response);
						if (apiResponse.isSuccess()) {
							// Here the data is one array, not an object with week, month and year
							// arrays as on the tabbed screen.
							if (rankClassType.equals("1")) {
								List<RankBook> books = RankBook
										.parseList(apiResponse.getDataArray());
								// A null or empty parse result counts as no content and shows
								// state 0. A non-empty list hides the empty view and is passed to
								// the adapter.
								if (books != null && books.size() > 0) {
									emptyView.setVisibility(View.GONE);
									bookAdapter.setData(books);
								} else {
									emptyView.setVisibility(View.VISIBLE);
									updateEmptyView(0);
								}
							} else {
								List<RankEntry> entries = RankEntry
										.parseList(apiResponse.getDataArray());
								if (entries != null && entries.size() > 0) {
									emptyView.setVisibility(View.GONE);
									rankAdapter.setData(entries);
								} else {
									emptyView.setVisibility(View.VISIBLE);
									updateEmptyView(0);
								}
							}

						} else {
							Logger.warn(logTag, apiResponse.getCode() + "  -- > "
									+ apiResponse.getMessage());
							// A server-reported failure also uses state 0, so the user sees the
							// no-content text with no retry button.
							emptyView.setVisibility(View.VISIBLE);
							updateEmptyView(0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						emptyView.setVisibility(View.VISIBLE);
						// State 1 shows the image and the retry button, so the user can reload
						// after a network failure.
						updateEmptyView(1);
						Logger.error(logTag, ErrorUtils.getMessage(error));
					}
				});
		RequestManager.getInstance(this).add(postRequest);

	}

	 /**
     * 根据网络状态刷新内容区域视图显示
	 * @param type 0，内容为空；1，网络错误
     */
    private void updateEmptyView(int type) {
		// Only the children of the empty view change; callers make the view itself visible first.
		// Any value other than 0 or 1 leaves everything as it was.
		switch (type) {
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
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_back:
			finish();
			break;
		// This id is the retry button inside the empty view; pressing it reloads the list.
		case R.id.retry:
			loadRankData();
			break;
		default:
			break;
		}
	}

}
