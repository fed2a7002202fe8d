/*
 * Sends a statistics report built from device and app details each time the service is started,
 * and clears a stored need-upload flag once the server confirms it. onHandleIntent creates the
 * AccountManager before uploadStatistics runs, because the success callback uses it later. The
 * request is only queued with Volley, so it completes after onHandleIntent has returned. A failed
 * request changes nothing, because the error listener is empty and the flag keeps its value.
 */
package com.ralbelio.bsread.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import security.SignUtil;

import util.NonceGenerator;

import cn.AccountManager;

import api.ApiResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.AppInfoUtil;
import dd.Logger;

import network.PostRequest;
import network.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class SendStatisticsService extends IntentService {

    private static final String TAG = "SendStatisticsService";

    /**
     * Assigned on every onHandleIntent call, before the upload is queued, so the response callback
     * always finds an instance.
     */
    private AccountManager statsManager;

    public static Intent createIntent(Context context) {
        return new Intent(context, SendStatisticsService.class);
    }

    public SendStatisticsService() {
        super("SendStatisticsService");
    }

    /**
     * Any exception thrown while building or queuing the request is printed and swallowed, so the
     * service still finishes normally.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //获取实例
        statsManager = new AccountManager(this);
        Logger.debug(TAG, "执行服务代码");
        try {
            uploadStatistics(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传信息
     */
    private void uploadStatistics(Context context) {
        // Reads the telephony device identifier, which is sent below as the idfv field.
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        final String deviceId = tm.getDeviceId();

        // verify carries a fresh nonce and key carries its signature from SignUtil.sign, so each
        // report has its own signed pair.
        String verifyStr = String.valueOf(NonceGenerator.generate());
        String keyStr = SignUtil.sign(verifyStr);

        Map<String, String> params = new HashMap<>();
        params.put("verify", verifyStr);
        params.put("key", keyStr);
        params.put("os", "Android");
        params.put("os_ver", Build.VERSION.RELEASE);
        params.put("idfv", deviceId);
        params.put("build", String.valueOf(AppInfoUtil.getVersionCode(context)));
        params.put("version", String.valueOf(AppInfoUtil.getVersionName(context)));
        // The map that NonceGenerator.buildParams returns is what gets logged and posted, not the
        // raw params map.
        final Map<String, String> sentParams = NonceGenerator.buildParams(params);
        Logger.debug(TAG, "Http 请求参数" + sentParams.toString());
        // Volley delivers both listeners asynchronously, after this method has already returned.
        PostRequest postRequest = new PostRequest(Request.Method.POST, "https://stats.example/android_channel.php", sentParams, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "Http 请求成功" + response);
                ApiResponse apiResponse = new ApiResponse(response);
                // Success needs both the ApiResponse success check and a data message of exactly
                // "ok"; any other reply leaves the flag set.
                if (apiResponse.isSuccess() && apiResponse.getData().optString("message").equals("ok")) {
                    Logger.debug(TAG, "---------------统计数据发送成功--------------------");
                    statsManager.setNeedUpload(false).commit();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Queued on the shared RequestManager instance; nothing here waits for the result.
        RequestManager.getInstance(this).add(postRequest);
    }
}
