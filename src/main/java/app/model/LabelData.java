/*
 * Response data bean with a single label string, exposed through a getter and setter and null
 * until set.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class LabelData extends BaseDataBean implements IMTOPDataObject {

    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
