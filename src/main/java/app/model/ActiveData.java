/*
 * Response data bean holding one active flag; because it is a primitive boolean, it reads false
 * when never set.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ActiveData extends BaseDataBean implements IMTOPDataObject {


    private boolean active;

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
