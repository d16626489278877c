/*
 * Declares the splash screen's login, logout and stored-login query operations.
 */
package com.zennetra.picamera;

public interface SplashActions {
    void login();
    void logout();
    boolean isLoggedIn();
}
