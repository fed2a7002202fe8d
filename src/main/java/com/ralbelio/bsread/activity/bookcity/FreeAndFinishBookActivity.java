/*
 * Shows a screen of either free or finished novels, picked by the "type" intent extra ("m" or
 * "w"): one grid of books plus three row lists, each under its own heading. initData sets the
 * headings for the type and gives each view an adapter over an empty list, and initWidgets makes
 * every tap open BookDetailActivity with that book's id, title and cover. initListeners shows the
 * loading indicator and posts one signed request, so it depends on initData having already stored
 * bookType. On success the response arrays replace the four book lists, which are cut to six grid
 * books and three per row list before the adapters get them.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.BookIntroRowAdapter;
import adapter.BookGridAdapter;

import bean.GridBook;
import bean.ListBook;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;
import util.ResponseFormatter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.view.SelfGridView;
import com.ralbelio.bsread.view.SelfListView;

import toast.ToastUtil;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import dd.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 免费/完结书籍界面
 */
public class FreeAndFinishBookActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Tag for every log line in this screen, including the request parameters and the formatted
	 * response.
	 */
	private static final String TAG = "FreeAndFinishBookActivity";

	private ImageView navigationIcon;

	private LinearLayout contentLayout;
	// title
	private ImageView backButton;
	private TextView titleText;

	private ImageView moreButton;
	private TextView moreText;

	private TextView title1Text;
	private TextView title2Text;
	private TextView title3Text;
	private TextView title4Text;

	// 书籍网格（最多显示6本）
	private SelfGridView gridView;
	private BookGridAdapter gridAdapter;
	private List<GridBook> gridBooks;

	// 一行一行加载的小说
	private SelfListView firstListView;
	private BookIntroRowAdapter firstAdapter;
	private List<ListBook> firstBooks;

	private SelfListView secondListView;
	private BookIntroRowAdapter secondAdapter;
	private List<ListBook> secondBooks;

	private SelfListView thirdListView;
	private BookIntroRowAdapter thirdAdapter;
	private List<ListBook> thirdBooks;

	// 通过此字段判断是"m"免费 还是"w"完结的书籍
	private String bookType;

	/**
	 * Returning false tells the base class this screen can be opened without a signed-in user.
	 */
	@Override
	protected boolean requiresLogin(Bundle savedInstanceState) {
		return false;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_free_and_finish_book);
	}

	@Override
	protected void bindViews() {
		gridView = (SelfGridView) findViewById(R.id.grid_1);
		firstListView = (SelfListView) findViewById(R.id.lv_1);
		secondListView = (SelfListView) findViewById(R.id.lv_2);
		thirdListView = (SelfListView) findViewById(R.id.lv_3);

		backButton = (ImageView) findViewById(R.id.navigation_back);
		titleText = (TextView) findViewById(R.id.navigation_title);
		moreButton = (ImageView) findViewById(R.id.navigation_more);
		moreText = (TextView) findViewById(R.id.tv_more);

		title1Text = (TextView) findViewById(R.id.title1_tv);
		title2Text = (TextView) findViewById(R.id.title2_tv);
		title3Text = (TextView) findViewById(R.id.title3_tv);
		title4Text = (TextView) findViewById(R.id.title4_tv);

		contentLayout = (LinearLayout) findViewById(R.id.ll_content);

		// nightMaskView is not declared here; it is an inherited field that is set from this
		// layout.
		nightMaskView = findViewById(R.id.custom_night_mask);

	}

	@Override
	protected void initData() {

		initTitleBar();

		// "m" selects free books and "w" finished ones; for any other value the switch below
		// changes no text, so the headings keep their layout values.
		bookType = getIntent().getStringExtra("type");

		switch (bookType) {
		// 跳转书籍为 免费书籍
		case "m":
			title1Text.setText("免费小说-【最新】");
			title2Text.setText("免费小说-【潜力】");
			title3Text.setText("免费小说-【男频】");
			title4Text.setText("免费小说-【女频】");
			titleText.setText("免费");
			break;
		// 跳转书籍为 完结书籍
		case "w":
			titleText.setText("完结");
			title1Text.setText("完结小说-【红文】");
			title2Text.setText("完结小说-【潜力】");
			title3Text.setText("完结小说-【男频】");
			title4Text.setText("完结小说-【女频】");
			// Only the finished type hides the "more" text, so the link to MoreFreeActivity
			// appears just for free books.
			moreText.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Each adapter starts over an empty list and is filled later through setBooks once the
		// response has been parsed.
		gridBooks = new ArrayList<>();
		gridAdapter = new BookGridAdapter(this, gridBooks);
		gridView.setAdapter(gridAdapter);

		firstBooks = new ArrayList<>();
		firstAdapter = new BookIntroRowAdapter(this, firstBooks);
		firstListView.setAdapter(firstAdapter);

		secondBooks = new ArrayList<>();
		secondAdapter = new BookIntroRowAdapter(this, secondBooks);
		secondListView.setAdapter(secondAdapter);

		thirdBooks = new ArrayList<>();
		thirdAdapter = new BookIntroRowAdapter(this, thirdBooks);
		thirdListView.setAdapter(thirdAdapter);

	}

	@Override
	protected void initWidgets() {
		backButton.setOnClickListener(this);
		moreText.setOnClickListener(this);

		// The position indexes the adapter's current list, which after a load is the trimmed list
		// of at most three books.
		firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListBook book = firstAdapter.getBooks().get(position);
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("bid", book.getId());
				intent.putExtra("title", book.getTitle());
				intent.putExtra("img_url", book.getPic());
				startActivity(intent);
			}
		});
		secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListBook book = secondAdapter.getBooks().get(position);
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("bid", book.getId());
				intent.putExtra("title", book.getTitle());
				intent.putExtra("img_url", book.getPic());
				startActivity(intent);
			}
		});
		thirdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListBook book = thirdAdapter.getBooks().get(position);
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("bid", book.getId());
				intent.putExtra("title", book.getTitle());
				intent.putExtra("img_url", book.getPic());
				startActivity(intent);
			}
		});
		// Grid taps are handled the same way, against the list of at most six books that the grid
		// adapter holds.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridBook book = gridAdapter.getBooks().get(position);
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("bid", book.getId());
				intent.putExtra("title", book.getTitle());
				intent.putExtra("img_url", book.getPic());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initListeners() {
		// Loading stays visible until a network callback runs, because only onResponse and
		// onErrorResponse call hideLoading.
		showLoading();
		// 请求网络数据
		requestBooks(bookType);
	}

	private void initTitleBar() {
		// The title bar's image button is hidden; this screen offers the tv_more text as its
		// "more" link instead.
		moreButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_back:
			finish();
			break;

		case R.id.tv_more:
			startActivity(new Intent(this, MoreFreeActivity.class));
			break;
		}
	}

	/**
	 * With a null or empty type no request is sent, and since neither callback runs, hideLoading
	 * is never called.
	 */
	private void requestBooks(final String type) {

		if (!TextUtils.isEmpty(type)) {
			Map<String, String> params = new HashMap<String, String>();
			// The same nonce is sent in plain form as "verify" and in signed form as "key".
			String nonce = String.valueOf(NonceGenerator.generate());
			params.put("key", SignUtil.sign(nonce));
			params.put("verify", nonce);
			params.put("type", type);

			Logger.info(TAG, "http请求地址:https://books.example/special.php"
					+ "\nhttp请求数据:" + params.toString());
			PostRequest request = new PostRequest(
					Request.Method.POST,
					"https://books.example/special.php",
					params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String jsonString) {
							Logger.info(TAG,
									ResponseFormatter.format(jsonString));
							ApiResponse response = new ApiResponse(jsonString);

							// Loading is hidden before the result is checked, so a failure code
							// clears it as well.
							hideLoading();

							if (response.isSuccess()) {
								// The content area is shown only after a successful response; a
								// failure code leaves its visibility unchanged.
								contentLayout.setVisibility(View.VISIBLE);

								JSONObject jsonObject = response.getData();
								// A JSONException is only printed and trimming still runs: lists
								// parsed before the failing array keep their new values, and the
								// later ones keep their previous contents.
								try {
									parseBooks(jsonObject, type);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								List<GridBook> tempGridBooks;
								// Example: 10 grid books give subList(0, 6), a view of the first
								// six; 4 books are passed as they are.
								if (gridBooks.size() > 6) {
									tempGridBooks = gridBooks.subList(0, 6);
								} else {
									tempGridBooks = gridBooks;
								}
								gridAdapter.setBooks(tempGridBooks);
								List<ListBook> tempFirstBooks;
								// The three row lists are capped at three each, so a list of 5
								// shows books 0 to 2 and a list of 2 shows both.
								if (firstBooks.size() > 3) {
									tempFirstBooks = firstBooks.subList(0, 3);
								} else {
									tempFirstBooks = firstBooks;
								}
								firstAdapter.setBooks(tempFirstBooks);
								List<ListBook> tempSecondBooks;
								if (secondBooks.size() > 3) {
									tempSecondBooks = secondBooks
											.subList(0, 3);
								} else {
									tempSecondBooks = secondBooks;
								}
								secondAdapter.setBooks(tempSecondBooks);
								List<ListBook> tempThirdBooks;
								if (thirdBooks.size() > 3) {
									tempThirdBooks = thirdBooks
											.subList(0, 3);
								} else {
									tempThirdBooks = thirdBooks;
								}
								thirdAdapter.setBooks(tempThirdBooks);

							} else {
								// A failure code only logs the code and message; the user sees no
								// toast in this branch.
								Logger.warn(
										TAG,
										response.getCode() + " "
												+ " -- > "
												+ response.getMessage());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network or server error the loading indicator is cleared and
							// the message from ErrorUtils is shown as a toast with the application
							// context, then logged.
							hideLoading();
							// 接口请求失败
							ToastUtil.show(MyApplication.getInstance(),
									ErrorUtils.getMessage(error));
							Logger.error(TAG, ErrorUtils.getMessage(error));
						}
					});

			// The request goes into the shared queue from RequestManager, and Volley delivers both
			// callbacks on the main thread, which is why they can update views directly.
			RequestManager.getInstance(this).add(request);
		}
	}

	private void parseBooks(JSONObject jsonObject, String type)
			throws JSONException {
		// The type chooses the key prefix, and suffix 1 feeds the grid while 2, 3 and 4 feed the
		// three row lists. getJSONArray throws if any of the four keys is missing, and an unknown
		// type leaves all four fields as they were.
		switch (type) {
		case "m":
			gridBooks = parseGridBooks(jsonObject.getJSONArray("m1"));
			firstBooks = parseListBooks(jsonObject.getJSONArray("m2"));
			secondBooks = parseListBooks(jsonObject.getJSONArray("m3"));
			thirdBooks = parseListBooks(jsonObject.getJSONArray("m4"));
			break;
		case "w":
			gridBooks = parseGridBooks(jsonObject.getJSONArray("w1"));
			firstBooks = parseListBooks(jsonObject.getJSONArray("w2"));
			secondBooks = parseListBooks(jsonObject.getJSONArray("w3"));
			thirdBooks = parseListBooks(jsonObject.getJSONArray("w4"));
			break;
		}

	}

	private List<GridBook> parseGridBooks(JSONArray jsonArray)
			throws JSONException {
		List<GridBook> books = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// The cast requires every array element to be a JSON object, while optString lets
			// absent fields through without throwing.
			JSONObject object = (JSONObject) jsonArray.get(i);
			books.add(new GridBook(object.optString("id"), object
					.optString("title"), object.optString("pic"), object
					.optString("unit_price"), object
					.optString("unit_price_pre")));
		}

		return books;
	}

	private List<ListBook> parseListBooks(JSONArray jsonArray)
			throws JSONException {
		List<ListBook> books = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = (JSONObject) jsonArray.get(i);
			// Fields are passed in the order the ListBook constructor takes them: id, title, pic,
			// tag, end, daodu, unit_price, unit_price_pre and contact.
			books.add(new ListBook(object.optString("id"), object
					.optString("title"), object.optString("pic"), object
					.optString("tag"), object.optString("end"), object
					.optString("daodu"), object.optString("unit_price"), object
					.optString("unit_price_pre"), object.optString("contact")));
		}

		return books;
	}

}
