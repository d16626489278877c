/*
 * Chooses where playback should resume for an alarm message on the PVR timeline and drives the
 * seek through the host's controller and ruler. A cursor inside a segment seeks 4 s earlier when
 * that point is still in the same segment, otherwise to the cursor itself; a cursor in a gap jumps
 * to the start of the segment covering the cursor plus 5 s; failing both, playback stops and the
 * host is told no match was found.
 */
package com.zennetra.picamera.pvr;

import androidx.annotation.NonNull;

import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.base.PvrPlaybackController;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.List;

public class PVRSeekToMessageHelper {

    private static final String TAG = "PVRSeekToMessageHelper";
    private final SeekHost host;

    public PVRSeekToMessageHelper(@NonNull SeekHost host) {
        this.host = host;
    }

    /**
     * Moves the ruler first, then seeks: seekTo only when seekForward returns true and playback is
     * running, seekBackward in both other cases. The host hears onSeekDone before the current
     * segment, if there is one, is added to the ruler.
     */
    private void seekToTime(long utcTime) {
        PvrPlaybackController playbackController = host.getPlaybackController();
        PVRTimeRulerView timeRuleView = host.getTimeRulerView();

        timeRuleView.setCurrentTimeMillSec(utcTime);
        playbackController.bindTimeRuler(timeRuleView);

        if (playbackController.seekForward(utcTime)){
            if(playbackController.isPlaying()){
                playbackController.seekTo(utcTime);
            }else{
                playbackController.seekBackward(utcTime);
            }
        }else{
            playbackController.seekBackward(utcTime);
        }


        host.onSeekDone();

        if (null != playbackController.getCurrentSegment()){
            timeRuleView.addItem(playbackController.getCurrentSegment());
        }

    }

    public <T extends TimeRange> void seekToMessage(List<T> segmentList, AlarmMessage message, long currentUtcTime) {
        PvrPlaybackController playbackController = host.getPlaybackController();
        PVRTimeRulerView timeRuleView = host.getTimeRulerView();

        timeRuleView.setCurrentTimeMillSec(currentUtcTime);
        playbackController.bindTimeRuler(timeRuleView);

        TimeRange targetItem = TimeRange.findItemContaining(segmentList, currentUtcTime);

        //查找当前游标所在的视频段
        if (null != targetItem) {
            //如果游标前方4秒的位置还在视频内，则定位到前方4秒
            long backwardSeekUtc = currentUtcTime - 4000L;
            // Example: with a segment from 10000 to 20000, a cursor at 15000 seeks to 11000, while
            // a cursor at 12000 gives 8000, outside the segment, so it seeks to 12000.
            if (targetItem.containsTime(backwardSeekUtc)) {
                seekToTime(backwardSeekUtc);
            } else {
                //否则定位到当前游标的位置
                seekToTime(currentUtcTime);
            }
        } else {
            //如果没有找到
            //查找当前游标五秒后的位置所在的视频段
            TimeRange nextItem = TimeRange.findItemContaining(segmentList, currentUtcTime + 5000L);
            // Example: a cursor at 25000 in a gap, with a segment from 28000 to 40000 covering
            // 30000, seeks to 28000; if the next segment starts more than 5 s after the cursor,
            // this lookup finds nothing and playback stops.
            if (null != nextItem) {
                //如果不为空，定位到这个视频段的开头
                seekToTime(nextItem.getStartTime());
            } else {
                //如果是空，说明再往后已经没有视频段
                playbackController.stop();
                host.onNoMessageFound(message);
            }
        }
    }

    public interface SeekHost {
        void onSeekDone();

        PVRTimeRulerView getTimeRulerView();

        PvrPlaybackController getPlaybackController();

        void onNoMessageFound(AlarmMessage message);
    }
}
