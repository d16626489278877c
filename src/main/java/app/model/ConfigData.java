/*
 * Response data bean wrapping a single ModelConfig, exposed through a plain getter and setter; the
 * config stays null until setConfig is called.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import app.mesh.model.ModelConfig;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ConfigData extends BaseDataBean implements IMTOPDataObject {

    private ModelConfig config;

    public ModelConfig getConfig() {
        return config;
    }

    public void setConfig(ModelConfig config) {
        this.config = config;
    }

}
