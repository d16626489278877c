/*
 * Holds build metadata as compile-time string constants: package name, source-control branch,
 * committer, commit identifier and message, commit and build timestamps, build host operating
 * system and builder ID; nothing here is computed at runtime.
 */
package com.zennetra.picamera;

public class BuildInfo {

    public static final String PACKAGE_NAME = "com.zennetra.picamera";

    public static final String GIT_BRANCH = "refs/heads/develop";

    public static final String GIT_USER = "devuser";

    public static final String GIT_EMAIL = "devuser@vendor-tech.example";

    public static final String GIT_COMMIT = "92bb35ea42a98d18b6359fc5b1b3771acf1c6181";

    public static final String COMMIT_MESSAGE = "【修改功能-消费摄像头IPC-app终端】修改Wifi配网页面，如不支持Wifi5G，进入页面就进行提示【影响范围】Wifi配网;";

    public static final String COMMIT_DATE = "2023-06-07 11:01:48";

    public static final String BUILD_TIME = "2023-06-07 15:22:38";

    public static final String OS_NAME = "Windows 10";

    public static final String BUILD_USER_ID = "DEV0001";
}
