// Stand-in for the IoT LinkKit SDK's PanelDevice: a device's properties, status and services on
// the platform stand-in (standin.iot.IotCloud), answered on its background thread as
// {"code":..,"data":..,"message":..} JSON text, the form the SDK hands to IPanelCallback.
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

import java.util.Map;

import standin.iot.IotCloud;

public class PanelDevice {
    private final String iotId;
    private volatile boolean init;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public PanelDevice(String iotId, PanelMethodExtraData extraData) {
        this.iotId = iotId;
    }

    public boolean isInit() {
        return init;
    }

    public void init(Context context, final IPanelCallback callback) {
        final IotCloud cloud = IotCloud.get();
        cloud.post(() -> {
            init = cloud.device(iotId) != null;
            callback.onComplete(init, init ? null : reply(IotCloud.Reply.error(6205, "device not found")));
        });
    }

    public void getProperties(IPanelCallback callback) {
        getProperties(callback, null);
    }

    public void getProperties(final IPanelCallback callback, PanelMethodExtraData extraData) {
        call(callback, () -> IotCloud.get().dispatch("/thing/properties/get", "iotAuth", params()));
    }

    public void getStatus(final IPanelCallback callback) {
        call(callback, () -> IotCloud.get().dispatch("/thing/status/get", "iotAuth", params()));
    }

    /** script: {"iotId":..,"items":{..}} */
    public void setProperties(final String script, final IPanelCallback callback, PanelMethodExtraData extraData) {
        call(callback, () -> {
            JSONObject body = JSON.parseObject(script);
            Map<String, Object> p = params();
            p.put("items", body.getJSONObject("items"));
            return IotCloud.get().dispatch("/thing/properties/set", "iotAuth", p);
        });
    }

    public void invokeService(String script, IPanelCallback callback) {
        invokeService(script, callback, null);
    }

    /** script: {"args":{..},"identifier":"name",..} */
    public void invokeService(final String script, final IPanelCallback callback, PanelMethodExtraData extraData) {
        call(callback, () -> {
            IotCloud cloud = IotCloud.get();
            IotCloud.Device d = cloud.device(iotId);
            if (d == null || !cloud.boundIds(cloud.getIdentity()).contains(iotId)) {
                return IotCloud.Reply.error(6205, "device not found");
            }
            JSONObject body = JSON.parseObject(script);
            return cloud.invokeService(d, body.getString("identifier"), body.getJSONObject("args"));
        });
    }

    private Map<String, Object> params() {
        Map<String, Object> m = new JSONObject();
        m.put("iotId", iotId);
        return m;
    }

    private interface Call {
        IotCloud.Reply run();
    }

    private static void call(final IPanelCallback callback, final Call c) {
        IotCloud.get().post(() -> {
            IotCloud.Reply r;
            try {
                r = c.run();
            } catch (RuntimeException e) {
                r = IotCloud.Reply.error(460, "request parameter error: " + e.getMessage());
            }
            callback.onComplete(r.code == 200, reply(r));
        });
    }

    private static String reply(IotCloud.Reply r) {
        return r.toJson(null);
    }
}
