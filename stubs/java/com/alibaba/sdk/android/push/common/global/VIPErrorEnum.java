// Stand-in for the cloud push SDK's VIP channel errors.
package com.alibaba.sdk.android.push.common.global;

public enum VIPErrorEnum {
    VIP_BIND_AGOO_EXCEPTION(10101, "bind agoo exception"),
    VIP_UNBIND_AGOO_EXCEPTION(10102, "unbind agoo exception");

    private final int errorCode;
    private final String errorMessage;

    VIPErrorEnum(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
}
