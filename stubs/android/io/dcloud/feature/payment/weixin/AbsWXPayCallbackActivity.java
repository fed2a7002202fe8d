package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for DCloud's AbsWXPayCallbackActivity: the screen WeChat returns to after a payment (the
 * app's wxapi.WXPayEntryActivity). It takes the callback intent and finishes; WeChat is not
 * installed on this phone, so no payment answer comes to hand on.
 */
public class AbsWXPayCallbackActivity extends Activity {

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
