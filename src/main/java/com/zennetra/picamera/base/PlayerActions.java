/*
 * Basic player UI operations: refresh controls and UI, show or hide the error view, set up views.
 */
package com.zennetra.picamera.base;

public interface PlayerActions {
    void updateControls();
    void showError();
    void hideError();
    void refreshUi();
    void initViews();
}
