/*
 * Response data bean holding a single text string through a getter and setter; the text is null
 * until set.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class TextData extends BaseDataBean implements IMTOPDataObject {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
