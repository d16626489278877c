/*
 * Wraps a SessionInstaller that is created only on API 29 or later; install passes the path
 * straight through to it.
 */
package app.installer2;

import android.content.Context;
import android.os.Build;

/**
 * for android q (API 29) and later.
 */
public class AndroidQInstaller {

    private static final String tag = "f";

    private Installer installer = null;

    public AndroidQInstaller(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            InstallLogUtils.log(tag, "new InstallerAndroidQ");
            installer = new SessionInstaller(context);
        } else {
            InstallLogUtils.log(tag, "SkyAndroidQInstallation undo");
        }
    }

    public InstallResult install(String file) {
        // Relies on the constructor having built the installer.
        return installer.install3(file);
    }
}
