package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Stand-in for Xiaomi push's Logger: where the push SDK writes its log. The stand-in writes none.
 */
public class Logger {

    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
