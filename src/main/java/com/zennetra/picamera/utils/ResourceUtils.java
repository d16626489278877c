package com.zennetra.picamera.utils;

import android.content.Context;

public class ResourceUtils {
    /**
     * Id of the raw resource with this name (a file name's extension is dropped); 0 when there is
     * none.
     */
    public static int getRawId(Context context, String name) {
        int dot = name.lastIndexOf('.');
        String resName = dot > 0 ? name.substring(0, dot) : name;
        return context.getResources().getIdentifier(resName, "raw", context.getPackageName());
    }
}
