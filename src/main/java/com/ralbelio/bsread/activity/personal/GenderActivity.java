/*
 * Asks the user to pick a gender on a full-screen page, stores the choice through PageTracker,
 * then opens MainActivity and closes itself so back does not return here.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cj.PageTracker;

import cm.ClickGuard;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.MainActivity;

public class GenderActivity extends BaseActivity {

    private ImageView maleView;
    private ImageView femaleView;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // Shown without a session, since the choice is made before any login.
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_gender);
    }

    @Override
    protected void bindViews() {
        maleView = (ImageView) findViewById(R.id.iv_genderMale);
        femaleView = (ImageView) findViewById(R.id.iv_genderFemale);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initWidgets() {
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickGuard drops a tap that follows another too quickly, so one choice does not
                // start MainActivity twice.
                if (ClickGuard.isFastClick()) return;
                // The saved value is exactly "male" or "female"; nothing else is stored.
                PageTracker.getInstance().saveGender("male");
                Intent intent = new Intent(GenderActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick()) return;
                PageTracker.getInstance().saveGender("female");
                Intent intent = new Intent(GenderActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {

    }
}
