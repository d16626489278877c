/*
 * Gives other objects access to a screen's WebView and its selected camera.
 */
package com.zennetra.picamera.mine;

import android.webkit.WebView;

import com.zennetra.picamera.bean.CameraInfo;

public interface WebViewHost {

    WebView getWebView();

    CameraInfo getDevice();
}
