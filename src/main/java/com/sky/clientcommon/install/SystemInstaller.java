package com.sky.clientcommon.install;

import android.content.Context;
import android.os.Build;

import app.installer.ApkInstaller;
import app.installer.InstallResult;
import app.installer2.AndroidQInstaller;

/**
 * Installs through the platform package manager, using the bundled installers (session installer
 * from Android Q, otherwise the one ApkInstaller picks for the SDK level). Returns 1 on success,
 * otherwise the installer's failure code (never 1).
 */
class SystemInstaller {
    static int install(Context context, String apkPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            app.installer2.InstallResult r = new AndroidQInstaller(context).install(apkPath);
            return toCode(r.isSuccess(), r.getResultCode());
        }
        return installLegacy(context, apkPath);
    }

    static int installLegacy(Context context, String apkPath) {
        InstallResult r = new ApkInstaller(context).install(apkPath);
        return toCode(r.isSuccess(), r.getResultCode());
    }

    private static int toCode(boolean success, int resultCode) {
        return success ? 1 : (resultCode == 1 ? -1 : resultCode);
    }
}
