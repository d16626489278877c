/*
 * Response body pairing an int code with a GroupDetail payload held in data.
 */
package app.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

import app.mesh.model.GroupDetail;

public class ApiDataResponse extends BaseApiResponse {
    public int code;
    public GroupDetail data;
}
