package app.auth.requestv2;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * The v2 mtop request of the API call that names it in @Request; the gateway client sends the
 * call's @Parameters under it.
 */
public class GroupParamsRequestV2 implements IMTOPDataObject {
}
