/*
 * Carries the user and app values a web page needs, and Gson writes them under the keys given by
 * @SerializedName. TitleH5Activity fills only token and tenantId, while CloudPageActions also sets
 * phone, appKey, countryCode and appLanguage. Any field that is not set stays null.
 */
package com.zennetra.picamera.mine.cloud.dto;

import com.google.gson.annotations.SerializedName;

/**
 * tokenInfo to h5
 * {@link com.zennetra.picamera.mine.cloud.TitleH5Activity}
 */
public class UserInfo {

    /**
     * Holds the getMd5() value of the current token record as a plain string.
     */
    @SerializedName("token")
    private String token;

    @SerializedName("tenantId")
    private String tenantId;

    @SerializedName("phone")
    private String phone;

    @SerializedName("appKey")
    private String appKey;

    @SerializedName("countryCode")
    private String countryCode;

    /**
     * A language code taken from a Locale, such as en.
     */
    @SerializedName("appLanguage")
    private String appLanguage;

    public String getAppKey() {
        return appKey;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getToken() {
        return token;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
