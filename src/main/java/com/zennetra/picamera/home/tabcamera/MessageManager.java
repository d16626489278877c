package com.zennetra.picamera.home.tabcamera;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.message.request.MessageQueryParams;
import com.zennetra.picamera.message.request.MessageTypeCountRequest;
import com.zennetra.picamera.push2.CountsResponse;

import java.util.List;

/**
 * Asks the cloud for the unread alarm messages of each device and keeps them in
 * MessageUnreadCounter. The callback runs once per answered device.
 */
public class MessageManager {
    private static final String TAG = "MessageManager";
    private static final MessageManager instance = new MessageManager();

    public interface CompletionCallback {
        void onComplete();
    }

    public static MessageManager getInstance() {
        return instance;
    }

    public void requestMessageUnread(List<CameraInfo> devices, CompletionCallback callback) {
        for (CameraInfo device : devices) {
            final String iotId = device.getAliDeviceId();
            MessageQueryParams params = new MessageQueryParams();
            params.setIotId(iotId);
            params.setIsRead(0);
            params.setType("NOTICE");
            MessageTypeCountRequest request = new MessageTypeCountRequest();
            request.setRequestDTO(params);
            new RequestSender<MessageTypeCountRequest, CountsResponse>().setRequestInfo(request)
                    .send(new RequestCallback<MessageTypeCountRequest, CountsResponse>() {
                        @Override
                        public void onTimeout(ApiRequest<MessageTypeCountRequest> apiRequest) {
                            AppLog.warn(TAG, "unread count timeout: " + iotId);
                        }

                        @Override
                        public void onFailure(ApiRequest<MessageTypeCountRequest> apiRequest, Exception e) {
                            AppLog.warn(TAG, "unread count failed: " + iotId + ", " + e);
                        }

                        @Override
                        public void onResponse(ApiRequest<MessageTypeCountRequest> apiRequest, IoTResult<CountsResponse> result) {
                            if (result.getCode() != 200 || result.getData() == null) {
                                return;
                            }
                            int count = 0;
                            if (result.getData().getCounts() != null) {
                                for (Integer value : result.getData().getCounts().values()) {
                                    count += value == null ? 0 : value;
                                }
                            }
                            MessageUnreadCounter.getInstance().setCount(iotId, count);
                            callback.onComplete();
                        }

                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public Class<CountsResponse> getDataType() {
                            return CountsResponse.class;
                        }
                    });
        }
    }
}
