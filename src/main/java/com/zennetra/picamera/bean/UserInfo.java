/*
 * Holds a user profile that Gson maps by the JSON keys "id", "openId", "userEmail" and so on,
 * including lists of devices and friends. The class has no no-argument constructor. Its one
 * constructor builds a profile from a DeviceRecord2 by copying record fields into profile fields,
 * and every other member stores and returns values.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.data.DeviceRecord2;

import java.util.Date;
import java.util.List;

public class UserInfo {
    @SerializedName("id")
    private String id;

    @SerializedName("openId")
    private String openId;

    @SerializedName("userEmail")
    private String userEmail;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("phoneCode")
    private String phoneCode;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("devices")
    private List<DeviceItem> devices;

    @SerializedName("friends")
    private List<FriendInfo2> friends;

    @SerializedName("createTime")
    private Date createTime;

    /**
     * Copies each field in turn: owner name to id, serial number to openId, version to avatar, IP
     * to userEmail, MAC to mobile, model to phoneCode, firmware to nickName, and update time to
     * createTime. record must be non-null. devices and friends are not set here and stay null.
     */
    public UserInfo(DeviceRecord2 record) {
        this.id = record.getOwnerName();
        this.openId = record.getSerialNo();
        this.avatar = record.getVersion();
        this.userEmail = record.getIp();
        this.mobile = record.getMac();
        this.phoneCode = record.getModel();
        this.nickName = record.getFirmware();
        this.createTime = record.getUpdatedAt();
    }

    public String getAvatar() {
        return avatar;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public List<DeviceItem> getDevices() {
        return devices;
    }

    public List<FriendInfo2> getFriends() {
        return friends;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDevices(List<DeviceItem> devices) {
        this.devices = devices;
    }

    public void setFriends(List<FriendInfo2> friends) {
        this.friends = friends;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * Prints only id, userEmail, avatar, mobile and nickName. openId, phoneCode, createTime and
     * both lists are left out.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "id='" + id + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", avatar='" + avatar + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickName + '\'' +
                '}';
    }
}
