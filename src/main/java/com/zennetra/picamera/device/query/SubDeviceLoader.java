/*
 * Lists every child device under a parent iotId by fetching pages synchronously.
 * requestSubDevicePage sends one ListSubDevicesRequest and blocks on a BlockingResult until its
 * callback fires. loadSubDevices repeats this page by page until the reported total is reached. A
 * null page at any step makes the whole call return null.
 */
package com.zennetra.picamera.device.query;

import com.zennetra.picamera.bind.ListSubDevicesRequest;
import com.zennetra.picamera.discovery.DeviceCard;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.itempaging.ElementPage;

import java.util.ArrayList;
import java.util.List;

public class SubDeviceLoader {
    private static final String TAG = "ListSubDevices";
    /**
     * This is a page size offered to callers, while loadSubDevices itself uses whatever pageSize
     * it is given.
     */
    public static final int PAGE_SIZE = 64;

    /**
     * On timeout or failure no value is set, and the exception is dropped without logging, so the
     * caller sees only the unset result.
     */
    private static ElementPage requestSubDevicePage(String parentIotId, int pageNumber, int pageSize) {
        final BlockingResult<ElementPage> result = new BlockingResult<>();
        RequestSender<ListSubDevicesRequest, ElementPage> sender = new RequestSender<>();

        ListSubDevicesRequest listSubDevicesRequest = new ListSubDevicesRequest();
        listSubDevicesRequest.setIotId(parentIotId);
        listSubDevicesRequest.setPageNo(pageNumber);
        listSubDevicesRequest.setPageSize(pageSize);

        sender.setRequestInfo(listSubDevicesRequest)
                .send(new RequestCallback<ListSubDevicesRequest, ElementPage>() {
                    @Override
                    public void onTimeout(ApiRequest<ListSubDevicesRequest> request) {
                        result.setReady(true);
                        result.signal();
                    }

                    @Override
                    public void onFailure(ApiRequest<ListSubDevicesRequest> request, Exception e) {
                        result.setReady(true);
                        result.signal();
                    }

                    @Override
                    public void onResponse(ApiRequest<ListSubDevicesRequest> request, IoTResult<ElementPage> response) {
                        result.setValue(response.getData());
                        result.setReady(true);
                        result.signal();
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return false;
                    }

                    @Override
                    public Class<ElementPage> getDataType() {
                        return ElementPage.class;
                    }
                });

        // Waiting is skipped when the callback already completed during send.
        if(!result.isReady()) {
            result.await();
        }

        return result.getValue();
    }

    /**
     * pageSize must be positive, since idx advances by it. Example: a total of 130 with pageSize
     * 64 fetches pages 1, 2 and 3 at idx 0, 64 and 128, then stops at idx 192.
     */
    public static List<DeviceCard> loadSubDevices(String parentIotId, int pageSize) {
        List<DeviceCard> deviceList = new ArrayList<>();
        int pageNumber = 1;
        int totalNumber = Integer.MAX_VALUE;
        for(int idx = 0; idx < totalNumber; idx += pageSize, pageNumber++) {
            ElementPage page = requestSubDevicePage(parentIotId, pageNumber, pageSize);
            if(page == null) {
                // Devices collected from earlier pages are discarded when any page comes back
                // null.
                return null;
            }

            // A page with null elements adds no devices, but its total still updates the stop
            // condition.
            if(page.getElements() != null) {
                for (DeviceCard device : page.getElements()) {
                    deviceList.add(device);
                }
            }

            totalNumber = page.getTotal();
        }

        return deviceList;
    }
}
