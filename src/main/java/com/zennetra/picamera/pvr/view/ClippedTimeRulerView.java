/*
 * Draws the inherited time ruler clipped to a centred band as wide as frameView, and drops the
 * clip while the ruler is being touched. A touch down turns clipping off. Up or cancel turns it
 * back on at once unless the touch mode is 4. In that case onScrollEnd posts a delayed
 * MESSAGE_CLIP_RESET, which the WeakHandler delivers to handleMessage to restore the clip.
 * setFrameView must be called before the first clipped draw, because draw reads frameView's width.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.pvr.TimeRange;

import java.util.List;

/**
 * TimeRuler that clips its drawing to the width of the frame view while it is not being touched.
 */
@Deprecated
public class
ClippedTimeRulerView extends TimeRulerView implements WeakHandler.MessageListener {

    private static final String TAG17 = ClippedTimeRulerView.class.getSimpleName();

    private static final int MESSAGE_CLIP_RESET = 1;

    private View frameView = null;
    private Rect clipRect = new Rect();
    private boolean clipEnabled = true;
    /**
     * Milliseconds from the end of a scroll until clipping comes back on.
     */
    private long clipResetDelay = 1000;
    private List<TimeRange> itemList = null;
    private WeakHandler handler = new WeakHandler(this);

    public ClippedTimeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipEnabled) {
            // Saving first and restoring to this count after super.draw keeps the clip from
            // leaking into anything drawn on this canvas later.
            int count = canvas.save();

            // Margin on each side that centres the band: a 1080 px ruler with a 720 px frame gives
            // left 180 and a clip from 180 to 900.
            int left = (getMeasuredWidth() - frameView.getMeasuredWidth()) / 2;
            clipRect.set(left, 0, getMeasuredWidth() - left, getMeasuredHeight());
            canvas.clipRect(clipRect);

            super.draw(canvas);

            canvas.restoreToCount(count);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (MESSAGE_CLIP_RESET == msg.what) {
            clipEnabled = true;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a reset still pending from an earlier scroll, so it cannot re-clip in the
                // middle of a touch.
                handler.removeMessages(MESSAGE_CLIP_RESET);

                clipEnabled = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handler.removeMessages(MESSAGE_CLIP_RESET);

                // touch mode 4: clipping is restored after the scroll ends
                if (4 != this.getTouchMode()) {
                    clipEnabled = true;
                    invalidate();
                }
                break;
        }
        return result;
    }

    @Override
    protected void onScrollEnd() {
        super.onScrollEnd();

        // Removing before sending keeps at most one reset queued, so each scroll end restarts the
        // full delay.
        handler.removeMessages(MESSAGE_CLIP_RESET);
        handler.sendEmptyMessageDelayed(MESSAGE_CLIP_RESET, clipResetDelay);
    }

    public void setFrameView(View frame) {
        frameView = frame;
    }

    public void setItemList(List<TimeRange> list) {
        itemList = list;
        invalidate();
    }
}
