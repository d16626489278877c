/*
 * Zoomable texture view that refuses touch handling when a visible sibling drawn above it fits
 * entirely inside its bounds. Callers can register siblings to be skipped by that check. Each
 * check borrows two Rect objects from a small pool and returns them afterwards, so touch handling
 * allocates no rectangles. Most other overrides pass straight through to the superclass.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.RectPool;
import com.zennetra.picamera.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerView extends ZoomableTextureView {

    private static final String TAG = PlayerView.class.getSimpleName();

    /**
     * Compared by identity; addIgnoreCoverView keeps at most one entry per view.
     */
    private List<View> ignoreCoverViews = new ArrayList<>();

    /**
     * Pool of four reusable Rects; each cover check borrows two.
     */
    private RectPool rectPool = new RectPool(4);

    public PlayerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    }

    private boolean isIgnoredView(View view) {
        for (View ignoredView : ignoreCoverViews) {
            if (ignoredView == view) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both rectangles are in the parent's coordinates, taken from left, top, right and bottom.
     * Only full containment counts, so a sibling that merely overlaps the player's edge does not
     * block touches. Example: a player at (0,0,1080,1920) contains a sibling at (100,100,300,300),
     * so touches are blocked; a sibling at (-10,100,300,300) is not contained. Without a parent,
     * nothing can cover the view.
     */
    private boolean isCoveredByBrotherView() {
        final ViewGroup parent = ((ViewGroup) this.getParent());
        if (parent == null) {
            return false;
        }

        Rect playerRect = rectPool.acquire();
        Rect brotherRect = rectPool.acquire();

        playerRect.set(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());

        try {
            // Only siblings drawn above this view (later in child order) can cover it.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                final View child = parent.getChildAt(i);
                if (child == this) {
                    break;
                }

                if (isIgnoredView(child) ||
                        child.getVisibility() != View.VISIBLE) {
                    continue;
                }

                brotherRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                if (playerRect.contains(brotherRect)) {
                    AppLog.error(TAG, "isCoverByBrotherView brother view: " +
                            ViewUtils.findIdName(R.id.class, child.getId()));
                    return true;
                }
            }
        } finally {
            // Runs on every path, including the early return of true, so the pool is never
            // drained.
            rectPool.release(brotherRect);
            rectPool.release(playerRect);
        }

        return false;
    }

    @Override
    public Bitmap getBitmap() {
        return super.getBitmap();
    }

    @Override
    public Bitmap getBitmap(int width, int height) {
        return super.getBitmap(width, height);
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return super.getSurfaceTexture();
    }

    public TextureView getTextureView() {
        return this;
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable();
    }

    /**
     * Disabled or hidden views report the event unhandled. A covered view reports it handled, so
     * it is consumed without reaching the zoom handling in the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            AppLog.error(TAG, "onTouchEvent: vies is not enable.");
            return false;
        }

        if (getVisibility() != VISIBLE) {
            AppLog.error(TAG, "onTouchEvent return false. View is not visible. getVisibility(): " +
                    getVisibility());
            return false;
        }

        if (isCoveredByBrotherView()) {
            AppLog.error(TAG, "onTouchEvent return false. View is convert by brother view.");
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        super.setSurfaceTexture(surfaceTexture);
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        super.setSurfaceTextureListener(listener);
    }

    public void addIgnoreCoverView(@NonNull View view) {
        for (View ignoredView : ignoreCoverViews) {
            if (ignoredView == view) {
                AppLog.error(TAG, "addIgnoreCoverBrother already in list");
                return;
            }
        }

        ignoreCoverViews.add(view);
    }

    /**
     * Scans the whole list and removes the last match by index; because adding rejects duplicates,
     * there is at most one.
     */
    public void removeIgnoreCoverView(@NonNull View view) {
        int removedIndex = -1;

        for (int i = 0, size = ignoreCoverViews.size(); i < size; i++) {
            if (ignoreCoverViews.get(i) == view) {
                removedIndex = i;
            }
        }

        if (-1 != removedIndex) {
            ignoreCoverViews.remove(removedIndex);
        }
    }

    /**
     * Resets the zoom kept by ZoomableTextureView; nothing else is released here.
     */
    public void release() {
        super.resetZoom(true);
    }
}
