/*
 * Request object for querying pictures by id on one device, carrying the device id, a list of
 * picture ids and an int type, all tagged as required query names. setPictureIdList stores the
 * reference it is given rather than a copy.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@ApiVersion("2.1.0")
@AuthType("iotAuth")
@Path("/vision/customer/picture/querybyids")
public class PictureQueryByIdsRequest {
    @QueryName(name = "iotId")
    private String iotId;
    @QueryName(name = "pictureIdList")
    private List<String> pictureIdList;
    /**
     * Unlike the two reference fields it has no null state; an unset type reads as 0.
     */
    @QueryName(name = "type")
    private int type;

    public String getIotId() {
        return this.iotId;
    }

    public List<String> getPictureIdList() {
        return this.pictureIdList;
    }

    public int getType() {
        return this.type;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setPictureIdList(List<String> pictureIdList) {
        this.pictureIdList = pictureIdList;
    }

    public void setType(int type) {
        this.type = type;
    }
}
