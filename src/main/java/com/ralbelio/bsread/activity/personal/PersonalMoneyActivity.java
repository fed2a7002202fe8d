/*
 * Shows the user's coin balance and lets the user reload it or open the payment screen. Opening
 * the screen sends no request: the balance shown comes from the app-wide AppConfig. A tap on
 * refresh shows a progress dialog and calls refreshBalance. On success it writes the returned
 * values into BalanceStore, rebuilds the AppConfig from that store and installs it in
 * MyApplication, then shows the new balance. After the base class handles an expired session,
 * onSessionExpired runs the same request again.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.AppConfig;

import security.SignUtil;

import api.ApiResponse;

import util.LoginManager;
import util.NonceGenerator;

import cn.BalanceStore;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import dd.Logger;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalMoneyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private ImageView more;
    private ImageView refresh;
    private Button charge;
    private TextView money;
    /**
     * Balance text last read from the "bi" field of a successful refresh.
     */
    private String balance;
    private AppConfig appConfig;
    /**
     * Store that a successful refresh writes into; the app-wide AppConfig is then rebuilt from it.
     */
    private BalanceStore balanceStore;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_money);
    }

    @Override
    protected void bindViews() {
        back = (ImageView) findViewById(R.id.navigation_back);
        title = (TextView) findViewById(R.id.navigation_title);
        more = (ImageView) findViewById(R.id.navigation_more);
        refresh = (ImageView) findViewById(R.id.navigation_refresh);
        charge = (Button) findViewById(R.id.charge);
        money = (TextView) findViewById(R.id.tv_money);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        appConfig = MyApplication.getInstance().getAppConfig();
        balanceStore = new BalanceStore(this);
        // Both an empty string and "0" show "0"; any other text is shown as stored.
        if (appConfig.getBalance().equals("") || appConfig.getBalance().equals("0")) {
            money.setText("0");
        } else {
            money.setText(appConfig.getBalance());
        }
    }

    @Override
    protected void initWidgets() {
        back.setOnClickListener(this);
        refresh.setOnClickListener(this);

        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the payment screen with the "feat" value "48", passed on unchanged.
                startActivity(new Intent(PersonalMoneyActivity.this, GhostPayActivity.class).putExtra("feat","48"));
            }
        });
    }

    /**
     * Nothing is loaded when the screen opens; the balance changes only through the refresh button
     * or the session-expired retry.
     */
    @Override
    protected void initListeners() {

    }

    private void initTitleBar() {
        title.setText("我的书币");
        more.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                this.finish();
                break;
            case R.id.navigation_refresh:
                // The progress dialog opened here is dismissed in both the success and error
                // callbacks of refreshBalance.
                showDialog("正在加载");
                refreshBalance();
                break;
        }
    }

    @Override
    public void onSessionExpired() {
        super.onSessionExpired();
        // Runs the base handling first, then repeats the balance request on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshBalance();
            }
        });
    }

    /**
     * Unlike the other personal screens, uid and token come from AppConfig here, not from the
     * application's uid and token.
     */
    private void refreshBalance() {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String uid = appConfig.getUid();
        String token = appConfig.getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("verify", verify);
        params.put("key", key);
        params.put("uid", uid);
        params.put("token", token);
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.example/p/member_money_refresh.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                ApiResponse apiResponse = new ApiResponse(response);
                // All six values are saved before the config is reloaded, so the rebuilt AppConfig
                // holds the new balance, votes, vouchers, mon, mon_et and v together.
                if (apiResponse.isSuccess() == true) {
                    JSONObject jsonObject = apiResponse.getData();
                    balance = jsonObject.optString("bi");
                    balanceStore.setBalance(balance);
                    balanceStore.setVotes(jsonObject.optString("votes"));
                    balanceStore.setVouchers(jsonObject.optString("vouchers"));
                    balanceStore.setMon(jsonObject.optString("mon"));
                    balanceStore.setMonEt(jsonObject.optString("mon_et"));
                    balanceStore.setVersion(jsonObject.optString("v"));
                    // The new AppConfig goes into MyApplication for other screens, while this
                    // activity's appConfig field still points to the object read in initData.
                    MyApplication.getInstance().setAppConfig(balanceStore.loadAppConfig());
                    money.setText(balance);
                } else if (apiResponse.getCode() == 1006) {
                    LoginManager.getInstance().handleSessionExpired(PersonalMoneyActivity.this);
                } else {
                    // Any other reply code shows the network-error toast; a transport error below
                    // only dismisses the dialog and logs.
                    showLongToast(getString(R.string.network_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialog();
                Logger.error(logTag, ErrorUtils.getMessage(volleyError));
            }
        });
        RequestManager.getInstance(this).add(request);

    }
}
