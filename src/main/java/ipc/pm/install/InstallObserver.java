package ipc.pm.install;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The package manager's install observer (the platform's hidden IPackageInstallObserver binder
 * interface): told the package name and return code of one installPackage call.
 */
public interface InstallObserver extends IInterface {
    void onPackageInstalled(String packageName, int returnCode);

    abstract class Stub extends Binder implements InstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
