/*
 * Response data bean holding a list of NodeDetail items; the list reference is stored and returned
 * as given, and is null until set.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import java.util.List;

import app.mesh.model.NodeDetail;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ItemListData extends BaseDataBean implements IMTOPDataObject {

    private List<NodeDetail> items;

    public List<NodeDetail> getItems() {
        return items;
    }

    public void setItems(List<NodeDetail> items) {
        this.items = items;
    }

}
