/*
 * Lists book categories for one of three channels chosen with radio buttons, and opens
 * BookClassifyListActivity for a tapped category. initData sets up the RecyclerView over the
 * shared classifies list and checks the button matching NonceGenerator.getSexChannel().
 * initListeners then performs the first load for that stored channel. Each radio click shows the
 * loading indicator and calls loadClassify with its own channel code. The signed POST response
 * replaces classifies in place and notifies the adapter.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import adapter.ClassifyAdapter;

import listener.ItemClickListener;

import security.SignUtil;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.bean.personal.BookClassifyBean;
import com.ralbelio.bsread.bean.personal.BookClassifyListBean;
import com.ralbelio.bsread.view.ListDividerDecoration;

import api.ApiResponse;

import network.PostRequest;

import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookClassifyActivity extends BaseActivity
        implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private RecyclerView classifyList;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private RadioButton publishButton;
    /**
     * Backing list of classifyAdapter. loadClassify replaces its contents in place, so the
     * adapter's reference stays valid.
     */
    private List<BookClassifyListBean> classifies = new ArrayList<>();
    private ClassifyAdapter classifyAdapter;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_bookclassify);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        classifyList = (RecyclerView) findViewById(R.id.gv_girl_classify);
        maleButton = (RadioButton)findViewById(R.id.male_rb);
        femaleButton = (RadioButton)findViewById(R.id.famale_rb);
        publishButton = (RadioButton)findViewById(R.id.publish_rb);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        classifyList.setHasFixedSize(true);
        classifyList.setLayoutManager(new LinearLayoutManager(this));
        classifyList.addItemDecoration(new ListDividerDecoration(this,1,true));
        // Every category tap is handled with the type "u", which BookClassifyListActivity receives
        // as its "type" extra.
        classifyAdapter = new ClassifyAdapter(context, classifies, new CategoryClickListener("u"));
        classifyList.setAdapter(classifyAdapter);

        // "1" and "2" check the first two buttons, and any other value checks publishButton.
        // setChecked does not fire the click listeners, so this triggers no load by itself.
        if(NonceGenerator.getSexChannel().equals("1")){
            maleButton.setChecked(true);
        }else if(NonceGenerator.getSexChannel().equals("2")){
            femaleButton.setChecked(true);
        }else{
            publishButton.setChecked(true);
        }

    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        // Each button sends its own channel code ("3", "1", "2"), and the response callbacks
        // dismiss the indicator shown here.
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadClassify("3");
            }
        });
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadClassify("1");
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadClassify("2");
            }
        });
    }

    @Override
    protected void initListeners() {
        showLoading();
        // The first load sends the stored channel value as is. A value other than "1" or "2"
        // therefore goes out unchanged, while the checked publish button itself sends "3" when
        // clicked.
        loadClassify(NonceGenerator.getSexChannel());
    }

    private void initTitleBar(){
        moreButton.setVisibility(View.INVISIBLE);
        titleText.setText("分类");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.navigation_back:
                finish();
                break;
        }
    }

    /**
     * Holds a fixed category type and forwards it, with the tapped item's name and id, to
     * BookClassifyListActivity.
     */
    class CategoryClickListener implements ItemClickListener<BookClassifyListBean> {
        private String categoryType;

        private CategoryClickListener(String categoryType) {
            this.categoryType = categoryType;
        }

        @Override
        public void onItemClick(View itemView, int position, BookClassifyListBean clickedItem) {
            BookClassifyListActivity.start(context, categoryType, clickedItem.getName(), clickedItem.getId());
        }
    }

    private void loadClassify(String sex){
        String nonce = String.valueOf(NonceGenerator.generate());
        String sign = SignUtil.sign(nonce);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("verify", nonce);
        params.put("key", sign);
        params.put("sex_channel",sex);
        // Uses the same nonce and signature scheme as the catalog request, plus "sex_channel" for
        // the chosen channel.
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.bookapp.example/class_list.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiResponse info = new ApiResponse(response);
                dismissLoading();
                if (info.isSuccess()) {

                    List<BookClassifyBean> dataList = BookClassifyBean.fromJsonArray(info.getDataArray());
                    // Only the first two groups are used, and each one replaces the list. With two
                    // or more groups, the second group's categories end up shown; with one group,
                    // the first; with none, the old list and visibility stay as they were.
                    for (int i = 0 ;i < dataList.size() ;i++){
                        if(i == 0){
                            classifyList.setVisibility(View.VISIBLE);
                            classifies.clear();
                            classifies.addAll(dataList.get(i).getList());
                            classifyAdapter.notifyDataSetChanged();
                        }
                        if(i == 1){
                            classifyList.setVisibility(View.VISIBLE);
                            classifies.clear();
                            classifies.addAll(dataList.get(i).getList());
                            classifyAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the indicator is dismissed, and the previously shown categories
                // stay.
                dismissLoading();
            }
        });
        RequestManager.getInstance(context).add(request);
    }

}
