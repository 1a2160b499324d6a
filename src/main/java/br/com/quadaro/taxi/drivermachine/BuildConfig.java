package br.com.quadaro.taxi.drivermachine;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.quadaro.taxi.drivermachine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 727;
  public static final String VERSION_NAME = "12.17";
  public static final String BUILD_URL = "";
}
