package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi push's MiPushClient: registration with the push service. Push keeps nothing
 * and no push service is reached from this phone.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
