/*
 * Reuses CameraFailedView unchanged under its own type, which the portrait player layout uses for
 * its reloading state view.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;

public class CameraReLoadingView extends CameraFailedView {

    public CameraReLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
