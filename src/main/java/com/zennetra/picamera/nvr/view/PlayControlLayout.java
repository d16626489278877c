/*
 * BasePlayerLayout variant whose only addition is an ignoreEvent switch. When it is set, the
 * layout neither intercepts nor handles touches. Otherwise interception goes to
 * handleInterceptTouchEvent and touch handling to the base class.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.view.BasePlayerLayout;

public class PlayControlLayout extends BasePlayerLayout {




    /**
     * When true, both touch callbacks return false at once, so events fall through to other views.
     */
    private boolean ignoreEvent = false;




    public PlayControlLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }







    public boolean getIgnoreEvent(){ return ignoreEvent; }







    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        AppLog.debug(tag, "ignoreEvent:"+ignoreEvent);
        if (ignoreEvent) {
            return false;
        }

        return handleInterceptTouchEvent (ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        AppLog.debug(tag, "event: "+ DebugUtils.motionEventToString(ev));
        if (ignoreEvent) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setIgnoreEvent(boolean ignoreEvent) {
        this.ignoreEvent = ignoreEvent;
    }


}
