package com.zennevio.shnorthvideo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zennevio.eshow";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.0";
  public static final String SERVER = System.getProperty("shnorthvideo.server", "http://10.141.146.132:28818/");
  public static final boolean isOfficial = true;
  public static final String VERSION_ALIAS = "翼秀";
}
