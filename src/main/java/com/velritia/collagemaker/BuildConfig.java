package com.velritia.collagemaker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.velritia.vhs.glitch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "1.5.0";
  public static final boolean IS_PLAY_STORE_BUILD = true;
  public static final boolean IS_DEBUG_TOOLS_ENABLED = false;
  public static final String INSTALLER_PACKAGE_NAME = "com.android.vending";
}
