/*
 * Extends IjkVideoView so that it accepts touches only when it is enabled, visible and not covered
 * by a visible sibling that comes after it in its parent. A sibling covers it only when that
 * sibling's bounds lie wholly inside this view's bounds. isCoveredByBrother walks the parent's
 * children from the last one down to this view and skips siblings registered through
 * addIgnoreCoverBrother. Each check borrows two Rects from a RectPool and hands them back before
 * returning.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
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

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * Video view that checks whether a visible sibling view covers it.
 */
public class IjkPlayerView extends IjkVideoView {
    private static final String TAG = IjkPlayerView.class.getSimpleName();
    /**
     * Siblings that never count as covering this view. Entries are compared by identity, and
     * addIgnoreCoverBrother keeps duplicates out.
     */
    private List<View> ignoredCoverViews = new ArrayList<>();
    private RectPool rectPool = new RectPool(4);

    public IjkPlayerView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public IjkPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

    }

    private boolean isIgnoredCover(View child) {
        for(View ignore : ignoredCoverViews) {
            if (ignore == child) {
                return true;
            }
        }
        return false;
    }

    private boolean isCoveredByBrother() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return false;
        }

        // Both rects are handed back in the finally block on every return path.
        Rect rect0 = rectPool.acquire();
        Rect rect1 = rectPool.acquire();
        rect0.set(getLeft(), getTop(), getRight(), getBottom());

        try {
            // Walks from the last child down. Reaching this view means no later sibling, which is
            // drawn above it in the default order, covers it.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View child = parent.getChildAt(i);
                if (child == this) {
                    // 自己已经是最前层
                    return false;
                }
                if (isIgnoredCover(child)) {
                    // 该view已经忽略了，也直接continue
                    continue;
                }
                if (child.getVisibility() != VISIBLE) {
                    // 跳过不为visible的view
                    continue;
                }
                rect1.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                // Only a sibling lying wholly inside this view's bounds counts. For this view at
                // 0,0,100,100, a sibling at 10,10,50,50 covers it, but one at -10,0,50,50 does
                // not.
                if (rect0.contains(rect1)) {
                    AppLog.error(TAG, "isCoverByBrotherView" +
                            " brother view: " + ViewUtils.findIdName(R.id.class, child.getId()));
                    return true;
                }
            }

            return false;
        } finally {
            rectPool.release(rect1);
            rectPool.release(rect0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            AppLog.error(TAG, "onTouchEvent: vies is not enable.");
            return false;
        }

        if (getVisibility() != VISIBLE) {
            AppLog.error(TAG, "onTouchEvent return false. View is not visible. getVisibility(): " + getVisibility());
            return false;
        }
        boolean isCover = isCoveredByBrother();
        if (isCover) {
            AppLog.error(TAG, "onTouchEvent return false. View is convert by brother view.");
            return false;
        }

        // Consumes every event of the gesture without passing it to the superclass handler.
        return true;
    }

    public void addIgnoreCoverBrother(@NonNull View view) {
        for (View child : ignoredCoverViews) {
            if (child == view) {
                AppLog.error(TAG, "addIgnoreCoverBrother already in list");
                return;
            }
        }
        ignoredCoverViews.add(view);
    }

    /**
     * Keeps the last matching index; a view that is not in the list leaves the list unchanged.
     */
    public void removeIgnoreCoverBrother(@NonNull View view) {
        int index = -1;
        for (int i = 0; i < ignoredCoverViews.size(); i++) {
            if (ignoredCoverViews.get(i) == view) {
                index = i;
            }
        }

        if (-1 != index) {
            ignoredCoverViews.remove(index);
        }
    }
}
