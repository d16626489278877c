package app.auth.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Result data of the matching CloudApi call; the API only hands it on to its caller.
 */
public class AuthStatusData extends BaseDataBean implements IMTOPDataObject {
}
