/*
 * Lets the user choose a new password after phone verification. The phone number and code arrive
 * as intent extras in initData. onClick checks the trimmed entry's length, and submitNewPassword
 * then posts phone, code and password through Volley with a signed nonce. Only a reply that
 * succeeds and also carries result "ok" in its data shows a toast, sets RESULT_OK and finishes.
 */
package com.ralbelio.bsread.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import network.PostRequest;

import network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *设置新密码
 */
public class SetNewPassWordActivity extends BaseActivity  implements  View.OnClickListener{

    private EditText passwordInput;
    private Button confirmButton;
    private CheckBox showPasswordCheckBox;
    private TextView titleText;
    private ImageView backButton;

    /**
     * Filled from the starting intent's extras in initData and posted as they are; each is null if
     * its extra was absent.
     */
    private String phone;
    private String code;
    private String newPassword;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // Returns false, so the screen opens without a signed-in account.
        return false;
    }

    @Override
    protected void initLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_set_newpassword);
    }

    @Override
    protected void bindViews() {
        passwordInput = (EditText) findViewById(R.id.passWord_ET);
        confirmButton = (Button) findViewById(R.id.ConfirmSet_bt);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.passWordClear_CK);
        titleText = (TextView) findViewById(R.id.navigation_title);
        backButton = (ImageView) findViewById(R.id.navigation_back);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        // The caller must supply phone and code as extras. They are only read here and are never
        // checked before being sent.
        if (getIntent() != null) {
            phone = getIntent().getStringExtra("phone");
            code = getIntent().getStringExtra("code");
        }
    }

    private void initTitleBar() {
        titleText.setText("设置密码");
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password in plain text and unchecked masks it. Focus then
                // returns to the field with the cursor at the length of the trimmed text.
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

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.ConfirmSet_bt:
                // The trimmed input must be 6 to 20 characters long: 5 is rejected, 6 and 20 pass,
                // and 21 is rejected. Each break skips the submit.
                newPassword = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(newPassword)) {
                    showLongToast("请输入新密码");
                    break;
                } else {
                    if (newPassword.length() < 6 || newPassword.length() > 20) {
                        showLongToast("请输入6-16位字母或数字");
                        break;
                    }
                }
                submitNewPassword();
                break;
        }
    }

    private void submitNewPassword() {
        // The nonce is sent as verify and its SignUtil signature as key, the same pairing the
        // request needs in order to be accepted alongside phone, pass and code.
        long nonce = NonceGenerator.generate();
        String nonceStr = String.valueOf(nonce);
        String ckey = SignUtil.sign(nonceStr);
        Map<String, String> params = new HashMap<>();
        params.put("verify", nonceStr);
        params.put("key", ckey);
        params.put("phone", phone);
        params.put("pass", newPassword);
        params.put("code", code);
        PostRequest postRequest = new PostRequest(Request.Method.POST, "https://api.novel-app.example/p/member_findpsw.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A successful ApiResponse whose data result is anything other than ok leaves the
                // screen open with no message shown.
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    JSONObject resultJson = apiResponse.getData();
                    String status = resultJson.optString("result");
                    if ("ok".equals(status)) {
                        showLongToast("设置密码成功，请登陆");
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    showLongToast(apiResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Queues the request and returns at once; the listeners above run when the reply arrives.
        RequestManager.getInstance(SetNewPassWordActivity.this).add(postRequest);
    }
}
