/*
 * Touch layer for the NVR player grid, built on BasePlayerLayout. While ignoreEvent is set it
 * neither intercepts nor handles any touch.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.view.BasePlayerLayout;

public class NVRFourPlayerLayout extends BasePlayerLayout {


    /**
     * When true, both touch callbacks return false at once, so touches pass through this layout.
     */
    private boolean ignoreEvent = false;




    public NVRFourPlayerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }







    public boolean getIgnoreEvent(){ return ignoreEvent; }





    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        AppLog.debug(tag, "ignoreEvent:"+ignoreEvent);
        if (ignoreEvent) {
            return false;
        }

        // While a state view is showing, touches go straight to the children.
        if (hasVisibleStateViews()) {
            return false;
        }

        return handleInterceptTouchEvent (ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppLog.debug(tag, "event: "+ DebugUtils.motionEventToString(event));
        if (ignoreEvent) {
            return false;
        }
        // Touches on the controllers are consumed here and are not passed to any view.
        if (isTouchInControllers(event)) {
            AppLog.debug(tag, "isTouchOnControllerView:true ");
            return true;
        }
        // Views are tried in list order; the first one under the touch handles it and its result
        // is returned.
        for (View view : touchNormalViews) {
            if (isTouchInView(view, event)) {
                return view.onTouchEvent(event);
            }
        }
        return false;
    }

    public void setIgnoreEvent(boolean ignoreEvent) {
        this.ignoreEvent = ignoreEvent;
    }



}
