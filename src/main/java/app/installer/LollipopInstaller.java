package app.installer;

import android.app.PackageInstallObserver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;

public class LollipopInstaller implements Installer {
    private static final String TAG = "LollipopInstaller";
    private PackageManager packageManager = null;

    /**
     * Also captures the extras that the platform supplies for a -112 failure, so the message can
     * name the clashing permission and package.
     */
    static class LollipopObserver extends PackageInstallObserver {
        boolean finished;
        String packageName;
        String permissionName;
        int returnCode;

        LollipopObserver() {
        }

        public void onPackageInstalled(String str, int i, String str2, Bundle bundle) {
            synchronized (this) {
                this.finished = true;
                this.returnCode = i;
                // The two extras are read only for code -112. For every other code both stay null
                // and the message carries no perm or pkg suffix.
                if (i == -112) {
                    this.permissionName = bundle.getString("android.content.pm.extra.FAILURE_EXISTING_PERMISSION");
                    this.packageName = bundle.getString("android.content.pm.extra.FAILURE_EXISTING_PACKAGE");
                }
                notifyAll();
            }
        }
    }

    public LollipopInstaller(Context context) {
        this.packageManager = context.getPackageManager();
    }

    // Maps the return code to the name of the matching PackageManager INSTALL_* constant
    private String describeFailure(LollipopObserver installerLollipopPackageManager) {
        int returnCode = installerLollipopPackageManager.returnCode;
        for (Field field : PackageManager.class.getFields()) {
            if (field.getType() == Integer.TYPE) {
                int modifiers = field.getModifiers();
                if ((modifiers & 16) != 0 && (modifiers & 1) != 0 && (modifiers & 8) != 0) {
                    String name = field.getName();
                    if (name.startsWith("INSTALL_FAILED_") || name.startsWith("INSTALL_PARSE_FAILED_")) {
                        try {
                            if (returnCode == field.getInt(null)) {
                                StringBuilder stringBuilder = new StringBuilder(64);
                                stringBuilder.append(name);
                                // Example output: "<constant name> perm=<permission>
                                // pkg=<package>". Each suffix is added only when its value is
                                // non-null.
                                if (installerLollipopPackageManager.permissionName != null) {
                                    stringBuilder.append(" perm=");
                                    stringBuilder.append(installerLollipopPackageManager.permissionName);
                                }
                                if (installerLollipopPackageManager.packageName != null) {
                                    StringBuilder stringBuilder2 = new StringBuilder();
                                    stringBuilder2.append(" pkg=");
                                    stringBuilder2.append(installerLollipopPackageManager.packageName);
                                    stringBuilder.append(stringBuilder2.toString());
                                }
                                return stringBuilder.toString();
                            }
                        } catch (IllegalAccessException e) {
                        }
                    }
                }
            }
        }
        // Falls back to the bare number as text when no INSTALL_FAILED_/INSTALL_PARSE_FAILED_
        // constant matches.
        return Integer.toString(returnCode);
    }

    @Override
    public InstallResult install2(String apkPath) {
        LollipopObserver installerLollipopPackageManager = new LollipopObserver();
        // 66 is 64 | 2, which is the replace flag 2 plus bit 64.
        Installer.installPackage(this.packageManager, Uri.fromFile(new File(apkPath)), installerLollipopPackageManager, 66, null);
        synchronized (installerLollipopPackageManager) {
            // Blocks with no timeout until the observer reports, ignoring interrupts.
            while (!installerLollipopPackageManager.finished) {
                try {
                    installerLollipopPackageManager.wait();
                } catch (InterruptedException e) {
                }
            }
            InstallResult installerResult = new InstallResult();
            installerResult.setResultCode(installerLollipopPackageManager.returnCode);
            // As with the older installers, only code 1 counts as success.
            installerResult.setSuccess(installerLollipopPackageManager.returnCode == 1);
            if (installerResult.isSuccess()) {
                InstallLogger.logDebug(TAG, "Success");
            } else {
                installerResult.setErrorMessage(describeFailure(installerLollipopPackageManager));
                Log.w(TAG, "Failure [" + describeFailure(installerLollipopPackageManager) + "]");
            }
            return installerResult;
        }
    }
}
