package com.daldalio.cloudschool.teacher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.daldalio.cloudschool.teacher";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.3.10";
  // Field from build type: release
  public static final String HOST_URL = "https://app.example/";
  // Field from build type: release
  public static final String VERSION_URL = "https://files.example/uploads/mobile/app/update/json/prod/android.json";
}
