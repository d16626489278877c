/*
 * Turns the time ruler's touch callbacks into one recorded gesture and hands its outcome to a
 * subclass. Seek, zoom and tick-step callbacks all write into a single shared TouchState;
 * onSeekEnd stamps the finish time, calls applySeekTime, then resets the state, while onSeekCancel
 * resets without applying anything. Tick-step changes also send a zoom analytics event chosen by
 * the hosting activity. The listener methods are final, so subclasses customise only applySeekTime
 * and can read touchState while it runs.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;

import com.zennetra.picamera.analytics.CloudPlayTracker;
import com.zennetra.picamera.analytics.PvrPlayTracker;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.ScrollState;
import com.zennetra.picamera.pvr.view.TimeConverter;
import com.zennetra.picamera.pvr.view.TimeRulerView;

public abstract class BaseTouchSeekTimeHelper implements TimeRulerView.OnTouchSeekTimeListener, TimeRulerView.OnTouchZoomListener, TimeRulerView.OnTickMarkLevelChangeListener {

    private static final String TAG = "BaseTouchSeekTimeHelper";

    /**
     * The ruler view is fetched from this provider at each use; no view is cached here.
     */
    protected final TimeRulerProvider rulerProvider;

    protected BaseTouchSeekTimeHelper(TimeRulerProvider rulerProvider) {
        this.rulerProvider = rulerProvider;
    }

    /**
     * Called only from onSeekEnd, after the finish time is recorded and before touchState is
     * reset, so an implementation sees the complete gesture through isZoomDone and
     * getSeekStartRulerTime.
     */
    protected abstract void applySeekTime(long rulerTime, ScrollState scrollState);

    /**
     * Non-static so that isAnchorDistanceEnough can reach rulerProvider; one instance lives as
     * long as the helper and is reset between gestures rather than replaced.
     */
    protected class TouchState {

        private boolean hasRestoreTick = false;
        private boolean isTickMarkLevelChanged = false;

        private TimeConverter anchorTickLevel;

        private float anchorTickStep;

        /**
         * Ruler times come from the view's callbacks; each matching UTC field below holds
         * System.currentTimeMillis from the moment its setter ran.
         */
        private long seekStartRulerTime;

        private long seekFinishRulerTime;

        private long seekStartUtcTime;
        private long seekFinishUtcTime;
        private long zoomStartRulerTime;
        private long zoomFinishRulerTime;
        private long zoomStartUtcTime;
        private long zoomFinishUtcTime;

        public long getSeekStartRulerTime() {
            return seekStartRulerTime;
        }

        /**
         * Converts |seekDistance| into an on-screen length at the anchor tick level and step, and
         * requires that length to exceed 30% of the view width. Zero width, no anchor level or a
         * zero step return false first, which also keeps the division from running with a zero
         * width. Example: width 1000 px and a converted length of 400 gives 0.4, true; a length of
         * exactly 300 gives 0.3 and fails the strict comparison.
         */
        private boolean isAnchorDistanceEnough(long seekDistance) {
            PVRTimeRulerView timeRulerView = rulerProvider.getTimeRulerView();

            if (timeRulerView.getWidth() == 0) {
                return false;
            }

            if (null == anchorTickLevel) {
                return false;
            }

            if (0f == anchorTickStep) {
                return false;
            }

            // 计算锚点刻度尺在一个屏幕时间尺下有多长
            float anchorTickMarkDimen = timeRulerView.computeTimeMillSecToDimen(anchorTickLevel, anchorTickStep, Math.abs(seekDistance));

            float ratio = anchorTickMarkDimen / timeRulerView.getWidth();

            AppLog.debug(TAG, "anchorTickMarkLevel.unitTickTimeLength: " + anchorTickLevel.getMinTime() + ", anchorTickStep: " + anchorTickStep + ", timeMillSec: " + seekDistance + ",  distance: " + anchorTickMarkDimen + ", timeRulerView.getWidth: " + timeRulerView.getWidth());

            return ratio > 0.3F;
        }

        /**
         * True if the gesture restored a tick, changed the tick level, or saw an onZoomEnd since
         * the last reset; only setZoomFinishRulerTime makes zoomFinishUtcTime positive.
         */
        public boolean isZoomDone() {
            AppLog.debug(TAG, "zoomFinishUTCTime: " + zoomFinishUtcTime);

            if (hasRestoreTick) {
                return true;
            }

            if (isTickMarkLevelChanged) {
                return true;
            }

            return !(zoomFinishUtcTime <= 0L);
        }

        /**
         * Returns every field to its initial value so the next gesture starts clean; both
         * onSeekEnd and onSeekCancel end with this call.
         */
        public void reset() {
            seekStartRulerTime = 0L;
            seekFinishRulerTime = 0L;

            seekStartUtcTime = 0L;
            seekFinishUtcTime = 0L;

            zoomStartRulerTime = 0L;
            zoomFinishRulerTime = 0L;

            zoomStartUtcTime = 0L;
            zoomFinishUtcTime = 0L;

            isTickMarkLevelChanged = false;
            hasRestoreTick = false;

            anchorTickLevel = null;
            anchorTickStep = 0F;
        }

        public void setAnchorTickLevel(TimeConverter anchorTickLevel) {
            this.anchorTickLevel = anchorTickLevel;
        }

        public void setAnchorTickStep(float anchorTickStep) {
            this.anchorTickStep = anchorTickStep;
        }

        public void setHasRestoreTick(boolean hasRestoreTick) {
            this.hasRestoreTick = hasRestoreTick;
        }

        public void setSeekFinishRulerTime(long seekFinishRulerTime) {
            AppLog.debug(TAG, "seekFinishRulerTime: " + seekFinishRulerTime);

            this.seekFinishRulerTime = seekFinishRulerTime;
            this.seekFinishUtcTime = System.currentTimeMillis();
        }

        public void setSeekStartRulerTime(long seekStartRulerTime) {
            this.seekStartRulerTime = seekStartRulerTime;
            this.seekStartUtcTime = System.currentTimeMillis();
        }

        public void setTickMarkLevelChanged(boolean tickMarkLevelChange) {
            isTickMarkLevelChanged = tickMarkLevelChange;
        }

        public void setZoomFinishRulerTime(long zoomFinishRulerTime) {
            AppLog.debug(TAG, "zoomFinishRulerTime: " + zoomFinishRulerTime);

            this.zoomFinishRulerTime = zoomFinishRulerTime;
            this.zoomFinishUtcTime = System.currentTimeMillis();
        }

        public void setZoomStartRulerTime(long zoomStartRulerTime) {
            this.zoomStartRulerTime = zoomStartRulerTime;
            this.zoomStartUtcTime = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "seekStartRulerTime: " + seekStartRulerTime + ", seekFinishRulerTime: " + seekFinishRulerTime + ", seekStartUTCTime: " + seekStartUtcTime + ", seekFinishUTCTime: " + seekFinishUtcTime + ", zoomStartRulerTime: " + zoomStartRulerTime + ", zoomFinishRulerTime: " + zoomFinishRulerTime + ", zoomStartUTCTime: " + zoomStartUtcTime + ", zoomFinishUTCTime: " + zoomFinishUtcTime + ", isTickMarkLevelChange: " + isTickMarkLevelChanged + ", hasRestoreTick: " + hasRestoreTick;
        }
    }

    /**
     * Picks the tracker by whether the ruler view's context is a PVRActivity or a
     * CloudVideoActivity; for any other context the event is only logged and not reported.
     */
    private void reportZoomEvent(Context context) {
        if (context instanceof PVRActivity) {
            PvrPlayTracker.trackPvrPlayTimeRulerZoom(context);
        } else if (context instanceof CloudVideoActivity) {
            CloudPlayTracker.trackCloudPlayTimeRulerZoom(context);
        } else {
            AppLog.warn(TAG, "report time ruler zoom event. not match activity: " + context.getClass().getSimpleName());
        }
    }

    protected TouchState touchState = new TouchState();

    @Override
    public final void onSeekEnd(long rulerTime, ScrollState scrollState) {
        touchState.setSeekFinishRulerTime(rulerTime);
        AppLog.debug(TAG, "state: " + touchState);

        // Must run after the finish time is set and before reset, or the subclass would see an
        // incomplete or already cleared state.
        applySeekTime(rulerTime, scrollState);

        touchState.reset();
    }

    @Override
    public final void onTickStepChanged(TimeConverter anchorTickLevel, float anchorTickStep, TimeConverter tickLevel) {

        touchState.setAnchorTickLevel(anchorTickLevel);
        touchState.setAnchorTickStep(anchorTickStep);

        // Marks the gesture as a zoom for isZoomDone; each tick-step change also sends one
        // analytics event.
        touchState.setTickMarkLevelChanged(true);

        //上报缩放事件
        reportZoomEvent(rulerProvider.getTimeRulerView().getContext());
    }

    @Override
    public final void onSeekCancel() {
        touchState.reset();
    }

    @Override
    public final void onTickStepLimit(TimeConverter anchorTickLevel, float anchorTickStep) {
        touchState.setAnchorTickLevel(anchorTickLevel);
        touchState.setAnchorTickStep(anchorTickStep);
        // Stores the anchor and flags a restored tick, which also counts as a zoom in isZoomDone,
        // but unlike onTickStepChanged it sends no analytics event.
        touchState.setHasRestoreTick(true);
    }

    @Override
    public final void onSeekStart(long rulerTime) {
        touchState.setSeekStartRulerTime(rulerTime);
    }

    @Override
    public final void onZoomEnd(long rulerTime) {
        touchState.setZoomFinishRulerTime(rulerTime);
    }

    @Override
    public final void onZoomStart(long rulerTime) {
        touchState.setZoomStartRulerTime(rulerTime);
    }

    public interface TimeRulerProvider {
        PVRTimeRulerView getTimeRulerView();
    }
}
