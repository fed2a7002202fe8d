/*
 * Abstract activity base for app screens. It registers each instance in ActivityStack on create
 * and removes it on destroy, cancels pending network requests, and reports page start and end to
 * analytics. It also manages one reusable message dialog and one loading dialog. Night mode is
 * read from the "isNight" preference and applied through a mask view on create and again on every
 * resume via onNightModeChanged. Subclasses supply layout, view binding, data, widget and listener
 * setup, and whether login is required.
 */
package com.ralbelio.bsread.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cg.NightModeListener;
import cg.SessionListener;

import manager.ActivityStack;

import toast.ToastUtil;

import cn.Prefs;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.view.loading.LoadingDialog;
import com.ralbelio.jframework.base.BaseAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import network.RequestManager;

import dialog.DialogFactory;

public abstract class BaseActivity extends BaseAppCompatActivity implements NightModeListener, SessionListener {
	/**
	 * Evaluated per instance, so it holds the full class name of the concrete subclass.
	 */
	public String logTag = this.getClass().getName();
	/**
	 * When false, applyStatusBar leaves the window's status bar untouched.
	 */
	public boolean useStatusBar = true;
	protected Dialog dialog;
	private LoadingDialog loadingDialog;
	public View nightMaskView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().add(this);
		applyStatusBar();
		// Does nothing until a subclass assigns nightMaskView, as SplashActivity does in bindViews.
		// onResume applies it again.
		applyNightMode();
	}

	@Override
	abstract protected void initLayout();

	@Override
	abstract protected void bindViews();

	@Override
	abstract protected void initData();

	@Override
	abstract protected void initWidgets();

	@Override
	abstract protected void initListeners();

	@Override
	abstract protected boolean requiresLogin(Bundle savedInstanceState);

	@Override
	public void onNightModeChanged() {
		applyNightMode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		// Applies night mode again on each resume, so a change made on another screen shows on
		// return.
		onNightModeChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled before the superclass teardown and before removal from
		// ActivityStack.
		RequestManager.getInstance(this).cancelAll();
		super.onDestroy();
		ActivityStack.getInstance().remove(this);
		dismissLoading();
	}

	protected void showToast(String message) {
		ToastUtil.show(MyApplication.getInstance(), message);
	}

	protected void showLongToast(String message) {
		ToastUtil.showLong(MyApplication.getInstance(), message);
	}

	private int dialogColor = 0xFF02B300;

	/** The colour of the dialogs showDialog builds from now on, given as a colour resource. */
	protected void setDialogColor(int colorRes) {
		dialogColor = ContextCompat.getColor(this, colorRes);
	}

	/**
	 * Replaces any showing dialog with a new non-cancelable one in dialogColor; nothing happens
	 * while finishing.
	 */
	protected void showDialog(String info) {
		if (!isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
			dialog = DialogFactory.create(this, DialogFactory.DialogPosition.CENTER, dialogColor, info, false);
			dialog.show();
		}
	}

	/**
	 * Same as showDialog, except the cancelable flag is passed through.
	 */
	protected void showDialogCancelable(String info, boolean cancelable) {
		if (!isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
			dialog = DialogFactory.create(this, DialogFactory.DialogPosition.CENTER, dialogColor, info, cancelable);
			dialog.show();
		}
	}

	@Override
	public void onSessionExpired() {
	}

	/**
	 * Dismisses after 1000 ms on a Handler bound to the calling thread's looper. isFinishing is
	 * checked only when scheduling, so the catch covers a dialog whose window is already gone by
	 * then.
	 */
	protected void dismissDialogDelayed() {
		if (!isFinishing()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}, 1000);
		}
	}

	protected void dismissDialog() {
		if (!isFinishing()) {
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * nightMaskView acts as a mask. At night it is shown with 0xB0000000, which is black at alpha
	 * 176/255 (about 69%), and by day it is hidden and the normal status bar is restored.
	 */
	public void applyNightMode() {
		// Falls back to the nightMask field when no subclass has set a view.
		if (nightMaskView == null) nightMaskView = nightMask;
		if (nightMaskView != null) {
			boolean night = Prefs.getInstance().getBoolean("isNight", false);
			// At night the status bar takes colorPrimary; by day applyStatusBar restores
			// common_bg.
			if (night) {
				nightMaskView.setBackgroundColor(0xB0000000);
				nightMaskView.setVisibility(View.VISIBLE);

				Window window = getWindow();
				// 仅透明化状态栏
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// The translucent flag is added and then cleared, so the end state is a
					// coloured, system-drawn status bar with dark icons and the layout extending
					// under it.
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					// 清除透明状态栏
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					// 设置状态栏颜色
					window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
				}
			} else {
				applyStatusBar();
				nightMaskView.setVisibility(View.INVISIBLE);
			}
		}
	}

	void applyStatusBar() {
		if (useStatusBar) {
			Window window = getWindow();
			// 仅透明化状态栏
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// 清除透明状态栏
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// 设置状态栏颜色
				window.setStatusBarColor(ContextCompat.getColor(context, R.color.common_bg));
			}
		}
	}

	/**
	 * Lazily builds a cancelable loading dialog. hideLoading keeps the instance for reuse, while
	 * dismissLoading drops it so the next call creates a new one.
	 */
	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.hide();
		}
	}

	public void showLoading() {
		getLoadingDialog().show();
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
