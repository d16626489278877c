/*
 * Adds a title bar that toggles on touch to the portrait player layout's touch handling. While
 * state views are visible, touches only toggle the title and are never intercepted, so children
 * still receive them; otherwise interception is left to the inherited handler.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CameraLandscapePlayerLayout extends CameraPortraitPlayerLayout {
    protected View titleView = null;

    public CameraLandscapePlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void handleTitleTouch(MotionEvent ev) {
        // Only ACTION_DOWN acts: a touch outside a visible title hides it, a touch inside leaves
        // it as is, and a hidden title is shown and the inherited hideTimer is started with
        // hideDelayMillis.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (titleView == null) {
                    Log.w(tag, "onInterceptTouchEvent titleView: null");
                    break;
                }
                if (titleView.getVisibility() == View.VISIBLE) {
                    if (!isTouchInView(titleView, ev)) {
                        titleView.setVisibility(INVISIBLE);
                    }
                } else {
                    titleView.setVisibility(VISIBLE);
                    hideTimer.start(hideDelayMillis);
                }
                break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (hasVisibleStateViews()) {
            handleTitleTouch(ev);
            return false;
        }
        return handleInterceptTouchEvent(ev);
    }

    public void setTitleView(View v) {
        titleView = v;
    }
}
