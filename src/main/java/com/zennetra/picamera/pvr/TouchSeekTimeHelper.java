/*
 * Turns the end of a touch drag on the time ruler into a playback seek. applySeekTime first stops
 * recording and cancels pending loads. It then either puts the ruler back at a pending or starting
 * time, or calls seekTo. seekTo seeks at once when a loaded span holds the time, and may snap
 * forward to the next span's start, depending on drag direction. Otherwise it clears the list,
 * refreshes the ruler, requests the month's data if it is missing, and stores a pending seek.
 * applySeek performs the actual player seek with one retry. All data, ruler and player access goes
 * through TouchSeekPresenter.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.CloudPlayTracker;
import com.zennetra.picamera.analytics.PvrPlayTracker;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.ScrollState;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.utils.DateUtils2;

import java.util.List;

/**
 * 触摸屏模式下触摸拖动时间获取辅助器
 */
public class TouchSeekTimeHelper extends BaseTouchSeekTimeHelper {
    private static final String TAG = "PVRTouchSeekTimeHelper";
    /**
     * The same object passed to the superclass, kept under its full interface type to reach the
     * extra operations.
     */
    protected final TouchSeekPresenter presenter;

    public interface TouchSeekPresenter extends TimeRulerProvider {
        String formatTime(long utcTime);

        String formatDateOf(long time);

        Context getContext();

        <T extends TimeRange> List<T> getTimeItems();

        boolean hasDateData(String monthKey);

        boolean hasDataForDate(String dateKey);

        boolean hasDateRecords(String dateKey);

        void setDateText(String dateKey);

        void clearListData();

        void loadDateData(String monthKey);

        boolean isPresenterResumed();

        void refreshRuler(@NonNull PVRTimeRulerView timeRulerView);

        boolean seekPlayerTo(long time);

        void pausePlayback();

        <T extends TimeRange> T getCurrentItem();

        void setCurrentDate(String dateKey);

        long getDateStartTime(String dateKey);

        long getDateEndTime(String dateKey);

        void resumePlayback();

        void stopRecord();

        void cancelPendingLoads();

        void onSeekComplete();

        void showLoading();

        boolean isPlaybackActive();

        void setPendingSeek(long timeMillSec);

        long getPendingSeek();

        void setCurrentSeekTime(long time);
    }

    public TouchSeekTimeHelper(TouchSeekPresenter presenter) {
        super(presenter);
        this.presenter = presenter;
    }

    /**
     * 应用实际执行的跳转时间
     * @param actualTime    实际执行的跳转时间
     * @param refreshRuler  是否需要刷新时间轴
     * */
    private void applySeek(long actualTime, boolean refreshRuler) {
        // When refreshRuler is false, the ruler is left as it is unless the first seek fails.
        PVRTimeRulerView ruler = presenter.getTimeRulerView();
        
        // 更新时间轴时间
        if (refreshRuler) {
            ruler.setCurrentTimeMillSec(actualTime);
            presenter.refreshRuler(ruler);
        }
        
        // 跳转到指定时间点播放
        boolean seekResult = presenter.seekPlayerTo(actualTime);
        if (!seekResult) {
            AppLog.info(TAG, "seekTo return false, update limitation time and retry");
            ruler.setCurrentTimeMillSec(actualTime);
            presenter.refreshRuler(ruler);
            presenter.seekPlayerTo(actualTime);
        }
        // Runs whether or not either seek attempt succeeded.
        presenter.onSeekComplete(); // 标记异步跳转结束
        // After the seek, active playback is paused; otherwise the loading indicator is shown.
        if (presenter.isPlaybackActive()) {
            presenter.pausePlayback();
        } else {
            presenter.showLoading();
        }
    }

    /**
     * 上报用户触摸拖拽视频进度条上报埋点事件
     */
    private void reportSeekEvent() {
        // The tracker is chosen by the activity type of the context; any other context is only
        // logged.
        Context context = presenter.getContext();
        if (context instanceof PVRActivity) {
            PvrPlayTracker.trackPvrPlayTimeRulerClick(context);
        } else if (context instanceof CloudVideoActivity) {
            CloudPlayTracker.trackCloudPlayTimeRulerClick(context);
        } else {
            AppLog.warn(TAG, "report seek to event. not match activity: " + context.getClass().getSimpleName());
        }
    }

    @Override
    protected void applySeekTime(final long timeMillSec, ScrollState directionInfo) {
        AppLog.debug(TAG, "timeMillSec: " + timeMillSec
                + ", directionInfo: " + directionInfo);

		// Until the presenter is resumed nothing changes: recording continues and the ruler keeps
		// its position.
		if (!presenter.isPresenterResumed()) {
		    Log.w(TAG, "onSeekFinish presenter is not resume yet.");
		    return;
		}

        presenter.stopRecord();
        presenter.cancelPendingLoads();

        // Ruler time when the drag began; a value of 0 is treated as invalid below.
        long zoomStartUTCTime = touchState.getSeekStartRulerTime();

        TimeRulerView ruler = presenter.getTimeRulerView();
        // 空数据不做跳转
        if (touchState.isZoomDone()) {
            long seekTime = presenter.getPendingSeek();
            ruler.setCurrentTimeMillSec(-1 == seekTime ? touchState.getSeekStartRulerTime() : seekTime);
            presenter.setCurrentSeekTime(ruler.getCurrentTimeMillSec());
            return;
        } else if (0 != zoomStartUTCTime && 0 != timeMillSec) {
            // 终值为0或者新值为0时无效
            
            if (zoomStartUTCTime == timeMillSec) {
                // A drag that ends where it started does not seek. When playback is active and a
                // seek is pending, the ruler returns to the pending time; otherwise it stays at
                // the released time.
                Log.w(TAG, "onSeekFinish failed. zoomStartUTCTime == timeMillSec");
                long seekTo = presenter.isPlaybackActive() && -1 != presenter.getPendingSeek()
                        ? presenter.getPendingSeek() : timeMillSec;
                ruler.setCurrentTimeMillSec(seekTo);
                presenter.setCurrentSeekTime(seekTo);
                return;
            }
        
            // The time seekTo returns is not used here.
            seekTo(timeMillSec, directionInfo);
            return;
        } else {
            Log.w(TAG, "onSeekFinish failed. invalid time. zoomStartUTCTime: " + zoomStartUTCTime
                    + ", timeMillSec: " + timeMillSec);
        }

        // Reached only when the start or release time is 0: the ruler takes the released time, and
        // no seek is made.
        ruler.setCurrentTimeMillSec(timeMillSec);
        presenter.setCurrentSeekTime(timeMillSec);
    }

    /**
     * 查询并设置正确的视频跳转时间
     * @param seekTime      用户拖拽的时间
     * @return 返回实际跳转时间
     * */
    public long seekTo(long seekTime, ScrollState directionInfo) {
        // Returns the time actually sought, either seekTime or a snapped span start. It returns -1
        // when no seek happens now, because playback was resumed instead or the seek waits for
        // data to load.
        AppLog.debug(TAG, "seekTo seekTime: " + seekTime + ", directionInfo: " + directionInfo);

        reportSeekEvent();

        // The current date is set before any lookup, and the month key is derived from the same
        // date text.
        String dateText = presenter.formatDateOf(seekTime);
        String monthKey = DateUtils2.getMonthText(dateText);
        presenter.setCurrentDate(dateText);

        {
            // Fast path: the span now playing holds the time, so the seek runs without refreshing
            // the ruler.
            TimeRange currentTimeItem = presenter.getCurrentItem();
            if (null != currentTimeItem && currentTimeItem.containsTime(seekTime)) {
                applySeek(seekTime, false);
                return seekTime;
            }
        }

        PVRTimeRulerView ruler = presenter.getTimeRulerView();
        List<TimeRange> timeItemList = presenter.getTimeItems();

        // 在列表中找到了这个时间点，不重新获取数据
        TimeRange foundTimeItem = TimeRange.findItemContaining(timeItemList, seekTime);
        if (null != foundTimeItem) {
            applySeek(seekTime, true);
            return seekTime;
        }

        // 日志输出查看结果
        for (int i = 0; i < timeItemList.size(); i++) {
            AppLog.debug(TAG, "timeItemList[" + i + "] --> " + timeItemList.get(i));
        }

        // Visible ruler edges; snapping only considers a span that starts before the right edge.
        long viewLeftTime = ruler.getLeftTime();
        long viewRightTime = ruler.getRightTime();

        // Because no loaded span contains seekTime at this point, rightTimeItem is either the span
        // after the gap or the first span.
        TimeRange leftTimeItem = TimeRange.findLeftItem(timeItemList, seekTime);
        TimeRange rightTimeItem = TimeRange.findRightItem(timeItemList, seekTime);

        AppLog.debug(TAG, "viewLeftTime: " + viewLeftTime
                + ", viewRightTime: " + viewRightTime
                + ", leftTimeItem: " + leftTimeItem
                + ", rightTimeItem: " + rightTimeItem);

        // 距右侧视频段起点足够近时，吸附到该起点
        if (1 == directionInfo.getDirection()) {
            if (null != rightTimeItem && rightTimeItem.getStartTime() < viewRightTime)  {
                int dimen150 = presenter.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.lazydimen_150);
                long rightSpanTime = Math.abs(rightTimeItem.getStartTime() - seekTime);
                if (ruler.timeToDimen(rightSpanTime) < dimen150) {
                    seekTime = rightTimeItem.getStartTime();
                    applySeek(seekTime, true);
                    return seekTime;
                }
            }
        }

        // Direction 2 uses the same snap with the smaller lazydimen_100 threshold; other direction
        // values never snap.
        if (2 == directionInfo.getDirection()) {
            if (null != rightTimeItem && rightTimeItem.getStartTime() < viewRightTime) {
                int dimen100 = presenter.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.lazydimen_100);
                long rightSpanTime = Math.abs(rightTimeItem.getStartTime() - seekTime);
                if (ruler.timeToDimen(rightSpanTime) < dimen100) {
                    seekTime = rightTimeItem.getStartTime();
                    applySeek(seekTime, true);
                    return seekTime;
                }
            }
        }

        // 设置日期
        presenter.setDateText(dateText);

        // 清除原集合数据
        presenter.clearListData();

        // There are three outcomes. If the month is cached and the date is known to have no
        // records, the ruler is refreshed and a pending seek is stored. If the month is cached
        // otherwise, playback resumes and -1 is returned with no pending seek. If the month is
        // missing, the ruler is refreshed, the month's data is requested and a pending seek is
        // stored.
        if (presenter.hasDateData(monthKey)) {
            if (presenter.hasDataForDate(dateText) && !presenter.hasDateRecords(dateText)) {
                // 无视频时间段
                presenter.refreshRuler(ruler);
            } else {
                // 续播
                presenter.resumePlayback();
                return -1;
            }
        } else {
            presenter.refreshRuler(ruler);
            presenter.loadDateData(monthKey); // 重新加载月份数据
        }

        // 标记异步跳转
        presenter.setPendingSeek(seekTime);
        return -1;
    }
}
