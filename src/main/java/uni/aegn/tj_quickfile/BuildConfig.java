package uni.aegn.tj_quickfile;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "uni.aegn.tj_quickfile";
  public static final String BUILD_TYPE = "debug";
}
