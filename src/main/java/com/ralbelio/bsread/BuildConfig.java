package com.ralbelio.bsread;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralbelio.bsread";
  public static final String BUILD_TYPE = "release";
  public static final String UTSVersion = "45394237413542";
  public static final String OAK = "YOUR_OAK";
  public static final int VERSION_CODE = 235;
  public static final String VERSION_NAME = "3.1.1";
}
