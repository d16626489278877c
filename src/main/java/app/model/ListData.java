/*
 * Response data bean holding a list of ResultWrapper items; setItems stores the passed reference,
 * and getItems returns that same list, or null.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import java.util.List;

import app.mesh.model.ResultWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ListData extends BaseDataBean implements IMTOPDataObject {

    private List<ResultWrapper> items;

    public List<ResultWrapper> getItems() {
        return items;
    }

    public void setItems(List<ResultWrapper> items) {
        this.items = items;
    }

}
