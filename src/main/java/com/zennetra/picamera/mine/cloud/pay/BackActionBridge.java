/*
 * Lets a page trigger the host activity's back handling from JavaScript.
 */
package com.zennetra.picamera.mine.cloud.pay;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.sky.clientcommon.AppLog;

/**
 * the bridge from web page back action to app
 */
public class BackActionBridge {

    private static final String backActionTag = "BackAction";
    private Activity activity;

    public BackActionBridge(Activity activity) {
        this.activity = activity;
    }


    /**
     * close current page
     */
    @JavascriptInterface
    public void closePage() {
        AppLog.error(backActionTag, "closePage");
        // Bridge methods arrive on a non-UI thread, so the back press is posted to the UI thread,
        // where activity methods must run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }
}
