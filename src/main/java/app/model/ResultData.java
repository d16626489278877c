/*
 * Response data bean pairing a code string with a payload whose items field holds a list of
 * NodeResult.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import java.util.List;

import app.mesh.model.NodeResult;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ResultData extends BaseDataBean implements IMTOPDataObject {

    private String code;
    /**
     * Code and payload are set independently and nothing here links them, so a code can be present
     * while the payload or its items are null; reaching the list takes getPayload().getItems().
     */
    private PayloadItems payload;

    public PayloadItems getPayload() {
        return payload;
    }

    public String getCode() {
        return code;
    }

    public void setPayload(PayloadItems payload) {
        this.payload = payload;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public static class PayloadItems {

        private List<NodeResult> items;

        public List<NodeResult> getItems() {
            return items;
        }

        public void setItems(List<NodeResult> items) {
            this.items = items;
        }
    }
}
