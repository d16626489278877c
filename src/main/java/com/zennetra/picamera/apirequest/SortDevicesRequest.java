/*
 * Request for /uc/sortDevices. Its one field is sent under the query name sortDeviceDTOList and is
 * built up one OrderRange at a time rather than set whole.
 */
package com.zennetra.picamera.apirequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;
import com.zennetra.picamera.api.order.OrderRange;

import java.util.ArrayList;
import java.util.List;

@AuthType("iotAuth")
@Path("/uc/sortDevices")
@ApiVersion("1.0.2")
public class SortDevicesRequest {
    @QueryName(name = "sortDeviceDTOList")
    private List<OrderRange> sortDeviceList;

    /**
     * Creates the list on the first add, so a request with nothing added keeps a null list; adding
     * the same device twice appends it twice.
     */
    public void addSortDevice(OrderRange device) {
        if (sortDeviceList == null) {
            sortDeviceList = new ArrayList<>();
        }

        sortDeviceList.add(device);
    }

    /**
     * Does nothing while the list is null; otherwise List.remove drops the first element equal to
     * device.
     */
    public void removeSortDevice(OrderRange device) {
        if (sortDeviceList != null) {
            sortDeviceList.remove(device);
        }
    }
}
