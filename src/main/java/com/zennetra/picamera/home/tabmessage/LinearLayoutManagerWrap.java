/*
 * Extends LinearLayoutManager only so that an IndexOutOfBoundsException thrown while laying out
 * children is logged and swallowed instead of propagating out of the RecyclerView.
 */
package com.zennetra.picamera.home.tabmessage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;

public class LinearLayoutManagerWrap extends LinearLayoutManager {
    private static final String TAG = "LinearLayoutManagerWrap";

    public LinearLayoutManagerWrap(Context context) {
        super(context);
    }

    public LinearLayoutManagerWrap(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManagerWrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Only IndexOutOfBoundsException is caught; any other exception from the superclass layout
        // still propagates to the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLog.info(TAG, "occur a IndexOutOfBoundsException in RecyclerView");
        }
    }
}
