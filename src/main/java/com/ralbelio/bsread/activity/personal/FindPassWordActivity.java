/*
 * Handles three account flows on one screen, chosen by the "activity_type" intent extra:
 * recovering a password, binding a phone to a tourist account, and binding a phone to a signed-in
 * account. The user enters a phone number and taps the send-code view, which validates the number,
 * starts a countdown and posts an SMS request; the server's reply is stored in verifyCode. The
 * next button then checks the typed code and either hands off to SetNewPassWordActivity or posts a
 * bind request. A successful tourist bind chains three requests (bind, logout, login) and ends by
 * restarting MainActivity as a new task. The fields phone, inputCode, verifyCode and activityType
 * carry state between these steps, so sending a code must come before the next button.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.AppConfig;

import manager.ActivityStack;
import cj.BookDatabase;

import util.LoginManager;
import util.NonceGenerator;

import cn.AccountManager;
import cn.BalanceStore;

import security.SignUtil;

import api.ApiResponse;

import toast.ToastUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.AccountBaseActivity;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.MainActivity;
import com.ralbelio.jframework.widget.TimerTextView;

import util.AppInfoUtil;
import dd.Logger;
import util.NetworkUtil;
import util.PhoneUtils;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

/**
 * Acts as the click listener for the clear, back, next and send-code views itself, so onClick
 * tells them apart by view id.
 */
public class FindPassWordActivity extends AccountBaseActivity implements View.OnClickListener {

    // 找回密码
    public static final int TYPE_FIND_PASSWORD = 0;
    // 游客绑定手机
    public static final int TYPE_TOURIST_BIND = 1;
    // 绑定手机
    public static final int TYPE_BIND_PHONE = 2;



    private EditText phoneEdit;
    private EditText codeEdit;
    private TimerTextView sendCodeView;
    private Button nextButton;
    private Button clearPhoneButton;
    private ImageView backButton;
    private TextView titleView;
    private BalanceStore userPrefs;
    private Stack<BaseActivity> activityStack;
    /**
     * Captured only when the send-code view is tapped; later edits to the phone box are not picked
     * up, so binding uses the number the code was sent to.
     */
    private String phone;
    /**
     * Read from the code box on each tap of the next button and sent to the server as "code" when
     * binding.
     */
    private String inputCode;
    /**
     * Stays null until a send-code request succeeds; onClick refuses to continue while it is null.
     */
    private String verifyCode;
    private AccountManager accountEditor;
    private ImageView voucherImage;
    private LinearLayout passwordLayout;
    private EditText passwordEdit;
    private CheckBox showPasswordCheck;
    /**
     * Defaults to TYPE_FIND_PASSWORD (0) when the extra is absent, and selects title, button text,
     * visible fields and the bind URL.
     */
    private int activityType;
    public Boolean loading;
    private String newPassword;

    /**
     * The mode is passed as the "activity_type" extra; callers receive the outcome under request
     * code 20016, and RESULT_OK is set only after a successful TYPE_BIND_PHONE bind.
     */
    public static void startForResult(Activity act, int type) {
        act.startActivityForResult(new Intent(act, FindPassWordActivity.class)
                .putExtra("activity_type", type), 20016);
    }

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // Reachable without a session, because password recovery and tourist binding run before a
        // normal login.
        return false;
    }

    @Override
    protected void initLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_find_password);
    }

    @Override
    protected void bindViews() {
        phoneEdit = (EditText) findViewById(R.id.bindPhone_ET);
        codeEdit = (EditText) findViewById(R.id.passWord_ET);
        sendCodeView = (TimerTextView) findViewById(R.id.getConfirmCodeTT);
        nextButton = (Button) findViewById(R.id.nextStep_bt);
        clearPhoneButton = (Button) findViewById(R.id.phoneClear_BT);
        titleView = (TextView) findViewById(R.id.navigation_title);
        backButton = (ImageView) findViewById(R.id.navigation_back);
        voucherImage = (ImageView) findViewById(R.id.iv_bind_mobile_phone_voucher);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        passwordEdit = (EditText) findViewById(R.id.PassWord_ET);
        showPasswordCheck = (CheckBox) findViewById(R.id.passWordClear_CK);
        // nightMaskView is inherited from the base activity, which presumably uses it for the
        // night-mode overlay.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        if (getIntent() == null) {
            finish();
        } else {
            activityType = getIntent().getIntExtra("activity_type", 0);
        }

        // Only tourist binding shows the password row, since that flow also creates a login
        // password; the voucher image is shown for both bind modes.
        if (activityType == TYPE_FIND_PASSWORD) {
            titleView.setText("找回密码");
            nextButton.setText("下一步");
            passwordLayout.setVisibility(View.INVISIBLE);
            voucherImage.setVisibility(View.INVISIBLE);
        } else if (activityType == TYPE_TOURIST_BIND) {
            titleView.setText("绑定手机");
            nextButton.setText("确定");
            passwordLayout.setVisibility(View.VISIBLE);
            voucherImage.setVisibility(View.VISIBLE);

        } else if (activityType == TYPE_BIND_PHONE) {
            titleView.setText("绑定手机");
            nextButton.setText("确定");
            passwordLayout.setVisibility(View.INVISIBLE);
            voucherImage.setVisibility(View.VISIBLE);
        }
        // The stack is kept so a successful phone bind can notify every open activity that the
        // session has changed.
        activityStack = ActivityStack.getInstance().getActivityStack();
        accountEditor = new AccountManager(this);
        userPrefs = new BalanceStore(this);
    }

    @Override
    protected void initWidgets() {
        clearPhoneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        // Toggles the password box between masked and plain text while keeping its content.
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String pswStr = passwordEdit.getText().toString().trim();
                if (!isChecked) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // 切换显示方式后，光标移到输入内容末尾
                passwordEdit.requestFocus();
                // The cursor goes to the end of the trimmed text, so with trailing spaces it lands
                // before them.
                passwordEdit.setSelection(pswStr.length());
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The clear button is shown only while the phone box holds at least one character.
                if (charSequence.equals("") || charSequence.length() == 0) {
                    clearPhoneButton.setVisibility(View.INVISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initListeners() {

    }

    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        // Every request pairs a fresh nonce ("verify") with its signature ("key"), so each call
        // builds a new pair rather than reusing one.
        String salt = String.valueOf(NonceGenerator.generate());
        String sign = SignUtil.sign(salt);
        Map<String, String> params = new HashMap<String, String>();
        params.put("verify", salt);
        params.put("key", sign);
        params.put("phone", phone);
        // 是否 是绑定手机
        if (activityType != TYPE_FIND_PASSWORD) {
            params.put("type", "bind");
        }
        PostRequest request = new PostRequest(Request.Method.POST,
                "https://api.bookapp.example/p/member_sms_verify.php", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ApiResponse res = new ApiResponse(response);
                        Logger.error(logTag, response);
                        if (res.isSuccess()) {
                            JSONObject data = res.getData();
                            // Any successful reply sets verifyCode to a non-null string, even an
                            // empty one when "result" is missing, which is what lets the next
                            // button proceed.
                            verifyCode = data.optString("result");
                        } else {
                            // A failed reply leaves verifyCode unchanged, so a code from an
                            // earlier successful request still unlocks the next step.
                            showLongToast(res.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLongToast(getString(R.string.network_error));
            }
        });
        RequestManager.getInstance(this).add(request);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getConfirmCodeTT:
                phone = phoneEdit.getText().toString().trim();
                // A shorter entry, such as ten digits, stops here with a prompt; eleven or more
                // characters go on to the format check.
                if (phone.length() < 11) {
                    showLongToast("请输入11位手机号");
                    return;
                }
                if (!PhoneUtils.isMobileNumber(phone)) {
                    showLongToast("请输入正确的手机号码");
                    return;
                }
                // The countdown starts before the request is queued, so it runs even when the
                // request later fails.
                sendCodeView.startCountdown();
                requestSmsCode();
                break;
            case R.id.navigation_back:
                finish();
                break;
            case R.id.nextStep_bt:
                inputCode = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(inputCode)) {
                    showLongToast("请输入验证码");
                    return;
                }
                // the server checks the code itself; here only that one was sent
                if (verifyCode == null) {
                    showLongToast("请输入正确的验证码");
                    return;
                }
                // Password recovery passes phone and code to the next screen and waits on request
                // code 20002; the bind modes post directly.
                if (activityType == TYPE_FIND_PASSWORD) {//找回密码
                    Intent setPwIntent = new Intent(this, SetNewPassWordActivity.class);
                    setPwIntent.putExtra("phone", phone);
                    setPwIntent.putExtra("code", inputCode);
                    startActivityForResult(setPwIntent, 20002);
                } else if (activityType == TYPE_BIND_PHONE) {//绑定手机
                    showSubmitProgress();
                    // A plain bind sends no password; bindPhone adds "pass" only in tourist mode.
                    bindPhone(phone, "");
                } else if (activityType == TYPE_TOURIST_BIND) {

                    newPassword = passwordEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(newPassword)) {
                        showLongToast("请输入新密码");
                        return;
                    } else if (newPassword.length() < 6 || newPassword.length() > 20) {
                        showLongToast("请输入6-16位字母或数字");
                        return;
                    }
                    showSubmitProgress();
                    bindPhone(phone, newPassword);
                }
                break;
            case R.id.phoneClear_BT:
                phoneEdit.setText("");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20002://找回密码返回的事件
                // When the new password was set, this screen closes too; cancelling there returns
                // the user to the code entry here.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 游客绑定/手机绑定
     */
    private void bindPhone(final String phone, final String password) {
        // The URL is set only for the two bind modes; onClick never calls this in recovery mode.
        String url = "";
        String salt = String.valueOf(NonceGenerator.generate());
        String sign = SignUtil.sign(salt);
        String userId = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("verify", salt);
        params.put("key", sign);
        params.put("uid", userId);
        params.put("token", token);
        params.put("phone", phone);
        params.put("code", inputCode);
        // The signed-in user's uid and token identify the account that receives the phone, even
        // for a tourist account.
        params.put("source","2");
        // 是否 是绑定手机
        if (activityType == TYPE_TOURIST_BIND) {
            url = "https://api.bookapp.example/p/member_tourist_phone.php";
            params.put("pass", password);
        }
        if (activityType == TYPE_BIND_PHONE) {
            url = "https://api.bookapp.example/p/member_bind_phone.php";
        }

        PostRequest request = new PostRequest(Request.Method.POST,
                url, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ApiResponse res = new ApiResponse(response);
                        // The progress shown in onClick is dismissed before the reply is examined,
                        // whether it succeeds or not.
                        dismissProgress();
                        Logger.error(logTag, response);
                        if (res.isSuccess()) {
                            JSONObject data = res.getData();
                            String result = data.optString("result");
                            // A success reply whose "result" is not "ok" does nothing further,
                            // leaving the user on this screen.
                            if ("ok".equals(result)) {

                                if (activityType == TYPE_TOURIST_BIND) {
                                    // The success message stays on screen while logoutAndLogin
                                    // replaces the tourist session with one for the new phone
                                    // account.
                                    showProgress(R.string.visitorBindMobilePhoneSucceed);
                                    logoutAndLogin(phone, password);
                                }
                                if (activityType == TYPE_BIND_PHONE) {
                                    // Marks the account as bound and reloads the app config with
                                    // the phone stored, so other screens read the new state.
                                    userPrefs.setBindState("1");
                                    MyApplication.getInstance().setAppConfig(userPrefs.setPhone(phone).loadAppConfig());
                                    // Clearing the cached book data and alerting every stacked
                                    // activity happens off the main thread, while this screen sets
                                    // its result and finishes at once.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BookDatabase.getInstance().clearCache(true, false);
                                            for (int i = 0; i < activityStack.size(); i++) {
                                                BaseActivity activity = activityStack.get(i);
                                                Logger.error(FindPassWordActivity.this.logTag, activity.getLocalClassName());
                                                activity.onSessionExpired();
                                            }
                                        }
                                    }).start();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        } else {
                            // Code 1005 always shows the server message, while other failures show
                            // it only when it is not empty.
                            if (res.getCode() == 1005) {
                                ToastUtil.show(MyApplication.getInstance(), res.getMessage());
                            } else {
                                if(!TextUtils.isEmpty(res.getMessage()))
                                    ToastUtil.show(MyApplication.getInstance(), res.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only removes the progress, with no message, and the user may
                // tap again.
                dismissProgress();
            }
        });
        RequestManager.getInstance(FindPassWordActivity.this.context).add(request);
    }


    /**
     * 退出用户
     */
    private void logoutAndLogin(final String phone, final String password) {
        // Signs the current tourist session out before logging in with the new phone and password.
        String salt = String.valueOf(NonceGenerator.generate());
        String sign = SignUtil.sign(salt);
        String userId = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("verify", salt);
        params.put("key", sign);
        params.put("uid", userId);
        params.put("token", token);
        // 只记录参数名，不把 token 写进日志
        Logger.info(logTag, params.keySet().toString());
        PostRequest request = new PostRequest(Request.Method.POST,
                "https://api.bookapp.example/p/member_login_out.php", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.info(logTag, response);
                        ApiResponse res = new ApiResponse(response);
                        // The dialog is closed before the reply is checked, so both success and
                        // failure leave it hidden.
                        dismissDialog();
                        if (res.isSuccess()) {
                            JSONObject data = res.getData();
                            String result = data.optString("result");
                            if ("ok".equals(result)) {
                                //游客绑定手机成功
                                BookDatabase.getInstance().clearCache(true, false);
                                userPrefs.clear();
                                accountEditor.clear();

                                MyApplication m = MyApplication.getInstance();
                                // The stores were just cleared, so the application's ids are reset
                                // from their emptied values and its config is dropped.
                                m.setIds(accountEditor.getToken(), userPrefs.getUid(), false);
                                m.setAppConfig(null);

                                // Login follows only in tourist mode with a phone and password
                                // present, which is always the case when reached from bindPhone.
                                if (activityType == TYPE_TOURIST_BIND && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                                    login(phone, password);
                                }

                            }
                        } else {
                            // Code 1006 is handed to LoginManager as an expired session; other
                            // codes show a generic retry message.
                            if (res.getCode() == 1006) {
                                LoginManager.getInstance().handleSessionExpired(FindPassWordActivity.this);
                            } else {
                                Logger.debug(logTag, res.getCode() + "");
                                showLongToast("请求失败，请稍后再试");
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed after a delay on network errors, unlike the immediate close
                // on a reply.
                dismissDialogDelayed();
                Logger.error(logTag, ErrorUtils.getMessage(error));
                showLongToast(getString(R.string.network_error));
            }
        });
        RequestManager.getInstance(FindPassWordActivity.this).add(request);
    }

    private void login(final String phone, final String password) {
        Map<String, String> params = new HashMap<String, String>();
        String salt = String.valueOf(NonceGenerator.generate());
        String sign = SignUtil.sign(salt);
        // Guards against empty credentials and no network before any request is built, showing a
        // toast in either case.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            ToastUtil.show(MyApplication.getInstance(), R.string.login_input_username_hint_error);
        } else if (!NetworkUtil.isConnected(FindPassWordActivity.this)) {
            ToastUtil.show(MyApplication.getInstance(), R.string.footer_type_net_error);
        } else {
            params.put("username", phone);
            params.put("password", password);
            params.put("verify", salt);
            params.put("key", sign);
            params.put("source", "2");
            // The device identifier from TelephonyManager is sent as "idfv" together with the
            // app's version code and name.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String idfv = tm.getDeviceId();
            params.put("idfv", idfv);
            params.put("build", String.valueOf(AppInfoUtil.getVersionCode(context)));
            params.put("version", String.valueOf(AppInfoUtil.getVersionName(context)));
            // NonceGenerator.buildParams replaces the map, so it runs after every field has been
            // added.
            params = NonceGenerator.buildParams(params);
            PostRequest request = new PostRequest(Request.Method.POST,
                    "https://api.bookapp.example/p/member_login.php", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.info(logTag, "Http 请求成功" + response);
                    ApiResponse res = new ApiResponse(response);
                    Logger.info(logTag, "Http 请求成功" + res.toString());
                    // On success the keyboard is hidden first, so it does not persist over the
                    // main screen that follows.
                    if (res.isSuccess()) {
                        View view = FindPassWordActivity.this.getCurrentFocus();
                        if (view != null) {
                            FindPassWordActivity.this.hideKeyboard(view.getWindowToken());
                        }
                        JSONObject data = res.getData();
                        // A success reply without data leaves the progress showing and stays on
                        // this screen.
                        if (data != null) {
                            AppConfig userInfo = AppConfig.fromJson(data);
                            Logger.info(logTag, userInfo.toString());
                            // Old local state is cleared before the new user's config, uid, token
                            // and nickname are saved, so no tourist values remain.
                            BalanceStore prefs = new BalanceStore(FindPassWordActivity.this);
                            prefs.clear();
                            accountEditor.clear();
                            prefs.save(userInfo);
                            prefs.setUid(userInfo.getUid());
                            prefs.setToken(userInfo.getToken());
                            prefs.setNickname(userInfo.getNickname());
                            // The token and logged-in flag are committed to the account store
                            // separately from the config saved above.
                            accountEditor.setToken(userInfo.getToken()).commit();
                            accountEditor.setLoggedIn(true).commit();
                            MyApplication.getInstance().setAppConfig(prefs.loadAppConfig());

                            goToMain();
                        }
                    } else {
                        // A failed login closes the progress and shows the server's message.
                        dismissProgress();
                        ToastUtil.show(MyApplication.getInstance(), res.getMessage());
                        Logger.error(logTag, res.getCode() + "");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    showLongToast(getString(R.string.network_error));
                    Logger.error(logTag, ErrorUtils.getMessage(error));
                }
            });
            RequestManager.getInstance(this).add(request);
        }
    }

    private void goToMain() {
        dismissProgress();
        // The config is reloaded from the userPrefs field, a separate store instance from the one
        // login just wrote to.
        MyApplication.getInstance().setAppConfig(userPrefs.loadAppConfig());
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so MainActivity becomes the
        // only screen and back cannot return to the bind flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
