package com.zennetra.picamera.skyhttp.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 接收者信息模型类
 *
 * 该类用于封装通话接收者的相关信息，包括接收者ID、设备信息、
 * 用户信息、状态信息等。
 *
 * 主要内容：
 * 1. 接收者的基本信息和状态
 * 2. 在线状态判断
 * 3. 显示名称：支持本地别名和由用户名、设备名组合的名称
 * 4. 接收方设备的型号、名称等信息
 * 5. 接收方用户的信息
 *
 * 该类是一个简单的数据模型类，提供了基本的getter和setter方法，
 * 使用@SerializedName注解确保与服务器通信的字段匹配。
 */
public class ReceiverInfo implements Serializable {
    /**
     * A fixed value keeps older serialized instances readable after compatible class changes;
     * changing it makes reading them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /** 接收者ID，接收方的唯一标识 */
    @SerializedName(value = "receiverId")
    private String receiverId;

    /** 接收者头像 */
    @SerializedName(value = "receiverAvatar")
    private String receiverAvatar;

    /** 接收者设备信息 */
    @SerializedName(value = "receiverDeviceInfo")
    private String receiverDeviceInfo;

    /** 接收者设备名称 */
    @SerializedName(value = "receiverDeviceName")
    private String receiverDeviceName;

    /** 接收者设备型号 */
    @SerializedName(value = "receiverDeviceModel")
    private String receiverDeviceModel;

    /** 接收者用户ID */
    @SerializedName(value = "receiverUserId")
    private String receiverUserId;

    /** 接收者用户名称 */
    @SerializedName(value = "receiverUserName")
    private String receiverUserName;

    /** 接收者类型 */
    @SerializedName(value = "receiverType")
    private int receiverType;

    /** 接收者状态 */
    @SerializedName(value = "receiverStatus")
    private int receiverStatus;

    /** 自定义别名，本地设置的接收者显示别名 */
    private String alias;

    /**
     * 获取接收者头像
     * @return 接收者头像
     */
    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    /**
     * 获取接收者设备信息
     * @return 接收者设备信息
     */
    public String getReceiverDeviceInfo() {
        return receiverDeviceInfo;
    }

    /**
     * 获取接收者设备型号
     * @return 接收者设备型号
     */
    public String getReceiverDeviceModel() {
        return receiverDeviceModel;
    }

    /**
     * 获取接收者设备名称
     * @return 接收者设备名称
     */
    public String getReceiverDeviceName() {
        return receiverDeviceName;
    }

    /**
     * 获取接收者ID
     * @return 接收者ID
     */
    public String getReceiverId() {
        return receiverId;
    }

    /**
     * 获取接收者显示名称：有别名时返回别名，否则返回“用户名的设备名”，无设备名时返回用户名
     * @return 显示名称
     */
    public String getDisplayName(){
        // The alias takes priority over every server field; TextUtils.isEmpty treats both null and
        // "" as empty.
        if(TextUtils.isEmpty(alias)){
            if(TextUtils.isEmpty(this.receiverDeviceName)){
                // Returns null when the user name is also missing.
                return receiverUserName;
            }else{
                // Example: user "u1" with device "cam" gives "u1的cam". A null user name yields
                // "null的cam", because string concatenation writes null as "null".
                return receiverUserName + "的" + receiverDeviceName;
            }
        }else{
            return alias;
        }
    }

    /**
     * 获取接收者状态
     * @return 接收者状态
     */
    public int getReceiverStatus() {
        return receiverStatus;
    }

    /**
     * 获取接收者类型
     * @return 接收者类型
     */
    public int getReceiverType() {
        return receiverType;
    }

    /**
     * 获取接收者用户ID
     * @return 接收者用户ID
     */
    public String getReceiverUserId() {
        return receiverUserId;
    }

    /**
     * 获取接收者用户名称
     * @return 接收者用户名称
     */
    public String getReceiverUserName() {
        return receiverUserName;
    }

    /**
     * 判断接收方是否在线（状态为1或2）
     * @return true表示在线，false表示离线
     */
    public boolean isOnline(){
        // Only statuses 1 and 2 count as online. 0, which is also what a missing "receiverStatus"
        // gives, and every other value mean offline.
        return ((receiverStatus == 1) || (receiverStatus == 2));
    }

    /**
     * 设置接收者头像
     * @param receiverAvatar 接收者头像
     */
    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    /**
     * 设置接收者设备信息
     * @param receiverDeviceInfo 接收者设备信息
     */
    public void setReceiverDeviceInfo(String receiverDeviceInfo) {
        this.receiverDeviceInfo = receiverDeviceInfo;
    }

    /**
     * 设置接收者设备型号
     * @param receiverDeviceModel 接收者设备型号
     */
    public void setReceiverDeviceModel(String receiverDeviceModel) {
        this.receiverDeviceModel = receiverDeviceModel;
    }

    /**
     * 设置接收者设备名称
     * @param receiverDeviceName 接收者设备名称
     */
    public void setReceiverDeviceName(String receiverDeviceName) {
        this.receiverDeviceName = receiverDeviceName;
    }

    /**
     * 设置接收者ID
     * @param receiverId 接收者ID
     */
    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    /**
     * 设置自定义别名
     * @param alias 自定义别名
     */
    public void setAlias(String alias) {
        // alias has no @SerializedName, so Gson still maps it to a JSON key named "alias"; it is
        // not transient, so Java serialization includes it too.
        this.alias = alias;
    }

    /**
     * 设置接收者状态
     * @param receiverStatus 接收者状态
     */
    public void setReceiverStatus(int receiverStatus) {
        this.receiverStatus = receiverStatus;
    }

    /**
     * 设置接收者类型
     * @param receiverType 接收者类型
     */
    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
    }

    /**
     * 设置接收者用户ID
     * @param receiverUserId 接收者用户ID
     */
    public void setReceiverUserId(String receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    /**
     * 设置接收者用户名称
     * @param receiverUserName 接收者用户名称
     */
    public void setReceiverUserName(String receiverUserName) {
        this.receiverUserName = receiverUserName;
    }
}
