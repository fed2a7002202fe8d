/*
 * Each start only logs that the service ran; onHandleIntent does no other work, and the
 * IntentService stops itself as soon as it returns.
 */
package com.ralbelio.bsread.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import dd.Logger;

/**
 * Started by the splash on every start to report the day's use. No request address for it and no
 * reader of what it would send exist in the app, so the service only starts and ends.
 */
public class SendDailyLifeStaticsService extends IntentService {
    private static final String TAG = "SendDailyLifeStaticsService";

    public SendDailyLifeStaticsService() {
        super(TAG);
    }

    /**
     * Builds the explicit intent that startService needs for this service.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SendDailyLifeStaticsService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(TAG, "started");
    }
}
