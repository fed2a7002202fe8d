/*
 * Empty subclass that exposes the share library's Weibo callback activity under this app's
 * package.
 */
package com.ralbelio.bsread;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
