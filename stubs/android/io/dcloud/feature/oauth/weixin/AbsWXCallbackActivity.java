package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for DCloud's AbsWXCallbackActivity: the screen WeChat returns to after a sign-in or a
 * share (the app's wxapi.WXEntryActivity). It takes the callback intent and finishes; WeChat is not
 * installed on this phone, so no answer comes to hand on.
 */
public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
