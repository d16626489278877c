/*
 * Tracks a stream of scroll offsets as signed segments and picks one overall scroll direction from
 * them. addScrollOffset merges same-sign offsets into the last segment and opens a new pooled
 * segment on each sign change. resolveDirection folds short segments, from the newest backwards,
 * into one result. recycleAll returns every segment to the pool and empties the list.
 * resolveDirection edits the newest stored segment in place, so a second call before recycleAll
 * folds the older segments into it again.
 */
package com.zennetra.picamera.pvr.view;

import android.content.res.Resources;

import androidx.core.util.Pools;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollDirectionHelper {

    private static final String TAG = "TouchDragDirectionHelper";
    /**
     * Keeps up to 50 released segments for reuse; when it has none left, obtain creates a new one.
     */
    private DirectionPool pool = new DirectionPool(50);
    /**
     * Segments from oldest to newest; addScrollOffset appends only when the sign flips, so
     * neighbours it builds have opposite signs.
     */
    private List<DirectionState> states = new ArrayList<>();

    private ScrollState toResult(DirectionState ds) {
        ScrollState ts = new ScrollState();
        ts.setScrollOffset(ds.scrollOffset);
        ts.setDirection(ds.direction);
        return ts;
    }

    private final static int DIRECTION_NONE = 0;
    private final static int DIRECTION_NEGATIVE = 1;
    private final static int DIRECTION_POSITIVE = 2;

    /**
     * Clears the segment, stores the offset and derives the direction from its sign; the offset
     * arrives as a parameter, so passing ds.scrollOffset itself survives the reset.
     */
    private void applyOffset(DirectionState ds, float offset) {
        ds.reset();
        ds.scrollOffset = offset;

        if (0f == offset) {
            ds.direction = DIRECTION_NONE;
        } else if (offset > 0f) {
            ds.direction = DIRECTION_POSITIVE;
        } else {
            ds.direction = DIRECTION_NEGATIVE;
        }
    }

    public ScrollState resolveDirection() {
        if (states.isEmpty()) {
            return new ScrollState();
        }

        Resources res = App.getInstance().getResources();
        // Segments shorter than this many pixels are treated as too small to decide the direction
        // alone.
        float min_scroll_threshold = res.getDimensionPixelSize(R.dimen.lazydimen_10);

        DirectionState check = null;

        // Walk back from the newest segment, folding short segments into the latest one
        for (int i = states.size() - 1; i >= 0; i--) {
            DirectionState ds = states.get(i);
            if (check == null) {
                check = ds;
                continue;
            }

            // A short older segment is added to the newest one and its direction is re-derived.
            if (Math.abs(ds.scrollOffset) < min_scroll_threshold) {
                check.scrollOffset += ds.scrollOffset;
                applyOffset(check, check.scrollOffset);
                continue;
            }

            // When the newest total is still short, the older segment is absorbed even if it is
            // long: with a 10 px threshold and segments +30 then -4, check goes from -4 to 26 and
            // turns POSITIVE.
            if (Math.abs(check.scrollOffset) < min_scroll_threshold) {
                check.scrollOffset += ds.scrollOffset;
                applyOffset(check, check.scrollOffset);
                continue;
            }

            // Both the newest total and this older segment are long enough, so older history no
            // longer changes the result.
            break;
        }

        // check is non-null here because the empty case returned earlier.
        return toResult(check);
    }

    public void recycleAll() {
        while (states.size() > 0) {
            DirectionState ds = states.remove(0);
            pool.recycle(ds);
        }
    }

    public void addScrollOffset(float scrollOffset) {
        // Offsets under 0.01 in magnitude are dropped and never open a segment.
        if (Math.abs(scrollOffset) < 0.01f) {
            return;
        }

        if (states.isEmpty()) {
            DirectionState ds = pool.obtain();
            applyOffset(ds, scrollOffset);
            states.add(ds);
        } else {
            DirectionState tail = states.get(states.size() - 1);
            // A positive product means the same sign, so the tail's direction stays correct; a
            // zero product, which happens if resolveDirection folded the tail to 0, or an opposite
            // sign starts a new segment.
            if (tail.scrollOffset * scrollOffset > 0f) {
                tail.scrollOffset += scrollOffset;
            } else {
                DirectionState ds = pool.obtain();
                applyOffset(ds, scrollOffset);
                states.add(ds);
            }
        }
    }

    public static class DirectionState {
        private float scrollOffset = 0f;
        private int direction = DIRECTION_NONE;

        public DirectionState() {
        }

        public DirectionState(DirectionState ds) {
            this.scrollOffset = ds.scrollOffset;
            this.direction = ds.direction;
        }

        public void reset() {
            this.scrollOffset = 0f;
            this.direction = DIRECTION_NONE;
        }

        @Override
        public String toString() {
            return "direction: " + direction + ", scrollOffset: " + scrollOffset;
        }
    }

    static class DirectionPool {
        Pools.SimplePool<DirectionState> pool;

        public DirectionPool(int size) {
            pool = new Pools.SimplePool<>(size);
        }

        public DirectionState obtain() {
            DirectionState ds = pool.acquire();
            if (ds == null) {
                ds = new DirectionState();
            }
            return ds;
        }

        public void recycle(DirectionState ds) {
            // Reset before release so a reused segment starts at 0 with DIRECTION_NONE.
            ds.reset();
            pool.release(ds);
        }
    }

}
