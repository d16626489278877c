// Stand-in for the modified OpenCV Android build the code was written against (obfuscated names
// kept); its members are still to be written from the callers (ScanCamera2QRCodeActivity).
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
