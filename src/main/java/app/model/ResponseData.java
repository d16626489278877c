/*
 * Response data bean that nests its NodeResult list one level down, under result.items.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import java.util.List;

import app.mesh.model.NodeResult;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ResponseData extends BaseDataBean implements IMTOPDataObject {

    private ItemsResult result;

    public ItemsResult getResult() {
        return result;
    }

    public void setResult(ItemsResult result) {
        this.result = result;
    }

    /**
     * Reaching the items takes getResult().getItems(); either step returns null when its level was
     * never set, so callers must check both.
     */
    public static class ItemsResult {

        private List<NodeResult> items;

        public List<NodeResult> getItems() {
            return items;
        }

        public void setItems(List<NodeResult> items) {
            this.items = items;
        }
    }
}
