/*
 * Shows two message lists, the user's own comments and replies to the user, as tabs over a
 * ViewPager. It also sends a signed notify-update request when the screen starts. Both the
 * toolbar's up button and the back key finish the screen with RESULT_OK.
 */
package com.ralbelio.bsread.activity.personal;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import pager.TabPagerAdapter;

import security.SignUtil;

import fragment.MyCommentsFragment;
import fragment.RepliesFragment;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonalMyMessageActivity extends BaseActivity {

    private ArrayList<Fragment> fragments;

    /**
     * Tab titles in the same order as the fragments added in initData: index 0 is the user's
     * comments and index 1 is the replies.
     */
    private final String[] mTitles = new String[]{"我的评论", "回复我的"};
    private Toolbar toolbar;
    private ViewPager vp;
    private TabLayout tabLayout;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_encourage);
    }

    @Override
    protected void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        vp = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // set up the toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above, so the calls on it here need
        // setSupportActionBar to come first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ab_back_green);
        getSupportActionBar().setTitle("我的消息");
        fragments = new ArrayList<>();

        // initialize the fragment
        fragments.add(MyCommentsFragment.newInstance());
        fragments.add(RepliesFragment.newInstance());
        // set up the pager
        vp.setOffscreenPageLimit(2);
        // TabPagerAdapter pairs fragments and titles by index, so both lists must keep the same
        // order and length. A limit of 2 with only two pages keeps both fragments alive.
        vp.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, mTitles));

        // Builds the tabs from the pager's adapter, using the page titles given to it.
        tabLayout.setupWithViewPager(vp);
    }

    @Override
    protected void initWidgets() {

    }

    @Override
    protected void initListeners() {
        // Sent once, when the screen's listeners are set up.
        updateNotifyState();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up and back both return RESULT_OK, so the activity that started this one gets
                // the same result either way.
                setResult(RESULT_OK);
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        this.finish();
        // Runs after finish, so the result set above is already in place.
        super.onBackPressed();
    }

    /**
     * 更新消息通知状态
     */
    private void updateNotifyState() {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String uid = MyApplication.getInstance().getAppConfig().getUid();
        // uid comes from AppConfig, and token from the application.
        String token = MyApplication.getInstance().getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("verify", verify);
        params.put("key", key);
        params.put("uid", uid);
        params.put("token", token);
        // The reply is parsed, but neither the success check nor the error callback changes
        // anything on this screen.
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.example/p/member_notify_update.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess() == true) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Uses the base class's activity field as the context for the shared request queue.
        RequestManager.getInstance(activity).add(request);

    }
}
