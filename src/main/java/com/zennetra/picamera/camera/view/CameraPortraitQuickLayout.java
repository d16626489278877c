/*
 * Inflates a required sub-layout and makes the control-panel SpreadLayout draw its
 * open-speak-panel child last, on top of its siblings. Clipping is turned off so children may draw
 * outside their bounds. The drawing-order callback installed on the panel maps each drawing slot
 * to a child index.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.SpreadLayout;

public class CameraPortraitQuickLayout extends ConstraintLayout {
    private static final String TAG = "CameraPortraitQuickLayout";

    private SpreadLayout spreadLayout = null;

    public CameraPortraitQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraPortraitQuickLayout);
        int subLayoutId = a.getResourceId(0, -1);
        // There is no default sub-layout here, so a missing attribute throws while the view is
        // being inflated.
        if (-1 == subLayoutId) {
            throw new IllegalStateException("Must be define subLayout. subLayoutId: " + subLayoutId);
        }
        inflate(context, subLayoutId, this);
        a.recycle();

        setClipChildren(false);
        setChildrenDrawingOrderEnabled(true);
        spreadLayout = (SpreadLayout) findViewById(R.id.layout_control_panel);
        // 将view_open_speak_panel提到最上层绘制
        View view = spreadLayout.findViewById(R.id.view_open_speak_panel);
        // indexOfChild returns -1 when the found view is not a direct child of spreadLayout.
        int index = spreadLayout.indexOfChild(view);
        spreadLayout.setChildDrawingOrderCallback(new TopDrawingOrderCallback(index));
    }

    /**
     * Maps drawing slots so the child at bottomIndex is drawn first and the others keep their
     * order. Example with 5 children and bottomIndex 2: slots 0 to 4 give 2, 0, 1, 3, 4.
     */
    private class BottomDrawingOrderCallback implements SpreadLayout.OnChildDrawingOrderListener {
        private final int bottomIndex;

        public BottomDrawingOrderCallback(int bottomIndex) {
            this.bottomIndex = bottomIndex;
        }

        @Override
        public int onGetChildDrawingOrder(int childCount, int i) {
            if (childCount < bottomIndex) {
                Log.i(TAG, "onGetChildDrawingOrder. ignore process. childCount < bottomIndex, bottomIndex: " + bottomIndex);
                return i;
            }

            if (0 == i) {
                return bottomIndex;
            }
            return i <= bottomIndex ? i - 1 : i;
        }
    }

    /**
     * Maps drawing slots so the child at topIndex is drawn last, and later children move down one
     * slot. Example with 5 children and topIndex 1: slots 0 to 4 give 0, 2, 3, 4, 1. When
     * childCount is below topIndex the order is left unchanged.
     */
    private class TopDrawingOrderCallback implements SpreadLayout.OnChildDrawingOrderListener {
        private final int topIndex;

        public TopDrawingOrderCallback(int topIndex) {
            this.topIndex = topIndex;
        }

        @Override
        public int onGetChildDrawingOrder(int childCount, int i) {
            if (childCount < topIndex) {
                Log.i(TAG, "onGetChildDrawingOrder. ignore process. childCount < topIndex, topIndex: " + topIndex);
                return i;
            }

            if (i < topIndex) {
                return i;
            }

            return i < (childCount - 1) ? i + 1 : topIndex;
        }
    }
}
