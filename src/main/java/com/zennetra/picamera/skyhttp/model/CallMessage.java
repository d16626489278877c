package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 通话消息信息模型类
 *
 * 该类用于封装通话相关的消息信息，包括发送者信息、接收者信息、
 * 消息ID、房间ID、时间信息等。
 *
 * 主要内容：
 * 1. 通话双方的基本信息
 * 2. 多个接收者的列表
 * 3. 创建时间与过期时间
 * 4. 房间ID与用户签名（userSig）
 *
 * 该类是一个简单的数据模型类，提供了基本的getter和setter方法，
 * 使用@SerializedName注解确保与服务器通信的字段匹配。
 */
public class CallMessage implements Serializable {
    /** 消息ID，标识该通话消息的唯一标识符 */
    @SerializedName(value = "id")
    private String id;

    /** 发送者标识 */
    @SerializedName(value = "sender")
    private String sender;

    /** 发送者类型 */
    @SerializedName(value = "senderType")
    private int senderType;

    /** 发送者头像 */
    @SerializedName(value = "senderAvatar")
    private String senderAvatar;

    /** 发送者名称 */
    @SerializedName(value = "senderName")
    private String senderName;

    /** 接收者列表 */
    @SerializedName(value = "receivers")
    private List<ReceiverInfo> receivers;

    /** 创建时间 */
    @SerializedName(value = "createTime")
    private String createTime;

    /** 过期时间 */
    @SerializedName(value = "expireTime")
    private String expireTime;

    /** 接收方类型 */
    @SerializedName(value = "receiverType")
    private int receiverType;

    /** 接收方设备信息 */
    @SerializedName(value = "receiverDeviceInfo")
    private String receiverDeviceInfo;

    /** 用户签名 */
    @SerializedName(value = "userSig")
    private String userSig;

    /** 房间ID */
    @SerializedName(value = "roomId")
    private String roomId;

    /** 接收方ID */
    @SerializedName(value = "receiverId")
    private String receiverId;

    /**
     * 获取创建时间
     * @return 创建时间
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * 获取过期时间
     * @return 过期时间
     */
    public String getExpireTime() {
        // A plain string; no expiry check happens in this class.
        return expireTime;
    }

    /**
     * 获取消息ID
     * @return 消息ID
     */
    public String getId() {
        return id;
    }

    /**
     * 获取设备信息
     * @return 设备信息
     */
    public String getReceiverDeviceInfo() {
        return receiverDeviceInfo;
    }

    /**
     * 获取接收方ID
     * @return 接收方ID
     */
    public String getReceiverId() {
        // This single-receiver field sits beside the receivers list; nothing here keeps it
        // consistent with any entry of that list.
        return receiverId;
    }

    /**
     * 获取接收方类型
     * @return 接收方类型
     */
    public int getReceiverType() {
        return receiverType;
    }

    /**
     * 获取接收者列表
     * @return 接收者列表
     */
    public List<ReceiverInfo> getReceivers() {
        // Null when "receivers" is absent and empty for an empty array. Because CallMessage is
        // Serializable, the list object and every element must also be serializable for Java
        // serialization to succeed.
        return receivers;
    }

    /**
     * 获取房间ID
     * @return 房间ID
     */
    public String getRoomId() {
        return roomId;
    }

    /**
     * 获取发送者标识
     * @return 发送者标识
     */
    public String getSender() {
        return sender;
    }

    /**
     * 获取发送者头像
     * @return 发送者头像
     */
    public String getSenderAvatar() {
        return senderAvatar;
    }

    /**
     * 获取发送者名称
     * @return 发送者名称
     */
    public String getSenderName() {
        return senderName;
    }

    /**
     * 获取发送者类型
     * @return 发送者类型
     */
    public int getSenderType() {
        // An int, so a missing "senderType" reads as 0.
        return senderType;
    }

    /**
     * 获取用户签名
     * @return 用户签名
     */
    public String getUserSig() {
        // Carried as text; nothing in this class checks it.
        return userSig;
    }

    /**
     * 设置创建时间
     * @param createTime 创建时间
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * 设置过期时间
     * @param expireTime 过期时间
     */
    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * 设置消息ID
     * @param id 消息ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置设备信息
     * @param receiverDeviceInfo 设备信息
     */
    public void setReceiverDeviceInfo(String receiverDeviceInfo) {
        this.receiverDeviceInfo = receiverDeviceInfo;
    }

    /**
     * 设置接收方ID
     * @param receiverId 接收方ID
     */
    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    /**
     * 设置接收方类型
     * @param receiverType 接收方类型
     */
    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
    }

    /**
     * 设置接收者列表
     * @param receivers 接收者列表
     */
    public void setReceivers(List<ReceiverInfo> receivers) {
        // The list is stored by reference, not copied, so later changes made by the caller show
        // through.
        this.receivers = receivers;
    }

    /**
     * 设置房间ID
     * @param roomId 房间ID
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * 设置发送者标识
     * @param sender 发送者标识
     */
    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * 设置发送者头像
     * @param senderAvatar 发送者头像
     */
    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    /**
     * 设置发送者名称
     * @param senderName 发送者名称
     */
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * 设置发送者类型
     * @param senderType 发送者类型
     */
    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    /**
     * 设置用户签名
     * @param userSig 用户签名
     */
    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }
}
