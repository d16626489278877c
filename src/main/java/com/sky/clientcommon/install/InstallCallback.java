/*
 * Receives an APK install result, on the main thread when requested.
 */
package com.sky.clientcommon.install;

public interface InstallCallback {
    void onSuccess(String apkPath, String packageName);

    void onFailed(String apkPath, String packageName, int code, String failMessage);

    boolean isMainThread();
}
