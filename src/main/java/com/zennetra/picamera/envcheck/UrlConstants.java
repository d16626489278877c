/*
 * Fixed service base URLs kept as string constants, covering both test and production hosts. The
 * channel sentinels compare APP_HOST and WEBAPP_HOST with the HTTP client's configured URLs by
 * exact equality. Some values end in a slash and others do not, so any edit must keep the slash as
 * written.
 */
package com.zennetra.picamera.envcheck;

public class UrlConstants {

    // ota host
    public static final String OTA_HOST = "http://ota.stb-vendor.example";

    public static final String DIGITAL_OTA_HOST = "https://ota.vendor-cloud.example";

    public static final String TEST_WXBOX_HTTPS_HOST = "https://wxboxtest.stb-vendor.example";
    public static final String TEST_WXBOX_HOST = "http://wxboxtest.stb-vendor.example";

    public static final String AGREEMENT_HOST = "https://agreement.stb-vendor.example";

    // ott运营 host
    public static final String OTT_HOST = "https://ott.stb-vendor.example";

    /**
     * Same value as TEST_WXBOX_HOST, but a separate constant: changing one leaves the other as it
     * is.
     */
    public static final String TEST_WXBOX_HOST_SECONDARY = "http://wxboxtest.stb-vendor.example";

    /**
     * Same value as TEST_APP_HOST, but a separate constant that must be edited separately.
     */
    public static final String TEST_APP_HOST_ALIAS = "http://app.vendor-test.example/";

    public static final String TEST_GER_OTA_HOST = "https://ger-ota.vendor-test.example";
    /**
     * Must equal SkyHttpConstants.WEBAPP_URL exactly for AliProductionChannelSentinel to pass;
     * note that it has no trailing slash.
     */
    public static final String WEBAPP_HOST = "https://webapp.vendor-cloud.example";
    public static final String TEST_WEBAPP_HOST = "http://webapp.vendor-test.example";
    public static final String TEST_APP_HOST = "http://app.vendor-test.example/";

    public static final String APP_SE_ASIA_HOST = "https://ap-southeast-1-app.vendor-cloud.example/";
    public static final String SE_ASIA_WEBAPP_HOST = "https://ap-southeast-1-webapp.vendor-cloud.example/";
    public static final String GLOBAL_APP_HOST = "https://global-app.vendor-cloud.example/";
    public static final String GER_APP_TEST_HOST = "https://ger-app.vendor-test.example/";
    /**
     * Must equal SkyHttpConstants.BASE_URL exactly, trailing slash included, or
     * AliProductionChannelSentinel throws.
     */
    public static final String APP_HOST = "https://app.vendor-cloud.example/";
    public static final String GLOBAL_SF_HOST = "https://global-sf.vendor-cloud.example";
    public static final String TEST_GLOBAL_SF_HOST = "https://global-sf.vendor-test.example";
    public static final String VIDEOCALL_HOST = "https://videocall.video-partner.example/";

}
