package com.am.amflurryanalyticsadapter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.am.amflurryanalyticsadapter";
  public static final String BUILD_TYPE = "noevents";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1.0";
  // Fields from the variant API, applied to all variants of this build type.
  public static final String TAG = "AMLOG-am-flurry";
}
