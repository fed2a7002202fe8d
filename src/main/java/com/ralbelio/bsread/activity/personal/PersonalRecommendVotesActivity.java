/*
 * Shows the user's recommend-vote count, read from the app-wide AppConfig when the screen opens,
 * and sends no request of its own. The title bar offers a help screen and a button that opens the
 * payment screen; the back button finishes the activity.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.AppConfig;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

public class PersonalRecommendVotesActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private ImageView more;
    private ImageView help;
    private Button charge;
    private TextView votesText;
    private AppConfig appConfig;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_recommend_votes);
    }

    @Override
    protected void bindViews() {
        // The vote count is shown in the view whose id is tv_money.
        votesText = (TextView) findViewById(R.id.tv_money);
        back = (ImageView) findViewById(R.id.navigation_back);
        title = (TextView) findViewById(R.id.navigation_title);
        more = (ImageView) findViewById(R.id.navigation_more);
        help = (ImageView) findViewById(R.id.navigation_help);
        charge = (Button) findViewById(R.id.charge);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        appConfig = MyApplication.getInstance().getAppConfig();
        // An empty string and "0" both show "0"; any other value is shown as stored, and it
        // changes only when the screen is opened again.
        if (appConfig.getVotes().equals("") || appConfig.getVotes().equals("0")) {
            votesText.setText("0");
        } else {
            votesText.setText(appConfig.getVotes());
        }
    }

    @Override
    protected void initWidgets() {
        back.setOnClickListener(this);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalRecommendVotesActivity.this, RecommendedVotesHelpActivity.class));
            }
        });

        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the payment screen with the "feat" value "49", passed on unchanged.
                startActivity(new Intent(PersonalRecommendVotesActivity.this,GhostPayActivity.class).putExtra("feat","49"));
            }
        });
    }

    /**
     * No listeners or requests are set up here; the only click handling is what initWidgets sets.
     */
    @Override
    protected void initListeners() {

    }

    private void initTitleBar() {
        title.setText("推荐票");
        more.setVisibility(View.GONE);
        help.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                this.finish();
                break;
        }
    }
}
