/*
 * Holds the token payload of a login or refresh reply, filled by Gson, which maps each JSON key
 * named in @SerializedName onto its field. LoginBusiness2 wraps it in a FileRecord when a refresh
 * succeeds. toString prints every field except the two token strings, which it replaces with a
 * marker.
 */
package com.zennetra.picamera.skyhttp.auth;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RefreshTokenInfo {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * Parsed as a Java int, so a missing or null expires_in leaves 0, and a value with a fraction
     * or outside int range makes Gson throw while parsing.
     */
    @SerializedName("expires_in")
    private int expiresIn;

    @SerializedName("scope")
    private String scope;

    @SerializedName("license")
    private String license;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("nick_name")
    private String nickName;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("dept_id")
    private String deptId;

    @SerializedName("client_id")
    private String clientId;
    @SerializedName("account")
    private String account;
    @SerializedName("jti")
    private String jti;
    @SerializedName("open_id")
    private String openId;
    @SerializedName("phone")
    private String phone;

    /**
     * Declared as List<?>, so Gson has no element type and builds elements generically: JSON
     * numbers become Double, strings become String and objects become maps, so [1] arrives as a
     * list holding 1.0.
     */
    @SerializedName("tenant_id")
    private List<?> tenantId;
    @SerializedName("role_name")
    private List<?> roleName;
    @SerializedName("role_id")
    private List<?> roleId;

    /**
     * Unlike the other keys this one is camelCase, so the reply must spell it expireTime exactly;
     * setExpireTime and toString both call this value loginLimitTime.
     */
    @SerializedName("expireTime")
    private String expireTime;

    public void setJti(String jti) {
        this.jti = jti;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setExpireTime(String loginLimitTime) {
        this.expireTime = loginLimitTime;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRoleId(List<?> roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(List<?> roleName) {
        this.roleName = roleName;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTenantId(List<?> tenantId) {
        this.tenantId = tenantId;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public String getAccessToken() {
        return accessToken;
    }

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeptId() {
        return deptId;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getJti() {
        return jti;
    }

    public String getLicense() {
        return license;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhone() {
        return phone;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public List<?> getRoleId() {
        return roleId;
    }

    public List<?> getRoleName() {
        return roleName;
    }

    public String getScope() {
        return scope;
    }

    public List<?> getTenantId() {
        return tenantId;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        // Only whether each token is set shows here, since accessToken and refreshToken go through
        // mask; every other field, phone and user ids included, is printed as it is.
        return "RefreshTokenInfo{" +
                "accessToken='" + mask(accessToken) + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", refreshToken='" + mask(refreshToken) + '\'' +
                ", expiresIn=" + expiresIn +
                ", scope='" + scope + '\'' +
                ", license='" + license + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", deptId='" + deptId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", account='" + account + '\'' +
                ", jti='" + jti + '\'' +
                ", openId='" + openId + '\'' +
                ", phone='" + phone + '\'' +
                ", tenantId=" + tenantId +
                ", roleName=" + roleName +
                ", roleId=" + roleId +
                ", loginLimitTime='" + expireTime + '\'' +
                '}';
    }

    /**
     * Gives <empty> for null or "" and <hidden> for anything else, so mask("abc") yields <hidden>
     * and the token text never reaches the string.
     */
    private static String mask(String value) {
        return value == null || value.isEmpty() ? "<empty>" : "<hidden>";
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
