/*
 * Each start only logs that the service ran; onHandleIntent does nothing else, and the
 * IntentService stops itself once it returns.
 */
package com.ralbelio.bsread.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import dd.Logger;

/**
 * Started by the splash on every start to fetch the server's time. No request address for it and
 * no reader of its result exist in the app, so the service only starts and ends.
 */
public class GetServerTimeService extends IntentService {
    private static final String TAG = "GetServerTimeService";

    public GetServerTimeService() {
        super(TAG);
    }

    /**
     * Builds the explicit intent that startService needs for this service.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, GetServerTimeService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(TAG, "started");
    }
}
