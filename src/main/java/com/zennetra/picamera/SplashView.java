/*
 * Callbacks the splash presenter uses to reach its screen: context, navigation, destroyed check
 * and device-list load result.
 */
package com.zennetra.picamera;

import android.content.Context;

public interface SplashView {
    Context getContext();
    void onLoginSuccess();
    void gotoLoginPage();
    boolean isDestroyed();
    void setDeviceListLoaded(boolean isSucess);
    void gotoCameraListPage(boolean deviceListLoaded);
}
