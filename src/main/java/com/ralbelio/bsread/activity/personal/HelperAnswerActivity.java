/*
 * Shows one help question and its answer, passed in the "question" and "answer" intent extras.
 * initData reads the extras, and initListeners writes them into the two text views, so initData
 * must run first. The back button finishes the activity.
 */
package com.ralbelio.bsread.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

/**
 * 功能：帮助详情
 */

public class HelperAnswerActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;

    private TextView questionText;
    private TextView answerText;

    private String question;
    private String answer;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_helper_answer);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);

        questionText = (TextView) findViewById(R.id.tv_question);
        answerText = (TextView) findViewById(R.id.tv_answer);

        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();

        if (getIntent() != null) {
            // Both stay null when the intent lacks these extras.
            question = getIntent().getStringExtra("question");
            answer = getIntent().getStringExtra("answer");
        }
    }

    private void initTitleBar() {
        titleText.setText("帮助中心");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        questionText.setText(question);
        // The four leading spaces indent the first line of the answer.
        answerText.setText("    " + answer);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
        }
    }
}
