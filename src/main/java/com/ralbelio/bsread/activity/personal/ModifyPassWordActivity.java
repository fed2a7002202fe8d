/*
 * Changes the account password. Two CheckBoxes each switch one password field between masked and
 * plain text, keeping focus and the cursor in that field. The submit button trims both fields and
 * requires each to be non-empty, then submitPasswordChange posts them with a nonce, its signature,
 * uid and token. A success response whose data result is ok shows a toast and closes the screen.
 * Code 1006 is passed to LoginManager, and other failures and network errors show a message.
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

import util.LoginManager;
import util.NonceGenerator;
import util.ResponseFormatter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import dd.Logger;

import network.PostRequest;
import network.RequestManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Password change screen. The current and the new password are sent in one request.
 */
public class ModifyPassWordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private EditText oldPasswordEdit; // 密码
    private CheckBox oldPasswordClearCheck;
    /**
     * Bound to passWordConfirm_ET, so the layout's confirm field is the one that supplies the new
     * password.
     */
    private EditText newPasswordEdit; // 新密码
    private CheckBox newPasswordClearCheck;
    private Button submitButton;
    /**
     * Both password fields are filled from the inputs in onClick just before submitPasswordChange
     * reads them.
     */
    private String newPassword = "";
    private String oldPassword = "";

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {

        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_modify_password);
    }

    @Override
    protected void bindViews() {
        titleText = (TextView) findViewById(R.id.navigation_title);
        backButton = (ImageView) findViewById(R.id.navigation_back);
        newPasswordClearCheck = (CheckBox) findViewById(R.id.passWordConfirmClear_CK);
        newPasswordEdit = (EditText) findViewById(R.id.passWordConfirm_ET);
        oldPasswordEdit = (EditText) findViewById(R.id.passWord_ET);
        oldPasswordClearCheck = (CheckBox) findViewById(R.id.passWordClear_CK);
        // The submit button uses the Register_bt id, which onClick's switch matches.
        submitButton = (Button) findViewById(R.id.Register_bt);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
    }


    private void initTitleBar() {
        titleText.setText("修改密码");
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        newPasswordClearCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The trimmed length is taken first so the cursor can be placed after the
                // transformation is swapped.
                String newPasswordText = newPasswordEdit.getText().toString().trim();
                // When unchecked, PasswordTransformationMethod masks the text; when checked,
                // HideReturnsTransformationMethod shows it plain.
                if (!isChecked) {
                    newPasswordEdit
                            .setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    newPasswordEdit
                            .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                newPasswordEdit.requestFocus();
                // The index never exceeds the real length because trimming only shortens. For the
                // text "abc  " of length 5, the cursor lands at 3, before the trailing spaces.
                newPasswordEdit.setSelection(newPasswordText.length());
            }
        });

        oldPasswordClearCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same toggle as above, applied to the current-password field.
                String oldPasswordText = oldPasswordEdit.getText().toString().trim();
                if (!isChecked) {
                    oldPasswordEdit
                            .setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    oldPasswordEdit
                            .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                oldPasswordEdit.requestFocus();
                oldPasswordEdit.setSelection(oldPasswordText.length());

            }
        });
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
            case R.id.Register_bt:
                //设置新密码
                oldPassword = oldPasswordEdit.getText().toString().trim();
                newPassword = newPasswordEdit.getText().toString().trim();
                // Only emptiness is checked, and the old password is checked first, so with both
                // fields empty the current-password toast is the one shown.
                if (TextUtils.isEmpty(oldPassword)) {
                    showLongToast("密码不能为空");
                } else if (TextUtils.isEmpty(newPassword)) {
                    showLongToast("请输入新密码");
                } else {
                    // Both request listeners dismiss this progress dialog.
                    showDialog("正在提交，请稍候...");
                    submitPasswordChange();
                }
                break;
        }
    }

    private void submitPasswordChange() {

        // verify is the nonce as a decimal string, and key is SignUtil's signature of that same
        // string.
        long nonce = NonceGenerator.generate();
        String verify = String.valueOf(nonce);
        String sign = SignUtil.sign(verify);

        String userId = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();

        Map<String, String> params = new HashMap<>();
        params.put("key", sign);
        params.put("verify", verify);
        params.put("uid", userId);
        params.put("token", token);
        // opassword carries the current password and password carries the new one.
        params.put("opassword", oldPassword);
        params.put("password", newPassword);

        // 只记录参数名，不记录密码和令牌
        Logger.debug(logTag, params.keySet().toString());

        PostRequest request = new PostRequest(Request.Method.POST,
                "https://api.reader-app.example/p/member_password.php", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The formatted response is logged before the dialog is dismissed.
                        Logger.debug(logTag, ResponseFormatter.format(response));
                        dismissDialog();
                        ApiResponse apiResp = new ApiResponse(response);
                        if (apiResp.isSuccess()) {
                            JSONObject data = apiResp.getData();
                            // optString returns an empty string when result is missing, so any
                            // value other than ok closes the dialog silently and leaves the screen
                            // open.
                            String result = data.optString("result");
                            if ("ok".equals(result)) {
                                showLongToast("修改密码成功");
                                // There is no setResult call here, so a caller that started this
                                // screen for a result receives the default canceled code.
                                finish();
                            }
                        } else {
                            // Code 1006 goes to LoginManager.handleSessionExpired; every other
                            // failure shows the server message.
                            if (apiResp.getCode() == 1006) {
                                LoginManager.getInstance().handleSessionExpired(ModifyPassWordActivity.this);
                            } else {
                                showLongToast(apiResp.getMessage().concat(""));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                showLongToast(getString(R.string.network_error));
            }
        });

        RequestManager.getInstance(this).add(request);

    }
}
