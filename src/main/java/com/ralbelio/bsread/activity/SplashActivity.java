/*
 * Splash screen that starts the server time and daily statistics services, and the statistics
 * upload when the account store asks for it. It then leaves for the gender chooser or the main
 * screen. It leaves through skipSplash, triggered by a runnable posted 500 ms later on the skip
 * label or by tapping the label, or through navigateAfterResume. The finished flag lets only the
 * first skipSplash call start an activity. The back key is swallowed while the screen is shown.
 */
package com.ralbelio.bsread.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import bean.BookInfo;

import cj.PageTracker;

import cn.AccountManager;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.personal.GenderActivity;
import com.ralbelio.bsread.service.GetServerTimeService;
import com.ralbelio.bsread.service.SendDailyLifeStaticsService;
import com.ralbelio.bsread.service.SendStatisticsService;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

import dd.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 闪屏界面
 */
public class SplashActivity extends BaseActivity {

	private static final String SKIP_FORMAT = "点击跳过 %d";

	private ViewGroup adContainer;
	private Runnable skipRunnable;
	TextView skipView;

	private AccountManager accountManager;
	/**
	 * Set by skipSplash and onDestroy; once it is true, skipSplash does nothing.
	 */
	private boolean finished = false;

	/**
	 * Set true at the end of each onResume and reset in onPause; onResume calls
	 * navigateAfterResume only if the flag is already true on entry.
	 */
	public boolean resumedOnce = false;
	BookInfo selectedBook = new BookInfo();

	@Override
	protected boolean requiresLogin(Bundle savedInstanceState) {
		return false;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void bindViews() {
		skipView = (TextView) findViewById(R.id.tvSkip);
		adContainer = (ViewGroup) findViewById(R.id.splash_container);
		nightMaskView = findViewById(R.id.custom_night_mask);
	}

	@Override
	protected void initData() {
		// Hides the system status bar while the splash is shown.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		accountManager = new AccountManager(this);

		startService(GetServerTimeService.newIntent(this));
		startService(SendDailyLifeStaticsService.newIntent(this));
		sendStatistics();

	}

	@Override
	protected void initWidgets() {
	}


	@Override
	protected void initListeners() {
		skipRunnable = new Runnable() {
			@Override
			public void run() {
				skipSplash();
			}
		};
		// Fires skipSplash half a second after the listeners are set; onDestroy removes the
		// runnable so it cannot run after the activity is gone.
		skipView.postDelayed(skipRunnable, 500);
		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skipSplash();
			}
		});
	}


	/**
	 * synchronized together with the finished flag, so the delayed runnable and a tap start at
	 * most one activity. The gender chooser is chosen while PageTracker reports no gender set.
	 */
	private synchronized void skipSplash() {
		if (!finished) {
			finished = true;
			if (!PageTracker.getInstance().isGenderSet()) {
				startActivity(new Intent(SplashActivity.this, GenderActivity.class));

			} else {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));

			}
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumedOnce = false;
	}

	/**
	 * When the flag is true, navigates exactly like skipSplash but neither checks nor sets
	 * finished; otherwise it only sets the flag.
	 */
	private void navigateAfterResume() {
		if (resumedOnce) {
			if (!PageTracker.getInstance().isGenderSet()) {
				startActivity(new Intent(SplashActivity.this, GenderActivity.class));

			} else {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));

			}
			finish();
		} else {
			resumedOnce = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resumedOnce) {
			navigateAfterResume();
		}
		resumedOnce = true;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		finished = true;
		skipView.removeCallbacks(skipRunnable);
	}

	private void sendStatistics() {
		if (accountManager.shouldSendStatistics()) {
			startService(SendStatisticsService.createIntent(this));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键和Home键
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Parses books.json from assets into BookInfo entries and picks the first one whose channel
	 * equals the channel read from the installed package. It returns true only on a match. A
	 * missing or empty channel returns false, and bad JSON is logged and returns false, leaving
	 * selectedBook unchanged.
	 */
	private boolean loadBookFromChannel() {
		String jsonStr = readAsset("books.json", getApplicationContext());
		Logger.error(logTag, jsonStr);
		ArrayList<BookInfo> books = new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			books = BookInfo.parseList(jsonArray);
			ChannelInfo channel = WalleChannelReader.getChannelInfo(getApplicationContext());
			String cid = "";
			if (channel != null) {
				cid = channel.getChannel();
			}
			if (TextUtils.isEmpty(cid)) {
				return false;
			}

			for (int i = 0; i < books.size(); i++) {
				if (cid.equals(books.get(i).getChannel())) {
					selectedBook = books.get(i);
					Logger.error(logTag, selectedBook.toString());
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Joins lines with no separator, so line breaks are dropped. If reading fails, whatever was
	 * read before the error is returned, possibly an empty string.
	 */
	public String readAsset(String fileName, Context context) {
		StringBuilder sb = new StringBuilder();
		AssetManager manager = context.getAssets();
		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(manager.open(fileName)));
			String line;

			while ((line = bf.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			try {
				if (bf != null)
					bf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
