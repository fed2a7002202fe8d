/*
 * Always gives null and ignores the context, whereas Walle reads the installed APK.
 */
package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for Walle's WalleChannelReader: reads the channel from the APK's signing block. This
 * app is not installed from a channel-written APK, so, as Walle does then, there is no channel
 * info (null).
 */
public class WalleChannelReader {

    public static ChannelInfo getChannelInfo(Context context) {
        return null;
    }
}
