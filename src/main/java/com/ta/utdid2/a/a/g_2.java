/*
 * Reads an Android system property through reflection on android.os.SystemProperties.get(key,
 * def), returning def after logging the exception when the class or method can't be reached or the
 * call fails.
 */
package com.ta.utdid2.a.a;

import java.lang.reflect.Method;

import common.android.core.util.log.Logger;

public class g_2 {
    public static String get(final String key, final String def) {
        Class SystemProperties = null;
        String value = def;
        try {
            SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", new Class[] {
                String.class, String.class
            });
            // get is static, so the receiver passed to invoke is not used.
            value = (String)get.invoke(SystemProperties, new Object[] {
                key, def
            });
        } catch (Exception e) {
            Logger.error("", String.valueOf(e));
        }
        return value;
    }
}
