// Stand-in for the modified CameraRecorder library's overlay filter: a subclass draws its overlay
// with drawCanvas(canvas) on each frame's canvas.
package com.daasuu.camerarecorder.egl.filter;

import android.graphics.Canvas;

public abstract class GlOverlayFilter {
    protected abstract void drawCanvas(Canvas canvas);
}
