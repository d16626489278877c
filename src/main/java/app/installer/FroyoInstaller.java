/*
 * Installs an APK synchronously through the hidden four-argument PackageManager.installPackage
 * with a binder observer, then blocks the calling thread until the observer's callback fires. The
 * observer's fields are written and read under its own monitor, which is how the callback thread
 * hands the return code to the waiting caller. Return code 1 counts as success; any other code is
 * turned into a matching failure constant name. If the method can't be found or invoked, the
 * unchecked exceptions from Installer.installPackage escape install2.
 */
package app.installer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import ipc.pm.install.InstallObserver;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

class FroyoInstaller implements Installer {
    private static final String TAG = "FroyoInstaller";
    private PackageManager packageManager = null;

    static class FroyoObserver extends InstallObserver.Stub {
        boolean finished;
        int returnCode;

        FroyoObserver() {
        }

        /**
         * Runs on a binder thread. Because finished is set before notifyAll, a caller that has not
         * started waiting yet skips the wait entirely.
         */
        @Override
        public void onPackageInstalled(String packageName, int returnCode) {
            synchronized (this) {
                this.finished = true;
                this.returnCode = returnCode;
                notifyAll();
            }
        }
    }

    public FroyoInstaller(Context context) {
        this.packageManager = context.getPackageManager();
    }

    // Maps the return code to the name of the matching PackageManager INSTALL_* constant
    private String describeFailure(FroyoObserver observer) {
        int returnCode = observer.returnCode;
        // getFields lists only public fields, inherited ones included, and the first constant
        // equal to the code wins. With no match the plain number is returned, e.g. an unmatched
        // code -999 gives "-999".
        for (Field field : PackageManager.class.getFields()) {
            if (field.getType() == Integer.TYPE) {
                int modifiers = field.getModifiers();
                // A field with no readable value is skipped.
                if ((modifiers & Modifier.FINAL) != 0 && (modifiers & Modifier.PUBLIC) != 0 && (modifiers & Modifier.STATIC) != 0) {
                    String name = field.getName();
                    if (name.startsWith("INSTALL_FAILED_") || name.startsWith("INSTALL_PARSE_FAILED_")) {
                        try {
                            if (returnCode == field.getInt(null)) {
                                return new StringBuilder(64).append(name).toString();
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
        FroyoObserver observer = new FroyoObserver();
        Installer.installPackage(this.packageManager, Uri.fromFile(new File(apkPath)), observer, IceInstaller.INSTALL_FLAG_REPLACE, null);
        synchronized (observer) {
            // An interrupt does not end the wait: the exception is swallowed and the loop waits
            // again until finished is set, which also covers spurious wakeups.
            while (!observer.finished) {
                try {
                    observer.wait();
                } catch (InterruptedException e) {
                }
            }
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
