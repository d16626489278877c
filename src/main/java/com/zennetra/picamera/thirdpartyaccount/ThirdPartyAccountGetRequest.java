/*
 * Request bean for /account/thirdparty/get with one accountType String, marked required in its
 * QueryName tag. It shares its version and field shape with ThirdPartyAccountUnbindRequest.
 */
package com.zennetra.picamera.thirdpartyaccount;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.5")
@AuthType("iotAuth")
@Path("/account/thirdparty/get")
public class ThirdPartyAccountGetRequest {
    @QueryName(name = "accountType", required = true)
    private String accountType;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
