/*
 * Turns an install failure code into readable text.
 */
package com.sky.clientcommon.install;

import android.content.pm.PackageManager;

import java.lang.reflect.Field;

/**
 * Text for the failure codes InstallManager passes to onFailed.
 */
class InstallResults {
    static String getFailMessage(int code) {
        if (code == -1000000) {
            return "INSTALL_FAILED: system and bundled installers both failed";
        }
        // Looks through PackageManager's public int fields named INSTALL_FAILED_ for one equal to
        // the code and returns that field's name; a code matching none gives "INSTALL_FAILED: "
        // plus the number.
        for (Field field : PackageManager.class.getFields()) {
            String name = field.getName();
            if (field.getType() == Integer.TYPE && name.startsWith("INSTALL_FAILED_")) {
                try {
                    if (field.getInt(null) == code) {
                        return name;
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return "INSTALL_FAILED: " + code;
    }
}
