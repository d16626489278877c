// Stand-in for the IoT LinkKit connect SDK's ApiHelper: sends the request's path and JSON body to
// the platform stand-in (standin.iot.IotCloud); the reply's data comes back as JSON text.
package com.aliyun.alink.linksdk.connectsdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import standin.iot.IotCloud;

public class ApiHelper {
    private static final ApiHelper INSTANCE = new ApiHelper();

    public static ApiHelper getInstance() {
        return INSTANCE;
    }

    public void send(final BaseApiRequest request, final ApiCallBack callback) {
        IotCloud.get().post(() -> {
            String data = request.getData();
            JSONObject params = data == null || data.isEmpty() ? new JSONObject() : JSON.parseObject(data);
            IotCloud.Reply r = IotCloud.get().dispatch(request.getPath(), "iotAuth", params);
            if (r.code == 200) {
                callback.onSuccess(r.data == null ? null : JSON.toJSONString(r.data));
            } else {
                callback.onFail(r.code, r.message);
            }
        });
    }
}
