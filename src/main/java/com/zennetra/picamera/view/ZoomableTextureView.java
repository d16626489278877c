package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * TextureView whose picture zooms with a pinch (1x to 4x) and pans while zoomed; long press and
 * double tap go to the listener.
 */
public class ZoomableTextureView extends TextureView {
    public interface TextureListener {
        void onZoomChanged(ZoomableTextureView view, float scale);

        void onTouchUp(ZoomableTextureView view, MotionEvent event);

        boolean onLongPress(ZoomableTextureView view, MotionEvent event);

        boolean onDoubleTap(ZoomableTextureView view, MotionEvent event);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private float scale = MIN_SCALE;
    private float transX;
    private float transY;
    private TextureListener listener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean zoomable = true;
    private boolean gestureEnabled = true;

    public ZoomableTextureView(Context context) {
        this(context, null);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                transX = detector.getFocusX() - (detector.getFocusX() - transX) * factor;
                transY = detector.getFocusY() - (detector.getFocusY() - transY) * factor;
                scale = newScale;
                applyTransform();
                if (listener != null) {
                    listener.onZoomChanged(ZoomableTextureView.this, scale);
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= MIN_SCALE) {
                    return false;
                }
                transX -= distanceX;
                transY -= distanceY;
                applyTransform();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress(ZoomableTextureView.this, e);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener != null && listener.onDoubleTap(ZoomableTextureView.this, e);
            }
        });
    }

    public void setOnZoomableTextureListener(TextureListener listener) {
        this.listener = listener;
    }

    /** False keeps the picture at its scale: pinches are ignored. */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    /** False hands every touch on to the parent: no zoom, pan, long press or double tap here. */
    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled) {
            return super.onTouchEvent(event);
        }
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onTouchUp(this, event);
        }
        return true;
    }

    /** Back to 1x; notify tells the listener of the change. */
    public void resetZoom(boolean notify) {
        scale = MIN_SCALE;
        transX = 0;
        transY = 0;
        applyTransform();
        if (notify && listener != null) {
            listener.onZoomChanged(this, scale);
        }
    }

    /** True when a zoomed picture has hidden content on its left to drag into view. */
    public boolean canDragLeft() {
        return transX < 0;
    }

    /** True when a zoomed picture has hidden content on its right to drag into view. */
    public boolean canDragRight() {
        return transX > getWidth() * (1 - scale);
    }

    public float getMinScale() {
        return MIN_SCALE;
    }

    public float getMaxScale() {
        return MAX_SCALE;
    }

    private void applyTransform() {
        // keeps the picture covering the view: no gap at any edge
        transX = Math.min(0, Math.max(getWidth() * (1 - scale), transX));
        transY = Math.min(0, Math.max(getHeight() * (1 - scale), transY));
        matrix.setScale(scale, scale);
        matrix.postTranslate(transX, transY);
        setTransform(matrix);
    }
}
