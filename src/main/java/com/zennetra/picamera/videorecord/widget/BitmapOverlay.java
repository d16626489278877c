package com.zennetra.picamera.videorecord.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.daasuu.camerarecorder.i.k.m_2;

public class BitmapOverlay extends m_2 {

    private Bitmap bitmap;

    public BitmapOverlay(final Bitmap _bitmap) {
        super();
        this.bitmap = _bitmap;
    }

    /**
     * Draws the bitmap unscaled at the top-left. A null or recycled bitmap is skipped, since
     * drawing a recycled one throws.
     */
    @Override
    protected void m(Canvas canvas) {
        if(bitmap == null || bitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
    }
}
