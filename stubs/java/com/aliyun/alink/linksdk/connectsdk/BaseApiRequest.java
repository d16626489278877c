// Stand-in for the IoT LinkKit connect SDK's request base: a platform API path and its JSON body.
package com.aliyun.alink.linksdk.connectsdk;

public class BaseApiRequest {
    public String getPath() {
        return null;
    }

    public String getData() {
        return null;
    }
}
