package org.opencv.android;

import android.view.SurfaceView;
import android.content.Context;
import android.util.AttributeSet;

public class JavaCameraView extends SurfaceView {

    public JavaCameraView(Context context) {
        super(context);
    }

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
