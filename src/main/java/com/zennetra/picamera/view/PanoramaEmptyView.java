/*
 * Shows its text centered on a gray rounded-rectangle background, styled once from both
 * constructors through initView.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class PanoramaEmptyView extends AppCompatTextView {

    public PanoramaEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PanoramaEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * The corner radius of 20 is in pixels, so the rounding looks smaller on denser screens.
     */
    private void initView(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(20);
        drawable.setColor(0xff999999);
        setBackgroundDrawable(drawable);
    }
}
