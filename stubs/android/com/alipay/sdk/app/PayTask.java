/*
 * Unlike Alipay's PayTask, this contacts no Alipay app or server and shows nothing: the activity
 * and showLoading are ignored, and payV2 returns fixed maps.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask: payV2 blocks while the payer pays and answers resultStatus,
 * result and memo. Nobody pays on this phone: every payment answers unpaid, cancelled by the user
 * ("6001"). Only a test's own call to {@link #setPaidForTest} makes the next payment answer paid
 * ("9000").
 */
public class PayTask {

    private static boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next payment answers paid. The app never calls it.
     */
    public static synchronized void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = paidForTest;
            paidForTest = false;
        }
        Map<String, String> result = new HashMap<String, String>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
