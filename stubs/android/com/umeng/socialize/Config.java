package com.umeng.socialize;

/**
 * Stand-in for UMeng share SDK's Config: the debug switch the app sets at start. Nothing reads it
 * here, since the stand-in logs nothing.
 */
public class Config {

    public static boolean DEBUG = false;
}
