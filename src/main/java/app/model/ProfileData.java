/*
 * Response data bean whose profile field holds a TokenInfo object; it is null until setProfile
 * assigns one, and it is neither copied nor checked.
 */
package app.model;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import app.mesh.model.TokenInfo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ProfileData extends BaseDataBean implements IMTOPDataObject {


    private TokenInfo profile;

    public TokenInfo getProfile() {
        return profile;
    }

    public void setProfile(TokenInfo profile) {
        this.profile = profile;
    }
}
