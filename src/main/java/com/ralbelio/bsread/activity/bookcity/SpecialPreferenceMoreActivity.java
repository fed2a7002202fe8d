/*
 * Builds a promotions page that fetches one signed POST response and fills a countdown banner plus
 * six book sections from it. initData creates empty lists and binds each to its adapter, and
 * initListeners shows the loading state and sends the request. parseNetworkResponse records the
 * response's Date header in serverDate before onResponse runs. onResponse calls parseData to
 * replace every list field, keeps the featured books that have not expired by the server's time,
 * and drives the banner from the first one left. It then caps each section's length and hands it
 * to its adapter. Item clicks read from each adapter's current data and open BookDetailActivity
 * with the same three extras.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import booklist.BookListAdapter;
import adapter.EnjoyableGridAdapter;
import adapter.NewBookGridAdapter;
import adapter.ReviewBookAdapter;
import adapter.SpecialEnjoyGridAdapter;

import model.BookSimpleInfo;
import model.EndBook;
import model.EnjoyableBook;
import model.FeaturedBook;
import model.ReviewBook;
import model.SpecialEnjoyBook;

import security.SignUtil;
import api.ApiResponse;
import util.NonceGenerator;
import util.ResponseFormatter;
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
import com.ralbelio.bsread.view.SelfListView;
import com.ralbelio.jframework.widget.flowlayout.FlowLayout;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import dd.Logger;

import image.ImageLoader;

import network.PostRequest;
import network.RequestManager;

import transform.CircleCropTransform;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the back icon; every other click is handled by an
 * anonymous listener set in initWidgets.
 */
public class SpecialPreferenceMoreActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Log tag passed to every Logger call here; the tag loop in onResponse declares a local of the
	 * same name that hides it inside that loop.
	 */
	private String tag = "SpecialPreferenceMoreActivity";
 
	private ImageView backIcon;
	private TextView titleText;
	private ImageView moreIcon;
	
	/**
	 * Container for the countdown banner; it stays GONE unless a featured book still has time
	 * left.
	 */
	private View specialPriceView;
	private CountdownView countdownView;
	private ImageView bookImage;
	private TextView bookTitle;
	private TextView statusText;
	private TextView authorText;
	private TextView introText;
	private FlowLayout tagLayout;
	private LinearLayout introLayout;
	private SelfGridView newBookGrid;
	private SelfListView endBookList;
	private SelfGridView enjoyableGrid;
	private SelfGridView specialBookGrid;
	private SelfGridView specialEnjoyGrid;
	private SelfListView reviewList;
	
	private NewBookGridAdapter newBookAdapter;
	private BookListAdapter endBookAdapter;
	private EnjoyableGridAdapter enjoyableAdapter;
	private NewBookGridAdapter specialBookAdapter;
	private SpecialEnjoyGridAdapter specialEnjoyAdapter;
	private ReviewBookAdapter reviewAdapter;
	
	/**
	 * Has no adapter; onResponse reads it directly, and after filtering, element 0 feeds the
	 * banner and the introLayout click.
	 */
	private List<FeaturedBook> featuredBooks;
	/**
	 * These six lists start empty and shared with their adapters; after a response, parseData
	 * replaces them, and onResponse trims them and passes them on with setData.
	 */
	private List<BookSimpleInfo> newBooks;
	private List<EndBook> endBooks;
	private List<EnjoyableBook> enjoyableBooks;
	private List<BookSimpleInfo> specialBooks;
	private List<SpecialEnjoyBook> specialEnjoyBooks;
	private List<ReviewBook> reviewBooks;
	
	/**
	 * Raw Date header of the last response, written in parseNetworkResponse and parsed in
	 * onResponse as "now", so expiry and countdown use the server clock instead of the device
	 * clock.
	 */
	private String serverDate;
	
	private View emptyView;
	private Button retryButton;
	
	private LinearLayout contentLayout;
	
	@Override
	protected boolean requiresLogin(Bundle savedInstanceState) {
		return false;
	}
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_specialpreference_more);
	}

	@Override
	protected void bindViews() {
		backIcon = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreIcon = (ImageView) findViewById(R.id.navigation_more);
        
        specialPriceView = findViewById(R.id.view_special_price);
        countdownView = (CountdownView) findViewById(R.id.cv_countdownViewSpecial);
        bookImage = (ImageView) findViewById(R.id.img_book);
        bookTitle = (TextView) findViewById(R.id.tv_title);
        statusText = (TextView) findViewById(R.id.tv_status);
        authorText = (TextView) findViewById(R.id.tv_author);
        introText = (TextView) findViewById(R.id.tv_content);
        tagLayout = (FlowLayout) findViewById(R.id.flow_layout);
        introLayout = (LinearLayout) findViewById(R.id.llIntroduces);
        newBookGrid = (SelfGridView) findViewById(R.id.grid_newBookExplain);
        endBookList = (SelfListView) findViewById(R.id.lv_endBookExplain);
        enjoyableGrid = (SelfGridView) findViewById(R.id.grid_enjoyable);
        specialBookGrid = (SelfGridView) findViewById(R.id.grid_specialBookExplain);
        specialEnjoyGrid = (SelfGridView) findViewById(R.id.grid_specialEnjoy);
        reviewList = (SelfListView) findViewById(R.id.lv_reviewBook);
        
        emptyView = findViewById(R.id.empty_view);
        // The retry button is looked up inside emptyView rather than from the activity root.
        retryButton = (Button) emptyView.findViewById(R.id.retry);
		
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        
        // nightMaskView is a field inherited from BaseActivity.
        nightMaskView = findViewById(R.id.custom_night_mask);
	}

	@Override
	protected void initData() {
		initTitleBar();
		
		// Hidden up front so no empty countdown shows while loading or when no offer is live.
		specialPriceView.setVisibility(View.GONE);
		// Countdown shows days, hours, minutes and seconds, each followed by a suffix label, with
		// milliseconds hidden and margins of 4 on both sides of the suffixes.
		DynamicConfig.Builder builder = new DynamicConfig.Builder();
		builder.setTimeTextSize(16.0F)
		.setTimeTextColor(Color.parseColor("#37b355"))
		.setTimeTextBold(false)
		.setSuffixTextColor(Color.BLACK)
		.setSuffixTextSize(12.0F)
		.setSuffixTextBold(false)
		.setSuffixDay("天")
		.setSuffixHour("小时")
		.setSuffixMinute("分钟")
		.setSuffixSecond("秒")
		.setSuffixGravity(2)
		.setSuffixDayRightMargin(4.0F)
		.setSuffixDayLeftMargin(4.0F)		
		.setSuffixHourLeftMargin(4.0F)
		.setSuffixDayRightMargin(4.0F)
		.setSuffixHourLeftMargin(4.0F)
		.setSuffixHourRightMargin(4.0F)
		.setSuffixMinuteRightMargin(4.0F)
		.setSuffixMinuteLeftMargin(4.0F)
		.setSuffixSecondLeftMargin(4.0F)
		.setSuffixSecondRightMargin(4.0F)
		.setShowDay(Boolean.valueOf(true))
		.setShowHour(Boolean.valueOf(true))
		.setShowMinute(Boolean.valueOf(true))
		.setShowSecond(Boolean.valueOf(true))
		.setShowMillisecond(Boolean.valueOf(false));
		countdownView.dynamicShow(builder.build());
		
		featuredBooks = new ArrayList<>();
		
		newBooks = new ArrayList<>();
		// Each adapter first wraps the empty list created on the line before; after a response it
		// receives a new list through setData.
		newBookAdapter = new NewBookGridAdapter(this, newBooks);
		newBookGrid.setAdapter(newBookAdapter);
		
		endBooks = new ArrayList<>();
		endBookAdapter = new BookListAdapter(this, endBooks);
		endBookList.setAdapter(endBookAdapter);
		
		enjoyableBooks = new ArrayList<>();
		enjoyableAdapter = new EnjoyableGridAdapter(this, enjoyableBooks);
		enjoyableGrid.setAdapter(enjoyableAdapter);
		
		specialBooks = new ArrayList<>();
		// Special books reuse NewBookGridAdapter because they share the BookSimpleInfo model with
		// new books.
		specialBookAdapter = new NewBookGridAdapter(this, specialBooks);
		specialBookGrid.setAdapter(specialBookAdapter);
		
		specialEnjoyBooks = new ArrayList<>();
		specialEnjoyAdapter = new SpecialEnjoyGridAdapter(this, specialEnjoyBooks);
		specialEnjoyGrid.setAdapter(specialEnjoyAdapter);
		
		reviewBooks = new ArrayList<>();
		reviewAdapter = new ReviewBookAdapter(this, reviewBooks);
		reviewList.setAdapter(reviewAdapter);
	}

	@Override
	protected void initWidgets() {
		backIcon.setOnClickListener(this);
		// Opens the detail page of featuredBooks.get(0), the same book the banner displays after
		// onResponse has filtered the list.
		introLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeaturedBook book = featuredBooks.get(0);
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("bid", book.getBid());
				intent.putExtra("title", book.getTitle());
				intent.putExtra("img_url", book.getImgUrl());
				startActivity(intent);
			}
		});
		
		// This and the listeners below look up the book by position in adapter.getData(), which
		// matches the trimmed list the grid shows. Each starts BookDetailActivity with the extras
		// bid, title and img_url.
		newBookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	BookSimpleInfo book = newBookAdapter.getData().get(position);
            	Intent intent = new Intent(context, BookDetailActivity.class);
            	intent.putExtra("bid", book.getBid());
            	intent.putExtra("title", book.getTitle());
            	intent.putExtra("img_url", book.getImgUrl());
            	startActivity(intent);
            }
        });
		
		endBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	EndBook book = endBookAdapter.getData().get(position);
            	Intent intent = new Intent(context, BookDetailActivity.class);
            	intent.putExtra("bid", book.getBid());
            	intent.putExtra("title", book.getTitle());
            	intent.putExtra("img_url", book.getImgUrl());
            	startActivity(intent);
            }
        });
		
		enjoyableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	EnjoyableBook book = enjoyableAdapter.getData().get(position);
            	Intent intent = new Intent(context, BookDetailActivity.class);
            	intent.putExtra("bid", book.getBid());
            	intent.putExtra("title", book.getTitle());
            	intent.putExtra("img_url", book.getImgUrl());
            	startActivity(intent);
            }
        });
		
		specialBookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	BookSimpleInfo book = specialBookAdapter.getData().get(position);
            	Intent intent = new Intent(context, BookDetailActivity.class);
            	intent.putExtra("bid", book.getBid());
            	intent.putExtra("title", book.getTitle());
            	intent.putExtra("img_url", book.getImgUrl());
            	startActivity(intent);
            }
        });
		
		specialEnjoyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	SpecialEnjoyBook book = specialEnjoyAdapter.getData().get(position);
            	Intent intent = new Intent(context, BookDetailActivity.class);
            	intent.putExtra("bid", book.getBid());
            	intent.putExtra("title", book.getTitle());
            	intent.putExtra("img_url", book.getImgUrl());
            	startActivity(intent);
            }
        });
		
		reviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	ReviewBook book = reviewAdapter.getData().get(position);
            	Intent intent = new Intent(context, BookDetailActivity.class);
            	intent.putExtra("bid", book.getBid());
            	intent.putExtra("title", book.getTitle());
            	intent.putExtra("img_url", book.getImgUrl());
            	startActivity(intent);
            }
        });
	}

	@Override
	protected void initListeners() {
		// Loading is shown before the request goes out, and both the success and error callbacks
		// call hideLoading.
		showLoading();
		requestSpecialData();
	}

	private void initTitleBar() {
		titleText.setText("超值特惠专区");
		moreIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navigation_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}
	
	private void requestSpecialData() {
		
		// The nonce goes out as verify, and SignUtil.sign of that same nonce goes out as key, so
		// each request carries a nonce and its signature together.
		final String nonce = String.valueOf(NonceGenerator.generate());
		String key = SignUtil.sign(nonce);
		Map<String, String> params = new HashMap<>();
		params.put("type", "t");
		params.put("key", key);
		params.put("verify", nonce);
		Logger.debug(tag, "http请求地址:https://api.books.example/special.php\nhttp请求数据:"
				+ params.toString());	
		// PostRequest is subclassed inline so parseNetworkResponse can capture the Date header
		// along with the body.
		PostRequest request = new PostRequest(Request.Method.POST, "https://api.books.example/special.php", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.debug(tag, ResponseFormatter.format(response));
				// hideLoading runs before the success check, so the loading state is cleared on
				// both success and failure.
				hideLoading();
				ApiResponse apiResponse = new ApiResponse(response);
				// On failure only a toast with the server's message appears; emptyView and
				// contentLayout keep their visibility.
				if (apiResponse.isSuccess()) {
					emptyView.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					JSONObject data = apiResponse.getData();
					// If parseData throws, any fields assigned before the failing key keep their
					// new lists, but no adapter is updated.
					try {
						parseData(data);
						List<FeaturedBook> unexpiredBooks = new ArrayList<>();
						// Falls back to the device clock, which stays in use if serverDate does
						// not parse in the RFC 1123 form "EEE, dd MMM yyyy HH:mm:ss z" (US
						// locale).
						long currentTime = System.currentTimeMillis();
						try {
							currentTime = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(serverDate).getTime();
		                } catch (ParseException e) {
		                    e.printStackTrace();
		                }
		                // Keep only offers that end after the server's current time
		                Collections.sort(featuredBooks, new FreeOnTimeActivity.DurationComparator());
						for (FeaturedBook featuredBook : featuredBooks) {
							// endTime is a string of epoch seconds, so it is multiplied by 1000 to
							// compare with currentTime in milliseconds; for example, "5000"
							// becomes 5,000,000 ms.
							if (Long.parseLong(featuredBook.getEndTime()) * 1000L > currentTime) {
								unexpiredBooks.add(featuredBook);
							}
						}
						featuredBooks = unexpiredBooks;
						// After sorting and filtering, only the first remaining book is shown in
						// the banner.
						if (featuredBooks.size() > 0) {
							ImageLoader.with(MyApplication.getInstance())
								.load(featuredBooks.get(0).getImgUrl())
								.asBitmap()
								.placeholder(R.drawable.img_book)
								.centerCrop()
								.transform(new BitmapTransformation[]{new CircleCropTransform(context)})
								.into(bookImage);
							
							if (Long.parseLong(featuredBooks.get(0).getEndTime()) * 1000L <= currentTime) {
								specialPriceView.setVisibility(View.GONE);
							} else {
								// Remaining time in milliseconds: an endTime of "5000" with
								// currentTime 4,000,000 gives 1,000,000 ms, which shows as 16
								// minutes 40 seconds.
								Long countTime = (Long.parseLong(featuredBooks.get(0).getEndTime()) * 1000L - currentTime);
								Logger.error(tag, "countTime --> " + countTime);
								countdownView.start(countTime);
								specialPriceView.setVisibility(View.VISIBLE);
							}							
							bookTitle.setText(featuredBooks.get(0).getTitle());
							authorText.setText(featuredBooks.get(0).getAuthor());
							introText.setText(featuredBooks.get(0).getIntro());
							// Status "1" selects the first label in carrot_orange; any other value
							// selects the second label in picton_blue.
							if (featuredBooks.get(0).getStatus().equals("1")) {
								statusText.setText("已完结");
								statusText.setTextColor(ContextCompat.getColor(SpecialPreferenceMoreActivity.this, R.color.carrot_orange));
							} else {
								statusText.setText("连载中");
								statusText.setTextColor(ContextCompat.getColor(SpecialPreferenceMoreActivity.this, R.color.picton_blue));
							}
							// Old tag chips are cleared first so a repeated response does not
							// append duplicates; then each comma-separated entry in getTags
							// becomes one chip, so "a,b" gives two.
							tagLayout.removeAllViews();
							for (String tag : featuredBooks.get(0).getTags().split(",")) {
								TextView textView = new TextView(SpecialPreferenceMoreActivity.this);
								textView.setText(tag);
								textView.setTextSize(12);
								textView.setBackgroundResource(R.drawable.bg_tag);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// setPadding takes pixels and setTextSize(12) uses sp by default,
								// so the chip text scales with the font setting but its padding
								// does not.
								textView.setPadding(5, 3, 5, 3);
								params.setMargins(0, 0, 16, 0);							
								tagLayout.addView(textView, params);
							}
						} else {
							specialPriceView.setVisibility(View.GONE);
						}
						
						// Caps each section: new, special and review books at 6, and end,
						// enjoyable and special-enjoy books at 3. A list of 10 becomes a subList
						// view of its first 6, and shorter lists pass through unchanged.
						newBooks = newBooks.size() > 6 ? newBooks.subList(0, 6) : newBooks;
						newBookAdapter.setData(newBooks);
						endBooks = endBooks.size() > 3 ? endBooks.subList(0, 3) : endBooks;
						endBookAdapter.setData(endBooks);
						enjoyableBooks = enjoyableBooks.size() > 3 ? enjoyableBooks.subList(0, 3) : enjoyableBooks;
						enjoyableAdapter.setData(enjoyableBooks);
						specialBooks = specialBooks.size() > 6 ? specialBooks.subList(0, 6) : specialBooks;
						specialBookAdapter.setData(specialBooks);
						specialEnjoyBooks = specialEnjoyBooks.size() > 3 ? specialEnjoyBooks.subList(0, 3) : specialEnjoyBooks;
						specialEnjoyAdapter.setData(specialEnjoyBooks);
						reviewBooks = reviewBooks.size() > 6 ? reviewBooks.subList(0, 6) : reviewBooks;
						reviewAdapter.setData(reviewBooks);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(MyApplication.getInstance(), apiResponse.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				ToastUtil.show(MyApplication.getInstance(), error.getMessage());
			}
		}) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// Remember the server's Date header for the countdown
					Map<String, String> headers = response.headers;
					 serverDate = headers.get("Date");
					String jsonString = new String(response.data, "UTF-8");
					Logger.error(tag, serverDate);
					return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
	           } catch (UnsupportedEncodingException e) {
					// UTF-8 is always supported, so in practice this branch is reached only in
					// theory; it is reported to the ErrorListener as a ParseError.
					return Response.error(new ParseError(e));
				}
			}
		};
		RequestManager.getInstance(this).add(request);
	}
	
	/**
	 * Assigns the keys t1 to t7 to the seven list fields in order; getJSONArray throws
	 * JSONException when a key is missing or is not an array, and the assignments made before it
	 * stay.
	 */
	private void parseData(JSONObject jsonObject) throws JSONException {
		featuredBooks = FeaturedBook.parseList(jsonObject.getJSONArray("t1"));
		newBooks = BookSimpleInfo.parseList(jsonObject.getJSONArray("t2"));
		endBooks = EndBook.parseList(jsonObject.getJSONArray("t3"));
		enjoyableBooks = EnjoyableBook.parseList(jsonObject.getJSONArray("t4"));
		specialBooks = BookSimpleInfo.parseList(jsonObject.getJSONArray("t5"));
		specialEnjoyBooks = SpecialEnjoyBook.parseList(jsonObject.getJSONArray("t6"));
		reviewBooks = ReviewBook.parseList(jsonObject.getJSONArray("t7"));
	}
	
	/**
	 * State 0 hides the image and retry button and sets the no-content text; state 1 shows both
	 * and sets the network-problem text; any other value leaves the view unchanged.
	 */
	private void showEmptyState(int loadingState) {
		switch (loadingState) {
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
}
