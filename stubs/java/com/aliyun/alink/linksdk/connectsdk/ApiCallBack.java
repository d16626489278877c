// Stand-in for the IoT LinkKit connect SDK's API callback.
package com.aliyun.alink.linksdk.connectsdk;

public interface ApiCallBack {
    void onFail(int code, String message);

    void onSuccess(Object response);
}
