package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for Tencent WeChat SDK's WXAPIFactory. WeChat is not installed on this phone: the link
 * registers nothing and sends nothing (both answer false), so no payment is made and no answer
 * comes back.
 */
public class WXAPIFactory {

    /**
     * Both arguments are ignored here, while the SDK's factory binds the link it returns to that
     * context and app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq request) {
                return false;
            }
        };
    }
}
