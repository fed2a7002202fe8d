/*
 * Shows a grid of recharge amounts and takes payment for the chosen amount through Alipay or
 * WeChat. The grid starts with a built-in list, and the server's list replaces it when the
 * recharge-amount request answers. Tapping an amount stores it in selectedMoney and opens a bottom
 * dialog. Choosing a row there posts a signed request carrying the user, device, book and amount,
 * and the reply is handed to the matching payment SDK. A successful Alipay result refreshes every
 * activity held in the shared activity stack.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gridadapter.RechargeAdapter;

import common.BuiltInLists;

import manager.ActivityStack;

import util.NonceGenerator;

import util.LoginManager;

import util.ResponseFormatter;

import security.SignUtil;

import api.ApiResponse;

import payment.PayResult;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.AccountBaseActivity;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.MainActivity;
import com.ralbelio.bsread.bean.personal.RechargeItem;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import dd.Logger;
import util.AppInfoUtil;

import dialog.DialogFactory;

import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GhostPayActivity extends AccountBaseActivity implements View.OnClickListener {

    /**
     * Set in initData from the back_to_origin_activity extra, and false when the extra is absent.
     */
    public Boolean backToOrigin;

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;

    private RechargeAdapter payAdapter;
    /**
     * The same list instance is given to payAdapter, and the grid click handler looks up rows by
     * position in it, so both must keep holding the same rows.
     */
    private List<RechargeItem> rechargeItems;

    /**
     * Written by the grid click handler before the pay dialog opens, and read by the Alipay and
     * WeChat row handlers; it stays 0 until an amount is tapped.
     */
    private int selectedMoney = 0;
    private GridView payGrid;

    // 选择支付方式
    private Dialog payDialog;
    private LinearLayout aliPayLayout;
    private LinearLayout wxPayLayout;
    /**
     * Created and registered on the first launchWxPay call, then reused for later payments.
     */
    private IWXAPI wxApi;

    private TextView qqText;
    /**
     * Filled in initTitleBar from ActivityStack and walked after a successful Alipay payment.
     */
    private Stack<BaseActivity> activityStack;

    //充值的书籍aid、bid
    private String bookId = "";
    /**
     * bookId and authorId stay empty strings unless the intent carries non-empty bid and aid
     * extras; feature is copied without that check, so it can be null.
     */
    private String authorId = "";
    private String feature = "";
    /**
     * Hidden in initData and made visible again by both the success and error listeners of
     * loadRechargeAmounts.
     */
    private LinearLayout contentLayout;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_ghost_pay);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        payGrid = (GridView) findViewById(R.id.payGrid);

        // The pay dialog has its own inflated view, so the Alipay and WeChat rows are looked up on
        // payView, not on the activity layout.
        View payView = LayoutInflater.from(this).inflate(R.layout.dialog_pay_source, null);
        // One dialog is built here and reused for every grid tap: the grid listener shows it, and
        // each pay row dismisses it after starting its request.
        payDialog = DialogFactory.create(this, payView, DialogFactory.DialogPosition.BOTTOM);

        aliPayLayout = (LinearLayout) payView.findViewById(R.id.AliPay_ll);
        wxPayLayout = (LinearLayout) payView.findViewById(R.id.WxPay_ll);

        qqText = (TextView) findViewById(R.id.tv_qq);

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        rechargeItems = new ArrayList<RechargeItem>();
        // initTitleBar writes to titleText and moreButton, so bindViews must already have run.
        initTitleBar();

        if (getIntent() != null) {

            backToOrigin = getIntent().getBooleanExtra("back_to_origin_activity", false);

            if (!TextUtils.isEmpty(getIntent().getStringExtra("bid"))) {
                bookId = getIntent().getStringExtra("bid");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("aid"))) {
                authorId = getIntent().getStringExtra("aid");
            }
            // With no feat extra this is null, and requestAliPay and requestWxPay post it as the
            // feat value.
            feature = getIntent().getStringExtra("feat");
        }

        // The built-in amounts are shown at once, so the grid has content while the server request
        // is pending or if that request fails.
        rechargeItems = BuiltInLists.getDefaultRechargeItems();
        payAdapter = new RechargeAdapter(this, rechargeItems);

        payGrid.setAdapter(payAdapter);

        // Kept invisible until loadRechargeAmounts gets an answer, so the server's amounts replace
        // the defaults before the user sees the grid.
        contentLayout.setVisibility(View.INVISIBLE);

    }

    private void initTitleBar() {
        titleText.setText("充值书币");
        moreButton.setVisibility(View.INVISIBLE);

        activityStack = ActivityStack.getInstance().getActivities();
    }

    /**
     * 打开与指定qq的聊天页
     *
     * @param QQId qq号
     */
    private void openQqChat(String QQId) {
        // The number is placed as the uin value of an mqqwpa chat URI, which is opened with
        // ACTION_VIEW.
        String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + QQId + "&version=1";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
        startActivity(intent);
    }

    @Override
    protected void initWidgets() {

        backButton.setOnClickListener(this);

        payGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rechargeItems directly; this is correct only while the adapter
                // shows that same list in the same order.
                selectedMoney = rechargeItems.get(position).getMoney();

                payDialog.show();
            }
        });

        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pays the amount from the last grid tap, so a row tap always follows a grid tap
                // that opened this dialog.
                requestAliPay(selectedMoney);
                payDialog.dismiss();
            }
        });
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestWxPay(selectedMoney);
                payDialog.dismiss();
            }
        });

        qqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQqChat("123456789");
            }
        });
    }

    @Override
    protected void initListeners() {

        // The loading view goes up before the request, and both the success and error listeners
        // take it down.
        showLoading();
        loadRechargeAmounts();
    }

    /**
     * The verify nonce and its signature key go with the user, device, book and amount fields; on
     * success the order string in the reply's data object is handed to payWithAliPay.
     */
    private void requestAliPay(int selectedMoney) {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("verify", verify);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        params.put("source", "2");
        params.put("bvc", String.valueOf(AppInfoUtil.getVersionCode(GhostPayActivity.this)));

        params.put("bid", bookId);
        params.put("aid", authorId);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission at run time on Android.
        params.put("idfv", telephonyManager.getDeviceId());
        params.put("build", String.valueOf(AppInfoUtil.getVersionCode(context)));
        params.put("version", String.valueOf(AppInfoUtil.getVersionName(context)));
        params.put("sex_channel", NonceGenerator.getSexChannel());
        params.put("feat", feature);
        params.put("money", String.valueOf(selectedMoney));
        // 日志中不输出登录令牌
        Map<String, String> loggedParams = new HashMap<String, String>(params);
        loggedParams.remove("token");
        Logger.debug(logTag, "---支付宝支付----" + loggedParams.toString());
        // The first argument 1 is the POST method code that Volley uses.
        PostRequest request = new PostRequest(1, "https://api.novelpay.example/alipay/rsa_sign.php",
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(logTag, "----小明返回的支付信息----" + ResponseFormatter.format(response));
                dismissDialog();
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    final JSONObject jsonObj = apiResponse.getData();
                    // optString gives an empty string when "data" is missing, and payWithAliPay
                    // then shows a toast instead of starting payment.
                    payWithAliPay(jsonObj.optString("data"));

                    Logger.debug(logTag, "---------支付宝请求数据 orderInfo--------" + jsonObj.optString("data"));

                } else {
                    // The empty-string concatenation turns a null message into the text "null"
                    // instead of passing null to the toast.
                    showLongToast(apiResponse.getMessage() + "");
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

    /**
     * The progress dialog opens first and is dismissed by both listeners. The fields match
     * requestAliPay, and the reply's prepayid, package, noncestr, timestamp and sign are passed to
     * launchWxPay.
     */
    private void requestWxPay(int money) {
        showDialog("提交订单信息中...");
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("verify", verify);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        params.put("money", String.valueOf(money));
        params.put("bvc", String.valueOf(AppInfoUtil.getVersionCode(GhostPayActivity.this)));

        params.put("source", "2");
        params.put("bid", bookId);
        params.put("aid", authorId);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        params.put("idfv", telephonyManager.getDeviceId());
        params.put("build", String.valueOf(AppInfoUtil.getVersionCode(context)));
        params.put("version", String.valueOf(AppInfoUtil.getVersionName(context)));
        params.put("sex_channel", NonceGenerator.getSexChannel());
        params.put("feat", feature);

        // 日志中不输出登录令牌
        Map<String, String> loggedParams = new HashMap<String, String>(params);
        loggedParams.remove("token");
        Logger.debug(logTag, loggedParams.toString());
        PostRequest request = new PostRequest(1, "https://api.novelpay.example/wxpay/native_wxpay1.php",
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(logTag, ResponseFormatter.format(response));
                dismissDialog();
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    JSONObject jsonObj = apiResponse.getData();
                    jsonObj.optString("switch_wxpay");
                    launchWxPay(jsonObj.optString("prepayid"), jsonObj.optString("package"),
                            jsonObj.optString("noncestr"),
                            jsonObj.optString("timestamp"),
                            jsonObj.optString("sign"));
                } else if (apiResponse.getCode() == 1006) {
                    LoginManager.getInstance().handleSessionExpired(GhostPayActivity.this);
                } else {
                    showLongToast(apiResponse.getMessage() + "");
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

    /**
     * Each argument comes straight from the server reply through optString, so a missing field
     * arrives as an empty string; sendReq hands the request to WeChat, and its boolean return is
     * not checked.
     */
    private void launchWxPay(String prePayId, String pkgValue, String nonceStr,
                             String timeStamp, String sign) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            wxApi.registerApp("YOUR_WX_APP_ID");
        }
        PayReq request = new PayReq();
        request.appId = "YOUR_WX_APP_ID";
        request.partnerId = "YOUR_WX_PARTNER_ID";
        request.prepayId = prePayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        request.packageValue = pkgValue;
        wxApi.sendReq(request);
    }

    private void payWithAliPay(final String orderInfo) {
        // An empty order string stops here, and no payment thread is started.
        if (TextUtils.isEmpty(orderInfo)) {
            showLongToast("订单信息获取失败！请尝试重新操作");
            return;
        }
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                // payV2 blocks until the user finishes the Alipay flow, so it runs on its own
                // thread; the true argument asks the SDK to show its loading view.
                PayTask aliPay = new PayTask(GhostPayActivity.this);
                final Map<String, String> rst = aliPay.payV2(orderInfo, true);

                // The result toast and the activity refresh start from handleAliPayResult, which
                // must run on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        PayResult result = new PayResult(rst, true);
                        Logger.debug(logTag, "-----支付宝返回结果-----" + rst.toString());
                        handleAliPayResult(result);
                    }
                });
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void handleAliPayResult(PayResult result) {
        Logger.debug(logTag, "-----支付返回结果-----" + result.toString());
        String prompt;
        // Only the status string "9000" counts as success; every other status, including a
        // cancelled payment, shows the failure toast.
        if (TextUtils.equals(result.getResultStatus(), "9000")) {
            prompt = "支付成功";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //更新用户财产数据
                    for (int i = 0; i < activityStack.size(); i++) {
                        BaseActivity activity = activityStack.get(i);
                        if (activity instanceof MainActivity) {
                            Logger.error(logTag, activity.getLocalClassName() +
                            "---------刷新个人信息------------");
                            MainActivity main = (MainActivity) activity;
                            main.reloadMyBook();
                        } else {
                            activity.onSessionExpired();
                        }
                    }
                }
            }).start();
        } else {
            prompt = "支付失败";
        }
        // The toast appears at once, without waiting for the refresh thread to finish.
        Toast.makeText(this, prompt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a cancelable alert with one confirm button that only dismisses it.
     */
    private void showPayResultDialog(String resultInformation) {
        AlertDialog.Builder resultBuilder = new AlertDialog.Builder(this);
        resultBuilder.setTitle("支付结果通知");
        resultBuilder.setMessage(resultInformation);
        resultBuilder.setCancelable(true);
        resultBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        resultBuilder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Only backButton is registered with this listener, so the back id is the only case.
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only the nonce and its signature are sent. The "des" strings are joined, each followed by a
     * newline, so ["a","b"] becomes "a\nb\n" in tv_activity. Each "list" entry is an array [id,
     * money, label, bonus]: [1, 30, "x", 5] becomes an item with id 1, money 30, label "x" and
     * bonus 5.
     */
    private void loadRechargeAmounts() {
        final String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("verify", verify);

        PostRequest request = new PostRequest(1, "https://api.novelpay.example/recharge_amt.php",
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                ApiResponse apiResponse = new ApiResponse(response);
                Logger.error(logTag, response);
                // The content is shown even when the reply reports failure, and then the built-in
                // amounts stay.
                contentLayout.setVisibility(View.VISIBLE);
                if (apiResponse.isSuccess()) {
                    JSONObject jsonObj = apiResponse.getData();
                    Logger.debug("data", jsonObj.toString());


                    try {
                        List<String> descriptions = new ArrayList<>();
                        // Checking optString first keeps getJSONArray from throwing when "des" is
                        // absent.
                        if (!TextUtils.isEmpty(jsonObj.optString("des"))) {
                            JSONArray arrayData = jsonObj.getJSONArray("des");
                            for (int i = 0; i < arrayData.length(); i++) {
                                descriptions.add(arrayData.getString(i));
                            }
                        }
                        String allDescription = "";
                        for (int i = 0; i < descriptions.size(); i++) {
                            allDescription = allDescription.concat(descriptions.get(i)).concat("\n");
                        }

                        if (!TextUtils.isEmpty(allDescription)) {
                            TextView textView = (TextView) findViewById(R.id.tv_activity);
                            textView.setText(allDescription);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A separate try block, so a malformed "des" value does not stop the amount
                    // list from loading.
                    try {
                        JSONArray jsonArray = jsonObj.getJSONArray("list");
                        List<RechargeItem> list = new ArrayList<RechargeItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            RechargeItem item = new RechargeItem();
                            JSONArray array = jsonArray.getJSONArray(i);
                            item.setId(array.getInt(0));
                            item.setMoney(array.getInt(1));
                            item.setLabel(array.getString(2));
                            item.setBonus(array.getInt(3));
                            list.add(item);
                        }

                        // The list is cleared only after every entry has parsed, so a
                        // JSONException partway through leaves the earlier items in place; the
                        // same instance is refilled so that click positions still match.
                        rechargeItems.clear();
                        rechargeItems.addAll(list);
                        payAdapter.setData(rechargeItems);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // On a network error the built-in amounts stay and are now shown.
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
        RequestManager.getInstance(this).add(request);
    }
}
