/*
 * Before calling the six hooks, onCreate sets context, mContext and activity to the activity
 * itself, so every hook can use them. Because bindViews runs right after initLayout, views looked
 * up there exist only if initLayout has set the content. The toolbar, action bar and keyboard
 * helpers can be called from any hook or later.
 */
package com.ralbelio.jframework.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Template screen: onCreate runs requiresLogin, initLayout, bindViews, initData, initWidgets and
 * initListeners in that order, right after super.onCreate.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Evaluated on the runtime class, so the logs name the concrete screen rather than this base
     * class.
     */
    protected String TAG = getClass().getSimpleName();
    protected Context context;
    protected Context mContext;
    protected Activity activity;
    /**
     * Full-screen night mask (id custom_night_mask) of screens that bind it under this name.
     */
    protected View nightMask;
    private ActionBarHelper actionBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        activity = this;
        // The boolean that requiresLogin returns is not checked here; the remaining hooks run
        // whatever it answers.
        requiresLogin(savedInstanceState);
        initLayout();
        bindViews();
        initData();
        initWidgets();
        initListeners();
    }

    protected abstract boolean requiresLogin(Bundle savedInstanceState);

    protected abstract void initLayout();

    protected abstract void bindViews();

    protected abstract void initData();

    protected abstract void initWidgets();

    protected abstract void initListeners();

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    protected ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    /**
     * Created on first use and then reused. It looks up the action bar on each call rather than
     * once, so calls made after setupToolbar reach the toolbar's bar.
     */
    protected ActionBarHelper getActionBarHelper() {
        if (actionBarHelper == null) {
            actionBarHelper = new ActionBarHelper();
        }
        return actionBarHelper;
    }

    protected void hideSoftKeyboard(EditText editText) {
        hideKeyboard(editText);
    }

    /**
     * A null view or a missing InputMethodManager makes this do nothing; otherwise the keyboard is
     * closed for the view's window.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Called by a screen when one of its requests has been answered; a hook for subclasses (nothing by default). */
    protected void onRequestFinished() {
    }

    /**
     * Focus is taken first because showSoftInput works on the focused view; SHOW_IMPLICIT asks for
     * the keyboard without forcing it.
     */
    protected void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Readable access to the support action bar set by setupToolbar; calls do nothing without one.
     */
    public class ActionBarHelper {
        public void setHomeAsUp(boolean homeAsUp) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
            }
        }

        public void setHomeAsUpIndicator(int resId) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(resId);
            }
        }

        public void setTitle(String title) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }
}
