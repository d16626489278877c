/*
 * Reports a package as installed when the package manager returns its info, and as missing when it
 * throws NameNotFoundException.
 */
package com.zennetra.picamera.utils;

import android.content.pm.PackageManager;

import com.zennetra.picamera.App;

/**
 * Whether another app is installed on the phone.
 */
public class AppInstallChecker {

    public static boolean isInstalled(String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup succeeds matters.
            App.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
