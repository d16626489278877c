/*
 * Builds a horizontal rocker of two equal-width text halves and turns touches on them into calls
 * on one listener: down on a half reports zoom in or out, and up or cancel reports the release.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A zoom rocker of two halves, "+" (zoom in) and "-" (zoom out). Holding a half reports it as
 * pressed; lifting the finger (or cancelling) reports the release, so the listener zooms while held.
 */
public class ZoomButton extends LinearLayout {

    public interface OnZoomClickListener {
        void onZoomInPressed();

        void onZoomOutPressed();

        void onZoomReleased();
    }

    private OnZoomClickListener listener;

    public ZoomButton(Context context) {
        this(context, null);
    }

    public ZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addHalf(context, "+", true);
        addHalf(context, "-", false);
    }

    private void addHalf(Context context, String text, final boolean zoomIn) {
        TextView half = new TextView(context);
        half.setText(text);
        half.setGravity(Gravity.CENTER);
        half.setOnTouchListener((v, event) -> {
            // A disabled rocker, or one with no listener, returns false, so the touch is not
            // consumed and no pressed state is shown.
            if (!isEnabled() || listener == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    if (zoomIn) {
                        listener.onZoomInPressed();
                    } else {
                        listener.onZoomOutPressed();
                    }
                    // Returning true on down is what makes this half receive the later up or
                    // cancel of the same gesture.
                    return true;
                case MotionEvent.ACTION_UP:
                // Cancel is handled like up, so a gesture taken over by a parent still ends the
                // zoom.
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    listener.onZoomReleased();
                    return true;
                default:
                    return true;
            }
        });
        // Width 0 with weight 1 splits the rocker evenly between the two halves.
        addView(half, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnZoomClickListener(OnZoomClickListener listener) {
        this.listener = listener;
    }
}
