/*
 * Fixed server endpoints and one default region entry, all as string constants. APP_SERVER_URL,
 * WEB_APP_URL, VIDEO_CALL_URL and GLOBAL_APP_URL end with a slash, while OTA_URL, OTT_URL and
 * GLOBAL_SF_URL do not, so code that appends paths needs to know which form it has.
 */
package com.zennetra.picamera;

/**
 * 服务器配置
 */
public class ServerConfig {
    static public final String APP_SERVER_URL = "https://ap-southeast-1-app.camera-cloud.example/";

    static public final String WEB_APP_URL = "https://ap-southeast-1-webapp.camera-cloud.example/";

    static public final String OTA_URL = "https://ota.camera-cloud.example";

    static public final String OTT_URL = "https://ott.media-box.example";

    // 视频通话地址
    static public final String VIDEO_CALL_URL = "https://videocall.vendor-tech.example/";

    /**
     * One country entry as JSON. Its single time zone gives deviationAmount in milliseconds
     * (25200000 = 7 × 3600 × 1000, matching the UTC+07:00 label), and serverDomainNameList maps
     * the app and webapp functions to the same hosts used in APP_SERVER_URL and WEB_APP_URL.
     */
    static public final String COUNTRY_LIST_JSON = "{\"id\":\"1123598821738675234\",\"countryName\":\"ประเทศไทย\",\"domainAbbreviation\":\"TH\",\"phoneCode\":\"66\",\"serverDomainName\":\"\",\"language\":\"\",\"commonlyUsed\":0,\"remark\":\"泰国\",\"countryCode\":\"TH\",\"countryTimeZoneInfo\":[{\"id\":75,\"countryId\":\"1123598821738675234\",\"nameChn\":\"(UTC+07:00)曼谷，河内，雅加达\",\"nameEng\":\"(UTC+07:00) Bangkok, Hanoi, Jakarta\",\"deviationAmount\":25200000,\"remark\":\"泰国-曼谷\"}],\"serverDomainNameList\":[{\"function\":\"app\",\"serverDomainName\":\"ap-southeast-1-app.camera-cloud.example\"},{\"function\":\"webapp\",\"serverDomainName\":\"ap-southeast-1-webapp.camera-cloud.example\"}]}";

    static public final String APP_DOMAIN = "app.camera-cloud.example";

    static public final String GLOBAL_SF_URL = "https://global-sf.camera-cloud.example";

    static public final String GLOBAL_APP_URL = "https://global-app.camera-cloud.example/";
}
