/*
 * Request bean for /uc/confirmShare that holds an agree flag plus an optional record id list and
 * batch id, each field mapped to a query name by its QueryName tag.
 */
package com.zennetra.picamera.bind;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@ApiVersion("1.0.7")
@AuthType("iotAuth")
@Path("/uc/confirmShare")
public class ConfirmShareRequest {
    /**
     * Marked required = false and given no initial value, so it stays null unless a setter is
     * called.
     */
    @QueryName(name = "recordIdList", required = false)
    private List<String> recordIdList;

    /**
     * A primitive int, so it is 0 when never set rather than null.
     */
    @QueryName(name = "agree")
    private int agree;

    @QueryName(name = "batchId", required = false)
    private String batchId;

    public int getAgree() {
        return agree;
    }

    public String getBatchId() {
        return batchId;
    }

    public List<String> getRecordIdList() {
        return recordIdList;
    }

    public void setAgree(int agree) {
        this.agree = agree;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setRecordIdList(List<String> recordIdList) {
        this.recordIdList = recordIdList;
    }
}
