package br.com.talrezo.printer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "br.com.talrezo.printer";
  public static final String BUILD_TYPE = "release";
}
