/*
 * Request object for the month record query path, carrying a required device id and a required
 * month. The month is a plain string stored as given, so its format is not checked here.
 */
package com.zennetra.picamera.api.storage;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.0.0")
@AuthType("iotAuth")
@Path("/vision/customer/monthrecord/query")
public class MonthRecordQueryRequest {
    @QueryName(name = "iotId")
    private String iotId;
    @QueryName(name = "month")
    private String month;

    public String getIotId() {
        return this.iotId;
    }

    public String getMonth() {
        return this.month;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
