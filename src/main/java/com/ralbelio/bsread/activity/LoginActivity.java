/*
 * Runs the login screen: it takes a username and password, a visitor login, or a QQ, Weibo or
 * WeChat profile fetched through UMShareAPI, and posts a signed form with Volley. On success it
 * clears and refills BalanceStore and AccountManager from the returned AppConfig, then either
 * finishes with RESULT_OK or restarts the app at MainActivity, depending on backToOrigin from the
 * launching intent. Taps go through onClick to handleLoginType. That method either sends a request
 * directly or waits for authListener.onComplete, which calls requestPlatformLogin. Tags on views
 * carry UI state: the logo tag marks it as shrunk while the keyboard is up, the pullView tag marks
 * the options panel as open, and the layerView tag holds the last animated value used to time the
 * next panel animation.
 */
package com.ralbelio.bsread.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.AccountManager;
import cn.BalanceStore;

import api.ApiResponse;

import cc.AppConfig;
import helper.LoadingHelper;

import manager.ActivityStack;
import cj.BookDatabase;

import util.NonceGenerator;

import security.SignUtil;

import toast.ToastUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.personal.FindPassWordActivity;
import com.ralbelio.bsread.activity.personal.RegisterActivity;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

import util.AppInfoUtil;
import dd.Logger;
import util.NetworkUtil;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

public class LoginActivity extends AccountBaseActivity implements View.OnClickListener, View.OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Logo size captured just before the shrink animation in onGlobalLayout. It is the target size
     * when the logo grows back, because the live size is 0 after shrinking.
     */
    private int savedHeight;
    private int savedWidth;
    private AccountManager accountManager;
    /**
     * List returned by ActivityStack. After a backToOrigin login, each entry gets onSessionExpired
     * on a background thread.
     */
    private Stack<BaseActivity> activityStack;
    LoadingHelper loadingHelper = null;
    WalleChannelReader channelReader = null;
    /**
     * Read from the back_to_origin_activity extra, defaulting to false. When true, a successful
     * login finishes this screen with RESULT_OK; otherwise goToMain starts a fresh task.
     */
    public Boolean backToOrigin;
    JSONObject resultJson;
    /**
     * Filled by initSnsPlatforms in the order of loginPlatforms. handleLoginType reads it by
     * position: index 0 is QQ, 1 is SINA (Weibo), 2 is WEIXIN.
     */
    public ArrayList<SnsPlatform> snsPlatforms = new ArrayList<>();
    private LinearLayout loginContainer;

    LinearLayout retrieveBar;
    ImageButton navigationBack;
    ImageView loginLogo;
    LinearLayout usernameLayout;
    EditText usernameInput;
    ImageView usernameClear;
    LinearLayout passwordLayout;
    EditText passwordInput;
    ImageView passwordClear;
    TextView visitorLogin;
    TextView forgetPassword;
    Button submitButton;
    Button registerButton;
    View layerView;
    LinearLayout pullView;
    LinearLayout optionsLayout;
    ImageView weiboLoginButton;
    ImageView wxLoginButton;
    ImageView qqLoginButton;

    /**
     * The order here fixes the indexes used in handleLoginType. Reordering it changes which
     * platform each button authorises against.
     */
    private SHARE_MEDIA[] loginPlatforms = new SHARE_MEDIA[]{
            SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN
    };


    /**
     * Assigned in initData; hideKeyboard checks it for null, so an early call does nothing instead
     * of failing.
     */
    protected InputMethodManager inputMethodManager;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // The login screen asks for no existing session, whatever the saved state.
        return false;
    }

    @Override
    protected void initLayout() {
        // The fullscreen flag is set before setContentView, so the layout is inflated into a
        // window without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_login);
    }

    @Override
    protected void bindViews() {
        retrieveBar = (LinearLayout) findViewById(R.id.ly_retrieve_bar);
        navigationBack = (ImageButton) findViewById(R.id.ib_navigation_back);
        loginLogo = (ImageView) findViewById(R.id.iv_login_logo);
        usernameLayout = (LinearLayout) findViewById(R.id.ll_login_username);
        usernameInput = (EditText) findViewById(R.id.et_login_username);
        usernameClear = (ImageView) findViewById(R.id.iv_login_username_del);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_login_pwd);
        passwordInput = (EditText) findViewById(R.id.et_login_pwd);
        passwordClear = (ImageView) findViewById(R.id.iv_login_pwd_del);
        visitorLogin = (TextView) findViewById(R.id.tv_visitor_login);
        forgetPassword = (TextView) findViewById(R.id.tv_login_forget_pwd);
        loginContainer = (LinearLayout) findViewById(R.id.lay_login_container);

        submitButton = (Button) findViewById(R.id.bt_login_submit);
        registerButton = (Button) findViewById(R.id.bt_login_register);
        layerView = findViewById(R.id.ll_login_layer);
        pullView = (LinearLayout) findViewById(R.id.ll_login_pull);
        optionsLayout = (LinearLayout) findViewById(R.id.ll_login_options);
        weiboLoginButton = (ImageView) findViewById(R.id.ib_login_weibo);
        wxLoginButton = (ImageView) findViewById(R.id.ib_login_wx);
        qqLoginButton = (ImageView) findViewById(R.id.ib_login_qq);

        // nightMaskView is not declared here; it is a superclass field that this method also
        // binds.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    /**
     * Clears the list first, so repeated calls do not duplicate entries. Any entry whose string
     * form equals GENERIC is skipped. With the current three-entry array, the result has exactly
     * three platforms.
     */
    private void initSnsPlatforms() {
        this.snsPlatforms.clear();
        for (SHARE_MEDIA umShareMedia : this.loginPlatforms) {
            if (!umShareMedia.toString().equals(SHARE_MEDIA.GENERIC.toString())) {
                this.snsPlatforms.add(umShareMedia.toSnsPlatform());
            }
        }
    }


    @Override
    protected void initData() {
        // Created before any login path runs, because both success handlers and goToMain read and
        // clear it.
        accountManager = new AccountManager(this);
        initSnsPlatforms();
        if (getIntent() != null) {
            backToOrigin = getIntent().getBooleanExtra("back_to_origin_activity", false);
        }
        // Activity stack
        activityStack = ActivityStack.getInstance().getActivities();
        inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        // The dim layer starts hidden, matching the null pullView tag that onClick treats as a
        // closed panel.
        layerView.setVisibility(View.GONE);
        usernameInput.setOnFocusChangeListener(this);
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The background goes to the ok drawable in both branches. Only the clear icon
                // follows the trimmed text, so a username of only spaces keeps the icon hidden.
                if (s.toString().trim().length() > 0) {
                    usernameLayout.setBackgroundResource(R.drawable.bg_login_input_ok);
                    usernameClear.setVisibility(View.VISIBLE);
                } else {
                    usernameLayout.setBackgroundResource(R.drawable.bg_login_input_ok);
                    usernameClear.setVisibility(View.INVISIBLE);
                }
                // The submit style depends only on the trimmed password. It changes the look only;
                // clicks still reach handleLoginType, where sendLoginRequest checks both fields.
                if (!TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                    submitButton.setBackgroundResource(R.drawable.bg_login_submit);
                    submitButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    submitButton.setBackgroundResource(R.drawable.bg_login_submit_lock);
                    submitButton.setTextColor(getResources().getColor(R.color.account_lock_font_color));
                }
            }
        });
        passwordInput.setOnFocusChangeListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon uses the untrimmed length, but the submit style uses the trimmed
                // text. For example, a password of three spaces shows the clear icon while the
                // submit button keeps the locked look.
                if (s.length() > 0) {
                    passwordLayout.setBackgroundResource(R.drawable.bg_login_input_ok);
                    passwordClear.setVisibility(View.VISIBLE);
                } else {
                    passwordClear.setVisibility(View.INVISIBLE);
                }
                // The username-empty toast appears on every password edit made while the username
                // is blank or only whitespace.
                if (TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
                    ToastUtil.show(MyApplication.getInstance(), R.string.message_username_null);
                }

                if (!TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                    submitButton.setBackgroundResource(R.drawable.bg_login_submit);
                    submitButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    submitButton.setBackgroundResource(R.drawable.bg_login_submit_lock);
                    submitButton.setTextColor(getResources().getColor(R.color.account_lock_font_color));
                }

            }
        });

        // Hides the title label inside the retrieve bar, leaving only the back button visible in
        // it.
        TextView navigationLabel = (TextView) retrieveBar.findViewById(R.id.tv_navigation_label);
        navigationLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {
        // Every tappable view shares this activity as its listener; onClick tells them apart by
        // view id.
        navigationBack.setOnClickListener(this);
        usernameInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        visitorLogin.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        pullView.setOnClickListener(this);
        weiboLoginButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        layerView.setOnClickListener(this);
        usernameClear.setOnClickListener(this);
        passwordClear.setOnClickListener(this);
        loginContainer.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard-watching layout listener is added on each resume and removed only in
        // onDestroy. The removal is gated on API 16 because removeOnGlobalLayoutListener does not
        // exist before it.
        retrieveBar.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard if a view still holds focus when the screen is destroyed.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            hideKeyboard(focusedView.getWindowToken());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            retrieveBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }


    /**
     * Request codes: 0 password login, 1 QQ, 2 Weibo, 3 WeChat, 4 visitor; any other value does
     * nothing. Codes 1 to 3 only start authorisation. The profile comes back through
     * onActivityResult, which forwards it to UMShareAPI, and then through authListener.onComplete.
     */
    public void handleLoginType(int requestType) {
        switch (requestType) {
            case 0:
                // 普通登录
                sendLoginRequest(0);
                break;
            case 1:
                // QQ
                UMShareAPI.get(this)
                        .getPlatformInfo(this, this.snsPlatforms.get(0).mPlatform, authListener);
                break;
            case 2:
                // 微博
                UMShareAPI.get(this)
                        .getPlatformInfo(this, this.snsPlatforms.get(1).mPlatform, authListener);
                break;
            case 3:
                // 微信
                UMShareAPI.get(this)
                        .getPlatformInfo(this, this.snsPlatforms.get(2).mPlatform, authListener);
                break;
            case 4:
                // 游客
                sendLoginRequest(4);
                break;
            default:

                break;
        }
    }

    /**
     * Builds and sends the form for codes 0 and 4, the only values handleLoginType passes. verify
     * is a fresh nonce and key is its signature from SignUtil, so each request carries a new pair.
     */
    private void sendLoginRequest(int requestType) {
        Map<String, String> params = new HashMap<>();
        String url = "";
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        switch (requestType) {
            case 0:
                // 普通登录
                String userName = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Both fields are trimmed before the check and before sending. For example, " abc
                // " goes out as "abc", and a whitespace-only field stops the request with a toast.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    ToastUtil.show(MyApplication.getInstance(), R.string.login_input_username_hint_error);
                    return;
                }
                // 网络判断
                if (!NetworkUtil.isConnected(this)) {
                    ToastUtil.show(MyApplication.getInstance(), R.string.footer_type_net_error);
                    return;
                } else {
                    showSubmitProgress();
                }

                url = "https://api.books.example/p/member_login.php";
                params.put("username", userName);
                params.put("password", password);
                break;
            case 4:
                // 游客登录
                showSubmitProgress();
                url = "https://api.books.example/p/member_login_tourist_jud.php";
                break;
            default:
                break;
        }
        // The shared fields are added after the switch, so both the password and visitor forms
        // carry them; the password form adds username and password on top.
        params.put("verify", verify);
        params.put("key", key);
        params.put("source", "2");
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        params.put("idfv", tm.getDeviceId());
        params.put("build", String.valueOf(AppInfoUtil.getVersionCode(context)));
        params.put("version", String.valueOf(AppInfoUtil.getVersionName(context)));
        // The map returned by buildParams, not params, is what the request sends.
        Map<String, String> sentParams = NonceGenerator.buildParams(params);
        // Only the keys are logged so that the password stays out of the log
        Logger.error(logTag, sentParams.keySet().toString());
        PostRequest postRequest = new PostRequest(Request.Method.POST,
                url, sentParams,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(logTag, "Http 请求成功" + response);
                        ApiResponse apiResponse = new ApiResponse(response);
                        Logger.debug(logTag, "Http 请求成功" + apiResponse.toString());
                        // On success, progress is dismissed and the keyboard hidden before the
                        // exus check, so even the refusal case leaves the screen idle.
                        if (apiResponse.isSuccess()) {
                            dismissProgress();

                            View view = getCurrentFocus();
                            if (view != null) {
                                hideKeyboard(view.getWindowToken());
                            }

                            JSONObject result = apiResponse.getData();
                            // optString returns an empty string for a missing field, so only an
                            // explicit "1" stops the login. In that case a toast is shown, nothing
                            // is stored, and the activity stays open.
                            if (result.optString("exus").equals("1")) {
                                ToastUtil.show(MyApplication.getInstance(), "该手机已经绑定信息成为了正式账号，请您使用正式账号登录");
                            } else {
                                // Both stores are cleared before saving, so no value from a
                                // previous account survives. The token is committed before the
                                // logged-in flag.
                                AppConfig appConfig = AppConfig.fromJson(result);
                                Logger.debug(logTag, appConfig.toString());
                                final BalanceStore balanceStore = new BalanceStore(LoginActivity.this);
                                balanceStore.clear();
                                accountManager.clear();
                                balanceStore.save(appConfig);
                                balanceStore.setUid(appConfig.getUid());
                                balanceStore.setAvatar(appConfig.getAvatar());
                                balanceStore.setNickname(appConfig.getNickname());
                                accountManager.setToken(appConfig.getToken()).commit();
                                accountManager.setLoggedIn(true).commit();
                                // This token is overwritten from accountManager in both
                                // following branches, and again inside goToMain. The value that
                                // sticks therefore comes from accountManager.
                                MyApplication.getInstance().setToken(balanceStore.getToken());
                                if (backToOrigin) {
                                    MyApplication.getInstance().setToken(accountManager.getToken());
                                    MyApplication.getInstance().setAppConfig(appConfig);
                                    MyApplication.getInstance().setLoggedIn(true);
                                    // The cache clear and the onSessionExpired calls run on a new
                                    // thread. Meanwhile this activity sets RESULT_OK and finishes
                                    // without waiting for them.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BookDatabase.getInstance().clearCache(true, false);
                                            for (int i = 0; i < activityStack.size(); i++) {
                                                BaseActivity activity = activityStack.get(i);
                                                Logger.error(logTag, activity.getLocalClassName());
                                                activity.onSessionExpired();
                                            }
                                        }
                                    }).start();
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    goToMain();
                                }
                            }
                        } else {
                            dismissProgress();
                            ToastUtil.show(MyApplication.getInstance(), apiResponse.getMessage());
                            Logger.error(logTag, "" + apiResponse.getCode());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport failures, including a timeout or no connection, end up here rather
                // than in onResponse.
                dismissProgress();
                showLongToast(getString(R.string.network_error));
                Logger.error(logTag, ErrorUtils.getMessage(volleyError));
            }
        });
        RequestManager.getInstance(this).add(postRequest);
    }


    /**
     * platform uses the same codes as handleLoginType: 1 for QQ, 2 for Weibo, 3 for WeChat. For QQ
     * and WeChat the server field "usid" carries openId and "unionid" carries usId. Weibo sends
     * only usId. The nickName argument holds the platform screen name and goes out as "username".
     */
    private void requestPlatformLogin(int platform, String usId, String openId, String nickName, String iconUrl) {
        // An unknown platform code leaves url empty and adds no id fields; authListener only
        // passes 1, 2 or 3.
        String url = "";
        Map<String, String> params = new HashMap<>();
        switch (platform) {
            case 1:
                //qq登录
                url = "https://api.books.example/p/member_login_qq.php";
                params.put("usid", openId);
                params.put("unionid", usId);
                break;
            case 2:
                //微博登录
                url = "https://api.books.example/p/member_login_wb.php";
                params.put("usid", usId);
                break;
            case 3:
                //微信登录
                url = "https://api.books.example/p/member_login_wx.php";
                params.put("usid", openId);
                params.put("unionid", usId);
                break;

            default:
                break;
        }

        // Progress is shown again here because authListener.onComplete dismissed the one shown
        // when the platform button was tapped.
        showSubmitProgress();
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        params.put("verify", verify);
        params.put("key", key);

        //第三方登录
        params.put("username", nickName);
        params.put("iconurl", iconUrl);
        params.put("source", "2");
        params.put("sex_channel", NonceGenerator.getSexChannel());
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        params.put("idfv", tm.getDeviceId());
        params.put("build", String.valueOf(AppInfoUtil.getVersionCode(context)));
        params.put("version", String.valueOf(AppInfoUtil.getVersionName(context)));
        params.put("upush_dev", MyApplication.getInstance().getRouteName());

        Map<String, String> sentParams = NonceGenerator.buildParams(params);
        Logger.debug(logTag, "Http 请求参数" + sentParams.toString());
        PostRequest postRequest = new PostRequest(Request.Method.POST,
                url, sentParams,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(logTag, "Http 请求成功" + response);
                        // Unlike sendLoginRequest, progress is dismissed before the result is
                        // checked. The keyboard is not hidden and there is no exus check on this
                        // path.
                        dismissProgress();
                        ApiResponse apiResponse = new ApiResponse(response);
                        if (apiResponse.isSuccess()) {
                            // The session-saving steps repeat those in sendLoginRequest line for
                            // line. A change to one sequence does not reach the other.
                            AppConfig appConfig = AppConfig.fromJson(apiResponse.getData());
                            Logger.debug(logTag, appConfig.toString());
                            final BalanceStore balanceStore = new BalanceStore(LoginActivity.this);
                            balanceStore.clear();
                            accountManager.clear();
                            balanceStore.save(appConfig);
                            balanceStore.setUid(appConfig.getUid());
                            balanceStore.setAvatar(appConfig.getAvatar());
                            balanceStore.setNickname(appConfig.getNickname());
                            accountManager.setToken(appConfig.getToken()).commit();
                            accountManager.setLoggedIn(true).commit();
                            MyApplication.getInstance().setToken(balanceStore.getToken());
                            if (backToOrigin) {
                                MyApplication.getInstance().setToken(accountManager.getToken());
                                MyApplication.getInstance().setAppConfig(appConfig);
                                MyApplication.getInstance().setLoggedIn(true);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BookDatabase.getInstance().clearCache(true, false);
                                        for (int i = 0; i < activityStack.size(); i++) {
                                            BaseActivity activity = activityStack.get(i);
                                            Logger.error(logTag, activity.getLocalClassName());
                                            activity.onSessionExpired();
                                        }
                                    }
                                }).start();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                goToMain();
                            }
                        } else {
                            // A failed platform login shows the server message as a long toast and
                            // leaves the screen open.
                            showLongToast(apiResponse.getMessage());
                            Logger.error(logTag, "" + apiResponse.getCode());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgress();
                showLongToast(getString(R.string.network_error));
                Logger.error(logTag, ErrorUtils.getMessage(volleyError));
            }
        }
        );

        RequestManager.getInstance(this).add(postRequest);
    }


    /**
     * Dismisses progress, then re-copies the token from AccountManager into the application. It
     * then starts MainActivity with CLEAR_TASK and NEW_TASK, which makes MainActivity the root of
     * a fresh task and removes the current task's activities, so back cannot return to login.
     */
    private void goToMain() {
        dismissProgress();
        MyApplication.getInstance().setToken(accountManager.getToken());

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Calls finish after the default back handling as well.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to UMShareAPI comes first. Platform authorisation results reach authListener
        // only through this call.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Clears any progress dialog left by a platform button or another screen, unless the
        // activity is already closing.
        if (!isFinishing()) {
            dismissProgress();
        }
        switch (requestCode) {
            // 20001 matches the request code used to start RegisterActivity in onClick. The
            // returned name and user_password are placed in the fields, and password login runs at
            // once, applying the same trim and empty checks as a manual submit.
            case 20001:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String name = bundle.getString("name");
                    String userPassword = bundle.getString("user_password");
                    showLongToast("注册成功");
                    usernameInput.setText(name);
                    passwordInput.setText(userPassword);
                    handleLoginType(0);
                }
                break;
            default:
                break;

        }
    }

    //获取三方平台信息回调
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            dismissProgress();
            Logger.debug(logTag, "platform: " + platform.toString() + " " +
                    " data:  " + data.toString() + " action: " + action);

            switch (platform) {
                case QQ:
                    // For QQ, uid becomes usId and openid becomes openId, so the server receives
                    // openid as usid and uid as unionid.
                    String usid = data.get("uid");
                    String qqOpenId = data.get("openid");
                    String username = data.get("screen_name");
                    String iconurl = data.get("profile_image_url");
                    requestPlatformLogin(1, usid, qqOpenId, username, iconurl);
                    break;
                case WEIXIN:
                    // For WeChat, unionid is passed as usId and openid as openId.
                    String unionId = data.get("unionid");
                    String openId = data.get("openid");
                    String nickName = data.get("screen_name");
                    String headImg = data.get("profile_image_url");
                    requestPlatformLogin(3, unionId, openId, nickName, headImg);
                    break;
                case SINA:
                    String weiUsId = data.get("uid");
                    String nickname = data.get("screen_name");
                    String iconUrl = data.get("profile_image_url");
                    // Weibo passes only uid in a meaningful position. Case 2 of
                    // requestPlatformLogin reads usId alone, so the string given as openId is
                    // never sent.
                    requestPlatformLogin(2, weiUsId, "openId", nickname, iconUrl);
                    break;
                default:
                    break;
            }

            Logger.debug(logTag, "platform: " + platform.toString() + " " +
                    " data:  " + data.toString() + " action: " + action);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // The throwable's message is shown to the user and logged; no request is sent.
            dismissProgress();
            ToastUtil.show(MyApplication.getInstance(), "失败：" + t.getMessage());
            Logger.debug(logTag, "失败：" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.show(MyApplication.getInstance(), "取消了");
            dismissProgress();
        }
    };

    /**
     * Slides the options panel to translationY 0 and fades the dim layer to alpha 1. The layer is
     * made visible when the fade starts. On cancel or end, the listener stores the animator's
     * animated value as the layer tag, and the next onClick reads that tag as startAlpha.
     */
    private void showLoginPanel(int panelHeight, float startAlpha, int startDuration) {
        pullView.animate()
                .translationYBy(panelHeight * startAlpha)
                .translationY(0)
                .setDuration(startDuration)
                .start();
        layerView.animate()
                .alphaBy(1.0f - startAlpha)
                .alpha(1.0f)
                .setDuration(startDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        layerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (animation instanceof ValueAnimator) {
                            ValueAnimator valueAnimator = (ValueAnimator) animation;
                            layerView.setTag(valueAnimator.getAnimatedValue());
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (animation instanceof ValueAnimator) {
                            ValueAnimator valueAnimator = (ValueAnimator) animation;
                            layerView.setTag(valueAnimator.getAnimatedValue());
                        }
                    }
                })
                .start();
    }

    /**
     * Slides the panel down to translationY equal to the options height and fades the layer to 0.
     * The layer becomes GONE only when the animation ends. A cancelled hide leaves it visible with
     * its current value stored in the tag.
     */
    private void hideLoginPanel(int panelHeight, float startAlpha, int startDuration) {
        pullView.animate()
                .translationYBy(panelHeight - panelHeight * startAlpha)
                .translationY(panelHeight)
                .setDuration(startDuration)
                .start();
        layerView.animate()
                .alphaBy(1.0f * startAlpha)
                .alpha(0.0f)
                .setDuration(startDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (animation instanceof ValueAnimator) {
                            ValueAnimator valueAnimator = (ValueAnimator) animation;
                            layerView.setTag(valueAnimator.getAnimatedValue());
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (animation instanceof ValueAnimator) {
                            ValueAnimator valueAnimator = (ValueAnimator) animation;
                            layerView.setTag(valueAnimator.getAnimatedValue());
                        }
                        // Hiding the layer here stops it from catching taps once the panel is
                        // fully closed.
                        layerView.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Any view other than the username field is treated as the password field; only the two inputs
     * register this listener. Losing focus changes nothing, so the highlight moves only when the
     * other field gains focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.et_login_username) {
            if (hasFocus) {
                usernameLayout.setActivated(true);
                passwordLayout.setActivated(false);
            }
        } else {
            if (hasFocus) {
                passwordLayout.setActivated(true);
                usernameLayout.setActivated(false);
            }
        }
    }

    /**
     * Detects the soft keyboard by measuring how much of the root view lies below the visible
     * frame. For example, a root 1920 px tall with a visible bottom of 1100 gives 820, so the logo
     * shrinks; when the value returns to 0, it grows back.
     */
    @Override
    public void onGlobalLayout() {
        final ImageView logo = loginLogo;

        Rect visibleRect = new Rect();
        retrieveBar.getWindowVisibleDisplayFrame(visibleRect);

        View rootView = retrieveBar.getRootView();
        int occupiedHeight = rootView.getHeight() - visibleRect.bottom;

        // The logo tag makes each change animate once. A non-null tag means the logo is already
        // shrunk, so repeated layout passes while the keyboard is up do nothing.
        if (occupiedHeight > 0 && logo.getTag() == null) {
            final int height = logo.getHeight();
            final int width = logo.getWidth();
            savedHeight = height;
            savedWidth = width;
            logo.setTag(true);
            // Over 400 ms with deceleration, the value runs from 1 to 0 and scales both the size
            // and the alpha. For a 300 x 200 logo at value 0.5, the layout params become 150 x 100
            // and the alpha 0.5.
            ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            shrinkAnimator.setDuration(400)
                    .setInterpolator(new DecelerateInterpolator());
            shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
                    layoutParams.height = (int) (height * value);
                    layoutParams.width = (int) (width * value);
                    logo.requestLayout();
                    logo.setAlpha(value);
                }
            });
            if (shrinkAnimator.isRunning()) {
                shrinkAnimator.cancel();
            }
            shrinkAnimator.start();
        } else if (occupiedHeight == 0 && logo.getTag() != null) {
            // Grows back to the size saved before shrinking, because the logo's own size is 0 at
            // this point.
            final int height = savedHeight;
            final int width = savedWidth;
            logo.setTag(null);
            ValueAnimator growAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            growAnimator.setDuration(400)
                    .setInterpolator(new DecelerateInterpolator());
            growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
                    layoutParams.height = (int) (height * value);
                    layoutParams.width = (int) (width * value);
                    logo.requestLayout();
                    logo.setAlpha(value);
                }
            });
            if (growAnimator.isRunning()) {
                growAnimator.cancel();
            }
            growAnimator.start();

        }
    }

    @Override
    protected void hideKeyboard(IBinder activeViewToken) {
        // Hides the keyboard only when the input method manager exists and is active. The 0 flag
        // applies no extra hide conditions.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(activeViewToken, 0);
        }
    }

    /**
     * 点击事件
     **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login_submit:
                handleLoginType(0);
                break;
            // Registration starts with request code 20001, which onActivityResult uses to log in
            // with the new account.
            case R.id.bt_login_register:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivityForResult(registerIntent, 20001);
                break;
            case R.id.ll_login_pull:
            case R.id.ll_login_layer:
                // Cancelling both animations first fires the cancel listener, which stores the
                // current animated value in the layer tag before it is read below.
                pullView.animate().cancel();
                layerView.animate().cancel();
                int panelHeight = optionsLayout.getHeight();
                float startAlpha = 1.0f;
                if (layerView.getTag() != null && layerView.getTag() instanceof Float) {
                    startAlpha = (float) layerView.getTag();
                }
                int startDuration = 360;
                // The compound assignment casts the product back to int. With startAlpha 0.4, the
                // duration becomes 144 ms; with no tag, or a tag of 1.0 after a completed
                // animation, it stays 360 ms.
                startDuration *= startAlpha;

                // A non-null pullView tag means the panel is open, so this tap closes it; a null
                // tag opens it and sets the tag.
                if (pullView.getTag() != null) {
                    pullView.setTag(null);
                    hideLoginPanel(panelHeight, startAlpha, startDuration);
                } else {
                    pullView.setTag(true);
                    showLoginPanel(panelHeight, startAlpha, startDuration);
                }
                break;
            case R.id.ib_login_weibo:
                // Each platform button shows its own progress message. authListener or
                // onActivityResult dismisses it when authorisation finishes, fails or is
                // cancelled.
                showProgress(R.string.login_weibo_hint);
                handleLoginType(2);
                break;
            case R.id.ib_login_wx:
                showProgress(R.string.login_wechat_hint);
                handleLoginType(3);
                break;
            case R.id.ib_login_qq:
                handleLoginType(1);
                showProgress(R.string.login_tencent_hint);
                break;
            case R.id.iv_login_username_del:
                usernameInput.setText(null);
                break;
            case R.id.iv_login_pwd_del:
                passwordInput.setText(null);
                break;
            case R.id.ib_navigation_back:
                finish();
                break;
            case R.id.tv_visitor_login:
                handleLoginType(4);
                break;
            // Tapping an input clears focus from the other field and makes the tapped field
            // focusable in touch mode, so focus and the onFocusChange highlight follow the tap.
            case R.id.et_login_username:
                passwordInput.clearFocus();
                usernameInput.setFocusableInTouchMode(true);
                usernameInput.requestFocus();
                break;
            case R.id.et_login_pwd:
                usernameInput.clearFocus();
                passwordInput.setFocusableInTouchMode(true);
                passwordInput.requestFocus();
                break;
            case R.id.tv_login_forget_pwd:
                // The forgot-password screen starts with request code 0, which onActivityResult
                // handles only in its default branch.
                FindPassWordActivity.startForResult(this, 0);
                break;
            case R.id.lay_login_container:
                // A tap on the background hides the keyboard if any view holds focus; the focus
                // itself stays where it was.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    hideKeyboard(focusedView.getWindowToken());
                }
                break;
            default:
                break;
        }
    }
}
