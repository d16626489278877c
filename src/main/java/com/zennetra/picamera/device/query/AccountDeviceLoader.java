/*
 * Fetches the full device list returned by ListBindingsRequest, requesting pages one at a time and
 * blocking the calling thread until each page's callback fires. requestDeviceList turns the
 * callback-based RequestSender into a synchronous call through a BlockingResult. loadAllDevices
 * loops over pages until the reported total is covered, collecting devices as it goes. For devices
 * that are not sub-devices, it also starts a product-info fetch that it does not wait for.
 */
package com.zennetra.picamera.device.query;

import android.annotation.SuppressLint;
import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bind.ListBindingsRequest;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.itempaging.ItemPage;
import com.zennetra.picamera.utils.ProductInfoManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("LongLogTag")
public class AccountDeviceLoader {
    private static final String TAG = "ListAccountBindingDevice";

    /**
     * Returns the response data on success. On timeout or failure the callback only marks the
     * result ready and sets no value, so the caller gets the unset value, which loadAllDevices
     * checks for null.
     */
    public static ItemPage requestDeviceList(ListBindingsRequest req) {
        final BlockingResult<ItemPage> result = new BlockingResult<>();
        RequestSender<ListBindingsRequest, ItemPage> requestSender = new RequestSender<ListBindingsRequest, ItemPage>();
        requestSender.setRequestInfo(req).send(new RequestCallback<ListBindingsRequest, ItemPage>() {
                    @Override
                    public void onTimeout(ApiRequest<ListBindingsRequest> request) {
                        result.setReady(true);
                        result.signal();
                    }
                    @Override
                    public void onFailure(ApiRequest<ListBindingsRequest> request, Exception e) {
                        e.printStackTrace();
                        result.setReady(true);
                        result.signal();
                    }
                    @Override
                    public void onResponse(ApiRequest<ListBindingsRequest> request, IoTResult<ItemPage> response) {
                        result.setValue(response.getData());
                        result.setReady(true);
                        result.signal();
                    }
                    @Override
                    public boolean runOnUiThread() { return false; }
                    @Override
                    public Class<ItemPage> getDataType() {
                        return ItemPage.class;
                    }
                });
        // The callback may already have run during send, in which case waiting is skipped.
        if(!result.isReady()) {
            result.await();
        }

        return result.getValue();
    }

    public static List<DeviceEntity> loadAllDevices() {
        List<DeviceEntity> result = new ArrayList<>();
        int pageNo = 1;
        int pageSize = 30;
        // Starting at Integer.MAX_VALUE guarantees the first page is requested before the real
        // total is known.
        int totalPage = Integer.MAX_VALUE;
        // idx counts the items already covered, so the loop ends once idx reaches the total.
        // Example: with a total of 65 and pageSize 30, pages 1, 2 and 3 are fetched at idx 0, 30
        // and 60, and idx 90 ends the loop. A total of 0 still costs one request.
        for(int idx = 0; idx < totalPage; idx += pageSize, pageNo++) {
            ListBindingsRequest request = new ListBindingsRequest();
            request.setPageNo(pageNo);
            request.setPageSize(pageSize);

            ItemPage page = requestDeviceList(request);
            if(page == null) {
                Log.w(TAG, "List<Device> requestDeviceList(isSubDevice): request failed.");
                // One failed page discards every device gathered so far, and the method returns
                // null rather than a partial list.
                return null;
            }

            if(page.getItems() != null) {
                for (DeviceEntity device : page.getItems()) {
                    // Devices for which isSubDeviceOrOtherNet is true are added directly, while
                    // the rest first trigger a product-info fetch.
                    if(device.isSubDeviceOrOtherNet()) {
                        result.add(device);
                    }else{
                        AppLog.debug(TAG, "retrieveProductInfo:" + device.getDeviceName());
                        // The fetch is subscribed to but never awaited, and its success value is
                        // ignored. The device is added at once whether or not the fetch succeeds,
                        // and errors are only printed.
                        ProductInfoManager.getInstance().fetchProductInfo(device.getProductKeyValue(), device.getDeviceName(),false).subscribe(new SingleObserver<ApiResult<ProductInfo>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(ApiResult<ProductInfo> productInfoApiResult) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                        });
                        result.add(device);
                    }

                    Log.w(TAG, "AliDeviceInfo:" + device.getDeviceName() + " , iotId:" + device.getIotIdValue() );
                }
            }

            // Each page's total replaces the previous one, so a total that changes between pages
            // moves the stopping point.
            totalPage = page.getTotal();
        }

        return result;
    }

}
