/*
 * Receives the outcome of a package install over binder: Stub answers the first transaction code
 * by reading the interface token, the package name and the return code, then calling
 * onPackageInstalled, and hands any other code to Binder.
 */
package ipc.pm.install;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The package manager's install observer (the platform's hidden IPackageInstallObserver binder
 * interface): told the package name and return code of one installPackage call.
 */
public interface InstallObserver extends IInterface {
    void onPackageInstalled(String packageName, int returnCode);

    abstract class Stub extends Binder implements InstallObserver {
        /**
         * Must equal the token the caller writes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                // Read in the order the caller writes them: the string first, then the int.
                String packageName = data.readString();
                int returnCode = data.readInt();
                onPackageInstalled(packageName, returnCode);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
