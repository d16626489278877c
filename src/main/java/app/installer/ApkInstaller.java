/*
 * Picks one install strategy for the running API level, once, in the constructor, and routes every
 * install call to it. The InstallResult code depends on that strategy: the session installer
 * reports a PackageInstaller status, and the others report a PackageManager return code.
 */
package app.installer;

import android.content.Context;
import android.os.Build;

public class ApkInstaller {
    private static final String TAG = "ApkInstaller";
    private Installer installer = null;

    public ApkInstaller(Context context) {
        // Checks run newest first: API 24 and up gets NougatInstaller, 21–23 LollipopInstaller,
        // 14–20 IceInstaller, and anything older FroyoInstaller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InstallLogger.logDebug(TAG, "new InstallerNougat");
            this.installer = new NougatInstaller(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            InstallLogger.logDebug(TAG, "new InstallerLolli");
            this.installer = new LollipopInstaller(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            InstallLogger.logDebug(TAG, "new InstallerIce");
            this.installer = new IceInstaller(context);
        } else {
            InstallLogger.logDebug(TAG, "new InstallerFroyo");
            this.installer = new FroyoInstaller(context);
        }
    }

    public InstallResult install(String apkPath) {
        return this.installer.install2(apkPath);
    }
}
