// Stand-in for the IoT platform SDK's IoTSmart entry: the language it sends with requests.
package com.aliyun.iot.aep.sdk;

import java.util.Locale;

public class IoTSmart {
    public static String getLanguage() {
        Locale l = Locale.getDefault();
        return l.getCountry().isEmpty() ? l.getLanguage() : l.getLanguage() + "-" + l.getCountry();
    }
}
