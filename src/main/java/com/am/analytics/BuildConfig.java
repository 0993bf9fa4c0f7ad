package com.am.analytics;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.am.analytics";
  public static final String BUILD_TYPE = "production";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.3.2";
  // Fields from build type: production
  public static final String TAG = "AMLOG-am-analytics";
}
