/*
 * Base for account screens that fills the lifecycle hooks with no-ops, fetches the input method
 * manager and manages a single progress dialog. showProgress and showSubmitProgress reuse one
 * dialog instance, so the text of whichever call created it stays until dismissProgress clears it.
 */
package com.ralbelio.bsread.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.StringRes;
import android.view.inputmethod.InputMethodManager;

import cm.LoadingDialogs;

import com.ralbelio.bsread.R;

public class AccountBaseActivity extends BaseActivity {
    private ProgressDialog progressDialog;
    protected InputMethodManager inputMethodManager;

    @Override
    protected void initLayout() {

    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initWidgets() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    /**
     * A zero or negative id gives a dialog without a message, which showProgressDialog gets by
     * passing 0. The last argument is true here and false in showSubmitProgress.
     */
    protected ProgressDialog showProgress(@StringRes int stringId) {
        if (progressDialog == null) {
            if (stringId <= 0) {
                progressDialog = LoadingDialogs.create(this, true);
            } else {
                progressDialog = LoadingDialogs.createWithMessage(this, getResources().getString(stringId), true);
            }
        }
        progressDialog.show();
        return progressDialog;
    }

    protected void showProgressDialog() {
        showProgress(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected ProgressDialog showSubmitProgress() {
        String loading_string=getResources().getString(R.string.progress_submit);
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.createWithMessage(this, loading_string, false);
        }
        progressDialog.show();
        return progressDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    /**
     * Clears the field before cancelling so the next show builds a fresh dialog. While the
     * activity is finishing nothing is done and the field is kept.
     */
    protected void dismissProgress() {
        ProgressDialog dialog = progressDialog;
        if (dialog != null && !isFinishing()) {
            progressDialog = null;
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless initData has set the manager and the input method is active.
     */
    protected void hideKeyboard(IBinder token) {
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(token, 0);
        }
    }
}
