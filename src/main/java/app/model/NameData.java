/*
 * Data bean with one name string; unlike the other beans here, it does not implement
 * IMTOPDataObject.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

public class NameData extends BaseDataBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
