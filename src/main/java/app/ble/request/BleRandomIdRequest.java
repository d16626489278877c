/*
 * Describes one API request, built on BaseApiRequest, that carries a product id and device name
 * and exposes its method, API name, version, path and flags through getters and setters. Every
 * field except productId and deviceName starts with a fixed default, so a caller needs only the
 * constructor unless it overrides a value.
 */
package app.ble.request;

import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;

public class BleRandomIdRequest extends BaseApiRequest {
    /**
     * By default the request is a POST to the named API at version 1.0, with no ecode and no
     * session required; each setter changes the value on this instance only.
     */
    private String method = "POST";
    private String apiName = "mtop.alibaba.aicloud.deviceTripleAuth.getRandomId";
    private String apiVersion = "1.0";
    private boolean needEcode = false;
    private boolean needSession = false;
    /**
     * Starts as an empty string rather than null, so getData returns a non-null value until
     * setData stores a null.
     */
    private String data = "";
    /**
     * Unlike the other fields this one is public, so callers can change it directly as well as
     * through setPath.
     */
    public String path = "/living/awss/ble/randomid/get";
    private String appVersion = "1.0.0";
    private String productId;
    private String deviceName;

    /**
     * Only the two identifying values are taken here; neither is checked for null or empty.
     */
    public BleRandomIdRequest(String productId, String deviceName) {
        this.productId = productId;
        this.deviceName = deviceName;
    }

    public String getData() {
        return this.data;
    }

    public String getPath() {
        return this.path;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getApiName() {
        return this.apiName;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public String getMethod() {
        return this.method;
    }

    public String getProductId() {
        return this.productId;
    }

    public boolean isNeedEcode() {
        return this.needEcode;
    }

    public boolean isNeedSession() {
        return this.needSession;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }


    public void setNeedEcode(boolean needEcode) {
        this.needEcode = needEcode;
    }

    public void setNeedSession(boolean needSession) {
        this.needSession = needSession;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

}
