/*
 * Response data bean holding a single product key string, read and written through a plain getter
 * and setter.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ProductData extends BaseDataBean implements IMTOPDataObject {

    private String productKey;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

}
