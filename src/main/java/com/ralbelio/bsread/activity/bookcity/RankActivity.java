/*
 * Shows a ranking in three tabbed pages for week, month and year, filled from one signed POST to
 * the leaderboard endpoint. initData reads the intent extras and builds the pager. loadRankData
 * then picks the request by rankClassType: "1" parses book items, and any other value parses entry
 * items. Both response callbacks split the week, month and year arrays over the fragment list by
 * index, and they hand data only to pages visible at that moment. The type, rankClassType and
 * fragments fields set in initData are read by the fetch methods and callbacks, so initData must
 * run before loadRankData.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.RankPagerAdapter;

import model.RankBook;

import entity.RankEntry;

import security.SignUtil;

import fragment.RankPageFragment;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 榜单页，按周榜、月榜、年榜分页展示
 */
public class RankActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both fetch methods post here. Their callbacks read the response data as an object holding
	 * week, month and year arrays.
	 */
	private static final String LEADERBOARD_URL = "https://api.novel.example/leaderboard.php";

	private ImageView backView;
	private TextView titleView;
	private ImageView moreView;
	private TabLayout tabLayout;
	private ViewPager viewPager;

	private RankPagerAdapter pagerAdapter;
	private ArrayList<Fragment> fragments;
	/**
	 * Tab labels in week, month, year order; label i belongs to fragments entry i and to the array
	 * the callbacks pick for index i.
	 */
	private String[] tabTitles;

	// 榜单请求关键字
	private String type;
	// 榜单标题
	private String title;
	// 榜单classType，为"1"或"2"
	private String rankClassType;

	// 传给榜单页面的feat和sfea参数
	private String feature="";
	/**
	 * These empty defaults last only until initData, which overwrites both with getStringExtra,
	 * and that returns null when an extra is absent.
	 */
	private String subFeature="";

	@Override
	protected boolean requiresLogin(Bundle savedInstanceState) {
		return false;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_rank);
	}

	@Override
	protected void bindViews() {
		backView = (ImageView) findViewById(R.id.navigation_back);
		titleView = (TextView) findViewById(R.id.navigation_title);
		moreView = (ImageView) findViewById(R.id.navigation_more);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		viewPager = (ViewPager) findViewById(R.id.vp);
		// nightMaskView is not declared in this class, so it is a field inherited from
		// BaseActivity, bound here with the other views.
		nightMaskView = findViewById(R.id.custom_night_mask);
	}

	@Override
	protected void initData() {
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			type = getIntent().getStringExtra("type");
			rankClassType = getIntent().getStringExtra("rank_class_type");
			feature = getIntent().getStringExtra("feat");
			subFeature = getIntent().getStringExtra("sfea");
		}
		initTitleBar();
		tabTitles = new String[] { "周榜", "月榜", "年榜"};
		fragments = new ArrayList<>();
		// The three pages get identical arguments and differ only by position, which the callbacks
		// use to choose week, month or year data. If rankClassType is neither "1" nor "2", the
		// list stays empty and the callbacks have no page to update.
		if (rankClassType.equals("1")) {
			fragments.add(RankPageFragment.newInstance(type, "1",feature,subFeature));
			fragments.add(RankPageFragment.newInstance(type, "1",feature,subFeature));
			fragments.add(RankPageFragment.newInstance(type, "1",feature,subFeature));
		} else if (rankClassType.equals("2")) {
			fragments.add(RankPageFragment.newInstance(type, "2",feature,subFeature));
			fragments.add(RankPageFragment.newInstance(type, "2",feature,subFeature));
			fragments.add(RankPageFragment.newInstance(type, "2",feature,subFeature));
		}
		pagerAdapter = new RankPagerAdapter(getSupportFragmentManager(),
				tabTitles, fragments);
		tabLayout.setTabsFromPagerAdapter(pagerAdapter);
		// A limit of 3 keeps every one of the three pages alive while swiping, so none is
		// destroyed and rebuilt when switching tabs.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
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
	}

	@Override
	protected void initListeners() {
		// 加载榜单数据
		loadRankData();
	}

	public void loadRankData() {
		showLoading();
		// Only the exact value "1" selects the book request; "2" and any other value go to the
		// entry request.
		if (rankClassType.equals("1")) {
			fetchRankBooks(type);
		} else {
			fetchRankEntries(type);
		}

	}

	/**
	 * 获取排行榜数据
	 */
	private void fetchRankEntries(String type) {
		Map<String, String> map = new HashMap<String, String>();
		// The same nonce is sent as verify and signed into key, so both values in one request must
		// come from one generate call.
		String verify = String.valueOf(NonceGenerator.generate());
		map.put("type", type);
		map.put("key", SignUtil.sign(verify));
		map.put("verify", verify);
		Logger.info(logTag, "http请求地址:" + LEADERBOARD_URL + "\nhttp请求数据:" + map.toString());
		PostRequest postRequest = new PostRequest(Request.Method.POST, LEADERBOARD_URL,
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Loading is dismissed before parsing, so the indicator goes away even
						// when the data cannot be parsed.
						dismissLoading();

						ApiResponse apiResponse = new ApiResponse(response);
						if (apiResponse.isSuccess()) {
							Logger.error(logTag, response);
							JSONObject json = apiResponse.getData();
							try {
								ArrayList<RankEntry> weekEntries = RankEntry
										.parseList(json.getJSONArray("week"));
								ArrayList<RankEntry> monthEntries = RankEntry
										.parseList(json.getJSONArray("month"));
								ArrayList<RankEntry> yearEntries = RankEntry
										.parseList(json.getJSONArray("year"));
								// Index 0 gets week, 1 gets month, and any higher index gets year.
								// A page that is not visible when the response arrives is skipped
								// and gets nothing from this request.
								for (int i = 0; i < fragments.size(); i++) {
									Fragment fragment = fragments.get(i);
									if (fragment instanceof RankPageFragment
											&& fragment.isVisible()) {
										RankPageFragment f = (RankPageFragment) fragment;
										ArrayList<RankEntry> entries = null;
										if (i == 0) {
											entries = weekEntries;
										} else if (i == 1) {
											entries = monthEntries;
										} else {
											entries = yearEntries;
										}
										f.showEntries(entries);
									}
								}
							} catch (JSONException e) {
								// getJSONArray throws when a key is missing or not an array. The
								// throw comes before the loop, so no page is updated, even if week
								// was already parsed.
								e.printStackTrace();
							}
						} else {
							// The server answered but reported failure, so visible pages get empty
							// state 0, unlike the 1 used when the request itself fails.
							for (int i = 0; i < fragments.size(); i++) {
								Fragment fragment = fragments.get(i);
								if (fragment instanceof RankPageFragment
										&& fragment.isVisible()) {
									RankPageFragment f = (RankPageFragment) fragment;
									f.showEmptyView(0);
								}
							}
							Logger.warn(logTag, apiResponse.getCode() + "  -- > "
									+ apiResponse.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley failure, such as a timeout or no connection: visible pages get
						// empty state 1.
						dismissLoading();
						for (int i = 0; i < fragments.size(); i++) {
							Fragment fragment = fragments.get(i);
							if (fragment instanceof RankPageFragment
									&& fragment.isVisible()) {
								RankPageFragment f = (RankPageFragment) fragment;
								f.showEmptyView(1);
							}
						}

						Logger.error(logTag, ErrorUtils.getMessage(error));
					}
				});
		RequestManager.getInstance(this).add(postRequest);

	}

	/**
	 * 获取排行榜数据
	 */
	private void fetchRankBooks(String type) {
		// Same request and signing as fetchRankEntries. Only the parsed type and the fragment
		// method differ.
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
						dismissLoading();
						ApiResponse apiResponse = new ApiResponse(response);
						if (apiResponse.isSuccess()) {
							Logger.error(logTag, response);
							JSONObject json = apiResponse.getData();
							try {
								List<RankBook> weekBooks = RankBook.parseList(json
										.getJSONArray("week"));
								// The size of each parsed list is logged, one line per period.
								Logger.error(logTag, weekBooks.size()+"");
								List<RankBook> monthBooks = RankBook.parseList(json
										.getJSONArray("month"));
								Logger.error(logTag, monthBooks.size()+"");
								List<RankBook> yearBooks = RankBook.parseList(json
										.getJSONArray("year"));
								Logger.error(logTag, yearBooks.size()+"");
								for (int i = 0; i < fragments.size(); i++) {
									Fragment fragment = fragments.get(i);
									if (fragment instanceof RankPageFragment
											&& fragment.isVisible()) {
										RankPageFragment f = (RankPageFragment) fragment;
										List<RankBook> books = null;
										if (i == 0) {
											books = weekBooks;
										} else if (i == 1) {
											books = monthBooks;
										} else {
											books = yearBooks;
										}
										// Books follow the same index rule as the entry path: 0
										// week, 1 month, anything higher year.
										f.showBooks(books);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							for (int i = 0; i < fragments.size(); i++) {
								Fragment fragment = fragments.get(i);
								if (fragment instanceof RankPageFragment
										&& fragment.isVisible()) {
									RankPageFragment f = (RankPageFragment) fragment;
									f.showEmptyView(0);
								}
							}
							Logger.warn(logTag, apiResponse.getCode() + "  -- > "
									+ apiResponse.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						for (int i = 0; i < fragments.size(); i++) {
							Fragment fragment = fragments.get(i);
							if (fragment instanceof RankPageFragment
									&& fragment.isVisible()) {
								RankPageFragment f = (RankPageFragment) fragment;
								f.showEmptyView(1);
							}
						}
						Logger.error(logTag, ErrorUtils.getMessage(error));
					}
				});
		// Queued on the shared RequestManager; results arrive only through the two listeners
		// above.
		RequestManager.getInstance(this).add(postRequest);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_back:
			// Closes only this screen.
			finish();
			break;
		default:
			break;
		}
	}

}
