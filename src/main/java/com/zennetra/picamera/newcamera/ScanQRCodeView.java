/*
 * Draws a scan line that sweeps repeatedly from the top of the view to the bottom. onMeasure
 * builds the line drawable, inset on both sides and with a fixed height from dimens, and sets the
 * travel distance to the measured height. startScanLine runs an endless 4-second linear animator
 * whose value from 0 to 1 is scaled to an offset. onDraw shifts the canvas down by that offset
 * before drawing the line, and handler messages only trigger a redraw.
 */
package com.zennetra.picamera.newcamera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.R;

public class ScanQRCodeView extends View implements WeakHandler.MessageListener {

    private static final String LOG_TAG = ScanQRCodeView.class.getSimpleName();

    private final int scanLineResId = R.drawable.add_equipment_scanning_line;

    /**
     * If the decoded bitmap has a nine-patch chunk, it is wrapped as a NinePatchDrawable, with the
     * Rect used as its padding, so that it stretches cleanly. Otherwise a plain BitmapDrawable is
     * scaled to the given size.
     */
    private Drawable createScanLineDrawable(int w, int h) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), scanLineResId);
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(getResources(), bitmap, chunk,
                    new Rect(0, 0, w, h), null);
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    private ValueAnimator scanAnimator;

    private Object lock = new Object();
    /**
     * Written by the animator's update listener and read by onDraw.
     */
    private float scanLineOffset = 0.f;
    private Drawable scanLineDrawable = null;
    private int viewWidth = 0;

    private int scanDistance = 0;

    private WeakHandler handler = new WeakHandler(this);

    private Rect scanLineBounds = new Rect();

    public ScanQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScanLine() {
        AppLog.debug(LOG_TAG, "startScanLine: " + scanDistance);
        // The animator is built once and reused, so later calls only restart it.
        if (scanAnimator == null) {
            scanAnimator = ValueAnimator.ofFloat(0.f, 1.f);
            scanAnimator.setDuration(4000);
            scanAnimator.setInterpolator(new LinearInterpolator());
            scanAnimator.setRepeatMode(ValueAnimator.RESTART);
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // With a measured height of 800 and an animated value of 0.25, the line is
                    // drawn 200 px below the top.
                    scanLineOffset = (float) animation.getAnimatedValue() * scanDistance;
                    invalidate();
                }
            });
        }
        scanAnimator.start();
    }

    public void stopScanLine() {
        // Only works after startScanLine has created the animator; before that, scanAnimator is
        // null.
        scanAnimator.end();
    }

    @Override
    public void handleMessage(Message msg) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = canvas.save();
        canvas.translate(0, scanLineOffset);
        // Relies on onMeasure having created the drawable. The view system measures a view before
        // it draws it.
        scanLineDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // The line's travel is the measured height.
        scanDistance = getMeasuredHeight();

        int offset = getResources().getDimensionPixelSize(R.dimen.scan_camera_qrcode_activity_scan_line_mghor);
        int h = getResources().getDimensionPixelSize(R.dimen.scan_camera_qrcode_activity_scan_line_height);
        // For a width of 1000 and a horizontal margin of 40, the line spans x = 40 to 960, and the
        // drawable is built 920 px wide.
        scanLineBounds.set(offset, 0, viewWidth - offset, h);
        // A new bitmap is decoded on every measure pass.
        scanLineDrawable = createScanLineDrawable(viewWidth - offset * 2, h);
        scanLineDrawable.setBounds(scanLineBounds);
    }
}
