package app.auth.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * The mtop request of the API call that names it in @Request; the gateway client sends the
 * call's @Parameters under it.
 */
public class SoftwareAuthRequest implements IMTOPDataObject {
}
