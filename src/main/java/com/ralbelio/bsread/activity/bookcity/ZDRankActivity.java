/*
 * Shows a fixed set of ranking boards, each with the top three titles the server returns for it.
 * initData creates an empty list and hands it to a RankAdapter. initListeners shows the loading
 * indicator and sends one signed POST. On a successful reply, the response listener reads eight
 * arrays from the data object by key. It turns each array into a RankItem through parseStringArray
 * and buildRankItem, appends the items in a fixed order and passes the list back to the adapter. A
 * failed request or an unsuccessful reply adds nothing and leaves the list empty.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.RankAdapter;

import rank.RankItem;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import dd.Logger;

import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZDRankActivity extends BaseActivity {

    // >>>>标题栏<<<<<
    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;

    private View emptyView;

    private ListView rankListView;

    private RankAdapter rankAdapter;

    /**
     * Holds one RankItem per board, appended in display order by the response listener. initData
     * gives this same instance to rankAdapter.
     */
    private List<RankItem> rankList;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_rank_zd);
    }

    /**
     * findViewById can only find these views once initLayout has set the content view.
     */
    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);

        emptyView = findViewById(R.id.empty_view);

        rankListView = (ListView) findViewById(R.id.lv_top);
        nightMask = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        rankList = new ArrayList<>();
        rankAdapter = new RankAdapter(context, rankList);
        rankListView.setAdapter(rankAdapter);

        initTitleBar();
    }

    private void initTitleBar() {
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText("排行");
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
        // The loading indicator is cleared at the start of the response listener and in the error
        // listener, so every finished request clears it.
        showLoading();
        requestRankList();
    }

    private void requestRankList() {
        Map<String, String> mapParams = new HashMap<>();
        // A fresh nonce is sent as "verify", together with the value SignUtil.sign derives from it
        // as "key", so each request carries its own signed pair.
        String verify = String.valueOf(NonceGenerator.generate());
        mapParams.put("key", SignUtil.sign(verify));
        mapParams.put("verify", verify);

        PostRequest postRequest = new PostRequest(Request.Method.POST, "https://api.reader.example/leaderboard_index.php", mapParams, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Loading is dismissed before the reply is checked, so it clears even when the
                // reply is not a success.
                dismissLoading();
                ApiResponse apiResponse = new ApiResponse(response);
                Logger.error(logTag, "排行榜相关数据：" + response);

                // Only a successful reply adds boards; otherwise the list stays empty.
                if (apiResponse.isSuccess()) {
                    JSONObject objectData = apiResponse.getData();
                    //大神榜
                    JSONArray jsonArraySYTJ = objectData.optJSONArray("sytj");
                    // optJSONArray returns null when the key is missing, and parseStringArray
                    // turns that into an empty list. The board is still added, just with no top
                    // titles.
                    RankItem sytjRankItem = buildRankItem(parseStringArray(jsonArraySYTJ));
                    sytjRankItem.setRankKey("sytj");
                    sytjRankItem.setTitle("大神榜");
                    sytjRankItem.setCategoryId("17");
                    sytjRankItem.setRankIndex("1");
                    rankList.add(sytjRankItem);

                    //畅销榜
                    JSONArray jsonArrayRQBS = objectData.optJSONArray("rqbs");
                    RankItem rqbsRankItem = buildRankItem(parseStringArray(jsonArrayRQBS));
                    rqbsRankItem.setRankKey("rqbs");
                    rqbsRankItem.setTitle("畅销榜");
                    rqbsRankItem.setCategoryId("17");
                    rqbsRankItem.setRankIndex("2");
                    rankList.add(rqbsRankItem);

                    //打赏榜
                    JSONArray jsonArrayDSB = objectData.optJSONArray("syds");
                    RankItem dsRankItem = buildRankItem(parseStringArray(jsonArrayDSB));
                    dsRankItem.setRankKey("syds");
                    dsRankItem.setTitle("打赏榜");
                    dsRankItem.setCategoryId("17");
                    dsRankItem.setRankIndex("3");
                    rankList.add(dsRankItem);

                    //人气榜
                    JSONArray jsonArraySYCLB = objectData.optJSONArray("sylc");
                    RankItem sylcRankItem = buildRankItem(parseStringArray(jsonArraySYCLB));
                    sylcRankItem.setRankKey("sylc");
                    sylcRankItem.setTitle("人气榜");
                    sylcRankItem.setCategoryId("17");
                    sylcRankItem.setRankIndex("4");
                    rankList.add(sylcRankItem);

                    //新书榜
                    JSONArray jsonArrayXSJB = objectData.optJSONArray("ksrd");
                    RankItem xsjRankItem = buildRankItem(parseStringArray(jsonArrayXSJB));
                    xsjRankItem.setRankKey("ksrd");
                    xsjRankItem.setTitle("新书榜");
                    xsjRankItem.setCategoryId("17");
                    xsjRankItem.setRankIndex("5");
                    rankList.add(xsjRankItem);

                    //完本榜
                    JSONArray jsonArrayWBB = objectData.optJSONArray("wbfy");
                    RankItem wbRankItem = buildRankItem(parseStringArray(jsonArrayWBB));
                    wbRankItem.setRankKey("wbfy");
                    wbRankItem.setTitle("完本榜");
                    wbRankItem.setCategoryId("17");
                    wbRankItem.setRankIndex("6");
                    rankList.add(wbRankItem);

                    // 更新榜
                    JSONArray jsonArrayGengxin = objectData.optJSONArray("gx");
                    RankItem gxRankItem = buildRankItem(parseStringArray(jsonArrayGengxin));
                    gxRankItem.setRankKey("gx");
                    gxRankItem.setTitle("更新榜");
                    gxRankItem.setCategoryId("17");
                    gxRankItem.setRankIndex("7");
                    rankList.add(gxRankItem);

                    // 土豪榜
                    JSONArray jsonArrayTH = objectData.optJSONArray("th");
                    // Unlike the seven boards above, this one is given only a key and a title,
                    // with no category id or rank index.
                    RankItem thRankItem = buildRankItem(parseStringArray(jsonArrayTH));
                    thRankItem.setRankKey("th");
                    thRankItem.setTitle("土豪榜");
                    rankList.add(thRankItem);
                    // setItems is handed the same list the adapter was built with, now holding all
                    // eight boards.
                    rankAdapter.setItems(rankList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the list empty, and this screen offers no retry path.
                dismissLoading();
            }
        });

        RequestManager.getInstance(context).add(postRequest);
    }

    /**
     * Copies the array's elements in order. An element whose getString throws is logged and
     * skipped, so the result can be shorter than the array, with later entries moved up. A missing
     * (null) array gives an empty list.
     */
    private List<String> parseStringArray(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            try {
                list.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Copies at most the first three strings, by position, into the item's first, second and third
     * top slots. For ["A", "B"], first becomes A, second becomes B and third stays unset. For five
     * strings, indexes 3 and 4 fail the j < 3 test and are skipped. An empty list gives an item
     * with no top titles.
     */
    private RankItem buildRankItem(List<String> strings) {
        RankItem rankItem = new RankItem();
        for (int j = 0; j < strings.size(); j++) {
            if (j < 3) {
                if (j == 0) {
                    rankItem.setTopFirst(strings.get(0));
                }
                if (j == 1) {
                    rankItem.setTopSecond(strings.get(1));
                }
                if (j == 2) {
                    rankItem.setTopThird(strings.get(2));
                }
            }
        }
        return rankItem;
    }
}
