/*
 * Installs an APK synchronously by calling the hidden four-argument PackageManager.installPackage
 * through a declared-method lookup, then blocking on a binder observer until the package manager
 * reports back. The observer shares finished and returnCode with the waiting thread under its own
 * monitor. Return code 1 is treated as success, and other codes are mapped to a PackageManager
 * failure constant name. Unlike the Froyo path, any Exception from the lookup or the call is
 * caught and reported in the returned InstallResult instead of thrown. Also defines
 * INSTALL_FLAG_REPLACE, which the other installers reuse.
 */
package app.installer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import ipc.pm.install.InstallObserver;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class IceInstaller implements Installer {
    private static final String TAG = "IceInstaller";
    private Context context = null;
    /**
     * Bit value 2 of the install flags; FroyoInstaller passes it directly and NougatInstaller ORs
     * it into its session flags.
     */
    public static final int INSTALL_FLAG_REPLACE = 2;

    static class IceObserver extends InstallObserver.Stub {
        boolean finished;
        int returnCode;

        IceObserver() {
        }

        @Override
        public void onPackageInstalled(String packageName, int returnCode) {
            synchronized (this) {
                this.finished = true;
                this.returnCode = returnCode;
                notifyAll();
            }
        }
    }

    public IceInstaller(Context context) {
        this.context = context;
    }

    // Maps the return code to the name of the matching PackageManager INSTALL_* constant
    private String describeFailure(IceObserver observer) {
        int returnCode = observer.returnCode;
        // Only the first public constant whose value equals the code is used; with no match, the
        // decimal code itself is returned.
        for (Field field : PackageManager.class.getFields()) {
            if (field.getType() == Integer.TYPE) {
                int modifiers = field.getModifiers();
                // Only public static final int constants with an INSTALL_FAILED_ or
                // INSTALL_PARSE_FAILED_ prefix can match.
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
        InstallResult installerResult = new InstallResult();
        Uri apkUri = Uri.fromFile(new File(apkPath));
        IceObserver observer = new IceObserver();
        PackageManager packageManager = this.context.getPackageManager();
        try {
            // The method is looked up on the abstract PackageManager class by its exact signature.
            // invoke on the instance then dispatches to the runtime implementation, and
            // setAccessible lets the call work even if the declaration is not public.
            Method declaredMethod = PackageManager.class.getDeclaredMethod("installPackage", new Class[]{Uri.class, InstallObserver.class, Integer.TYPE, String.class});
            declaredMethod.setAccessible(true);
            // The flag is boxed because the call goes through Method.invoke.
            declaredMethod.invoke(packageManager, new Object[]{apkUri, observer, Integer.valueOf(INSTALL_FLAG_REPLACE), null});
            synchronized (observer) {
                // Interrupts are swallowed and the loop keeps waiting, so install2 returns only
                // after the observer's callback has run.
                while (!observer.finished) {
                    try {
                        observer.wait();
                    } catch (InterruptedException e) {
                    }
                }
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
        } catch (NoSuchMethodException e) {
            // Each failure path leaves success false and the result code at the InstallResult
            // default, with the exception's class name and message as the error text.
            installerResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            installerResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            installerResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            installerResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            installerResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        }
        return installerResult;
    }
}
