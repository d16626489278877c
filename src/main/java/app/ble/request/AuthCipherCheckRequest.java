package app.ble.request;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;

/**
 * Submits the device's auth cipher for checking; on success the platform answers with the key.
 * The body carries productId, deviceName and authCipher.
 */
public class AuthCipherCheckRequest extends BaseApiRequest {
    private final String productId;
    private final String deviceName;
    private final String authCipher;

    public AuthCipherCheckRequest(String productId, String deviceName, String authCipher) {
        this.productId = productId;
        this.deviceName = deviceName;
        this.authCipher = authCipher;
    }

    @Override
    public String getPath() {
        return "/living/awss/ble/authcipher/check";
    }

    @Override
    public String getData() {
        JSONObject body = new JSONObject();
        body.put("productId", productId);
        body.put("deviceName", deviceName);
        body.put("authCipher", authCipher);
        return body.toJSONString();
    }
}
