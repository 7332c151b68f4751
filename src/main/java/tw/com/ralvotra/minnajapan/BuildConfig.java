package tw.com.ralvotra.minnajapan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tw.com.ralvotra.minnajapanh4719180194411";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "minnajapanh";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "2.0.1";
}
