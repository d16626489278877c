/*
 * Response data bean with one flag; as a boxed Boolean it can be null, and unboxing an unset value
 * throws.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class FlagData extends BaseDataBean implements IMTOPDataObject {


    private Boolean flag;
    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }
}
