/*
 * Sizes a TextureView to a stored width:height ratio, based on the space its parent offers. Until
 * setAspectRatio is given two nonzero values, the view takes the full offered size. setAspectRatio
 * stores the ratio and requests a layout, so that onMeasure runs again with the new ratio.
 */
package com.zennetra.picamera.newcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.sky.clientcommon.AppLog;

public class AutoFitTextureView extends TextureView {
    private static final String LOG_TAG = "AutoFitTextureView";
    private int ratioWidth;
    private int ratioHeight;

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        AppLog.debug(LOG_TAG, "setAspectRatio: w = " + width + ",h = " + height);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        AppLog.debug(LOG_TAG, "onLayout: w = " + getWidth() + ", h = " + getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        final int targetWith;
        final int targetHeight;
        // A zero in either part of the ratio means no ratio has been set yet. It also keeps the
        // divisions below from dividing by zero.
        if (ratioWidth == 0 || ratioHeight == 0) {
            targetWith = width;
            targetHeight = height;
            AppLog.debug(LOG_TAG, "onMeasure: default");
        } else {
            // One offered side is always kept and the other is stretched, so the result covers the
            // offered area instead of fitting inside it. For example, 1080x500 offered with a 4:3
            // ratio gives 4*500/3 = 666, and 1080 > 666, so the size is 1080x810. With 1080x1920
            // offered and a 3:4 ratio, 3*1920/4 = 1440 is not below 1080, so the size is
            // 1440x1920. Integer division truncates.
            if (width > ratioWidth * height / ratioHeight) {
                targetWith = width;
                targetHeight = ratioHeight * width / ratioWidth;
                AppLog.debug(LOG_TAG, "onMeasure: w1 = " + targetWith + ",h1 = " + targetHeight);
            } else {
                targetWith = ratioWidth * height / ratioHeight;
                targetHeight = height;
                AppLog.debug(LOG_TAG, "onMeasure: w2 = " + targetWith + ",h2 = " + targetHeight);
            }
        }
        setMeasuredDimension(targetWith, targetHeight);
        // The computed size also overwrites the layout params' width and height. This replaces any
        // match_parent or wrap_content value taken from the layout.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = targetWith;
        layoutParams.height = targetHeight;
    }
}
