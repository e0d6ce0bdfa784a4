package com.elrazo.hk_saas_pos_standard_sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.elrazo.hk_saas_pos_standard_sdk";
  public static final String BUILD_TYPE = "release";

  public static final boolean LEO_DEBUG = true;
}
