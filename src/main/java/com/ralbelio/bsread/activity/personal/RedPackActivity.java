/*
 * Shows the red-packet cash balance from the app config and lets the user convert it into book
 * coins. The convert button checks the balance and opens a dialog, built once in bindViews, that
 * states the coin amount. The dialog's confirm button shows a progress dialog and posts a signed
 * request. On an "ok" result the balance is reset to 0.00 in the config and in BalanceStore on a
 * background thread, and converted is set so that leaving by the back button or system back
 * returns RESULT_OK.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;
import util.ResponseFormatter;

import toast.ToastUtil;

import cn.BalanceStore;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import network.PostRequest;
import network.RequestManager;

import dialog.DialogFactory;

import dd.Logger;

import java.util.HashMap;
import java.util.Map;

public class RedPackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private TextView exchangeExplainText;
    private TextView balanceText;
    private Button exchangeButton;
    private Button convertButton;
    //convert dialog
    private Dialog convertDialog;
    private TextView dialogStatusText;
    private TextView dialogMessageText;
    private Button dialogCancelButton;
    private Button dialogConfirmButton;

    /**
     * converted is a boxed Boolean set to false in initData, so the checks in onClick and
     * onBackPressed need initData to have run first, or unboxing a null throws.
     */
    private Boolean converted;

    private BalanceStore balanceStore;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_redpack);
    }

    @Override
    protected void bindViews() {
        backButton = findViewById(R.id.navigation_back);
        titleText = findViewById(R.id.navigation_title);
        moreButton = findViewById(R.id.navigation_more);
        exchangeExplainText = findViewById(R.id.tv_exchangeExplain);
        balanceText = findViewById(R.id.tv_countMoney);
        exchangeButton = findViewById(R.id.bt_exchange);
        convertButton = findViewById(R.id.bt_convertBookMoney);
        // The dialog view is inflated without a parent and wrapped in one centered dialog, which
        // is reused each time the convert button opens it.
        View convertView = LayoutInflater.from(this).inflate(R.layout.dialog_convert_bookmoney, null);
        dialogStatusText = convertView.findViewById(R.id.tv_convert_state);
        dialogMessageText = convertView.findViewById(R.id.tv_convert_message);
        dialogCancelButton = convertView.findViewById(R.id.bt_cancel);
        dialogConfirmButton = convertView.findViewById(R.id.bt_confirm);
        convertDialog = DialogFactory.create(this, convertView, DialogFactory.DialogPosition.CENTER);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        balanceStore = new BalanceStore(this);
        converted = false;
        SpannableString explain = new SpannableString(getString(R.string.exchangeExplain));
        // The spans split the explain string at index 5, so characters 0 to 4 are orange and the
        // rest grey. The string must be at least 5 characters long, or setSpan throws.
        explain.setSpan(new StyleSpan(Typeface.NORMAL), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        explain.setSpan(new StyleSpan(Typeface.NORMAL), 5, getString(R.string.exchangeExplain).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        explain.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        explain.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey_500)), 5, getString(R.string.exchangeExplain).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        exchangeExplainText.setText(explain);
        balanceText.setText(MyApplication.getInstance().getAppConfig().getRedPacket().concat("元"));
    }

    private void initTitleBar() {
        titleText.setText("提现");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);
        dialogCancelButton.setOnClickListener(this);
        dialogConfirmButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_back:
                if (converted) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            case R.id.bt_exchange://提现
                // An empty balance counts as under 30; otherwise the balance string is parsed as a
                // double and compared against 30.0.
                if (TextUtils.isEmpty(MyApplication.getInstance().getAppConfig().getRedPacket())
                        || Double.valueOf(MyApplication.getInstance().getAppConfig().getRedPacket()) < 30.0) {
                    ToastUtil.show(MyApplication.getInstance(), "账户余额小于30元，无法提现");
                }
                break;
            case R.id.bt_convertBookMoney://把余额转换成书币
                String balance;
                MyApplication.getInstance().getAppConfig().getRedPacket();
                balance = MyApplication.getInstance().getAppConfig().getRedPacket();
                // An empty balance and a balance under 1.00 get separate toasts, for example
                // "0.50" gives 50 < 100. Otherwise the coin count is the balance times 100 printed
                // as a double, so "5" shows 500.0.
                if (TextUtils.isEmpty(balance)) {
                    ToastUtil.show(MyApplication.getInstance(), "余额为0，无法转换");
                } else if (Double.parseDouble(balance) * 100 < 100) {
                    ToastUtil.show(MyApplication.getInstance(), "账户余额小于一元，无法转换");
                } else {
                    dialogStatusText.setText(getString(R.string.convertBookCoinExplain));
                    dialogMessageText.setText("账户余额：".concat(balance).concat("元").concat("。可换").concat(String.valueOf(Double.parseDouble(balance) * 100)).concat("个书币。"));
                    convertDialog.show();
                }
                break;
            case R.id.bt_cancel:
                convertDialog.dismiss();
                break;
            case R.id.bt_confirm:
                // The progress dialog opens before the request, and both callbacks dismiss it
                // before handling the result.
                showDialog("正在转换书币");
                requestConvertCoins();
                break;
        }
    }

    private void requestConvertCoins() {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String udid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", key);
        params.put("uid", udid);
        params.put("token", token);
        params.put("source", 2 + "");
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/" + "/i/income_coins.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                Logger.debug(logTag, ResponseFormatter.format(response));
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    // On success with any result other than "ok", nothing changes and the convert
                    // dialog stays open.
                    if ("ok".equals(apiResponse.getData().optString("result"))) {
                        // The config and BalanceStore writes run off the UI thread. The on-screen
                        // balance and the converted flag below are updated at once, without
                        // waiting for them.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.getInstance().getAppConfig().set("redpack", "0.00");
                                balanceStore.setRedpack("0.00");
                            }
                        }).start();
                        converted = true;
                        balanceText.setText("0.00".concat("元"));
                        ToastUtil.show(MyApplication.getInstance(), "书币转换成功");
                        convertDialog.dismiss();
                    }

                } else {
                    // On failure the server message is shown and the convert dialog stays open, so
                    // the user can confirm again.
                    ToastUtil.show(MyApplication.getInstance(), apiResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialog();
                ToastUtil.show(MyApplication.getInstance(), getString(R.string.network_error));
            }
        });
        RequestManager.getInstance(context).add(request);
    }

    @Override
    public void onBackPressed() {
        // This matches the back button: the caller gets RESULT_OK only when a conversion succeeded
        // on this screen.
        if (converted) {
            setResult(Activity.RESULT_OK);
        }
        finish();
        super.onBackPressed();
    }
}
