package com.callatro.pay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.callatro.ylhb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "independent";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "4.4.0";
}
