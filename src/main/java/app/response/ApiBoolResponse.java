/*
 * Response body that adds only a nullable Boolean success flag to the base fields.
 */
package app.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

public class ApiBoolResponse extends BaseApiResponse {
    public Boolean success;
}
