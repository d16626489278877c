/*
 * Request object for fetching pictures by event on one device, holding a device id and a list of
 * event ids that callers either replace with setEventIds or grow with addEventIds.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ApiVersion("2.1.0")
@AuthType("iotAuth")
@Path("/vision/customer/pic/getbyevent")
public class PictureByEventRequest {
    @QueryName(name = "iotId")
    private String iotId;
    @QueryName(name = "eventIds")
    private List<String> eventIds;

    /**
     * Creates the list on first use and then appends; addEventIds("a", "a") keeps both entries,
     * and a null array leaves an empty, non-null list. A list passed to setEventIds is appended to
     * in place, so it must accept additions.
     */
    public void addEventIds(String... ids) {
        if (this.eventIds == null) {
            this.eventIds = new ArrayList<>();
        }
        if (ids != null) {
            this.eventIds.addAll(Arrays.asList(ids));
        }
    }

    public List<String> getEventIds() {
        return this.eventIds;
    }

    public String getIotId() {
        return this.iotId;
    }

    public void setEventIds(List<String> eventIds) {
        this.eventIds = eventIds;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
