package com.zennetra.picamera;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zennetra.intcamera";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "aliOverseaProduction";
    public static final int VERSION_CODE = 20108;
    public static final String VERSION_NAME = "2.01.08";
    public static final String APK_BUILD_TIME = "2023-06-07 15:22:34 下午";
    public static final String BUILD_USER_NAME = "BUILDER01";
    public static final String BUILD_COUNTRY = "CHINA";
    public static final String BUILD_OS_NAME = "Windows 10";
}
