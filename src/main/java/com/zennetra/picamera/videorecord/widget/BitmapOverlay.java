/*
 * GL overlay filter that paints one bitmap, unscaled, at the canvas origin on each drawCanvas
 * call.
 */
package com.zennetra.picamera.videorecord.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.daasuu.camerarecorder.egl.filter.GlOverlayFilter;

public class BitmapOverlay extends GlOverlayFilter {

    private Bitmap bitmap;

    public BitmapOverlay(final Bitmap _bitmap) {
        super();
        this.bitmap = _bitmap;
    }

    @Override
    protected void drawCanvas(Canvas canvas) {
        // A missing or recycled bitmap leaves the canvas untouched instead of failing.
        if(bitmap == null || bitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
    }
}
