/*
 * Response data bean holding one GroupDetail under the settings field, exposed through a plain
 * getter and setter and null until set.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import app.mesh.model.GroupDetail;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class SettingsData extends BaseDataBean implements IMTOPDataObject {

    private GroupDetail settings;

    public GroupDetail getSettings() {
        return settings;
    }

    public void setSettings(GroupDetail settings) {
        this.settings = settings;
    }
}
