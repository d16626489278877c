/*
 * ConstraintLayout that passes each layout and measure pass to AppLog.debug before delegating
 * unchanged to the parent class, leaving a trace of the bounds and measure specs it receives.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;

public class MyConstraintLayout extends ConstraintLayout {
    private static final String LOG_TAG = MyConstraintLayout.class.getSimpleName();

    public MyConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        AppLog.debug(LOG_TAG, "changed: " + changed + ", " +
                "left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs go through DebugUtils.measureSpecToString before logging; the measuring
        // itself is not altered.
        AppLog.debug(LOG_TAG, "widthMeasureSpec: " + DebugUtils.measureSpecToString(widthMeasureSpec) +
                ", heightMeasureSpec: " + DebugUtils.measureSpecToString(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
