/*
 * Builds one reward or vote page from its arguments and sends the chosen amount to the server.
 * onCreateView reads the tab, cover and book id, labels the four radio buttons from the tab's
 * amount table, and stores each amount as its button's tag. onClick checks the login, reads the
 * checked button's tag and hands it to send. send posts the signed request, and its reply updates
 * the balance line, the result line and a toast, or sends the user to login or to the pay screen.
 * Throughout, tab decides the text, the parameter name, the endpoint and the reply field shown.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.bsread.activity.personal.GhostPayActivity;

import org.json.JSONObject;

import api.ApiResponse;
import network.PostRequest;
import network.RequestManager;
import security.SignUtil;
import toast.ToastUtil;
import util.NonceGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * A page of the reward screen: tab 0 gives coins to the book (p/member_reward.php), tab 1 gives
 * recommend votes (p/member_vote.php). Both raise the user's fan value of the book.
 */
public class ExceptionalFragment extends Fragment implements View.OnClickListener {
    /**
     * Tab values passed to newInstance. Any value other than TAB_REWARD is handled as the vote tab
     * everywhere below.
     */
    public static final int TAB_REWARD = 0;
    public static final int TAB_VOTE = 1;
    /**
     * Coin amounts for the four reward buttons, by position. The amount group must hold at least
     * four RadioButtons as its first children, because each child i is cast and labelled from this
     * table.
     */
    private static final int[] REWARD_AMOUNTS = {100, 500, 1000, 5000};
    /**
     * Vote counts for the same four buttons on the vote tab.
     */
    private static final int[] VOTE_AMOUNTS = {1, 2, 5, 10};

    private int tab;
    private String imgUrl;
    private String bookId;
    private RadioGroup amountGroup;
    private TextView balanceText;
    private TextView resultText;

    public static ExceptionalFragment newInstance(int tab, String imgUrl, String bid) {
        ExceptionalFragment fragment = new ExceptionalFragment();
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putString("img_url", imgUrl);
        args.putString("bid", bid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exceptional, container, false);
        // Arguments are read here rather than in onCreate, and getArguments must not be null, so
        // the fragment has to come from newInstance.
        tab = getArguments().getInt("tab");
        imgUrl = getArguments().getString("img_url");
        bookId = getArguments().getString("bid");
        ImageView cover = (ImageView) view.findViewById(R.id.iv_exceptional_cover);
        Glide.with(this).load(imgUrl).placeholder(R.drawable.img_book).into(cover);
        ((TextView) view.findViewById(R.id.tv_exceptional_hint)).setText(tab == TAB_REWARD ? "打赏作者，支持作者创作" : "投推荐票，支持作品上榜");
        balanceText = (TextView) view.findViewById(R.id.tv_exceptional_balance);
        resultText = (TextView) view.findViewById(R.id.tv_exceptional_result);
        amountGroup = (RadioGroup) view.findViewById(R.id.rg_exceptional_amount);
        int[] amounts = tab == TAB_REWARD ? REWARD_AMOUNTS : VOTE_AMOUNTS;
        for (int i = 0; i < amounts.length; i++) {
            // Child i gets amounts[i]. For example, on the reward tab the second button reads
            // 500书币 and carries the tag 500.
            RadioButton button = (RadioButton) amountGroup.getChildAt(i);
            button.setText(tab == TAB_REWARD ? amounts[i] + "书币" : amounts[i] + "张");
            button.setTag(amounts[i]);
        }
        ((RadioButton) amountGroup.getChildAt(0)).setChecked(true);
        Button submit = (Button) view.findViewById(R.id.bt_exceptional_submit);
        submit.setText(tab == TAB_REWARD ? "打赏" : "投票");
        submit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // When not logged in, this opens login and sends nothing; the user must tap submit again
        // afterwards.
        if (!MyApplication.getInstance().isLoggedIn()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        View checked = amountGroup.findViewById(amountGroup.getCheckedRadioButtonId());
        // The tag set in onCreateView is the amount itself, so the value sent always matches the
        // button's label rather than its view id.
        send((Integer) checked.getTag());
    }

    private void send(final int amount) {
        String verify = String.valueOf(NonceGenerator.generate());
        Map<String, String> params = new HashMap<>();
        // key is the signature of this verify value. Both go out together with the user's uid and
        // token.
        params.put("key", SignUtil.sign(verify));
        params.put("verify", verify);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        params.put("bid", bookId);
        // Each tab uses its own parameter name: money carries coins, and votes carries the vote
        // count.
        params.put(tab == TAB_REWARD ? "money" : "votes", String.valueOf(amount));
        params.put("source", "2");
        String url = tab == TAB_REWARD ? "https://api.reader.example/p/member_reward.php"
                : "https://api.reader.example/p/member_vote.php";
        RequestManager.getInstance(getActivity()).add(new PostRequest(Request.Method.POST, url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // A reply that arrives after the fragment has left its activity is
                        // dropped, because getActivity and the views can no longer be used.
                        if (!isAdded()) {
                            return;
                        }
                        ApiResponse response = new ApiResponse(s);
                        if (response.isSuccess()) {
                            JSONObject data = response.getData();
                            // Shows what the server reports as left: balance on the reward tab and
                            // votes on the vote tab. A missing data object leaves it blank.
                            String left = data == null ? "" : data.optString(tab == TAB_REWARD ? "balance" : "votes");
                            balanceText.setText(tab == TAB_REWARD ? "余额：" + left + "书币" : "剩余推荐票：" + left + "张");
                            resultText.setText(tab == TAB_REWARD ? "打赏成功" : "投票成功");
                            ToastUtil.show(getActivity(), tab == TAB_REWARD ? "打赏成功" : "投票成功");
                        } else if (response.getCode() == 1006) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else if (response.getCode() == 1005) {
                            ToastUtil.show(getActivity(), response.getMessage());
                            if (tab == TAB_REWARD) {
                                startActivity(new Intent(getActivity(), GhostPayActivity.class));
                            }
                        } else {
                            ToastUtil.show(getActivity(), response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only shows a toast; the balance and result lines keep their
                // previous text.
                if (isAdded()) {
                    ToastUtil.show(getActivity(), "网络无法连接");
                }
            }
        }));
    }
}
