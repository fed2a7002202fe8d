package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for UMeng share SDK's UMShareAPI: sign-in through QQ, Sina Weibo and WeChat. This phone
 * holds no account of any platform (none of their apps is installed), so a sign-in answers, on the
 * main thread as the SDK does, with onStart and then onError "not installed". A test (or a step of
 * the start) may give a platform an account with {@link #setAccountForTest}; a sign-in through it
 * then answers onComplete with that account's profile keys (uid, openid, unionid, screen_name,
 * profile_image_url, ...).
 */
public class UMShareAPI {

    private static final String NOT_INSTALLED = "错误码：2008 错误信息：没有安装应用";

    private static UMShareAPI instance;

    private static final Map<SHARE_MEDIA, Map<String, String>> accounts =
            new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class);

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Gives the phone an account of the platform (null takes it away). For tests and the start's
     * steps only; the app never calls it.
     */
    public static synchronized void setAccountForTest(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) {
            accounts.remove(platform);
        } else {
            accounts.put(platform, new HashMap<String, String>(profile));
        }
    }

    /**
     * The activity is not used and no sign-in screen opens, whereas the SDK starts the platform's
     * app or its web sign-in page from that activity.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile;
        synchronized (UMShareAPI.class) {
            profile = accounts.containsKey(platform) ? new HashMap<String, String>(accounts.get(platform)) : null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile != null) {
                    listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, profile);
                } else {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new Throwable(NOT_INSTALLED));
                }
            }
        });
    }

    /**
     * The platforms' own screens would answer here; none is opened by this stand-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
