/*
 * Runs the settings screen: the cache size, login or logout, page-flip style, clearing the cache,
 * auto-pay and account settings. bindViews builds the three dialogs (logout, flip style, clear
 * cache) once. onClick then shows or dismisses them, since it is the single click handler for the
 * title bar, the rows and every dialog button. The flip style is stored in Prefs under "flipStyle"
 * as an index into setting_dialog_style_choice. The cache size is read on worker threads and
 * posted back to the UI thread. Logout sends a signed POST. On an "ok" result it wipes local
 * account data and restarts MainActivity as the root of a new task.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cj.BookDatabase;

import util.LoginManager;
import util.NonceGenerator;

import cn.AccountManager;
import cn.BalanceStore;
import cn.Prefs;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.bsread.activity.MainActivity;

import security.SignUtil;

import api.ApiResponse;

import dd.Logger;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import dialog.DialogFactory;
import dialog.DialogFactory.DialogPosition;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private TextView loginText;
    private LinearLayout accountSafeLayout;
    private LinearLayout clearCacheLayout;
    /**
     * Buttons inside the clear-cache dialog view, not the activity layout.
     */
    private Button confirmClearCacheButton, cancelClearCacheButton;
    /**
     * Built in initData; logout clears it and then reads the user id back from it.
     */
    private AccountManager userSession;
    private BalanceStore balanceStore;
    private Dialog logoutDialog;
    private Button logoutCancelButton, logoutConfirmButton;
    /**
     * Shows the current flip style label, taken from setting_dialog_style_choice at the index
     * stored in "flipStyle" (0 page, 1 slide).
     */
    private TextView tv_style; //翻页方式
    private LinearLayout llFlipStyle, llAutoPay;
    private Button cancelFlipButton, confirmFlipButton; //关闭和确认按钮
    private Dialog dialog_flipStyle, dialog_clearCache;
    private RadioButton rdb_PageFlip, rdb_SlideFlip;
    /**
     * Reset to checked each time the clear-cache dialog opens; confirming clears the cache only
     * while it is still checked.
     */
    private AppCompatCheckBox accb_clear_readRecord;
    /**
     * Written only from runOnUiThread callbacks after a background getCacheSize call.
     */
    private TextView tv_cacheSize;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // The screen is open to guests; login-dependent rows check login state again on each
        // click.
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void bindViews() {
        // Every view field is bound here; initData and initWidgets dereference them, so they rely
        // on this having run first.
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        loginText = (TextView) findViewById(R.id.login_txt);
        accountSafeLayout = (LinearLayout) findViewById(R.id.accountAndSafeLL);
        clearCacheLayout = (LinearLayout) findViewById(R.id.llclearCache);
        tv_cacheSize = (TextView) findViewById(R.id.tvCacheData);
        llFlipStyle = (LinearLayout) findViewById(R.id.llFlipStyle);
        tv_style = (TextView) findViewById(R.id.tv_flipstyle);

        //初始化退出登陆框
        View logoutView = LayoutInflater.from(this).inflate(R.layout.dialog_login_out_confirm, null);
        logoutCancelButton = (Button) logoutView.findViewById(R.id.cancel);
        logoutConfirmButton = (Button) logoutView.findViewById(R.id.confirm);
        logoutDialog = DialogFactory.create(this, logoutView, DialogPosition.CENTER);

        //初始化翻页方式框
        View flipStyleView = LayoutInflater.from(this).inflate(R.layout.dialog_flip_style, null);
        // The two radio buttons hold the choice until confirmFlip writes it to Prefs.
        rdb_PageFlip = (RadioButton) flipStyleView.findViewById(R.id.rdb_PageFlip);
        rdb_SlideFlip = (RadioButton) flipStyleView.findViewById(R.id.rdb_SlideFlip);
        cancelFlipButton = (Button) flipStyleView.findViewById(R.id.cancelFlip);
        confirmFlipButton = (Button) flipStyleView.findViewById(R.id.confirmFlip);
        dialog_flipStyle = DialogFactory.create(this, flipStyleView, DialogPosition.CENTER);

        //初始化清除缓存框
        View clearCacheView = LayoutInflater.from(this).inflate(R.layout.dialog_clear_cache,null);
        accb_clear_readRecord = (AppCompatCheckBox) clearCacheView.findViewById(R.id.accb_clear_readRecord);
        cancelClearCacheButton = (Button) clearCacheView.findViewById(R.id.cancelClearCache);
        confirmClearCacheButton = (Button) clearCacheView.findViewById(R.id.confirmClearCache);
        dialog_clearCache = DialogFactory.create(this,clearCacheView,DialogPosition.CENTER);

        //自动付费
        llAutoPay = (LinearLayout)findViewById(R.id.llAutoPay);
        // nightMask is not declared here; it is an inherited field bound to this layout's night
        // overlay.
        nightMask = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        userSession = new AccountManager(this);
        balanceStore = new BalanceStore(this);
        // getCacheSize runs on a plain worker thread, and the text is set through runOnUiThread
        // because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String cacheSize = BookDatabase.getInstance().getCacheSize();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_cacheSize.setText(cacheSize);
                    }
                });
            }
        }).start();
        // The label is chosen once here from isLoggedIn(). onClick uses the same check to decide
        // between the logout dialog and the login screen.
        if (MyApplication.getInstance().isLoggedIn()) {
            loginText.setText("退出账号");
        } else {
            loginText.setText("用户登陆");
        }

        // The stored value is used directly as the array index; for example, an unset pref reads
        // as 1 and shows styles[1], the slide label.
        String[] styles = getResources().getStringArray(R.array.setting_dialog_style_choice);
        tv_style.setText(styles[Prefs.getInstance().getInt("flipStyle", 1)]);
        // The radio button is chosen from the stored value: slide when it is 1, page otherwise.
        if (Prefs.getInstance().getInt("flipStyle") == 1) {
            rdb_SlideFlip.setChecked(true);
        } else {
            rdb_PageFlip.setChecked(true);
        }

    }

    private void initTitleBar() {
        titleText.setText("设置");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {

        // Dialog buttons get the same listener as the activity rows, so their ids must stay
        // distinct from the screen's ids for the switch in onClick.
        clearCacheLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        loginText.setOnClickListener(this);
        logoutCancelButton.setOnClickListener(this);
        logoutConfirmButton.setOnClickListener(this);
        accountSafeLayout.setOnClickListener(this);
        cancelFlipButton.setOnClickListener(this);
        confirmFlipButton.setOnClickListener(this);
        llFlipStyle.setOnClickListener(this);
        cancelClearCacheButton.setOnClickListener(this);
        confirmClearCacheButton.setOnClickListener(this);
        llAutoPay.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.login_txt:
                // Login state is checked again at click time, so the branch can differ from the
                // label set in initData.
                if (MyApplication.getInstance().isLoggedIn()) {
                    logoutDialog.show();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            // R.id.cancel and R.id.confirm are the logout dialog's buttons.
            case R.id.cancel:
                //取消退出登陆
                logoutDialog.dismiss();
                break;
            case R.id.confirm:
                // The dialog is closed before the request is sent; requestLogout's callbacks then
                // call dismissDialog or dismissDialogDelayed.
                logoutDialog.dismiss();
                //发送退出登陆请求
                requestLogout();
                break;
            case R.id.accountAndSafeLL:
                // Account settings open only when checkLogin returns true.
                if (LoginManager.getInstance().checkLogin(this)) {
                    startActivity(new Intent(this, MyCountSettingActivity.class));
                }
                break;
            case R.id.llFlipStyle:
                //显示翻页方式dialog
                dialog_flipStyle.show();
                break;
            case R.id.cancelFlip:
                dialog_flipStyle.dismiss();
                break;
            case R.id.confirmFlip:
                //确认修改翻页模式
                if (rdb_SlideFlip.isChecked()) {
                    Prefs.getInstance().putInt("flipStyle",1);
                    tv_style.setText(getResources().getStringArray(R.array.setting_dialog_style_choice)[1]);
                } else if (rdb_PageFlip.isChecked()) {
                    Prefs.getInstance().putInt("flipStyle",0);
                    tv_style.setText(getResources().getStringArray(R.array.setting_dialog_style_choice)[0]);
                }
                dialog_flipStyle.dismiss();
                break;
            case R.id.llclearCache:
                // The checkbox is re-checked every time, so an earlier uncheck does not carry
                // over.
                accb_clear_readRecord.setChecked(true);
                dialog_clearCache.show();
                break;
            case R.id.cancelClearCache:
                dialog_clearCache.dismiss();
                break;
            case R.id.confirmClearCache:
                // With no braces, the if governs only starting the worker thread; the dialog is
                // dismissed either way.
                if (accb_clear_readRecord.isChecked())
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The size is read again after clearing, so the label shows what is left.
                        BookDatabase.getInstance().clearCache(true,false);
                        final String cacheSize = BookDatabase.getInstance().getCacheSize();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_cacheSize.setText(cacheSize);
                            }
                        });
                    }
                }).start();

                dialog_clearCache.dismiss();
                break;
            case R.id.llAutoPay:
                // This row checks login through LoginManager, while the login label uses
                // MyApplication.
                if (LoginManager.getInstance().isLoggedIn()){
                    startActivity( new Intent(this,AutoPaySettingActivity.class));
                }else {
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送请求退出登陆
     */
    private void requestLogout() {
        // A fresh nonce is signed with SignUtil, and verify and key are sent together so the
        // server can check the pair alongside uid and token.
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String uid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        Map<String, String> body = new HashMap<>();
        body.put("verify", verify);
        body.put("key", key);
        body.put("uid", uid);
        body.put("token", token);
        // Only the parameter names are logged, not their values.
        Logger.info(logTag, body.keySet().toString());
        PostRequest postRequest = new PostRequest(Request.Method.POST, "https://api.service.example/p/member_login_out.php", body, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Logger.info(logTag, s);
                ApiResponse response = new ApiResponse(s);
                // The dialog is dismissed before the result is checked, so it closes on every
                // server reply.
                dismissDialog();
                if (response.isSuccess()) {
                    // A successful response whose result is not "ok" falls through with no further
                    // action, and the user stays logged in.
                    String result = response.getData().optString("result");
                    if ("ok".equals(result)) { //退出账号成功
                        // Local data is cleared in this order before the login flag is set to
                        // false and committed.
                        BookDatabase.getInstance().clearCache(true,false);  //清除缓存和阅读列表
                        balanceStore.clear();  //清除书架
                        userSession.clear();  //清除用户信息
                        userSession.setLoggedIn(false).commit();  //设置为未登陆
                        // The ids are read after the clears, so app-wide state takes whatever the
                        // cleared stores now return.
                        MyApplication.getInstance().setIds(userSession.getUserId(), balanceStore.getToken(), false);
                        MyApplication.getInstance().setAppConfig(null);
                        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                        // CLEAR_TASK together with NEW_TASK drops the existing back stack, so
                        // MainActivity becomes the only activity and back cannot return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Code 1006 goes to handleSessionExpired; any other failure code is logged and
                    // shown as a generic retry toast.
                    if (response.getCode() == 1006) {
                        LoginManager.getInstance().handleSessionExpired(SettingActivity.this);
                    } else {
                        Logger.warn(logTag, "" + response.getCode());
                        showLongToast("请求失败，请稍后再试");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures use the delayed dismiss, unlike the immediate dismissDialog on
                // a server reply.
                dismissDialogDelayed();
                Logger.error(logTag, ErrorUtils.getMessage(volleyError));
                showLongToast(getString(R.string.network_error));
            }
        });
        RequestManager.getInstance(this).add(postRequest);
    }
}
