/*
 * Installs an APK synchronously through the hidden PackageManager.installPackage, using an
 * observer built on the platform PackageInstallObserver, whose callback also carries a message and
 * extras. The calling thread blocks on the observer's monitor until the callback sets finished,
 * and return code 1 is success. For failure code -112, the callback also captures the conflicting
 * permission and package names from the extras, and describeFailure appends them to the constant
 * name. Exceptions from the reflective call propagate to the caller.
 */
package app.installer;

import android.app.PackageInstallObserver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class LollipopInstaller implements Installer {
    private static final String TAG = "LollipopInstaller";
    private PackageManager packageManager = null;

    static class LollipopObserver extends PackageInstallObserver {
        boolean finished;
        String packageName;
        String permissionName;
        int returnCode;

        LollipopObserver() {
        }

        /**
         * Runs on a callback thread. Extras are read only for -112, so other codes don't touch the
         * bundle.
         */
        public void onPackageInstalled(String basePackageName, int returnCode, String msg, Bundle extras) {
            synchronized (this) {
                this.finished = true;
                this.returnCode = returnCode;
                if (returnCode == -112) {
                    this.permissionName = extras.getString("android.content.pm.extra.FAILURE_EXISTING_PERMISSION");
                    this.packageName = extras.getString("android.content.pm.extra.FAILURE_EXISTING_PACKAGE");
                }
                notifyAll();
            }
        }
    }

    public LollipopInstaller(Context context) {
        this.packageManager = context.getPackageManager();
    }

    // Maps the return code to the name of the matching PackageManager INSTALL_* constant
    private String describeFailure(LollipopObserver observer) {
        int returnCode = observer.returnCode;
        // The first public constant equal to the code wins, giving e.g. "NAME perm=p pkg=q" when
        // both extras were captured, or just "NAME" otherwise. With no match, the bare number is
        // returned without the extras.
        for (Field field : PackageManager.class.getFields()) {
            if (field.getType() == Integer.TYPE) {
                int modifiers = field.getModifiers();
                if ((modifiers & Modifier.FINAL) != 0 && (modifiers & Modifier.PUBLIC) != 0 && (modifiers & Modifier.STATIC) != 0) {
                    String name = field.getName();
                    if (name.startsWith("INSTALL_FAILED_") || name.startsWith("INSTALL_PARSE_FAILED_")) {
                        try {
                            if (returnCode == field.getInt(null)) {
                                StringBuilder stringBuilder = new StringBuilder(64);
                                stringBuilder.append(name);
                                if (observer.permissionName != null) {
                                    stringBuilder.append(" perm=");
                                    stringBuilder.append(observer.permissionName);
                                }
                                if (observer.packageName != null) {
                                    StringBuilder stringBuilder2 = new StringBuilder();
                                    stringBuilder2.append(" pkg=");
                                    stringBuilder2.append(observer.packageName);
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
        return Integer.toString(returnCode);
    }

    @Override
    public InstallResult install2(String apkPath) {
        LollipopObserver observer = new LollipopObserver();
        // 66 is 64 + 2, so the flags include the same replace bit as
        // IceInstaller.INSTALL_FLAG_REPLACE, plus bit 64.
        Installer.installPackage(this.packageManager, Uri.fromFile(new File(apkPath)), observer, 66, null);
        synchronized (observer) {
            // An interrupt does not stop the wait; the loop resumes until finished is true, and it
            // skips waiting altogether if the callback already ran.
            while (!observer.finished) {
                try {
                    observer.wait();
                } catch (InterruptedException e) {
                }
            }
            // Both resultCode and success come from the observer, so the InstallResult default
            // code is always overwritten on this path.
            InstallResult installerResult = new InstallResult();
            installerResult.setResultCode(observer.returnCode);
            installerResult.setSuccess(observer.returnCode == 1);
            if (installerResult.isSuccess()) {
                InstallLogger.logDebug(TAG, "Success");
            } else {
                installerResult.setErrorMessage(describeFailure(observer));
                Log.w(TAG, "Failure [" + describeFailure(observer) + "]");
            }
            return installerResult;
        }
    }
}
