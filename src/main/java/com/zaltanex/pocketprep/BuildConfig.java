package com.zaltanex.pocketprep;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pocketprep.hiset";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hiset";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "3.1.2";
}
