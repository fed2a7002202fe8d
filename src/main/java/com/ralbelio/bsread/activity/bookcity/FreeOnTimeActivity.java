/*
 * Builds the limited-time free screen from one signed POST. The response's five JSON arrays fill a
 * special-price panel, a limited-time free grid and three preview grids, and each grid holds at
 * most three books. parseNetworkResponse saves the response's Date header into serverDate before
 * onResponse runs. onResponse then checks every start and end time, given in seconds, against that
 * server time in milliseconds to decide which books are live and how long each countdown runs.
 * Views from bindViews, empty adapters from initData and click handlers from initWidgets all exist
 * before initListeners starts the request, and retry repeats it.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import adapter.FreeOnTimeBookAdapter;
import adapter.EnjoyableGridAdapter;
import adapter.NewBookGridAdapter;

import model.BookSimpleInfo;
import model.EnjoyableBook;
import model.FeaturedBook;
import bean.FreeBook;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import tools.BookOrderComparator;
import toast.ToastUtil;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.view.SelfGridView;
import com.ralbelio.jframework.widget.flowlayout.FlowLayout;
import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import transform.CircleCropTransform;

import network.PostRequest;
import network.RequestManager;

import dd.Logger;

import image.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 限时免费区
 */
public class FreeOnTimeActivity extends BaseActivity implements View.OnClickListener {


	private LinearLayout contentLayout;
	private ImageView backButton;
	private TextView titleView;
	private ImageView moreButton;

	private ScrollView scrollView;

	private View specialPriceView;// 特价
	private CountdownView specialCountdown;
	private ImageView bookImage;// 特价书籍封面
	private TextView bookTitleView;// 特价书籍名称
	private TextView statusView;// 特价书籍连载状态
	private TextView authorView;// 特价书籍作者
	private TextView descriptionView;// 特价书籍描述
	private FlowLayout tagLayout;
	private LinearLayout introLayout;

	private View freeOnTimeView;// 限时免费
	private CountdownView freeCountdown;// 限时免费
	private SelfGridView freeGrid;// 限时免费

	private SelfGridView nextBoyGrid;

	private SelfGridView nextGirlGrid;

	private SelfGridView crazyBuyGrid;

	private View emptyView; //无数据view
	private Button retryButton;//重试按钮
	/**
	 * Holds all parsed special-price entries. availableSpecialBooks gets those whose start/end
	 * window contains the current time, and its first entry fills the panel and is the book the
	 * intro opens.
	 */
	private List<FeaturedBook> specialBooks;
	private List<FeaturedBook> availableSpecialBooks;
	private List<FreeBook> freeBooks;
	private FreeOnTimeBookAdapter freeAdapter;
	private EnjoyableGridAdapter nextBoyAdapter;
	private List<EnjoyableBook> nextBoyBooks;
	private List<EnjoyableBook> nextGirlBooks;
	private EnjoyableGridAdapter nextGirlAdapter;
	private NewBookGridAdapter crazyBuyAdapter;
	private List<BookSimpleInfo> crazyBuyBooks;
	/**
	 * Raw text of the last response's Date header, written in parseNetworkResponse and read by
	 * onResponse.
	 */
	private String serverDate;

	@Override
	protected boolean requiresLogin(Bundle savedInstanceState) {
		return false;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_free_on_time);
	}

	@Override
	protected void bindViews() {
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		backButton = (ImageView) findViewById(R.id.navigation_back);
		titleView = (TextView) findViewById(R.id.navigation_title);
		moreButton = (ImageView) findViewById(R.id.navigation_more);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		specialPriceView = findViewById(R.id.view_special_price);
		specialCountdown = (CountdownView) findViewById(R.id.cv_countdownViewSpecial);
		bookImage = (ImageView) findViewById(R.id.img_book);
		bookTitleView = (TextView) findViewById(R.id.tv_title);
		statusView = (TextView) findViewById(R.id.tv_status);
		authorView = (TextView) findViewById(R.id.tv_author);
		descriptionView = (TextView) findViewById(R.id.tv_content);
		tagLayout = (FlowLayout) findViewById(R.id.flow_layout);
		introLayout = (LinearLayout) findViewById(R.id.llIntroduces);
		freeOnTimeView = findViewById(R.id.view_free_on_time);
		freeCountdown = (CountdownView) findViewById(R.id.cv_countdownViewFreeOnTime);
		freeGrid = (SelfGridView) findViewById(R.id.grid_freeOnTime);
		freeCountdown = (CountdownView) findViewById(R.id.cv_countdownViewFreeOnTime);
		nextBoyGrid = (SelfGridView) findViewById(R.id.grid_nextNoticeBoy);
		nextGirlGrid = (SelfGridView) findViewById(R.id.grid_nextNoticeGirl);
		crazyBuyGrid = (SelfGridView) findViewById(R.id.grid_oldTimeCrazyBuy);

		emptyView = findViewById(R.id.empty_view);
		retryButton = (Button) emptyView.findViewById(R.id.retry);
		nightMaskView = findViewById(R.id.custom_night_mask);
	}

	@Override
	protected void initData() {

		initTitleBar();

		// Stays hidden until onResponse finds at least one live free book.
		freeOnTimeView.setVisibility(View.GONE);

		// The same settings are built for each countdown so both show days, hours, minutes and
		// seconds alike, without milliseconds.
		DynamicConfig.Builder builder = new DynamicConfig.Builder();

		builder.setTimeTextSize(16f)
				.setTimeTextColor(Color.parseColor("#37b355"))
				.setTimeTextBold(false)
				.setSuffixTextColor(Color.BLACK)
				.setSuffixTextSize(12f)
				.setSuffixTextBold(false)
				.setSuffixDay("天")
				.setSuffixHour("小时")
				.setSuffixMinute("分钟")
				.setSuffixSecond("秒")
				.setSuffixGravity(2)
				.setSuffixDayRightMargin(4f).setSuffixDayLeftMargin(4f).setSuffixHourLeftMargin(4f)
				.setSuffixDayRightMargin(4f).setSuffixHourLeftMargin(4f).setSuffixHourRightMargin(4f)
				.setSuffixMinuteRightMargin(4f).setSuffixMinuteLeftMargin(4f).setSuffixSecondLeftMargin(4f).setSuffixSecondRightMargin(4f)
				.setShowDay(Boolean.valueOf(true))
				.setShowHour(Boolean.valueOf(true))
				.setShowMinute(Boolean.valueOf(true))
				.setShowSecond(Boolean.valueOf(true))
				.setShowMillisecond(Boolean.valueOf(false));


		// Only the style is set here; each countdown's duration is given in onResponse.
		freeCountdown.dynamicShow(builder.build());
		specialCountdown.dynamicShow(builder.build());

		specialBooks = new ArrayList<>();
		availableSpecialBooks = new ArrayList<>();

		freeBooks = new ArrayList<>();
		// Adapters start on empty lists; onResponse later passes them the newly parsed lists
		// through setData, because parsing replaces these fields instead of filling them.
		freeAdapter = new FreeOnTimeBookAdapter(this, freeBooks);
		freeGrid.setAdapter(freeAdapter);

		nextBoyBooks = new ArrayList<>();
		nextBoyAdapter = new EnjoyableGridAdapter(this, nextBoyBooks);
		nextBoyGrid.setAdapter(nextBoyAdapter);

		nextGirlBooks = new ArrayList<>();
		nextGirlAdapter = new EnjoyableGridAdapter(this, nextGirlBooks);
		nextGirlGrid.setAdapter(nextGirlAdapter);

		crazyBuyBooks = new ArrayList<>();
		crazyBuyAdapter = new NewBookGridAdapter(this, crazyBuyBooks);
		crazyBuyGrid.setAdapter(crazyBuyAdapter);

		scrollView.smoothScrollTo(0, 20);

		// Non-focusable grids do not take focus when their data arrives, which inside the
		// ScrollView would scroll to them and undo the scroll set above.
		freeGrid.setFocusable(false);
		nextBoyGrid.setFocusable(false);
		nextGirlGrid.setFocusable(false);
		crazyBuyGrid.setFocusable(false);

	}

	@Override
	protected void initWidgets() {
		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		introLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the first live special-price book, the same entry whose cover, title and
				// tags onResponse puts on the panel.
				FeaturedBook data = availableSpecialBooks.get(0);
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("bid", data.getBid());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("img_url", data.getImgUrl());
				startActivity(intent);
			}
		});
		freeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads through the adapter rather than the field, so position indexes the trimmed
				// list last passed to setData.
				FreeBook data = freeAdapter.getData().get(position);
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("bid", data.getBid());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("img_url", data.getImgUrl());
				startActivity(intent);
			}
		});
		nextBoyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EnjoyableBook data = nextBoyAdapter.getData().get(position);
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("bid", data.getBid());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("img_url", data.getImgUrl());
				startActivity(intent);
			}
		});

		nextGirlGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EnjoyableBook data = nextGirlAdapter.getData().get(position);
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("bid", data.getBid());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("img_url", data.getImgUrl());
				startActivity(intent);
			}
		});
		crazyBuyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookSimpleInfo data = crazyBuyAdapter.getData().get(position);
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("bid", data.getBid());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("img_url", data.getImgUrl());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initListeners() {
		// Starts the only data load; the retry button in onClick runs the same pair of calls.
		showLoading();
		requestFreeOnTimeData();
	}

	private void initTitleBar() {
		titleView.setText("限时免费区");
		moreButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navigation_back:
				onBackPressed();
				break;
			case R.id.retry:
				showLoading();
				requestFreeOnTimeData();
				break;
		}
	}

	private void requestFreeOnTimeData() {
		Map<String, String> params = new HashMap<>();
			// A fresh nonce for each request: "verify" carries it as is and "key" carries its
			// SignUtil signature.
			String nonce = String.valueOf(NonceGenerator.generate());
			params.put("key", SignUtil.sign(nonce));
			params.put("verify", nonce);

		params.put("type", "x");
		Logger.debug(logTag, "http请求地址:https://api.reader.example/special.php\nhttp请求数据:" + params.toString());
		// Volley first calls parseNetworkResponse on its worker thread, then calls one of the two
		// listeners on the main thread.
		PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/special.php", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideLoading();
				// Puts the empty view into its network-failure form (image, retry, text) before
				// the success check; a successful response hides it again just below.
				showEmptyState(1);
				ApiResponse apiResponse = new ApiResponse(response);
				if (apiResponse.isSuccess()) {
					emptyView.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					JSONObject body = apiResponse.getData();

					try {
						// Each call throws JSONException on a missing key, which skips every view
						// update below, while fields already reassigned keep their new lists.
						specialBooks = FeaturedBook.parseList(body.getJSONArray("x1"));
						freeBooks = FreeBook.parseList(body.getJSONArray("x2"));
						nextBoyBooks = EnjoyableBook.parseList(body.getJSONArray("x3"));
						nextGirlBooks = EnjoyableBook.parseList(body.getJSONArray("x4"));
						crazyBuyBooks = BookSimpleInfo.parseList(body.getJSONArray("x5"));

						// server time from the "Date" response header, local time as fallback
						long currentDate = System.currentTimeMillis();
						// The Date header uses English day and month names, so Locale.US keeps
						// parsing independent of the device language; on ParseException
						// currentDate keeps the local clock.
						try {
							currentDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(serverDate).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// Keeps entries that are live now: the end must be after currentDate and
						// the start before it, after the second-based strings are multiplied by
						// 1000. Example: start "100", end "1000", currentDate 400000 gives
						// 1000000-400000 > 0 and 100000-400000 < 0, so the entry is kept. A
						// non-numeric time throws NumberFormatException, which the JSONException
						// handler does not catch.
						for (int i = 0; i < specialBooks.size(); i++) {
							if ((Long.parseLong(specialBooks.get(i).getEndTime()) * 1000 - currentDate) > 0
									&& (Long.parseLong(specialBooks.get(i).getStartTime()) * 1000 - currentDate) < 0) {
								availableSpecialBooks.add(specialBooks.get(i));
							}
						}

						if (availableSpecialBooks.size() > 0) {
							// Loads the first live entry's cover as a bitmap, center-cropped and
							// cut to a circle, with img_book shown until it arrives.
							ImageLoader.with(MyApplication.getInstance()).load(availableSpecialBooks.get(0).getImgUrl()).asBitmap()
									.placeholder(R.drawable.img_book).centerCrop().transform(new CircleCropTransform(context)).into(bookImage);

							List<FeaturedBook> content = new ArrayList<>();
							for (FeaturedBook data : availableSpecialBooks) {
								if ((Long.parseLong(data.getEndTime()) * 1000 - currentDate) > 0) {
									content.add(data);
								}
							}
							// The countdown runs for the first entry's remaining time: with end
							// "1000" and currentDate 400000 it starts at 600000 ms, ten minutes.
							// With nothing left, the whole special-price section is hidden,
							// although the text fields below are still filled.
							if (content.size() == 0 || !((Long.parseLong(content.get(0).getEndTime()) * 1000 - currentDate) > 0)) {
								specialPriceView.setVisibility(View.GONE);
							} else {
								Long countTime = (Long.parseLong(content.get(0).getEndTime()) * 1000) - currentDate;
								Logger.error(logTag, "countTime --> " + countTime);
								specialCountdown.start(countTime);
								specialPriceView.setVisibility(View.VISIBLE);
							}

							bookTitleView.setText(availableSpecialBooks.get(0).getTitle());
							authorView.setText(availableSpecialBooks.get(0).getAuthor());
							descriptionView.setText(availableSpecialBooks.get(0).getDescription());
							// Status "1" gives the orange finished label; any other value gives
							// the blue ongoing label.
							if (availableSpecialBooks.get(0).getStatus().equals("1")) {
								statusView.setText("已完结");
								statusView.setTextColor(ContextCompat.getColor(FreeOnTimeActivity.this, R.color.carrot_orange));
							} else {
								statusView.setText("连载中");
								statusView.setTextColor(ContextCompat.getColor(FreeOnTimeActivity.this, R.color.picton_blue));
							}

							// Tags are rebuilt on each response. The comma-separated string
							// becomes one padded TextView chip per piece, each with a 16 px right
							// margin.
							tagLayout.removeAllViews();
							String[] tags = availableSpecialBooks.get(0).getTags().split(",");
							TextView tagView;
							for (String tag : tags) {
								tagView = new TextView(FreeOnTimeActivity.this);
								tagView.setText(tag);
								tagView.setTextSize(12f);
								tagView.setBackgroundResource(R.drawable.bg_tag);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								tagView.setPadding(5, 3, 5, 3);
								lp.setMargins(0, 0, 16, 0);
								tagLayout.addView(tagView, lp);
							}
						} else {
							specialPriceView.setVisibility(View.GONE);
						}

						// Sorting comes before filtering, so the three books kept are the first
						// three live ones in BookOrderComparator's order, and the countdown
						// follows the first of them.
						Collections.sort(freeBooks, new BookOrderComparator());
						List<FreeBook> content = new ArrayList<>();
						for (FreeBook data : freeBooks) {
							if ((Long.parseLong(data.getEndTime()) * 1000 - currentDate) > 0
									&& (Long.parseLong(data.getStartTime()) * 1000 - currentDate) < 0) {
								content.add(data);
							}
						}
						// subList keeps only indices 0 to 2; for example, five live books shrink
						// to the first three.
						if (content.size() > 3) {
							content = content.subList(0, 3);
						}
						freeAdapter.setData(content);
						// Uses the same countdown rule as the special panel, the remaining ms of
						// content.get(0), and keeps the section hidden when no free book is live.
						if (content.size() == 0 || !((Long.parseLong(content.get(0).getEndTime()) * 1000 - currentDate) > 0)) {
							freeOnTimeView.setVisibility(View.GONE);
						} else {
							Long countTime = (Long.parseLong(content.get(0).getEndTime()) * 1000) - currentDate;
							Logger.error(logTag, "countTime --> " + countTime);
							freeCountdown.start(countTime);
							freeOnTimeView.setVisibility(View.VISIBLE);
						}

						// The preview grids are trimmed to three as the server sent them, with no
						// time filtering.
						nextBoyBooks = (nextBoyBooks.size() > 3 ? nextBoyBooks.subList(0, 3) : nextBoyBooks);
						nextBoyAdapter.setData(nextBoyBooks);
						nextGirlBooks = (nextGirlBooks.size() > 3 ? nextGirlBooks.subList(0, 3) : nextGirlBooks);
						nextGirlAdapter.setData(nextGirlBooks);
						crazyBuyBooks = (crazyBuyBooks.size() > 3 ? crazyBuyBooks.subList(0, 3) : crazyBuyBooks);
						crazyBuyAdapter.setData(crazyBuyBooks);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// On a non-success API status only the server message is shown; loading is
					// already hidden and the empty view keeps its current visibility.
					ToastUtil.show(MyApplication.getInstance(), apiResponse.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley failure, including the ParseError below, shows the empty view so its
				// retry button can be reached.
				hideLoading();
				emptyView.setVisibility(View.VISIBLE);
				ToastUtil.show(MyApplication.getInstance(), error.getMessage());
			}
		}) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
				Response<String> parsed;
				try {
					Map<String, String> headerMap = networkResponse.headers;
					// Stored for onResponse, which turns it into the reference time for every live
					// check and countdown.
					serverDate = headerMap.get("Date");
					// The body is decoded as UTF-8 whatever charset the response declares; if that
					// encoding is unsupported the request fails with ParseError.
					String body = new String(networkResponse.data, "UTF-8");
					Logger.error(logTag, serverDate);
					// HttpHeaderParser turns the response headers into Volley's cache metadata.
					parsed = Response.success(body, HttpHeaderParser.parseCacheHeaders(networkResponse));
				} catch (UnsupportedEncodingException e) {
					parsed = Response.error(new ParseError(e));
				}
				return parsed;
			}
		};
		RequestManager.getInstance(this).add(request);
	}

	/**
	 * Type 0 shows a text-only no-content state, and type 1 shows the image, the retry button and
	 * a network message. Any other type leaves the view unchanged.
	 */
	private void showEmptyState(int type) {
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
		}
	}

	static class DurationComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			FeaturedBook first = (FeaturedBook) lhs;
			FeaturedBook second = (FeaturedBook) rhs;

			return Long.valueOf(Long.parseLong(first.getEndTime()) - Long.parseLong(first.getStartTime()))
					.compareTo(Long.parseLong(second.getEndTime()) - Long.parseLong(second.getStartTime()));
		}
	}

}
