/*
 * Response data bean with no fields, for calls whose result carries no body.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class EmptyData extends BaseDataBean implements IMTOPDataObject {

}
