package com.dorvorix.digitaldetox;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dorvorix.digitaldetox";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "foss";
    public static final int VERSION_CODE = 30100;
    public static final String VERSION_NAME = "3.1.0";
}
