// Stand-in for the modified CameraRecorder library (one-letter member names kept).
// m_2 is the overlay filter: a subclass draws its overlay with m(canvas) on each frame's canvas.
package com.daasuu.camerarecorder.i.k;

import android.graphics.Canvas;

public abstract class m_2 {
    protected abstract void m(Canvas canvas);
}
