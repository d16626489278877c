package com.zennetra.picamera.mine;

import android.webkit.WebView;

import com.zennetra.picamera.bean.DeviceInfo;

public interface WebViewHost {

    WebView getWebView();

    DeviceInfo getDevice();
}
