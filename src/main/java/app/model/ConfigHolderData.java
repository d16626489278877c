/*
 * Response data bean whose config field holds a DeviceResponse rather than a ModelConfig; the
 * field stays null until setConfig assigns one.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import app.mesh.model.DeviceResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ConfigHolderData extends BaseDataBean implements IMTOPDataObject {

    private DeviceResponse config;

    public DeviceResponse getConfig() {
        return config;
    }

    public void setConfig(DeviceResponse config) {
        this.config = config;
    }
}
