/*
 * Owns one background HandlerThread and hands out one Handler for it and one for the main looper.
 * start() must run before either getter returns non-null. stop() needs a prior start(), ends the
 * thread's looper once its queued messages are done and clears both handlers.
 */
package com.zennetra.picamera.iotrequest;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HandlerHelper {

    private static final String TAG = "HandlerHelper";

    private HandlerThread thread;

    private Handler mainHandler;
    private Handler workHandler;
    public Handler getMainHandler() {
        return mainHandler;
    }
    public Handler getWorkHandler() {
        return workHandler;
    }

    public void start() {
        thread = new HandlerThread("HandlerHelperNoneUIThread");
        thread.start();

        workHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void stop() {
        //停止后，looper处理完消息后便会退出
        thread.getLooper().quitSafely();

        thread = null;
        mainHandler = null;
        workHandler = null;
    }
}
