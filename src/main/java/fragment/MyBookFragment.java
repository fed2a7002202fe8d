/*
 * Builds the mine tab in onCreateView: a header with name and balance, a list whose labels and
 * target screens are kept in two parallel lists, and a tap on the name that asks the host for
 * login or visitor handling. updateInfo paints the header from the application's AppConfig. reload
 * first fetches the wallet from the server, writes it through BalanceStore and replaces the
 * application's AppConfig from that store; it then calls updateInfo whether the request succeeds
 * or fails. updateInfo and applyTheme return early until the view exists, so the host may call
 * them at any time.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.personal.AboutActivity;
import com.ralbelio.bsread.activity.personal.DailyCheckinActivity;
import com.ralbelio.bsread.activity.personal.InviteActivity;
import com.ralbelio.bsread.activity.personal.PersonalBuyBookRecordActivity;
import com.ralbelio.bsread.activity.personal.PersonalChargeRecordActivity;
import com.ralbelio.bsread.activity.personal.PersonalEncourageActivity;
import com.ralbelio.bsread.activity.personal.PersonalFootPrintActivity;
import com.ralbelio.bsread.activity.personal.PersonalMessageActivity;
import com.ralbelio.bsread.activity.personal.PersonalMoneyActivity;
import com.ralbelio.bsread.activity.personal.PersonalMyMessageActivity;
import com.ralbelio.bsread.activity.personal.PersonalRecommendVotesActivity;
import com.ralbelio.bsread.activity.personal.PersonalVouchersActivity;
import com.ralbelio.bsread.activity.personal.RedPackActivity;
import com.ralbelio.bsread.activity.personal.SettingActivity;
import com.ralbelio.bsread.activity.personal.WelfareActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiResponse;
import callback.LoginCallback;
import cc.AppConfig;
import cn.BalanceStore;
import cn.Prefs;
import network.PostRequest;
import network.RequestManager;
import security.SignUtil;
import util.NonceGenerator;

/** The "mine" tab: the account and its wallet, or a way to log in, then entries to the personal screens. */
public class MyBookFragment extends Fragment {
    private View root;
    private TextView nameText;
    private TextView balanceText;
    /**
     * labels and screens are parallel lists: the row at position i opens screens.get(i), so both
     * must be filled together through entry.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<Class<?>> screens = new ArrayList<>();

    public static MyBookFragment newInstance() {
        return new MyBookFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_my_book, container, false);
        nameText = (TextView) root.findViewById(R.id.tv_my_book_name);
        balanceText = (TextView) root.findViewById(R.id.tv_my_book_balance);
        ListView entryList = (ListView) root.findViewById(R.id.lv_my_book_entries);
        // The lists are fields that outlive the view, and onCreateView runs again whenever the
        // view is rebuilt. Without clearing them first, each rebuild would double the entries.
        labels.clear();
        screens.clear();
        entry("我的钱包", PersonalMoneyActivity.class);
        entry("充值记录", PersonalChargeRecordActivity.class);
        entry("消费记录", PersonalBuyBookRecordActivity.class);
        entry("代金券", PersonalVouchersActivity.class);
        entry("推荐票", PersonalRecommendVotesActivity.class);
        entry("红包", RedPackActivity.class);
        entry("每日签到", DailyCheckinActivity.class);
        entry("福利", WelfareActivity.class);
        entry("我的激励", PersonalEncourageActivity.class);
        entry("我的评论", PersonalMyMessageActivity.class);
        entry("消息", PersonalMessageActivity.class);
        entry("阅读足迹", PersonalFootPrintActivity.class);
        entry("邀请好友", InviteActivity.class);
        entry("设置", SettingActivity.class);
        entry("关于", AboutActivity.class);
        entryList.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_server_list, labels));
        entryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position indexes screens directly, because entry keeps both lists in the
                // same order.
                startActivity(new Intent(getActivity(), screens.get(position)));
            }
        });
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the host activity implements LoginCallback.
                if (!(getActivity() instanceof LoginCallback)) {
                    return;
                }
                AppConfig appConfig = MyApplication.getInstance().getAppConfig();
                // Logged out: the host shows its login hint. Logged in with a user type other than
                // "1": the host shows the visitor dialog. A user type of "1", or a missing config,
                // does nothing.
                if (!MyApplication.getInstance().isLoggedIn()) {
                    ((LoginCallback) getActivity()).showLoginHint();
                } else if (appConfig != null && !"1".equals(appConfig.getUserType())) {
                    ((LoginCallback) getActivity()).showVisitorDialog();
                }
            }
        });
        // The header and theme are painted once the views exist; later changes come through
        // refresh, reload and applyTheme.
        updateInfo();
        applyTheme();
        return root;
    }

    private void entry(String label, Class<?> screen) {
        labels.add(label);
        screens.add(screen);
    }

    /** Shows the account held now: its name and balance, or the login entry. */
    public void updateInfo() {
        // Returns before onCreateView has run, since the header views have not been found yet.
        if (nameText == null) {
            return;
        }
        AppConfig appConfig = MyApplication.getInstance().getAppConfig();
        // Needs both a login and a loaded config; being logged in with no config shows the login
        // text.
        if (MyApplication.getInstance().isLoggedIn() && appConfig != null) {
            nameText.setText(appConfig.getNickname());
            balanceText.setText(getString(R.string.my_book_balance, String.valueOf(appConfig.getBalance())));
            balanceText.setVisibility(View.VISIBLE);
        } else {
            nameText.setText(R.string.my_book_login);
            balanceText.setVisibility(View.GONE);
        }
    }

    /** After a login, logout or payment. */
    public void refresh() {
        // Only repaints from the config already held and sends no request, unlike reload.
        updateInfo();
    }

    /**
     * After the server's numbers changed (a check-in, payment or purchase): asks it for the wallet,
     * stores the reply as PersonalMoneyActivity's refresh does, then shows it.
     */
    public void reload() {
        AppConfig appConfig = MyApplication.getInstance().getAppConfig();
        // Without an activity, a login or a config there is nothing to ask for, so the header is
        // just repainted from what is held.
        if (getActivity() == null || !MyApplication.getInstance().isLoggedIn() || appConfig == null) {
            updateInfo();
            return;
        }
        // The store is made now, while an activity exists, because the reply may arrive after the
        // fragment is detached.
        final BalanceStore balanceStore = new BalanceStore(getActivity());
        String verify = String.valueOf(NonceGenerator.generate());
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", SignUtil.sign(verify));
        params.put("uid", appConfig.getUid());
        params.put("token", appConfig.getToken());
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.example/p/member_money_refresh.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    JSONObject data = apiResponse.getData();
                    // Each wallet field is written to the store, then the application's config is
                    // loaded back from it. This lets updateInfo read the new balance.
                    balanceStore.setBalance(data.optString("bi"));
                    balanceStore.setVotes(data.optString("votes"));
                    balanceStore.setVouchers(data.optString("vouchers"));
                    balanceStore.setMon(data.optString("mon"));
                    balanceStore.setMonEt(data.optString("mon_et"));
                    balanceStore.setVersion(data.optString("v"));
                    MyApplication.getInstance().setAppConfig(balanceStore.loadAppConfig());
                }
                // Runs on every reply, so a failed reply still repaints the header from the config
                // already held.
                updateInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request repaints the header from the config already held.
                updateInfo();
            }
        });
        RequestManager.getInstance(getActivity()).add(request);
    }

    /** Follows the night mode setting. */
    public void applyTheme() {
        // Returns if the view has not been built yet.
        if (root == null) {
            return;
        }
        // Day colours are used when Prefs has no instance or isNight is unset.
        boolean night = Prefs.getInstance() != null && Prefs.getInstance().getBoolean("isNight", false);
        root.setBackgroundColor(ContextCompat.getColor(root.getContext(), night ? R.color.main_night_bg : R.color.main_day_bg));
    }
}
