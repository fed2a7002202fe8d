/*
 * Shows the monthly-membership purchase screen: a built-in list of plans and privileges, where the
 * plan list is replaced by the server's list once loadMonthlyList returns, and a bottom dialog for
 * the chosen plan. Tapping a plan fills the dialog from that MonthlyPlan and the BalanceStore
 * balance, and sets canPay. canPay decides whether the confirm button posts the order or opens
 * GhostPayActivity. On an "ok" reply, submitMonthlyOrder updates BalanceStore and the app config,
 * then on a background thread clears the BookDatabase cache and calls onSessionExpired on the
 * other activities in the stack. refreshBalance reloads the balance and membership fields, and the
 * handlers rely on bindViews having set the views they use.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.MonthlyAdapter;
import ca.PrivilegeAdapter;

import cf.MonthlyPlan;
import cf.PrivilegeItem;

import manager.ActivityStack;
import cj.BookDatabase;

import util.LoginManager;
import util.NonceGenerator;

import cm.ClickGuard;
import cm.LoadingDialogs;
import toast.ToastUtil;

import cn.BalanceStore;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.personal.GhostPayActivity;

import common.BuiltInLists;
import security.SignUtil;

import api.ApiResponse;

import network.PostRequest;
import network.RequestManager;

import dd.Logger;

import dialog.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthPaymentOpenActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;

    private TextView explainText;   //包月说明

    //包月档位
    private ListView dataList;
    private MonthlyAdapter dataAdapter;
    private List<MonthlyPlan> dataItems;

    //包月特权帮助
    private ListView privilegeList;
    private PrivilegeAdapter privilegeAdapter;
    private List<PrivilegeItem> privilegeItems;

    //弹窗内容
    private Dialog payDialog;
    /**
     * These views belong to payDialog's layout, not the activity's, so bindViews finds them on the
     * inflated dialog view.
     */
    private TextView monthNumText;
    private TextView describeText;
    private TextView countMoneyText;
    private TextView bookMoneyNeedText;
    private TextView ensureBuyButton;
    /**
     * Holds balance, membership status and expiry; the balance is a decimal string and is parsed
     * with Integer.parseInt wherever it is compared or reduced.
     */
    private BalanceStore userInfo;
    /**
     * Set on each plan tap and read by the confirm button and by onSessionExpired; both stay null
     * until a plan has been tapped.
     */
    private String selectedMonth;   //选购包月的月份数
    /**
     * Price of the tapped plan in yuan, as a string; its coin cost is this value times 100.
     */
    private String selectedMoney;

    /**
     * Filled in initListeners from ActivityStack and walked after a successful order to notify the
     * other screens.
     */
    private Stack<BaseActivity> activityStack;

    /**
     * Recomputed on each plan tap from the balance against price×100; true sends the confirm
     * button to submitMonthlyOrder, false to the recharge screen.
     */
    private boolean canPay = true; //是否能正常购买

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_monthpayment_open);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);

        explainText = (TextView) findViewById(R.id.tv_monthPaymentExplain);

        dataList = (ListView) findViewById(R.id.lv_monthPaymentData);

        privilegeList = (ListView) findViewById(R.id.lv_monthPaymentPrivilege);

        // Inflated with a null parent because the view becomes the dialog's content through
        // DialogFactory, not part of the activity layout.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pay_open_monthread, null);
        monthNumText = (TextView) dialogView.findViewById(R.id.tv_monthNum);
        describeText = (TextView) dialogView.findViewById(R.id.tv_moneyDescribe);
        countMoneyText = (TextView) dialogView.findViewById(R.id.tv_CountMoney);
        bookMoneyNeedText = (TextView) dialogView.findViewById(R.id.tv_bookMoneyNeed);
        ensureBuyButton = (TextView) dialogView.findViewById(R.id.tvEnsureBuy);

        // The dialog is built once and reused for every plan; the plan click handler only rewrites
        // its texts before showing it.
        payDialog = DialogFactory.create(this, dialogView, DialogFactory.DialogPosition.BOTTOM);

        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // Built-in plans fill the list at once; loadMonthlyList later replaces the contents of
        // this same list object.
        dataItems = BuiltInLists.getPlans();
        dataAdapter = new MonthlyAdapter(context, dataItems);
        dataList.setAdapter(dataAdapter);

        privilegeItems = BuiltInLists.getPrivileges();
        privilegeAdapter = new PrivilegeAdapter(context, privilegeItems);
        privilegeList.setAdapter(privilegeAdapter);

        titleText.setText("开通包月");

        moreButton.setVisibility(View.INVISIBLE);

        userInfo = new BalanceStore(context);

    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        privilegeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The privilege help screen opens only while ClickGuard.isFastClick() returns
                // false.
                if (!ClickGuard.isFastClick()) {
                    Intent intent = new Intent(context, MonthPaymentPrivilegeActivity.class);
                    startActivity(intent);
                }
            }
        });

        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each plan tap rewrites every dialog text, canPay and the selection, so nothing
                // from an earlier tap carries over.
                monthNumText.setText(((MonthlyPlan) dataAdapter.getItem(position)).getMonthCount());
                // Bonus months are appended only when present and not "0": month count "6" with
                // bonus "1" shows "6+1", while bonus "0" shows "6".
                if (!TextUtils.isEmpty(((MonthlyPlan) dataAdapter.getItem(position)).getBonusMonths())
                        && !TextUtils.equals("0", ((MonthlyPlan) dataAdapter.getItem(position)).getBonusMonths())) {
                    monthNumText.setText(((MonthlyPlan) dataAdapter.getItem(position)).getMonthCount()
                            .concat("+")
                            .concat(((MonthlyPlan) dataAdapter.getItem(position)).getBonusMonths()));
                }
                // The price in yuan is shown with its coin equivalent at 100 coins per yuan, so
                // price "30" gives "30元（3000）书币"; a price that is not an integer makes
                // Integer.parseInt throw NumberFormatException.
                describeText.setText(((MonthlyPlan) dataAdapter.getItem(position)).getPrice().concat("元")
                        .concat("（")
                        .concat(String.valueOf(Integer.parseInt(((MonthlyPlan) dataAdapter.getItem(position)).getPrice())*100))
                        .concat("）书币"));
                bookMoneyNeedText.setText(String.valueOf(Integer.parseInt(((MonthlyPlan) dataAdapter.getItem(position)).getPrice())*100).concat("书币"));
                countMoneyText.setText(userInfo.getBalance().concat("书币"));

                // Balance in coins is compared with price×100: balance "2500" against price "30"
                // (3000 coins) sets canPay false and shows the orange recharge-and-open label,
                // while "3000" or more allows a direct purchase.
                if (Integer.parseInt(userInfo.getBalance()) < 100*
                        Integer.parseInt(((MonthlyPlan) dataAdapter.getItem(position)).getPrice())){
                    ensureBuyButton.setBackgroundColor(ContextCompat.getColor(context,R.color.orange));
                    ensureBuyButton.setText("充值并开通");
                    canPay = false;
                }else{
                    ensureBuyButton.setText("确认购买");
                    ensureBuyButton.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_color_dark));
                    canPay = true;
                }
                // Saved so the confirm button and onSessionExpired submit the plan that was last
                // shown.
                selectedMonth = ((MonthlyPlan) dataAdapter.getItem(position)).getMonthCount();
                selectedMoney = ((MonthlyPlan) dataAdapter.getItem(position)).getPrice();
                payDialog.show();
            }
        });

        //包月说明弹窗
        explainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogs.create(context, "温馨提示", "由于在支付时已经确定了需要开通的时间，并且支付了全部费用，故包月只能到期自动结束，不能提前关闭",
                        "确定", "", false, null, null).show();
            }
        });

        //确认购买
        ensureBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator starts before the request, and submitMonthlyOrder's
                // listeners dismiss it.
                if (canPay){
                    showLoading();
                    submitMonthlyOrder(selectedMonth,selectedMoney);
                }else {
                    // Without enough balance no order is sent; the recharge screen opens with
                    // extra "feat" = "45" and the dialog stays open.
                    Intent intent = new Intent(context, GhostPayActivity.class);
                    startActivity(intent.putExtra("feat", "45"));
                }
            }
        });

        //个人信息点击刷新
        countMoneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the balance in the dialog refetches it from the server, throttled by
                // ClickGuard like the privilege list.
                if (!ClickGuard.isFastClick()) {
                    // showLoading is wrapped so that an exception there still lets refreshBalance
                    // run.
                    try {
                        showLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshBalance();
                }
            }
        });

    }

    @Override
    protected void initListeners() {
        // The stack is captured here so that the background thread in submitMonthlyOrder can reach
        // the other activities after a purchase.
        activityStack = ActivityStack.getInstance().getStack();

        // The plan request starts once the listeners are set, and the built-in plans stay on
        // screen until it answers.
        loadMonthlyList();
    }

    /**
     * 获取包月档位
     */
    private void loadMonthlyList() {
        // Every request here is signed the same way: a fresh NonceGenerator value is sent as
        // "verify" and its SignUtil signature as "key".
        Map<String, String> params = new HashMap<>();
        String currentTime = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(currentTime);
        params.put("verify", currentTime);
        params.put("key", key);
        PostRequest request = new PostRequest(
                Request.Method.POST,
                "https://apa.bsxiaoshuo.com//monthly_amt.php",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ApiResponse apiResponse = new ApiResponse(response);
                        Logger.error(logTag,response);
                        if (apiResponse.isSuccess()) {
                            JSONObject jsonObject = apiResponse.getData();

                            try {
                                // The "des" object is only read and logged; its JSONException is
                                // caught on its own, so a missing "des" does not stop the plan
                                // list below from being parsed.
                                JSONObject desc = jsonObject.getJSONObject("des");

                                String des = desc.toString();

                                Logger.error(logTag,"-------desc----".concat(des));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // Each "list" entry is a positional array: index 0 is the plan id,
                                // 1 the title, 2 the bonus months, 3 the month count and 4 an
                                // integer type.
                                JSONArray listJsonArray = jsonObject.getJSONArray("list");
                                List<MonthlyPlan> item = new ArrayList<>();

                                for (int i = 0; i < listJsonArray.length(); i++) {

                                    MonthlyPlan col = new MonthlyPlan();
                                    JSONArray arr = listJsonArray.getJSONArray(i);

                                    col.setPlanId(arr.getString(0));
                                    col.setTitle(arr.getString(1));
                                    col.setBonusMonths(arr.getString(2));
                                    col.setMonthCount(arr.getString(3));
                                    col.setType(arr.getInt(4));
                                    item.add(col);

                                }
                                // dataItems is cleared and refilled in place because the adapter
                                // was built with this list; a JSONException in any entry skips
                                // this swap, so the earlier plans stay.
                                dataItems.clear();
                                dataItems.addAll(item);
                                dataAdapter.update(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        RequestManager.getInstance(context).add(request);
    }

    /**
     * 包月支付
     */
    private void submitMonthlyOrder(final String month, final String money) {
        // Besides the signature pair, the order carries uid and token from MyApplication, "source"
        // "2", the month count as "num" and the price in yuan as "money".
        Map<String, String> params = new HashMap<>();
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String uid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        params.put("verify", verify);
        params.put("key", key);
        params.put("uid", uid);
        params.put("token", token);
        params.put("source", "2");

        params.put("num", month);
        params.put("money", money);

        PostRequest request = new PostRequest(
                Request.Method.POST,
                "https://apa.bsxiaoshuo.com/p/member_monthly.php",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog and loading indicator close on any server reply, success or
                        // not; the network-error path only dismisses the loading indicator.
                        payDialog.dismiss();
                        dismissLoading();
                        ApiResponse apiResponse = new ApiResponse(response);
                        if (apiResponse.isSuccess()) {
                            JSONObject jsonObject = apiResponse.getData();
                            String msg = jsonObject.optString("msg");
                            String mon = jsonObject.optString("mon");
                            String monEt = jsonObject.optString("mon_et");
                            // The purchase counts as done only when the data's "msg" equals "ok";
                            // any other reply just closes the dialog.
                            if (!TextUtils.isEmpty(msg) && msg.equals("ok")) {
                                ToastUtil.show(MyApplication.getInstance(), "包月成功");

                                LoadingDialogs
                                        .create(context, "提示", "您的"
                                                        .concat(mon)
                                                        .concat("个月包月已开通成功 "),
                                                "确定", "", false, null, null)
                                        .show();

                                //更新用户状态

                                userInfo.setMonthStatus("1");
                                userInfo.setExpireTime(monEt);

                                // The balance is reduced locally by price×100 instead of being
                                // refetched: 5000 coins minus a "30" plan stores "2000".
                                userInfo.setBalance(String.valueOf((Integer.parseInt(userInfo.getBalance()) - Integer.parseInt(money)*100)));
                                // The app-wide config is reloaded from BalanceStore so that it
                                // carries the new status and balance.
                                MyApplication.getInstance().setAppConfig(userInfo.loadAppConfig());

                                // Cache clearing and the activity loop run off the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BookDatabase.getInstance().clearCache(true, false);
                                        MyApplication.getInstance().setLoggedIn(true);
                                        for (int i = 0; i < activityStack.size(); i++) {
                                            BaseActivity activity = activityStack.get(i);
                                            Logger.error(logTag,activity.getLocalClassName());
                                            // This activity is skipped because its own
                                            // onSessionExpired resubmits the order, so calling it
                                            // here would send a second purchase.
                                            if (!(activity instanceof MonthPaymentOpenActivity)) {
                                                activity.onSessionExpired();
                                            }
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissLoading();
                    }
                });
        RequestManager.getInstance(context).add(request);
    }

    /**
     * 重写onSessionExpired(),在该函数中执行逻辑
     */
    @Override
    public void onSessionExpired() {
        super.onSessionExpired();
        submitMonthlyOrder(selectedMonth,selectedMoney);
    }

    /**
     * 获取用户个人信息
     */
    public void refreshBalance() {
        String currentTime = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(currentTime);
        String uid = MyApplication.getInstance().getUid();
        Map<String, String> params = new HashMap<>();
        params.put("verify", currentTime);
        params.put("key", key);
        params.put("uid", uid);
        params.put("token", MyApplication.getInstance().getToken());
        Logger.debug(logTag, params.keySet().toString());
        PostRequest request = new PostRequest(Request.Method.POST,
                "https://apa.bsxiaoshuo.com/p/member_money_refresh.php",
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse(response);
                hideLoading();
                if (apiResponse.isSuccess()) {
                    ToastUtil.show(MyApplication.getInstance(), "刷新成功");
                    JSONObject data = apiResponse.getData();
                    String bi = data.optString("bi");
                    String ved = data.optString("vouchers");
                    userInfo.setBalance(bi);
                    // The red packet value passes through NonceGenerator.toAmount before it is
                    // stored; the other fields are stored as received.
                    userInfo.setRedPacket(NonceGenerator.toAmount(data.optString("redpack")));
                    userInfo.setVotes(data.optString("votes"));
                    userInfo.setMonthStatus(data.optString("mon"));
                    userInfo.setExpireTime(data.optString("mon_et"));
                    userInfo.setVersion(data.optString("v"));
                    userInfo.setVouchers(ved);
                    MyApplication.getInstance().setAppConfig(userInfo.loadAppConfig());

                    countMoneyText.setText(userInfo.getBalance().concat("书币"));
                } else {
                    // A failure code of 1006 starts a LoginManager login with this activity; other
                    // failures show the server's message.
                    if (apiResponse.getCode() == 1006) {
                        LoginManager.getInstance().login(MonthPaymentOpenActivity.this);
                    } else {
                        ToastUtil.show(MyApplication.getInstance(), apiResponse.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                ToastUtil.show(MyApplication.getInstance(), R.string.network_error);
            }
        });
        RequestManager.getInstance(context).add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
