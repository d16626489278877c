/*
 * Lets an implementer receive an activity's lifecycle and permission-result callbacks, alongside
 * setup steps for views, data, listeners and UI refresh.
 */
package com.zennetra.picamera.base;

import android.os.Bundle;

public interface ActivityLifecycle {
    void initViews();
    void initData();
    void setupListeners();
    void refreshUi();
    void onCreate(Bundle savedInstanceState);
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
