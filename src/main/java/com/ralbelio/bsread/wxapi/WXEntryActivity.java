/*
 * Empty activity subclass that adds nothing, so all its behavior comes from AbsWXCallbackActivity.
 */
package com.ralbelio.bsread.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
