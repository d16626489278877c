/*
 * Request object for the record query path on one device, combining a required time window with
 * optional stream, paging, snapshot and record type values. Fields start from Java defaults except
 * recordType and pageSize, which have initializers, so a fresh instance reads streamType 0,
 * pageStart 0, needSnapshot false, recordType 99 and pageSize 20. The setters overwrite these
 * values without checks.
 */
package com.zennetra.picamera.api.storage;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.1.1")
@AuthType("iotAuth")
@Path("/vision/customer/record/query")
public class RecordQueryRequest {
    @QueryName(name = "iotId")
    private String iotId;
    @QueryName(name = "streamType", required = false)
    private int streamType;
    /**
     * beginTime and endTime are plain ints with no check that endTime is not before beginTime;
     * both read 0 until set.
     */
    @QueryName(name = "beginTime")
    private int beginTime;
    @QueryName(name = "endTime")
    private int endTime;
    @QueryName(name = "pageStart", required = false)
    private int pageStart;
    @QueryName(name = "needSnapshot", required = false)
    private boolean needSnapshot;
    /**
     * Starts at 99 rather than 0, so a caller that never calls setRecordType still gets 99.
     */
    @QueryName(name = "recordType", required = false)
    private int recordType = 99;
    /**
     * Starts at 20; setPageSize(0) replaces it with 0, since the setter does no range check.
     */
    @QueryName(name = "pageSize", required = false)
    private int pageSize = 20;

    public int getBeginTime() {
        return this.beginTime;
    }

    public int getEndTime() {
        return this.endTime;
    }

    public String getIotId() {
        return this.iotId;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public int getPageStart() {
        return this.pageStart;
    }

    public int getRecordType() {
        return this.recordType;
    }

    public int getStreamType() {
        return this.streamType;
    }

    public boolean getNeedSnapshot() {
        return this.needSnapshot;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setNeedSnapshot(boolean needSnapshot) {
        this.needSnapshot = needSnapshot;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
