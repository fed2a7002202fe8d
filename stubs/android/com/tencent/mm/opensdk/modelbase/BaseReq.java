package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for Tencent WeChat SDK's BaseReq: a request sent to WeChat.
 */
public abstract class BaseReq {
}
