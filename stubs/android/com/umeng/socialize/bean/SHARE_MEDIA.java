package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

/**
 * Stand-in for UMeng share SDK's SHARE_MEDIA: the platforms the app names.
 */
public enum SHARE_MEDIA {
    GENERIC,
    SMS,
    EMAIL,
    SINA,
    QZONE,
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    EVERNOTE,
    PINTEREST,
    INSTAGRAM,
    TUMBLR,
    LINKEDIN,
    GOOGLEPLUS,
    YNOTE,
    POCKET,
    FOURSQUARE,
    FLICKR,
    MORE;

    /**
     * Sets only mPlatform, while the SDK also gives the entry its display name and icon.
     */
    public SnsPlatform toSnsPlatform() {
        SnsPlatform snsPlatform = new SnsPlatform();
        snsPlatform.mPlatform = this;
        return snsPlatform;
    }
}
