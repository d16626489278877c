/*
 * JSON request body for a login by phone number and captcha. The constructor fixes scope and
 * grant_type and seeds both tenant sets with one id; addTenantId adds to both. Each TreeSet keeps
 * its ids sorted and free of duplicates, so Gson writes them in sorted order.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;

import java.util.Set;
import java.util.TreeSet;

public class LoginRequest {
    @SerializedName("devTenantIds")
    private Set<String> devTenantIds = new TreeSet<>();
    @Deprecated
    @SerializedName("tenantIdList")
    private Set<String> tenantIdList = new TreeSet<>();
    @SerializedName("phoneCode")
    private String phoneCode;
    @SerializedName("phone")
    private String phone;
    @SerializedName("captcha")
    private String captcha;
    /**
     * The Java field grantType is written to JSON under the key grant_type.
     */
    @SerializedName("grant_type")
    private String grantType;
    @SerializedName("scope")
    private String scope;

    /**
     * grant_type is always "password" and scope is always "all" after construction, whatever the
     * arguments. The setters can change them later.
     */
    public LoginRequest(String phoneCode, String phone, String captcha) {
        this.phoneCode = phoneCode;
        this.phone = phone;
        this.captcha = captcha;
        scope = "all";
        grantType = "password";
        devTenantIds.add("YOUR_DEV_TENANT_ID");
        tenantIdList.add("YOUR_DEV_TENANT_ID");
    }

    /**
     * Adding an id that is already present changes neither set. A null id throws
     * NullPointerException, because each TreeSet orders its entries by natural order.
     */
    public void addTenantId(String tendantId) {
        devTenantIds.add(tendantId);
        tenantIdList.add(tendantId);
    }

    public String getCaptcha() {
        return captcha;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getScope() {
        return scope;
    }

    public void removeTenantId(String tenantId) {
        devTenantIds.remove(tenantId);
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
