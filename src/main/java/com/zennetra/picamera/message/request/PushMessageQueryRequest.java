/*
 * Request bean for querying push records with flat filters. The filters cover a creation time
 * window, one or several device ids, read state, a message id and two type strings. Paging uses
 * maxResults and nextToken rather than page numbers. Every filter field is a boxed type, so each
 * one can be left null.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

/**
 * 根据条件查询消息推送记录
 */
@ApiVersion("1.0.0")
@AuthType(value = "iotAuth")
@Path("/message/center/query/push/message")
public class PushMessageQueryRequest {

    /**
     * These are boxed Integer constants, unlike the int flags in MessageConstants. Compare them
     * with equals, because == on Integer compares references.
     */
    public static final Integer FLAG_OFF = 0;
    public static final Integer FLAG_ON = 1;

    /**
     * 记录ID
     */
    private String recordId;

    public String getRecordId() { return recordId;
    }

    public void setRecordId(String recordId) { this.recordId = recordId;
    }

    @QueryName(name = "endCreateTime")
    private Long endCreateTime;

    /**
     * The query name is id while the Java name is messageId. It is an Integer here, whereas
     * MessageQueryParams keeps its id as a Long.
     */
    @QueryName(name = "id")
    private Integer messageId;

    @QueryName(name = "iotId")
    private String iotId;

    /**
     * Both a single iotId and an iotIds list exist. Nothing in this class checks that only one of
     * them is set.
     */
    @QueryName(name = "iotIds")
    private List<String> iotIds;

    @QueryName(name = "isRead")
    private Integer isRead;

    @QueryName(name = "maxResults")
    private Integer maxResults;

    @QueryName(name = "messageType", required = false)
    private String messageType;

    /**
     * maxResults and nextToken take the place of the pageNo/pageSize pair used in
     * MessageQueryParams. nextToken is typed as an Integer.
     */
    @QueryName(name = "nextToken")
    private Integer nextToken;

    @QueryName(name = "sortType")
    private Integer sortType;

    @QueryName(name = "startCreateTime")
    private Long startCreateTime;

    @QueryName(name = "type")
    private String type;

    public Long getEndCreateTime() {
        return this.endCreateTime;
    }

    public Integer getMessageId() {
        return this.messageId;
    }

    public String getIotId() {
        return this.iotId;
    }

    public List<String> getIotIds() {
        return this.iotIds;
    }

    public Integer getIsRead() {
        return this.isRead;
    }

    public Integer getMaxResults() {
        return this.maxResults;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public Integer getNextToken() {
        return this.nextToken;
    }

    public Integer getSortType() {
        return this.sortType;
    }

    public Long getStartCreateTime() {
        return this.startCreateTime;
    }

    public String getType() {
        return this.type;
    }

    public void setEndCreateTime(Long paramLong) {
        this.endCreateTime = paramLong;
    }

    public void setMessageId(Integer paramInteger) {
        this.messageId = paramInteger;
    }

    public void setIotId(String paramString) {
        this.iotId = paramString;
    }

    public void setIotIds(List<String> paramList) {
        this.iotIds = paramList;
    }

    public void setIsRead(Integer paramInteger) {
        this.isRead = paramInteger;
    }

    public void setMaxResults(Integer paramInteger) {
        this.maxResults = paramInteger;
    }

    public void setMessageType(String paramString) {
        this.messageType = paramString;
    }

    public void setNextToken(Integer paramInteger) {
        this.nextToken = paramInteger;
    }

    public void setSortType(Integer paramInteger) {
        this.sortType = paramInteger;
    }

    public void setStartCreateTime(Long paramLong) {
        this.startCreateTime = paramLong;
    }

    public void setType(String paramString) {
        this.type = paramString;
    }
}
