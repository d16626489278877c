/*
 * Response data bean carrying one DeviceResponse under the detail field, with a plain getter and
 * setter and no default value.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import app.mesh.model.DeviceResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DetailData extends BaseDataBean implements IMTOPDataObject {

    private DeviceResponse detail;

    public DeviceResponse getDetail() {
        return detail;
    }

    public void setDetail(DeviceResponse detail) {
        this.detail = detail;
    }
}
