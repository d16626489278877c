/*
 * Image view that hands shadow drawing and a debug text overlay to two helper objects, both bound
 * to this view in the constructor and configured from the RockerTouchView styleable. Drawing,
 * layout and drawable state changes are forwarded to the helpers, while the public setters change
 * the debug text, toggle debug drawing or load another shadow style at runtime.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.view.overlay.DebugTextOverlay;
import app.view.overlay.ShadowHelper;

import com.zennetra.picamera.R;

public class RockerTouchView extends AppCompatImageView {

    private final static String TAG = RockerTouchView.class.getSimpleName();

    private DebugTextOverlay debugOverlay = null;
    private ShadowHelper shadowHelper = null;

    private String debugText = null;

    public RockerTouchView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        debugOverlay = new DebugTextOverlay(this);
        shadowHelper = new ShadowHelper(this);
        debugOverlay.readAttributes(getClass().getSimpleName(), attrs, R.styleable.RockerTouchView);
        shadowHelper.readAttributes(getClass().getSimpleName(), attrs, R.styleable.RockerTouchView);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The null check is needed because this can run from the superclass constructor, before
        // shadowHelper is assigned.
        if (shadowHelper != null) {
            shadowHelper.updateDrawableState();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow is drawn under the image when the helper reports on-ground and over it
        // otherwise; the debug overlay always draws last, on top.
        if (shadowHelper.isDrawOnGround()) {
            shadowHelper.draw(canvas);
            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);
            shadowHelper.draw(canvas);
        }
        debugOverlay.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The helper receives the new bounds after the image view has laid out.
        shadowHelper.updateBounds(changed, left, top, right, bottom);
    }

    public void setDebugText(String text) {
        this.debugText = text;
        // Null or empty text is stored but not forwarded, so both helpers keep their previous name
        // and text.
        if (!TextUtils.isEmpty(debugText)) {
            shadowHelper.setName(this.debugText);
            debugOverlay.setDebugText(this.debugText);
        }
    }

    public void setEnableDebugDrawing(boolean isEnabled) {
        debugOverlay.setEnabled(isEnabled);
    }

    public void setShadowStyle(int styleId) {
        // Re-reads the shadow attributes from a style resource rather than from the XML attributes
        // used in the constructor.
        shadowHelper.readAttributesFromResource(RockerTouchView.class.getSimpleName(), styleId, R.styleable.RockerTouchView);
    }
}
