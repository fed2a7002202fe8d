/*
 * Runs the account sign-up screen. Two text watchers restyle the inputs and the submit button as
 * the user types. onClick checks the trimmed username and password, then submitRegister posts them
 * through Volley along with a signed nonce and device and app details. On a successful reply, the
 * entered username and password are handed back to the calling activity through setResult before
 * the screen finishes. The username and password fields are shared state: onClick fills them and
 * the asynchronous response listener reads them later. Separately, onGlobalLayout watches the
 * visible window frame. It shrinks the logo while the soft keyboard is open, grows it back when
 * the keyboard closes, and keeps the original size in savedHeight and savedWidth.
 */
package com.ralbelio.bsread.activity.personal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.LoadingHelper;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import toast.ToastUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.AccountBaseActivity;
import com.meituan.android.walle.WalleChannelReader;

import util.AppInfoUtil;

import dd.Logger;

import network.PostRequest;

import network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click, focus and global-layout listener, so each callback routes every
 * registered view with a single switch on view IDs.
 */
public class RegisterActivity extends AccountBaseActivity implements View.OnClickListener, View.OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener{

    LinearLayout registerContainer;
    LinearLayout registerBar;
    ImageButton backButton;
    ImageView logoImage;

    LinearLayout usernameLayout;
    EditText usernameInput;
    ImageView usernameClear;

    LinearLayout passwordLayout;
    EditText passwordInput;

    Button submitButton;

    LoadingHelper loadingHelper = null;

    WalleChannelReader channelReader = null;

    /**
     * Copied from the inputs in onClick and read again by the response listener when the reply
     * arrives; a second submit before then overwrites what is returned to the caller.
     */
    private String username = "";
    private String password = "";
    private CheckBox showPasswordCheckBox;
    /**
     * Logo size captured just before the shrink animation. The grow animation scales back to these
     * values because by then the layout params hold the shrunken size.
     */
    private int savedHeight;
    private int savedWidth;

    JSONObject responseJson;

    /**
     * Returns false, so this screen opens without a signed-in account.
     */
    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        // The fullscreen flag is set before setContentView, so the layout is inflated into a
        // window without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_register);
    }

    @Override
    protected void bindViews() {
        registerContainer = (LinearLayout) findViewById(R.id.lay_register_two_container);
        registerBar = (LinearLayout) findViewById(R.id.ly_register_bar);
        backButton = (ImageButton) findViewById(R.id.ib_navigation_back);
        logoImage = (ImageView) findViewById(R.id.iv_login_logo);

        usernameLayout = (LinearLayout) findViewById(R.id.ll_register_two_username);
        usernameInput = (EditText) findViewById(R.id.et_register_username);
        usernameClear = (ImageView) findViewById(R.id.iv_register_username_del);

        passwordLayout = (LinearLayout) findViewById(R.id.ll_register_two_pwd);
        passwordInput = (EditText) findViewById(R.id.et_register_pwd_input);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.passWordClear_CK);

        submitButton = (Button) findViewById(R.id.bt_register_submit);

        // nightMaskView is not declared here; it is inherited and bound to this layout's mask
        // view.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // The title label sits inside the navigation bar, so it is looked up from registerBar
        // instead of the activity root.
        TextView titleView = (TextView) registerBar.findViewById(R.id.tv_navigation_label);
        titleView.setText(R.string.login_register_hint);

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit. The submit button only looks active when the trimmed
                // password is non-empty; onClick still checks both fields itself before sending.
                int usernameLength = editable.length();
                String passwordText = passwordInput.getText().toString().trim();
                if (!TextUtils.isEmpty(passwordText)) {
                    submitButton.setBackgroundResource(R.drawable.bg_login_submit);
                    submitButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    submitButton.setBackgroundResource(R.drawable.bg_login_submit_lock);
                    submitButton.setTextColor(getResources().getColor(R.color.account_lock_font_color));
                }
                // The clear icon appears from 5 characters on: length 4 hides it and length 5
                // shows it. INVISIBLE keeps its space, so the row does not shift.
                if (usernameLength > 4) {
                    usernameClear.setVisibility(View.VISIBLE);
                } else {
                    usernameClear.setVisibility(View.INVISIBLE);
                }
                // Above 20 characters, a toast is raised again on every further edit and the row
                // turns to the error background; the text itself is not cut.
                if (usernameLength > 20) {
                    ToastUtil.show(MyApplication.getInstance(), R.string.register_username_error);
                    usernameLayout.setBackgroundResource(R.drawable.bg_login_input_error);
                } else {
                    usernameLayout.setBackgroundResource(R.drawable.bg_login_input_ok);
                }
            }
        });

        // Both fields share onFocusChange, which highlights whichever row currently has focus.
        usernameInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The show-password checkbox is visible only at 6 characters or more, e.g. 5 hides
                // it and 6 shows it.
                int passwordLength = editable.length();
                if (passwordLength < 6) {
                    passwordLayout.setBackgroundResource(R.drawable.bg_login_input_error);
                    showPasswordCheckBox.setVisibility(View.INVISIBLE);
                } else {
                    passwordLayout.setBackgroundResource(R.drawable.bg_login_input_ok);
                    showPasswordCheckBox.setVisibility(View.VISIBLE);
                }
                if (passwordLength > 15) {
                    passwordLayout.setBackgroundResource(R.drawable.bg_login_input_error);
                } else {
                    passwordLayout.setBackgroundResource(R.drawable.bg_login_input_ok);
                }
                // Mirrors the username watcher: the submit button looks active when the trimmed
                // username is non-empty.
                String usernameInputStr = usernameInput.getText().toString().trim();
                if (!TextUtils.isEmpty(usernameInputStr)) {
                    submitButton.setBackgroundResource(R.drawable.bg_login_submit);
                    submitButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    submitButton.setBackgroundResource(R.drawable.bg_login_submit_lock);
                    submitButton.setTextColor(getResources().getColor(R.color.account_lock_font_color));
                }
            }
        });
    }

    @Override
    protected void initWidgets() {
        // The container is registered as clickable so that a tap on empty space reaches onClick,
        // which dismisses the keyboard.
        backButton.setOnClickListener(this);
        usernameClear.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        registerContainer.setOnClickListener(this);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text and unchecked masks it. Focus then returns to the field
                // with the cursor placed at the length of the trimmed text, so typing continues at
                // the end.
                String password = passwordInput.getText().toString().trim();
                if (isChecked == false) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                passwordInput.requestFocus();
                passwordInput.setSelection(password.length());
            }
        });

    }

    /**
     * Every listener is already attached in initData and initWidgets, so nothing remains to
     * register here.
     */
    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_navigation_back:
                finish();
                break;
            case R.id.bt_register_submit:
                // Values are trimmed, so input made only of spaces counts as empty and is rejected
                // below; each break leaves the switch without sending anything.
                username = usernameInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();

                if (TextUtils.isEmpty(username)) {
                    showLongToast("请输入用户名");
                    break;
                }
                if (TextUtils.isEmpty(password)) {
                    showLongToast("密码不能为空");
                    break;
                }
                // Progress is shown before the request and dismissed in both Volley callbacks,
                // whichever one fires.
                showProgress(R.string.progress_submit);
                submitRegister();

                break;
            case R.id.iv_register_username_del:
                // Setting null empties the field and fires the username watcher, which sees length
                // 0 and hides this clear icon again.
                usernameInput.setText(null);
                break;
            case R.id.lay_register_two_container:
                // A tap on the background hides the keyboard for whichever view holds focus; if no
                // view has focus, nothing happens.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    hideKeyboard(focusedView.getWindowToken());
                }
                break;
        }
    }

    /**
     * Builds the registration form and queues it on the shared Volley queue. The method returns at
     * once, and the outcome arrives later on the listeners below.
     */
    private void submitRegister() {
        // A fresh nonce is made per call. It is sent as verify, and its signature from SignUtil is
        // sent as key, so each request carries a matching pair.
        long nonce = NonceGenerator.generate();
        String nonceStr = String.valueOf(nonce);
        String ckey = SignUtil.sign(nonceStr);
        Map<String, String> params = new HashMap<>();
        params.put("key", ckey);
        params.put("verify", nonceStr);
        params.put("source", "2");
        params.put("username", username);
        params.put("password", password);
        params.put("sex_channel", NonceGenerator.getSexChannel());
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        params.put("idfv", deviceId);
        String appVersionCode = String.valueOf(AppInfoUtil.getVersionCode(context));
        params.put("build", appVersionCode);
        String appVersionName = String.valueOf(AppInfoUtil.getVersionName(context));
        params.put("version", appVersionName);
        params.put("upush_dev", MyApplication.getInstance().getRouteName());
        // The map returned by buildParams, not params itself, is what the request posts.
        Map<String, String> sentParams = NonceGenerator.buildParams(params);

        PostRequest postRequest = new PostRequest(Request.Method.POST, "https://api.novel-app.example/p/member_register.php", sentParams,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Progress is dismissed first, so the dialog closes whatever the outcome.
                        dismissProgress();
                        Logger.debug(logTag, "Http 请求成功" + response);
                        // On success, the caller receives the name and user_password extras with
                        // RESULT_OK. Otherwise the server's message is toasted and the screen
                        // stays open for another try.
                        ApiResponse apiResponse = new ApiResponse(response);
                        if (apiResponse.isSuccess()) {

                            Intent intent = new Intent();
                            intent.putExtra("name",username);
                            intent.putExtra("user_password", password);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            showLongToast(apiResponse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout, no connection or an HTTP error status,
                // ends with the same generic network-error toast.
                dismissProgress();
                showLongToast(getString(R.string.network_error));
            }
        });
        RequestManager.getInstance(RegisterActivity.this).add(postRequest);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus changes anything. The activated flag moves to the focused row and is
        // cleared on the other, so at most one row is highlighted.
        switch (view.getId()) {
            case R.id.et_register_username:
                if (hasFocus) {
                    usernameLayout.setActivated(true);
                    passwordLayout.setActivated(false);
                }
                break;
            case R.id.et_register_pwd_input:
                if (hasFocus) {
                    passwordLayout.setActivated(true);
                    usernameLayout.setActivated(false);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity on the bar's view tree, so every layout pass, including those
        // caused by the keyboard opening or closing, runs onGlobalLayout.
        registerBar.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If a view still holds focus while the activity is torn down, its keyboard is hidden.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            hideKeyboard(focusedView.getWindowToken());
        }
        // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), hence the version
        // check around it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            registerBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    // Shrinks the logo while the soft keyboard is shown and restores it once the keyboard is hidden.
    @Override
    public void onGlobalLayout() {
        final ImageView logo = logoImage;
        final Rect r = new Rect();
        // The visible frame excludes the area covered by the soft keyboard, so root height minus
        // frame bottom gives the covered height. For example, a root of 1920 and a frame bottom of
        // 1100 give 820, which starts the shrink; 0 means nothing is covered.
        registerBar.getWindowVisibleDisplayFrame(r);
        int screenHeight = registerBar.getRootView().getHeight();
        int heightDifference = screenHeight - r.bottom;

        // The logo's tag marks the shrunk state. Shrinking only starts when the gap is positive
        // and the tag is null, and growing only when the gap is back to 0 and the tag is set, so
        // repeated layout passes do not restart the animation.
        if (heightDifference > 0 && logo.getTag() == null) {
            final int logoHeight = logo.getHeight();
            final  int logoWidth =logo.getWidth();
            // Saved before shrinking because the grow branch cannot read the original size back
            // from the shrunken view.
            savedHeight=logoHeight;
            savedWidth=logoWidth;

            logo.setTag(true);
            // 花费0.4秒缩小.
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setDuration(400).setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The factor runs from 1 to 0 over 400 ms, and width, height and alpha scale
                    // together. For example, a 200 px logo at factor 0.5 is laid out at 100 px and
                    // half transparent.
                    float factor = (Float) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logo.getLayoutParams();
                    layoutParams.height = (int) (logoHeight * factor);
                    layoutParams.width = (int) (logoWidth * factor);
                    logo.requestLayout();
                    logo.setAlpha(factor);
                }
            });
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        } else if (heightDifference == 0 && logo.getTag() != null) {
            // Grows from zero back to the size captured at the last shrink, with the factor
            // running from 0 to 1.
            final int logoHeight =savedHeight;
            final  int logoWidth =savedWidth;

            logo.setTag(null);
            // 花费0.4秒回复.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(400).setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float factor = (Float) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logo.getLayoutParams();
                    layoutParams.height = (int) (logoHeight * factor);
                    layoutParams.width = (int) (logoWidth * factor);
                    logo.requestLayout();
                    logo.setAlpha(factor);
                }
            });
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        }
    }
}
