/*
 * Portrait player layout that inflates the camera record portrait player layout into itself when
 * constructed, then calls bindViews.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;

public class PVRPortraitPlayerLayout extends CameraPortraitPlayerLayout {
    public PVRPortraitPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.layout_camera_record_portrait_player, this);
        bindViews();
    }

    /**
     * Empty hook that runs right after inflation, so an override can look up child views of the
     * inflated layout.
     */
    protected void bindViews() {
    }
}
