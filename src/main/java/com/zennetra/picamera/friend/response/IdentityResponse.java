/*
 * Response body whose "data" object holds a single identityId, wrapped in the inner Identity class
 * and added to the fields inherited from BaseResponse.
 */
package com.zennetra.picamera.friend.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class IdentityResponse extends BaseResponse {
    @SerializedName("data")
    private Identity identity;

    /**
     * Shortcut that returns null, instead of throwing, when "data" was missing.
     */
    public String getIdentityId() {
        return identity == null ? null : identity.getIdentityId();
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public class Identity {
        @SerializedName("identityId")
        private String identityId;

        public String getIdentityId() {
            return identityId;
        }

        public void setIdentityId(String identityId) {
            this.identityId = identityId;
        }
    }
}
