package com.alnedex.hwread.dep;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.alnedex.hwread.dep";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "depApk";
  public static final String BUILD_NUMBER = "25";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "2.0.9.61.2.1";
}
