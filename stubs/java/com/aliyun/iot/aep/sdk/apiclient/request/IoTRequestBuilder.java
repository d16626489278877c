// Stand-in for the IoT platform SDK's request builder.
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Method;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IoTRequestBuilder {
    private String path;
    private String apiVersion;
    private String authType;
    private final Map<String, Object> params = new HashMap<>();

    public IoTRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public IoTRequestBuilder setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    public IoTRequestBuilder setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    public IoTRequestBuilder setParams(Map<String, ?> params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public IoTRequestBuilder addParam(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public IoTRequest build() {
        final String id = UUID.randomUUID().toString();
        final String p = path, v = apiVersion, a = authType;
        final Map<String, Object> ps = new HashMap<>(params);
        return new IoTRequest() {
            public String getAPIVersion() { return v; }
            public String getAuthType() { return a; }
            // Host is fixed at null and scheme at HTTPS, where the SDK's builder takes them from
            // setHost and setScheme.
            public String getHost() { return null; }
            public String getId() { return id; }
            public Method getMethod() { return Method.POST; }
            public String getMockType() { return null; }
            public Map<String, Object> getParams() { return ps; }
            public String getPath() { return p; }
            public Scheme getScheme() { return Scheme.HTTPS; }
        };
    }
}
