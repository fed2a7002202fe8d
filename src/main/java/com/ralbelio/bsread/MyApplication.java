/*
 * Application object that keeps the shared instance, session values (token, user id, login flag)
 * and the cached app configuration for the rest of the app. onCreate sets up logging. In the main
 * process it also runs module setup, the share SDK, preferences and the account and balance
 * stores. The push client is registered only when this process's name equals the package name. The
 * token, uid and config getters build AccountManager or BalanceStore lazily when they are missing,
 * so they also work in processes where onCreate skipped that setup.
 */
package com.ralbelio.bsread;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cc.AppConfig;

import cm.ModuleInitializer;

import cn.AccountManager;
import cn.BalanceStore;
import cn.Prefs;

import com.ralbelio.jframework.base.CommonApplication;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import dd.Logger;

import java.io.File;
import java.util.List;

public class MyApplication extends CommonApplication {
	public static final String TAG = "MyApplication";

	public static final String APP_NAME = "plamReading";

	/**
	 * Set in onCreate, so getInstance returns null before the application object has been created.
	 */
	private static MyApplication instance;
	/**
	 * Static and created only once, on the first onCreate, bound to the application context; a
	 * Handler built there runs handleMessage on the main thread.
	 */
	private static ToastHandler toastHandler = null;

	private AppConfig appConfig;
	private AccountManager accountManager;
	private BalanceStore balanceStore;

	private String token;
	private String uid;
	private boolean initialized = false;
	private boolean downloading = false;
	private boolean loggedIn;
	private String routeName = "";
	private long startTime = 0;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	{  //微信 appid appsecret
		// Part of an instance initializer, so the share platform keys are registered during
		// construction, before attachBaseContext and onCreate run.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install has to run here, before onCreate, so classes kept in secondary dex
		// files can be loaded by everything after it.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that anything reached later in onCreate, and any activity, gets this
		// object from getInstance.
		instance = this;

		Logger.setDebug(false);

		// Module, share and preference setup run only in the main process. In other processes
		// accountManager and balanceStore stay null until the lazy getters create them.
		if (isMainProcess()) {
			Logger.debug(TAG, "main process created");
			ModuleInitializer.init(this);
			Config.DEBUG = true;
			UMShareAPI.get(this);
			initPreferences();
			logNightMode();
			accountManager = new AccountManager(this);
			// The login flag is seeded from stored account state only in the main process; in
			// other processes it stays false until setLoggedIn or setIds is called.
			loggedIn = accountManager.isLoggedIn();
			balanceStore = new BalanceStore(this);
		}
		// A separate check from isMainProcess: it matches this process against the running process
		// list by pid and package name before push registration.
		if (isMainProcessOfPackage()) {
			MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		}
		//开启log,在控制台输出
		com.xiaomi.mipush.sdk.Logger.setLogger(this, new LoggerInterface() {

			@Override
			public void setTag(String tag) {
			}

			@Override
			public void log(String content, Throwable t) {
				Log.d(TAG, content, t);
			}

			@Override
			public void log(String content) {
				Logger.debug(TAG, content);
			}
		});
		if (toastHandler == null) {
			toastHandler = new ToastHandler(getApplicationContext());
		}
	}

	/**
	 * Loads once from BalanceStore and caches the result; setAppConfig replaces the cache, and if
	 * it is given null the next call loads again.
	 */
	public AppConfig getAppConfig() {
		if (appConfig == null) {
			if (balanceStore == null) {
				balanceStore = new BalanceStore(this);
			}
			appConfig = balanceStore.loadAppConfig();
		}
		return appConfig;
	}

	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
	}

	/**
	 * loggedIn is unboxed into a primitive field, so passing null throws NullPointerException.
	 */
	public void setIds(String token, String uid, Boolean loggedIn) {
		this.token = token;
		this.uid = uid;
		this.loggedIn = loggedIn;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * A null or empty token is reloaded from AccountManager on every call until a non-empty
	 * value is cached.
	 */
	public String getToken() {
		if (TextUtils.isEmpty(token)) {
			if (accountManager == null) {
				accountManager = new AccountManager(this);
			}
			token = accountManager.getToken();
		}
		return token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Like getToken: a null or empty user id is reloaded from BalanceStore on each call
	 * until one is cached.
	 */
	public String getUid() {
		if (TextUtils.isEmpty(uid)) {
			if (balanceStore == null) {
				balanceStore = new BalanceStore(this);
			}
			uid = balanceStore.getUid();
		}
		return uid;
	}

	/**
	 * Hands the file to the system package installer through a view intent. NEW_TASK is required
	 * because the activity is started from the application context. Afterwards the initialized
	 * flag is cleared.
	 */
	public void installApk(String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		setInitialized(false);
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	protected void initPreferences() {
		Prefs.init(getApplicationContext(), getPackageName() + "_preference", 4);
	}

	protected void logNightMode() {
		// Reads the same "isNight" key that BaseActivity.applyNightMode uses for the mask.
		Logger.debug(TAG, "isNight=" + Prefs.getInstance().getBoolean("isNight", false));
	}

	@Override
	protected String getMainProcessName() {
		// The main process name is the package name itself.
		return "com.ralbelio.bsread";
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public static ToastHandler getToastHandler() {
		return toastHandler;
	}

	// 当前进程是否为应用主进程
	private boolean isMainProcessOfPackage() {
		// Walks the running processes for the entry whose pid is this process and whose name
		// equals the package name exactly; any process with a different name returns false.
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfo) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows msg.obj as a long toast. obj must be a String or the cast throws, and null or empty
	 * text shows nothing.
	 */
	public static class ToastHandler extends Handler {
		private Context context;

		public ToastHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String obj = (String) msg.obj;
			if (!TextUtils.isEmpty(obj)) {
				Toast.makeText(context, obj, Toast.LENGTH_LONG).show();
			}
		}

	}


}
