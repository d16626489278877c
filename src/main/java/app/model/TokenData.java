/*
 * Response data bean holding one token string, read through getToken and written through setToken;
 * it is null until set.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class TokenData extends BaseDataBean implements IMTOPDataObject {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
