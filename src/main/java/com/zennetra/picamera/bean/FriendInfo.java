/*
 * Describes a link between two users as Gson maps it from JSON: one user's id, name, phone and
 * avatar, the same four for the friend, and a status, a description and two long time values. It
 * is plain data with getters and setters and no behavior.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class FriendInfo {

    /**
     * Both ids are long, so large numeric ids fit; userId and friendUserId read 0 when their keys
     * are missing, while the string fields read null.
     */
    @SerializedName(value = "userId")
    private long userId;
    @SerializedName(value = "userName")
    private String userName;
    @SerializedName(value = "phone")
    private String phone;
    @SerializedName(value = "avatar")
    private String avatar;
    @SerializedName(value = "friendUserId")
    private long friendUserId;
    @SerializedName(value = "friendPhone")
    private String friendPhone;
    @SerializedName(value = "friendUserName")
    private String friendUserName;
    @SerializedName(value = "friendAvatar")
    private String friendAvatar;
    /**
     * A raw int; this class gives no meaning to its values.
     */
    @SerializedName(value = "status")
    private int status;
    @SerializedName(value = "description")
    private String description;
    /**
     * createTime and updateTime are long, so values past the int range don't overflow; their unit
     * follows the JSON source.
     */
    @SerializedName(value = "createTime")
    private long createTime;
    @SerializedName(value = "updateTime")
    private long updateTime;

    public String getAvatar() {
        return avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public String getFriendPhone() {
        return friendPhone;
    }

    public long getFriendUserId() {
        return friendUserId;
    }

    public String getFriendUserName() {
        return friendUserName;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }

    public void setFriendPhone(String friendPhone) {
        this.friendPhone = friendPhone;
    }

    public void setFriendUserId(long friendUserId) {
        this.friendUserId = friendUserId;
    }

    public void setFriendUserName(String friendUserName) {
        this.friendUserName = friendUserName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
