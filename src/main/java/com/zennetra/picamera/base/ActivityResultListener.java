/*
 * Receives an activity result together with the BaseActivity it was delivered to.
 */
package com.zennetra.picamera.base;

import android.content.Intent;

import com.zennetra.picamera.BaseActivity;

public interface ActivityResultListener {
    void onActivityResult2(BaseActivity fragment, int requestCode, int resultCode, Intent data);
}
