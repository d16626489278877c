/*
 * Request bean for /uc/listBindingByAccount with four optional filters (thingType, nodeType,
 * owned, isSubDevice) and two paging fields, each tied to a query name by QueryName.
 */
package com.zennetra.picamera.bind;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.8")
@AuthType("iotAuth")
@Path("/uc/listBindingByAccount")
public class ListBindingsRequest {
    /**
     * The four filters are boxed types with no initial value, so an unset filter stays null rather
     * than taking the 0 or false a primitive would default to.
     */
    @QueryName(name = "thingType", required = false)
    private String thingType;

    @QueryName(name = "nodeType", required = false)
    private String nodeType;

    @QueryName(name = "owned", required = false)
    private Integer owned;

    @QueryName(name = "isSubDevice", required = false)
    private Boolean isSubDevice;

    /**
     * Paging starts preset to page 1 with 20 items per page, so a caller wanting page 3 only calls
     * setPageNo(3) and keeps the size of 20. Both fields are Integer, so a setter can still store
     * null.
     */
    @QueryName(name = "pageNo")
    private Integer pageNo = 1;

    @QueryName(name = "pageSize")
    private Integer pageSize = 20;

    public String getNodeType() {
        return nodeType;
    }

    public Integer getOwned() {
        return owned;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Boolean getIsSubDevice() {
        return isSubDevice;
    }

    public String getThingType() {
        return thingType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setOwned(Integer owned) {
        this.owned = owned;
    }
    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setIsSubDevice(Boolean isSubDevice) {
        this.isSubDevice = isSubDevice;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }
}
