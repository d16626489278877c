/*
 * Watches each touch stream at the container level and forwards horizontal drags and their release
 * to every child that implements DragListener, while still passing every event on to the children
 * normally. Children join or leave the listener set as they are added or removed. A down event
 * records the start point. Each move whose horizontal step exceeds one pixel calls onDrag, with
 * the down point translated into that child's coordinates. An up or cancel event calls onMoveUp.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;

import java.util.HashSet;
import java.util.Set;

public class DialingSwitcherLayout extends ConstraintLayout {

    private final static String TAG = "DialingSwitcherLayout";


    public DialingSwitcherLayout(Context context) {
        this(context, null);
    }

    public DialingSwitcherLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DialingSwitcherLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        AppLog.debug(TAG, "DialingSwitcherLayout: " + touchSlop);

    }

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float touchSlop;

    private GestureDetector gestureDetector;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        AppLog.debug(TAG, "dispatchTouchEvent: " + ev.getAction());
        // Masking drops the pointer index bits, so secondary pointer events are not mistaken for
        // the plain actions.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float xDiff = ev.getX() - lastX;
                float yDiff = ev.getY() - lastY;
                // Only the horizontal step gates the dispatch, and lastX moves on every event.
                // Repeated 0.8 px steps therefore never reach the listeners, because they do not
                // add up.
                if (Math.abs(xDiff) > 1) {
                    dispatchMove(xDiff, yDiff);
                }

                lastX = ev.getX();
                lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                dispatchMoveUp();
                break;
            }
        }


        // The result of super is ignored; returning true keeps this layout receiving the rest of
        // the gesture even when no child consumes the down event.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * A HashSet ignores a child added twice, and it gives no fixed order in which listeners are
     * called.
     */
    private Set<DragListener> listeners = new HashSet<>();

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof DragListener) {
            listeners.add((DragListener) child);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof DragListener) {
            listeners.remove(child);
        }
    }

    void dispatchMove(float xDiff, float yDiff) {
        for (DragListener listener : listeners) {
            // Subtracting the child's left and top converts the down point from this layout's
            // coordinates to the child's: a down at (300, 200) over a child at left 100, top 50
            // becomes (200, 150).
            listener.onDrag(downX - ((View) listener).getLeft(), downY - ((View) listener).getTop(), xDiff, yDiff);
        }
    }

    void dispatchMoveUp() {
        AppLog.debug(TAG, "dispatchMoveUp: ");
        for (DragListener listener: listeners) {
            listener.onMoveUp(downX - ((View) listener).getLeft(), downY - ((View) listener).getTop());
        }
    }

    /**
     * Implemented by child views; the cast to View in the dispatch methods relies on every
     * listener being a child view.
     */
    interface DragListener {
        void onDrag(float downX, float downY, float xDiff, float yDiff);

        void onMoveUp(float downX, float downY);
    }
}
