/*
 * Mutable query object that five request classes in this package hold as their requestDTO field.
 * It collects optional filters and paging settings: an id and id range, a creation time range,
 * read state, event, device and target, plus page number, page size and sort type. These are all
 * boxed types, so any of them can be left null. reset() puts an instance back into one fixed
 * starting state, so one object can be reused between queries. The class also declares its own
 * copies of the type, target and flag constants, and adds an upper-case ACCOUNT target.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.QueryName;

/**
 * 主站消息记录查询对象
 */
public class MessageQueryParams {

    /**
     * ID
     */
    @QueryName(name = "id", required = false)
    private Long messageId;
    /**
     * 开始创建时间
     */
    @QueryName(name = "startCreateTime", required = false)
    private Long startCreateTime;
    /**
     * 结束创建时间
     */
    @QueryName(name = "endCreateTime", required = false)
    private Long endCreateTime;
    /**
     * 消息类型
     */
    @QueryName(name = "messageType", required = false)
    private String messageType;
    /**
     * 消息/通知类别
     * MESSAGE、NOTICE 分别代表系统消息、设备通知
     */
    @QueryName(name = "type")
    private String type;
    /**
     * 最大 ID
     */
    @QueryName(name = "maxId", required = false)
    private Long maxId;
    /**
     * 最小 ID
     */
    @QueryName(name = "minId", required = false)
    private Long minId;
    /**
     * 是否已读
     */
    @QueryName(name = "isRead", required = false)
    private Integer isRead;
    /**
     * 事件 ID
     */
    @QueryName(name = "eventId", required = false)
    private String eventId;
    /**
     * 当前页
     */
    @QueryName(name = "pageNo", required = false)
    private Integer pageNo;

    /**
     * 页大小
     */
    @QueryName(name = "pageSize", required = false)
    private Integer pageSize;

    /**
     * 排序类型
     */
    @QueryName(name = "sortType", required = false)
    private Integer sortType;

    /**
     * 设备
     */
    @QueryName(name = "iotId", required = false)
    private String iotId;

    /**
     * 推送目标 设备、公告
     */
    @QueryName(name = "target", required = false)
    private String target;

    @QueryName(name = "appKey", required = false)
    private String appKey;

    @QueryName(name = "targetValue", required = false)
    private String targetValue;

    /**
     * 目标设备 IOT ID
     */
    public static final String DEVICE_TARGET = "device";
    /**
     * 公告/通知
     */
    public static final String ANNOUNCEMENT_TARGET = "announcement";

    /**
     * 用户帐号
     */
    public static final String ACCOUNT_TARGET = "ACCOUNT";
    /**
     * 共享通知
     */
    public static final String SHARE_TARGET = "share";

    /**
     * 消息类型
     */
    public static final String MESSAGE_TYPE = "MESSAGE";
    /**
     * 设备通知类型
     */
    public static final String NOTICE_TYPE = "NOTICE";

    /**
     * These have the same values as MessageConstants.FLAG_OFF and FLAG_ON and are kept here as
     * compile-time int constants.
     */
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    public void setMinId(Long minId) {
        this.minId = minId;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setSortType(Integer sortType) {
        this.sortType = sortType;
    }

    public void setStartCreateTime(Long startCreateTime) {
        this.startCreateTime = startCreateTime;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public Long getEndCreateTime() {
        return this.endCreateTime;
    }

    public String getEventId() {
        return this.eventId;
    }

    public Long getMessageId() {
        return this.messageId;
    }

    public String getIotId() {
        return this.iotId;
    }

    public Integer getIsRead() {
        return this.isRead;
    }

    public Long getMaxId() {
        return this.maxId;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public Long getMinId() {
        return this.minId;
    }

    public Integer getPageNo() {
        return this.pageNo;
    }

    public Integer getPageSize() {
        return this.pageSize;
    }

    public Integer getSortType() {
        return this.sortType;
    }

    public Long getStartCreateTime() {
        return this.startCreateTime;
    }

    public String getTarget() {
        return this.target;
    }

    public String getTargetValue() {
        return this.targetValue;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Clears every field in declaration order. All fields go back to null except messageType and
     * type, which get fixed strings. After reset(), getMessageType() returns "device", getType()
     * returns "NOTICE", and every other getter returns null.
     */
    public void reset() {
        this.messageId = null;
        this.startCreateTime = null;
        this.endCreateTime = null;
        this.messageType = "device";
        // This equals NOTICE_TYPE. A query that has just been reset therefore selects device
        // notices rather than system messages, unless setType is called again.
        this.type = "NOTICE";
        this.maxId = null;
        this.minId = null;
        this.isRead = null;
        this.eventId = null;
        // Paging and sort settings are cleared too, so they stay null after reset() until pageNo,
        // pageSize and sortType are set again.
        this.pageNo = null;
        this.pageSize = null;
        this.sortType = null;
        this.iotId = null;
        this.target = null;
        this.appKey = null;
        this.targetValue = null;
    }

    public void setAppKey(String paramString) {
        this.appKey = paramString;
    }

    public void setEndCreateTime(Long paramLong) {
        this.endCreateTime = paramLong;
    }

    public void setEventId(String paramString) {
        this.eventId = paramString;
    }

    /**
     * This overload takes a primitive long, boxes it with Long.valueOf and delegates to the Long
     * overload. A call such as setMessageId(42L) resolves here and stores Long 42. It cannot clear
     * the id; to clear it, pass a null Long, which only the other overload accepts.
     */
    public void setMessageId(long paramLong) {
        setMessageId(Long.valueOf(paramLong));
    }

    /**
     * Accepts null, which clears the id. The primitive overload routes through this method, so any
     * handling added here covers both overloads.
     */
    public void setMessageId(Long paramLong) {
        this.messageId = paramLong;
    }

    public void setIotId(String paramString) {
        this.iotId = paramString;
    }

    public void setIsRead(Integer paramInteger) {
        this.isRead = paramInteger;
    }

    public void setMaxId(Long paramLong) {
        this.maxId = paramLong;
    }

    public void setMessageType(String paramString) {
        this.messageType = paramString;
    }
}
