/*
 * Player layout that sends every touch-interception decision to the inherited
 * handleInterceptTouchEvent and keeps a settable title view for subclasses.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;

public class PVRLandscapePlayerLayout extends CameraPortraitPlayerLayout {
    protected View titleView = null;

    public PVRLandscapePlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The superclass onInterceptTouchEvent is never called here.
        return handleInterceptTouchEvent(ev);
    }

    public void setTitleView(View view) {
        this.titleView = view;
    }
}
