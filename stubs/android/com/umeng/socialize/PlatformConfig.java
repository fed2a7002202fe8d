package com.umeng.socialize;

/**
 * Stand-in for UMeng share SDK's PlatformConfig: the app keys of WeChat, Sina Weibo and QQ. No
 * platform is reached from this phone, so the keys are not kept.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
