/*
 * Screen that overrides six BaseActivity hooks: five have empty bodies, so it sets up nothing
 * itself, and requiresLogin reports that no login is needed.
 */
package com.ralbelio.bsread.activity.personal;

import android.os.Bundle;

import com.ralbelio.bsread.activity.BaseActivity;

public class PersonalMessageActivity extends BaseActivity {

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // Returns false whatever the saved state holds.
        return false;
    }

    @Override
    protected void initLayout() {
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initWidgets() {

    }

    @Override
    protected void initListeners() {

    }

}
