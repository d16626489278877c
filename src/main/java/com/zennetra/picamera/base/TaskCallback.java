/*
 * Start and finish notifications for a task, with no result or error passed.
 */
package com.zennetra.picamera.base;

public interface TaskCallback {
    void onStart4();
    void onFinish2();
}
