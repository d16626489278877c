// Stand-in for the IoT LinkKit connect SDK's response base.
package com.aliyun.alink.linksdk.connectsdk;

public class BaseApiResponse {
}
