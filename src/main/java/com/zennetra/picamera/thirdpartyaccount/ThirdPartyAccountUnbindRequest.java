/*
 * Request bean for /account/thirdparty/unbind whose only field, accountType, is marked required.
 * It matches ThirdPartyAccountGetRequest field for field and differs only in its path.
 */
package com.zennetra.picamera.thirdpartyaccount;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.5")
@AuthType("iotAuth")
@Path("/account/thirdparty/unbind")
public class ThirdPartyAccountUnbindRequest {
    @QueryName(name = "accountType", required = true)
    private String accountType;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
