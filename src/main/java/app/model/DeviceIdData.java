/*
 * Response data bean holding a single device id string, which is null until setDeviceId is called
 * with a value.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DeviceIdData extends BaseDataBean implements IMTOPDataObject {

    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}
