// Stand-in for the EMAS common settings.
package com.alibaba.sdk.android.ams.common.global;

public class AmsGlobalSetter {
    static String securityGuardAuthCode;

    public static void setSecurityGuardAuthCode(String code) {
        securityGuardAuthCode = code;
    }
}
