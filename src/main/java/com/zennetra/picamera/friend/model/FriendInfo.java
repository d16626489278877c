/*
 * Holds one friend entry as Gson parses it from a friend-list response, with each field bound to a
 * JSON key by @SerializedName. The "privilege" array becomes a list of SimplePrivilege entries,
 * which SharedDevice also uses for its per-device rights. The shared flag and identityId have no
 * JSON name and in the shown code are filled only through their setters, so they hold client-side
 * state next to the server data.
 */
package com.zennetra.picamera.friend.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;

import java.util.List;

@IgnoreJsonORM
public class FriendInfo {
    /**
     * Status codes to compare against the status field. When the JSON omits "status", the int
     * keeps its default 0, which reads as STATUS_PENDING, not STATUS_UNKNOWN.
     */
    public static final int STATUS_UNKNOWN = -1;  //未知状态
    public static final int STATUS_PENDING = 0;   //待接受状态
    public static final int STATUS_ACCEPTED = 1;   //接受状态


    @SerializedName("friendUserId")
    private long   friendUserId;     //友人id
    @SerializedName("friendOpenId")
    private String friendOpenId;     //友人openId
    @SerializedName("friendPhone")
    private String friendPhone;      //友人手机号
    @SerializedName("friendUserName")
    private String friendUserName;   //友人姓名
    @SerializedName("friendAvatar")
    private String friendAvatar;     //友人头像　
    @SerializedName("status")
    private int    status;           //友人状态
    @SerializedName("userFriendAlias")
    private String userFriendAlias;  //用户给友人的备注
    /**
     * Bound to its own "avatar" key, so getAvatar and getFriendAvatar return different fields.
     */
    @SerializedName("avatar")
    private String avatar;

    /**
     * The JSON key is the singular "privilege" while the accessors are getPrivileges and
     * setPrivileges; a missing key leaves the list null.
     */
    @SerializedName("privilege")
    private List<SimplePrivilege> simplePrivilegeList;

    /**
     * Both stay false and null until setShared or setIdentityId is called.
     */
    @IgnoreJsonORM
    private boolean shared;
    @IgnoreJsonORM
    private String identityId;

    public String getAvatar() {
        return avatar;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public String getFriendOpenId() {
        return friendOpenId;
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

    public String getIdentityId() {
        return identityId;
    }

    public List<SimplePrivilege> getPrivileges() {
        return simplePrivilegeList;
    }

    public int getStatus() {
        return status;
    }

    /**
     * getAlias and setAlias read and write userFriendAlias, so the accessor names do not match the
     * JSON name.
     */
    public String getAlias() {
        return userFriendAlias;
    }

    public boolean isShared() {
        return shared;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }

    public void setFriendOpenId(String friendOpenId) {
        this.friendOpenId = friendOpenId;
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

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setPrivileges(List<SimplePrivilege> simplePrivilegeList) {
        this.simplePrivilegeList = simplePrivilegeList;
    }

    @Override
    public String toString() {
        return "FriendInfo{" +
                "friendUserId=" + friendUserId +
                ", friendOpenId='" + friendOpenId + '\'' +
                ", friendPhone='" + friendPhone + '\'' +
                ", friendUserName='" + friendUserName + '\'' +
                ", friendAvatar='" + friendAvatar + '\'' +
                ", status=" + status +
                ", userFriendAlias='" + userFriendAlias + '\'' +
                ", avatar='" + avatar + '\'' +
                ", simplePrivilegeList=" + simplePrivilegeList +
                ", shared=" + shared +
                ", identityId='" + identityId + '\'' +
                '}';
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAlias(String userFriendAlias) {
        this.userFriendAlias = userFriendAlias;
    }
}
