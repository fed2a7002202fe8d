/*
 * Lets the user change their pen name. initData reads the stored name from BalanceStore and shows
 * it only as the input hint, and a TextWatcher shows the clear button whenever the field holds
 * text. Confirm trims the input and rejects empty or unchanged names, then submitNewName posts a
 * signed request with uid and token. Only a success response whose data result is ok writes the
 * new name back to BalanceStore, returns RESULT_OK and closes the screen. The penName field
 * carries the submitted value to that callback.
 */
package com.ralbelio.bsread.activity.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import security.SignUtil;

import api.ApiResponse;

import util.LoginManager;
import util.NonceGenerator;
import util.ResponseFormatter;

import cn.BalanceStore;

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

public class ModifyPanNameActicity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageView backButton;
    private Button clearButton;
    private Button confirmButton;
    private EditText nameEditText;
    /**
     * Starts empty. onClick overwrites it with the trimmed input before each submit, and the
     * response listener reads this field, not a copy, when it saves the name.
     */
    private String penName = "";
    private BalanceStore userProfile;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_modify_panname);
    }

    @Override
    protected void bindViews() {
        titleText = (TextView) findViewById(R.id.navigation_title);
        backButton = (ImageView) findViewById(R.id.navigation_back);
        clearButton = (Button) findViewById(R.id.userClear_BT);
        nameEditText = (EditText) findViewById(R.id.userName_ET);
        confirmButton = (Button) findViewById(R.id.ConfirmSet_bt);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        userProfile = new BalanceStore(this);
        penName = userProfile.getPenName();
        if (!TextUtils.isEmpty(penName)) {
            // Set as a hint only, so the field itself starts empty, and pressing confirm with no
            // typing hits the empty-name toast.
            nameEditText.setHint(penName);
        }
    }

    private void initTitleBar() {
        // 设置导航栏
        titleText.setText("修改笔名");
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, including the text set by the clear button, hides the button; one or
                // more characters show it.
                if (s.equals("") || s.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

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
            case R.id.userClear_BT:
                // Setting empty text fires onTextChanged above, which hides the clear button.
                nameEditText.setText("");
                break;
            case R.id.ConfirmSet_bt:
                // 保存用户新笔名
                penName = nameEditText.getText().toString().trim();
                // Trimming first means input of only spaces, for example three spaces, becomes
                // empty and gets the empty-name toast.
                if (TextUtils.isEmpty(penName)) {
                    showLongToast("请输入要修改的笔名");
                }else if (penName.equals(userProfile.getPenName())) {
                    // Reached when the trimmed input equals the stored name, which is read again
                    // from BalanceStore at click time rather than taken from the hint.
                    showLongToast("请输入与现有笔名不同的名字");
                }else {
                    // The progress dialog opened here is closed by both the response listener and
                    // the error listener.
                    showDialog("正在上传数据...");
                    submitNewName();
                }
                break;
        }
    }

    private void submitNewName() {
        // The nonce is sent as verify and its SignUtil signature as key, so both values come from
        // the same number.
        long nonce = NonceGenerator.generate();
        String verify = String.valueOf(nonce);
        String sign = SignUtil.sign(verify);

        String uid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();

        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", sign);
        params.put("uid", uid);
        params.put("token", token);
        // The new pen name travels under the contact parameter.
        params.put("contact", penName); //传入笔名

        // 只记录参数名，不记录令牌等参数值
        Logger.debug(logTag, params.keySet().toString());
        PostRequest request = new PostRequest(Request.Method.POST,
                "https://api.reader-app.example/p/member_penname.php", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before any parsing, so the progress dialog closes on every
                        // response path.
                        dismissDialog();
                        Logger.debug(logTag, "-----返回结果----".concat(ResponseFormatter.format(response)));
                        ApiResponse apiResp = new ApiResponse(response);
                        if (apiResp.isSuccess()) {
                            JSONObject data = apiResp.getData();
                            // optString yields an empty string when result is absent, so only an
                            // explicit ok counts. Any other value closes the dialog with no toast
                            // and keeps the screen open.
                            String status = data.optString("result");
                            if ("ok".equals(status)) {
                                showLongToast("修改笔名成功");
                                //更改本地缓存中的笔名
                                userProfile.setPenName(penName);
                                // A caller that started this screen for a result gets RESULT_OK
                                // only on this path.
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            // Code 1006 goes to LoginManager.handleSessionExpired instead of a
                            // toast.
                            if (apiResp.getCode() == 1006) {
                                LoginManager.getInstance().handleSessionExpired(ModifyPanNameActicity.this);
                            } else {
                                // Concatenating with an empty string makes a null message show as
                                // the text null.
                                showLongToast("" + apiResp.getMessage());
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
