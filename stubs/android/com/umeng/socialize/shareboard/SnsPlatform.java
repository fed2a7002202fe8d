package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for UMeng share SDK's SnsPlatform: one entry of the share board, naming its platform.
 */
public class SnsPlatform {

    public SHARE_MEDIA mPlatform;
}
