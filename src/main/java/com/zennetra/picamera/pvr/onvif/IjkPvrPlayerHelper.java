/*
 * Plays recorded footage from an ONVIF camera through an IjkVideoView, allowing starts and seeks
 * only inside a window of allowed times and only at times covered by a recorded segment. The
 * constructor loads the native player libraries, takes the look-back URL from the device and
 * builds a time zone. queryTimeItemList asks the device for one day of records, page by page, and
 * turns them into TimeRange segments. seekBackward is the full start path: it stops, sets the
 * source and seeks. seekTo seeks in place or falls back to seekBackward. restore and restart
 * resume from the saved positions. Player callbacks update the prepared and started flags and
 * forward to caller-set listeners; player errors reach camListener through PlayerErrorHandler and
 * internalCameraListener.
 */
package com.zennetra.picamera.pvr.onvif;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.base.PvrPlaybackController;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.onvif.PlayerErrorHandler;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.pvr.SeekTarget;
import com.zennetra.picamera.pvr.SelectionState;
import com.zennetra.picamera.pvr.TimeRange;
import com.zennetra.picamera.pvr.VideoDataManager;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.query.RecordListResponse;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.TimeFormatter2;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * As a PvrPlaybackController, getSource and getPosition give the calendar text and its parsed
 * millis from play(), and getCurrentSegment and getSegments give the selected segment and the
 * segment list.
 */
public class IjkPvrPlayerHelper implements PvrPlaybackController {

    /**
     * Sentinel for "no position", stored in seekOffset and restorePosition. getRestorePlayPosition
     * returns it when it finds no candidate.
     */
    public static final long INVALID_TIME = -1L;

    private static final String TAG = "IjkPVRPlayerHelper";
    private int playMode = 0;
    private IjkVideoView videoView;
    private OnvifDevice device;
    private String lookBackUrl;
    /**
     * Set true only when the player reports seek rendering start. Starts, restarts, stop,
     * completion and errors all set it back to false.
     */
    private boolean started = false;
    /**
     * Holds the position given to the last seekBackward or restart. A seek inside the current
     * segment resets it to INVALID_TIME.
     */
    private long seekOffset = INVALID_TIME;
    private boolean streamRecording = false;
    private long recordOffset = 0;
    private File recordFile = null;
    /**
     * Set when updateLimitationRange or updateLimitationTime2 moves the window, and cleared by
     * seekBackward and restart. While it is set, isInLimitation reports false and a cross-segment
     * seekTo takes the full seekBackward path.
     */
    private boolean limitChanged = false;
    /**
     * A value of -1 means unset. seekBackward and seekTo refuse to run while either bound is -1.
     */
    private long limitMinPlayTime = -1;         // 时移播放最小时间
    private long limitMaxPlayTime = -1;         // 时移播放的最大时间
    private String calendarTime = "";           // 开始播放的时间
    /**
     * Epoch millis parsed by play() from calendarTime, returned by getPosition. It stays -1 until
     * play is called with new text.
     */
    private long calendarMillis = -1;
    /**
     * Written by pause, seekBackward, restart and the in-segment branch of seekTo.
     * getRestorePlayPosition uses it first whenever it is greater than 0.
     */
    private long restorePosition = INVALID_TIME;
    /**
     * Taken once from timeItemHolder in the constructor. Every segment lookup, containment check
     * and window update reads this list, and an empty list blocks all window updates.
     */
    private final List<TimeRange> timeItems;
    private VideoDataManager<TimeRange> timeItemHolder = new VideoDataManager<>("PVRTimeItem");
    private SelectionState<TimeRange> timeItemSelector = new SelectionState<>();
    /**
     * Supplies reusable Date objects to the two format methods. Each Date is borrowed and handed
     * back while the matching format lock is held.
     */
    private DatePool datePool = new DatePool(3);
    /**
     * Given the device time zone in setupTimeZone. SimpleDateFormat is not thread-safe, so every
     * use synchronizes on this instance.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd"); //NOSONAR
    private SimpleTimeZone timeZone = null;
    /**
     * Same pattern, but it keeps the JVM default time zone, so parseDateAlt and formatDateTimeAlt
     * work in local time rather than in the device zone.
     */
    private SimpleDateFormat dateFormatAlt = new SimpleDateFormat("yyyyMMdd");
    private PlayerErrorHandler playerErrorHelper = new PlayerErrorHandler("IjkPVRPlayerHelper");
    /**
     * The position restart resumes from. seekBackward, both seeking branches of seekTo, and every
     * call to getCurrentPosition write it.
     */
    private long lastPosition = 0;
    /**
     * Its seek time enters the max taken in getCurrentPosition, so the reported position does not
     * fall behind a seek target before the player catches up.
     */
    private SeekTarget positionTracker = new SeekTarget();
    private Bitmap snapshot = null;
    private float playbackSpeed = 1;
    private TimeFormatter2 timeFormatter = new TimeFormatter2();
    private boolean prepared = false;
    private boolean muted = false;

    /**
     * device is assigned before loadLookBackUrl and setupTimeZone run, because both read it, and
     * setupTimeZone dereferences it. A failure to load the native libraries, including link
     * errors, is only logged, and construction goes on.
     */
    public IjkPvrPlayerHelper(Context context, IjkVideoView videoView, OnvifDevice device) {
       this.videoView = videoView;
        this.device = device;
        this.timeItems = timeItemHolder.getAllItems();
        loadLookBackUrl();
        setupTimeZone(device);
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
        } catch (Throwable e) {
            AppLog.info(TAG, "loadLibraries error:" + e);
        }
        // internalCameraListener is already non-null here, because all field initializers,
        // including those near the end of the class, run before the constructor body. It checks
        // camListener at call time, so setCameraListener can be called later.
        playerErrorHelper.setCallback(internalCameraListener);
    }

    /**
     * Attaches the four player listeners before setting the URI, so prepare and error callbacks
     * from the new source reach this helper. The listeners are attached even when the URL turns
     * out to be empty.
     */
    private boolean prepareSource() {
        videoView.setOnPreparedListener(iplayerPreparedListener);
        videoView.setOnErrorListener(onErrorListener);
        videoView.setOnInfoListener(iMediaPlayerInfoListener);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer player) {
                internalCompletionListener.onCompletion();
            }
        });
        // lookBackUrl stays null unless the device returned a non-empty look-back URL at
        // construction.
        String url = device.getPlayUrl(lookBackUrl);
        AppLog.debug(TAG, "finalUrl:" + url);

        if (TextUtils.isEmpty(url)) {
            // An empty URL is reported straight to camListener as a playback error with code -1,
            // and no source is set.
            internalCameraListener.onPlayError(new PlayerException(-1, "url is empty"));
            return false;
        }
        videoView.setVideoURI(Uri.parse(url));
        return true;
    }

    @Deprecated
    private long getLimitMaxPlayTime() {
        return limitMaxPlayTime;
    }

    @Deprecated
    private long getLimitMinPlayTime() {
        return limitMinPlayTime;
    }

    /**
     * Hook called by internalCompletionListener before it clears the started flag and changes the
     * selector state.
     */
    private void onPlaybackCompleted() {

    }

    public int getAudioSessionId() {
        return -1;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public Bitmap getFrameBitmap() {
        return null;
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }

    public boolean checkPlaybackSupport(Context context) {
        return false;
    }

    /**
     * Sets the window to the whole day in timeZone that contains timeMills: from that day's start
     * S to S + 86,400,000 ms. If the window already equals that day, limitChanged stays as it was.
     * Nothing happens while no segments are known.
     */
    private void updateLimitationTime2(long timeMills) {
        if (timeItems.isEmpty()) {
            Log.w(TAG, "updateLimitationTime(long) timeItemList is empty.");
            return;
        }

        long startTime = CommonUtils.dayStartMillis(timeZone, timeMills);
        long endTime = startTime + 86400000L;
        if ((startTime == limitMinPlayTime) && (endTime == limitMaxPlayTime)) {
            return;
        }

        limitMinPlayTime = startTime;
        limitMaxPlayTime = endTime;
        limitChanged = true;
    }

    @Override
    public CameraInfo getCurrentVideo() {
        return null;
    }

    /**
     * Widens each requested edge to the boundary of any segment containing it. If several segments
     * match, the last one in list order wins. The window is then recomputed only when the current
     * one does not already cover the widened range.
     */
    private void updateLimitationRange(long minTime, long maxTime) {
        if (timeItems.isEmpty()) {
            Log.w(TAG, "updateLimitationTime(long, long) timeItemList is empty.");
            return;
        }

        long minPlayTime = minTime;
        long maxPlayTime = maxTime;
        for (TimeRange pvrTimeItem : timeItems) {
            if (pvrTimeItem.containsTime(minTime)) {
                minPlayTime = pvrTimeItem.getStartTime();
            }
            if (pvrTimeItem.containsTime(maxTime)) {
                maxPlayTime = pvrTimeItem.getEndTime();
            }
        }
        // A window that already contains [minPlayTime, maxPlayTime] is kept, so a ruler scroll
        // inside it causes no change and does not set limitChanged.
        if ((-1 != limitMinPlayTime) && (limitMinPlayTime <= minPlayTime)
                && (-1 != limitMaxPlayTime) && (limitMaxPlayTime >= maxPlayTime)) {
            return;
        }
        // the range spans at least one day around its middle
        long timeMillis = (minPlayTime / 2) + (maxPlayTime / 2);
        // Each term is halved before adding so the sum cannot overflow a long, at the cost of up
        // to 1 ms of rounding. Example: widened range 36,000,000 to 39,600,000 ms gives a middle
        // of 37,800,000, so the window becomes -5,400,000 to 81,000,000, which is 24 hours.
        limitMinPlayTime = Math.min(minPlayTime, timeMillis - 43200000L);
        limitMaxPlayTime = Math.max(maxPlayTime, timeMillis + 43200000L);
        limitChanged = true;
    }

    @Deprecated
    private void setTimeItems(List<TimeRange> timeItemList) {
        // A null list just empties the segments.
        timeItems.clear();
        if (null != timeItemList) {
            timeItems.addAll(timeItemList);
        }
    }

    private void loadLookBackUrl() {
        if (null != device && !TextUtils.isEmpty(device.getLookBackUrl())) {
            this.lookBackUrl = device.getLookBackUrl();
        }
    }

    private boolean isInLimitation(long timeMillis) {
        // Any limit change since the last start makes every time count as outside. seekForward
        // then reports false until seekBackward or restart clears the flag.
        if (limitChanged) {
            return false;
        }
        // Both bounds are exclusive. With a window of 1,000 to 2,000, the time 1,000 is outside
        // and 1,500 is inside, while seekBackward accepts 1,000.
        return ((timeMillis > limitMinPlayTime) && (timeMillis < limitMaxPlayTime));
    }

    /**
     * Builds the new name from the current path without its extension plus "_" + suffix + ".mp4".
     * For example, /a/rec.ts with suffix 42 becomes /a/rec_42.mp4. recordFile must be non-null.
     * The field keeps the old File, and a failed move returns null.
     */
    private File renameRecordFile(long suffix) {
        String path = FilenameUtils.removeExtension(recordFile.getAbsolutePath()) + "_" + suffix + ".mp4";
        try {
            File file = new File(path);
            FileUtils.moveFile(recordFile, file);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void resetStreamRecording() {
        setStreamRecording(false);
        recordFile = null;
        recordOffset = 0;
    }

    @Deprecated
    private void setLimitMaxPlayTime(long maxTime) {
        // no later than two hours from now
        limitMaxPlayTime = Math.min(maxTime, System.currentTimeMillis() + 7200000L);
        // The restore position is compared with the requested maxTime, not with the clamped value
        // stored above.
        if (getRestorePosition() > maxTime) {
            setRestorePosition(INVALID_TIME);
        }
    }

    @Deprecated
    private void setLimitMinPlayTime(long minTime) {
        limitMinPlayTime = minTime;
        // INVALID_TIME (-1) is below any non-negative minTime, so an unset restore position stays
        // unset.
        if (getRestorePosition() < minTime) {
            setRestorePosition(INVALID_TIME);
        }
    }

    public File getTempRecordFile() {
        return null;
    }

    public long getRestorePosition() {
        return restorePosition;
    }

    @Deprecated
    public void clearLimitation() {
    }

    public void setTimeZoneOffset(int offset) {
        // Changes the raw offset of the same SimpleTimeZone instance that getTimeZone returns and
        // updateLimitationTime2 uses. Daylight-saving rules are not involved, and timeZone must
        // already be set by the constructor.
        timeZone.setRawOffset(offset);
    }

    public float getPlaybackSpeed() {
        AppLog.debug(TAG, "current speed:" + playbackSpeed);
        return playbackSpeed;
    }

    public long getStreamRecordingDuration() {
        return 0;
    }

    public String getStreamRecordingDurationText() {
        if(!isStreamRecording()) {
            Log.w(TAG, "getStreamRecordingDurationTimeText isStreamRecording: false. Please start phone record.");
            return "";
        }

        long duration = getStreamRecordingDuration();
        if (INVALID_TIME == duration) {
            Log.w(TAG, "getStreamRecordingDurationTimeText streamRecordingDuration: " + INVALID_TIME + ". Please start phone record.");
            return "";
        }
        // Example: 3,725,000 ms gives hours 1, minutes 125,000 / 60,000 = 2, and seconds 5,000 /
        // 1,000 = 5, so the text is "01:02:05". Hours do not wrap after 99.
        long hours = duration / 3600000L;
        long min = (duration % 3600000L) / 60000L;
        long sec = (duration % 60000L) / 1000L;
        return String.format("%02d:%02d:%02d", hours, min, sec);
    }

    public File getRecordFile() {
        return recordFile;
    }

    public long getSeekOffset() {
        return seekOffset;
    }

    public VideoDataManager getTimeItemHolder() {
        return timeItemHolder;
    }

    public int getPlayMode() {
        return playMode;
    }

    /**
     * Uses only the raw offset of the default zone, with no daylight-saving rules, under the
     * device uuid as the zone ID. device must be non-null.
     */
    protected void setupTimeZone(OnvifDevice device) {
        TimeZone devTimeZone = TimeZone.getDefault();
        int javaTimeZone = devTimeZone.getRawOffset();

        timeZone = new SimpleTimeZone(javaTimeZone, device.getUuid());
        synchronized (dateFormat) {
            dateFormat.setTimeZone(timeZone);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * True only when the view is not playing and the error handler reports that it is in its retry
     * state.
     */
    public boolean needsRestart() {
        if (isPlaying()) {
            AppLog.debug(TAG, "isPlaying: " + isPlaying());
            return false;
        }
        if (playerErrorHelper.isRetrying()) {
            return true;
        }
        AppLog.debug(TAG, "playerOnErrorHelper.isOnRestartState(): " + playerErrorHelper.isRetrying());
        return false;
    }

    public boolean isPaused() {
        return timeItemSelector.isPaused();
    }

    /**
     * True only when a segment is selected and the selector is in its loaded state.
     */
    public boolean isTimeItemAvailable() {
        if (null == timeItemSelector.getSelectedItem()) {
            return false;
        }
        return timeItemSelector.isLoaded();
    }

    public boolean isPrepared() {
        return prepared;
    }

    private void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isStreamRecording() {
        return streamRecording;
    }

    private void setStreamRecording(boolean streamRecording) {
        this.streamRecording = streamRecording;
    }

    public boolean hasPlayerView() {
		return null!=videoView;
	}

    public boolean isStarted() {
        return started;
    }

    private void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Parses yyyyMMdd text to midnight in the device time zone. A parse failure returns 0, which
     * callers cannot tell apart from the epoch itself.
     */
    public long parseDate(String dateText) {
        synchronized (dateFormat) {
            try {
                Date date = dateFormat.parse(dateText);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Same as parseDate, but midnight is taken in the default time zone.
     */
    public long parseDateAlt(String dateText) {
        synchronized (dateFormatAlt) {
            try {
                Date date = dateFormatAlt.parse(dateText);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    public boolean setPlaybackSpeed(float speed) {
        return false;
    }

    public void pause() {
        // Returns -1 when there is no view or no selected segment. In that case the previous
        // restore position is kept, but the view is still paused.
        long position = getCurrentPosition();

        AppLog.debug(TAG, "pause:" + position);
        if (-1 != position) {
            setRestorePosition(position);
        }

        videoView.pause();
        timeItemSelector.setPaused();
    }

    public String formatDateTime(long timeMills) {
        synchronized (dateFormat) {
            Date date = datePool.acquire();
            date.setTime(timeMills);
            String text = dateFormat.format(date);
            datePool.release(date);
            return text;
        }
    }

    public String formatDateTimeAlt(long timeMills) {
        synchronized (dateFormatAlt) {
            Date date = datePool.acquire();
            date.setTime(timeMills);
            String text = dateFormatAlt.format(date);
            datePool.release(date);
            return text;
        }
    }

    /**
     * Collects every record between the two times in pages of QUERY_SIZE. After a full page, the
     * next begin time is the latest end time on that page, converted from seconds, plus one
     * second. Example: a page ending at 5,000 s makes the next page start at 5,001,000 ms.
     */
    private com.zennetra.picamera.query.BaseResponse<RecordListResponse> queryAllRecords(long startTimeMills, long endTimeMills, int desStorageFormat) {
        AppLog.debug(TAG, "queryPVRRecordListSync beginTimeMillSec: " + startTimeMills + ", endTimeMillSec: " + endTimeMills + ", type: " + desStorageFormat);

        final int QUERY_SIZE = 10;
        List<RecordListResponse.Record> recordVideoInfoList = new ArrayList<>();
        long beginTimeMills = startTimeMills;
        com.zennetra.picamera.query.BaseResponse<RecordListResponse> response = null;
        do {
            response = queryRecordPage(beginTimeMills, endTimeMills, desStorageFormat, QUERY_SIZE);
            if (response.isSuccess()
                    && null != response.getData()
                    && null != response.getData().getRecords()) {

                List<RecordListResponse.Record> records = response.getData().getRecords();
                AppLog.debug(TAG, "recordVideoInfoList size: " + recordVideoInfoList.size());
                recordVideoInfoList.addAll(records);
                if (records.size() > 0) {
                    long lastTime = Math.max(records.get(records.size() - 1).getEndTime() * 1000L, records.get(0).getEndTime() * 1000L);
                    beginTimeMills = lastTime + 1000L;
                }
            }
        } while (response.isSuccess() && null != response.getData()
                && null != response.getData().getRecords()
                && QUERY_SIZE <= response.getData().getRecords().size());

        // The returned response is built from the last page's response, then its data is replaced
        // with the list gathered from all pages.
        com.zennetra.picamera.query.BaseResponse<RecordListResponse> baseResponse = new com.zennetra.picamera.query.BaseResponse<>(response);

        RecordListResponse data = new RecordListResponse();
        AppLog.debug(TAG, "##recordVideoInfoList size: " + recordVideoInfoList.size());
        data.setRecords(recordVideoInfoList);
        baseResponse.setData(data);
        return baseResponse;
    }

    /**
     * Sends one list command to the device with the times truncated to whole seconds. The reply
     * text is parsed with Gson into the config RecordListResponse bean, and its record list is
     * kept only when that bean reports success.
     */
    private com.zennetra.picamera.query.BaseResponse<RecordListResponse> queryRecordPage(long beginTimeMills, long endTimeMills, int desStorageFormat, int querySize) {
        AppLog.debug(TAG, "queryPVRRecordListSync beginTimeMillSec: " + beginTimeMills + ", endTimeMillSec: " + endTimeMills + ", type: " + desStorageFormat + ", querySize: " + querySize);

        JsonObject commandBuilder = CommandBuilder.build("SK_SETTING_GET_LOCAL_VIDEO_LIST");

        commandBuilder.addProperty("BeginTime", beginTimeMills / 1000);
        commandBuilder.addProperty("EndTime", endTimeMills / 1000);
        commandBuilder.addProperty("Type", desStorageFormat);
        commandBuilder.addProperty("QuerySize", querySize);

        String result = OnvifUtils.callSkySystemData(device, commandBuilder.toString());

        PanelResponse panelResponse = new PanelResponse();
        panelResponse.setRawContent(result);
        panelResponse.setCode(200);

        RecordListResponse data = new RecordListResponse();
        // Gson returns null for a null or empty reply, which leads to the "recordListResp is null"
        // branch. Malformed JSON is caught and only logged.
        Gson gson = new GsonBuilder().serializeNulls().create();

        com.zennetra.picamera.query.BaseResponse<RecordListResponse> baseResponse = new com.zennetra.picamera.query.BaseResponse<>();
        try {
            com.zennetra.picamera.bean.config.RecordListResponse recordListResp = gson.fromJson(result, com.zennetra.picamera.bean.config.RecordListResponse.class);
            if (null != recordListResp) {
                // Code 200 and the messages are set only when parsing produced a bean. The success
                // flag below is set in every case.
                baseResponse.setCode(200);
                baseResponse.setLocalizedMsg(recordListResp.getMsg());
                baseResponse.setMessage(panelResponse.getMessage());
                if (recordListResp.isSuccess()) {
                    data.setRecords(recordListResp.getRecordList());
                }
            } else {
                AppLog.warn(TAG, "recordListResp is null");
            }
        } catch (JsonSyntaxException e) {
            AppLog.info(TAG, "JsonSyntaxException, result:" + result);
            e.printStackTrace();
        }

        List<RecordListResponse.Record> records = data.getRecords();
        if (null != records) {
            // The records are sorted by end time, so queryAllRecords can read a page's latest end
            // time from its last record.
            Collections.sort(records, recordComparator);
        } else {
            AppLog.warn(TAG, "recordVideoList is null");
        }
        baseResponse.setSuccess(true);
        baseResponse.setData(data);
        return baseResponse;
    }

    /**
     * The day text becomes midnight M in the device zone, and [M, M + 86,400,000) is queried. Data
     * is left unset when no record list came back. The result is only returned: it is not stored
     * in timeItems.
     */
    public com.zennetra.picamera.query.BaseResponse<List<TimeRange>> queryTimeItemList(String dateTimeText, int storageType) {
        com.zennetra.picamera.query.BaseResponse<List<TimeRange>> response = new com.zennetra.picamera.query.BaseResponse<>();

        long beginTime = parseDate(dateTimeText);
        long endTime = beginTime + 86400000L;
        AppLog.debug(TAG, "dateTimeText: " + dateTimeText + ", beginTime: " + beginTime + ", endTime: " + endTime);
        com.zennetra.picamera.query.BaseResponse<RecordListResponse> recordListResp = queryAllRecords(beginTime, endTime, storageType);
        response.setSuccess(recordListResp.isSuccess());
        response.setCode(recordListResp.getCode());
        response.setMessage(recordListResp.getMessage());
        response.setLocalizedMsg(recordListResp.getLocalizedMsg());
        if (null != recordListResp.getData()) {
            RecordListResponse recordListRespData = recordListResp.getData();
            if (null != recordListRespData.getRecords()) {
                List<TimeRange> timeRanges = new ArrayList<>();
                for (RecordListResponse.Record record : recordListRespData.getRecords()) {
                    timeRanges.add(new TimeRange(record));
                }
                response.setData(timeRanges);
            }
        }
        return response;
    }

    /**
     * Releases the view and closes the native profiling session opened in the constructor, so it
     * belongs at the end of the helper's life.
     */
    public void endProfile() {
        videoView.release(true);
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Only records the day text and its parsed millis for getSource and getPosition. Nothing is
     * sent to the player here.
     */
    @Override
    public void play(String calendarTime) {
        AppLog.debug(TAG, "calendarTime: " + calendarTime);

        // Repeating the same text returns early and keeps calendarMillis and the restore position
        // unchanged.
        if (TextUtils.equals(this.calendarTime, calendarTime)) {
            return;
        }

        if((-1 != getRestorePosition()) && (TextUtils.equals(this.calendarTime, calendarTime))) {
            setRestorePosition(INVALID_TIME);
        }

        this.calendarTime = calendarTime;
        calendarMillis = parseDate(calendarTime);
    }

    @Override
    public boolean isPlaying() {
        // Reports false when there is no view instead of failing.
        boolean isPlaying = false;
        if(videoView != null) {
            isPlaying = videoView.isPlaying();
        }

        AppLog.debug(TAG, "isPlaying:" + isPlaying);
        return isPlaying;
    }

    public void restore() {
        AppLog.debug(TAG, "restore()");
        AppLog.error(TAG, "restore player start. isPlaying: " + isPlaying());
        // When idle, restore starts again from getRestorePlayPosition through seekBackward. A
        // position of 0 or below means there is nothing to restore.
        if (!isPlaying()) {
            long position = getRestorePlayPosition();
            if (0 < position) {
                seekBackward(position);
            } else {
                AppLog.warn(TAG, "restore failed. invalid restorePlayPosition: " + position);
            }
            return;
        }
        // When already playing, restore resumes only if a segment is selected.
        TimeRange currTimeItem = timeItemSelector.getSelectedItem();
        if (null != currTimeItem) {
            videoView.start();
            timeItemSelector.setPlaying();
        } else {
            AppLog.warn(TAG, "restore failed. curTimeItem: null");
        }
    }

    /**
     * Resumes from lastPosition without calling prepareSource, unlike seekBackward. The selected
     * segment is kept, marked loaded again, and the window test in isInLimitation is re-enabled by
     * clearing limitChanged.
     */
    public void restart() {
        videoView.stopPlayback();
        long position = lastPosition;
        setRestorePosition(position);
        logDataSource(device.getUuid(), position, "restart()");
        videoView.seekTo(position);
        videoView.start();
        timeItemSelector.setLoaded();
        positionTracker.setPlaying(position);
        setSeekOffset(position);
        setStarted(false);
        limitChanged = false;
    }

    /**
     * Only logs. The window bounds are cut to whole seconds, and the offset is measured from the
     * cut start. Example: a minimum of 10,000,500 ms logs 10,000 s, and a time of 10,003,000 ms
     * gets offset 3,000.
     */
    private void logDataSource(@NonNull String uuid, long timeMills, @NonNull String caller) {
        int startTime = (int) (limitMinPlayTime / 1000);
        int endTime = (int) (limitMaxPlayTime / 1000);
        int encryptType = 0;
        AppLog.debug(TAG, "setDataSource. invoke by " + caller + " timeMillSec: " + timeMills + ", beginTimeInS: " + startTime + ", endTimeInS: " + endTime + ", encryptType: " + encryptType + ", seekToPositionInMs: " + (timeMills - startTime * 1000L));
    }

    /**
     * Moves nothing. It only tells whether timeMills lies strictly inside the window while
     * limitChanged is clear.
     */
    @Override
    public boolean seekForward(long timeMills) {
        return isInLimitation(timeMills);
    }

    /**
     * Full start path. It requires a non-negative time, both window bounds set, the time within
     * them with the bounds included, and a segment that contains it. Only then does it stop, set
     * the source and seek.
     */
    @Override
    public boolean seekBackward(long timeMillis) {
        AppLog.debug(TAG, "timeMillSec: " + timeMillis + ", timeText: " + timeFormatter.format(timeMillis));

        if ((timeMillis < 0)) {
            Log.w(TAG, "start failed. invalid argument timeMillSec: " + timeMillis);
            return false;
        }
        if ((-1 == limitMinPlayTime) || (-1 == limitMaxPlayTime)) {
            Log.w(TAG, "start failed. limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " + limitMaxPlayTime + ", timeMillSec: " + timeMillis);
            return false;
        }
        if (timeMillis < limitMinPlayTime) {
            Log.w(TAG, "start failed. limitMinPlayTime: " + limitMinPlayTime + ", but timeMillSec: " + timeMillis);
            return false;
        }
        if (timeMillis > limitMaxPlayTime) {
            Log.w(TAG, "start failed. limitMaxPlayTime: " + limitMaxPlayTime + ", but timeMillSec: " + timeMillis);
            return false;
        }
        TimeRange pvrTimeItem = TimeRange.findItemContaining(timeItems, timeMillis);
        if (null == pvrTimeItem) {
            Log.w(TAG, "start failed. Invalid position: " + timeMillis + ", not contain in itemItemList");
            return false;
        }
        // The segment found is checked again with containsTime, and the start is rejected if it
        // does not hold the time.
        if (!pvrTimeItem.containsTime(timeMillis)) {
            String message = "start failed. Invalid position: " + timeMillis
                    + " which is not contain in [" + pvrTimeItem.getStartTime()
                    + ", " + pvrTimeItem.getEndTime() + "]";
            Log.w(TAG, message);
            return false;
        }

        //stop player
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            // The selector is put in its recording state while the view is stopped, and moves to
            // loaded once the new seek is issued.
            timeItemSelector.setRecording();
            setStarted(false);
        }

        // Recorded before the source is prepared, so restart and restore can resume here even if
        // preparing fails.
        this.lastPosition = timeMillis;
        setRestorePosition(timeMillis);
        logDataSource(device.getUuid(), timeMillis, "start()");

        //set datasource
        if (!videoView.isPlaying()) {
            prepareSource();
        }
        //start seek
        videoView.seekTo(timeMillis);
        timeItemSelector.setSelectedItem(pvrTimeItem);
        timeItemSelector.setLoaded();
        positionTracker.setPlaying(timeMillis);
        setSeekOffset(timeMillis);
        setStarted(false);
        limitChanged = false;
        return true;
    }

    public void setMute(boolean muted) {
        // muted changes only when the view reports that the change succeeded, so isMuted matches
        // the player.
        boolean result = videoView.setMute(muted);
        AppLog.debug(TAG, "set mute:" + muted + ", success:" + result);
        if (result) {
            this.muted = muted;
        }
    }

    /**
     * Checks the same bounds as seekBackward. If the view is not playing or no segment is
     * selected, it does a full seekBackward instead. Otherwise it either switches to another
     * segment or seeks inside the current one.
     */
    @Override
    public boolean seekTo(long position) {
        AppLog.debug(TAG, "position: " + position + ", position timeText: " + timeFormatter.format(position));

        if (position < 0) {
            Log.w(TAG, "seekTo failed. invalid argument position: " + position);
            return false;
        }
        if ((-1 == limitMinPlayTime) || (-1 == limitMaxPlayTime)) {
            Log.w(TAG, "seekTo failed. limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " + limitMaxPlayTime + ", position: " + position);
            return false;
        }
        if (position > limitMaxPlayTime) {
            Log.w(TAG, "seekTo failed. limitMaxPlayTime: " + limitMaxPlayTime + ", but position: " + position);
            return false;
        }

        if ((position < limitMinPlayTime)) {
            Log.w(TAG, "seekTo failed. limitMinPlayTime: " + limitMinPlayTime + ", but position: " + position);
            return false;
        }
        if (!videoView.isPlaying()) {
            AppLog.error(TAG, "seekTo current playerState is Playing " + videoView.isPlaying() + ", we have to start player as invoke start(long)");
            return seekBackward(position);
        }
        TimeRange currTimeItem = timeItemSelector.getSelectedItem();
        if (null == currTimeItem) {
            Log.w(TAG, "seekTo failed. position: " + position + " which curTimeItem is null. try using start(timeMillSec)");
            return seekBackward(position);
        }
        if (!currTimeItem.containsTime(position)) {
            // The target lies outside the selected segment, so the list is searched. The seek
            // fails only when no segment holds the target.
            TimeRange newPVRTimeItem = TimeRange.findItemContaining(timeItems, position);
            if (null == newPVRTimeItem) {
                String message = "seekTo failed. Invalid position: " + position
                        + " which is not contain in item[" + currTimeItem.getStartTime()
                        + ", " + currTimeItem.getEndTime() + "]";
                Log.w(TAG, message);
                return false;
            }
            Log.w(TAG, "seekTo Invalid position: " + position + " which is not contain in item["
                    + currTimeItem.getStartTime() + ", " + currTimeItem.getEndTime()
                    + "], new pvrTimeItem[" + newPVRTimeItem.getStartTime() + ", " + newPVRTimeItem.getEndTime()
                    + "],  seekTo new Position and set currTimeItem to newPVRTimeItem");

            timeItemSelector.setSelectedItem(newPVRTimeItem);
            // After a window change the stream is started fresh through seekBackward. Otherwise
            // the view seeks in place, and the restore position and seek offset are left as they
            // were.
            if (limitChanged) {
                seekBackward(position);
            } else {
                lastPosition = position;
                positionTracker.setSeeking(position);
                videoView.seekTo(position);
            }
            return true;
        }
        // In-segment seek: the restore position, lastPosition and tracker all take the target.
        // seekOffset is reset, since this seek does not start a new source.
        setRestorePosition(position);
        AppLog.debug(TAG, "seekTo, limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " + limitMaxPlayTime + " offset: " + (position - limitMinPlayTime));

        lastPosition = position;
        positionTracker.setSeeking(position);
        videoView.seekTo(position);
        setSeekOffset(INVALID_TIME);
        return true;
    }

    @Override
    public void stop() {
        AppLog.debug(TAG, "stop()");
        // Stopping also detaches every player listener, so callbacks from the stopped player are
        // no longer forwarded. The next prepareSource attaches them again.
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnInfoListener(null);
        videoView.setOnCompletionListener(null);
        setStarted(false);
    }

    public boolean isHuman() {
        return false;
    }

    @Override
    public String getSource() {
        return calendarTime;
    }

    @Override
    public TimeRange getCurrentSegment() {
        return timeItemSelector.getSelectedItem();
    }

    @Override
    public List<TimeRange> getSegments() {
        return timeItems;
    }

    @Override
    public long getPosition() {
        // This is the day's parsed midnight from play(), or -1 before it, not the playback
        // position.
        return calendarMillis;
    }

    /**
     * Returns -1 when there is no view or no selected segment. Example: a tracker seek time of
     * 5,000 and a player position of 4,200 report 5,000.
     */
    public long getCurrentPosition() {
        if (videoView == null) {
            Log.w(TAG, "getCurrentPosition player: null");
            return -1L;
        }
        TimeRange timeItem = timeItemSelector.getSelectedItem();
        if (null == timeItem) {
            Log.w(TAG, "getCurrentPosition curTimeItem: null");
            return -1L;
        }
        long playerTimeMills = videoView.getCurrentPosition2();
        // Reports the larger of the tracker's seek time and the player's position. It also stores
        // the result in lastPosition, which restart restarts from.
        lastPosition = Math.max(positionTracker.getSeekTime(), playerTimeMills);
        AppLog.debug(TAG, "player.getCurrentPosition(): " + videoView.getCurrentPosition2() + ", playerTimeMillSec: " + playerTimeMills + ", currentPosition: " + lastPosition);
        return lastPosition;
    }

    @Override
    public void bindTimeRuler(PVRTimeRulerView timeRuler) {
        // Reads the ruler's edges once and widens the window through updateLimitationRange. No
        // link to the ruler is kept.
        updateLimitationRange(timeRuler.getLeftTime(), timeRuler.getRightTime());
    }

    public void setSeekOffset(long seekOffset) {
        this.seekOffset = seekOffset;
    }

    public long setRestorePosition(long position) {
        this.restorePosition = position;
        return position;
    }

    /**
     * Picks a resume point in this order. First, a saved restore position above 0. Next, the
     * selected segment's start, clamped into the window. Then the first segment's start, raised to
     * the window minimum. Otherwise INVALID_TIME. Example: with a window of 1,000 to 9,000, a
     * selected start of 12,000 gives 9,000. With the window unset, both clamps give -1.
     */
    public long getRestorePlayPosition() {
        long position = this.restorePosition;
        if (position > 0) {
            return position;
        }
        TimeRange currTimeItem = timeItemSelector.getSelectedItem();
        if (null != currTimeItem) {
            position = Math.max(limitMinPlayTime, Math.min(limitMaxPlayTime, currTimeItem.getStartTime()));
            return position;
        }
        if (timeItems.size() > 0) {
            position = Math.max(limitMinPlayTime, timeItems.get(0).getStartTime());
            return position;
        }
        return INVALID_TIME;
    }

    @Deprecated
    public void clearTimeItems() {
        timeItems.clear();
    }

    public void setCameraListener(PlayerEventListener cameraListener) {
        this.camListener = cameraListener;
    }

    private PlayerEventListener camListener = null;

    /**
     * On prepare, the view is started right away, before the caller's listener hears of it, so
     * playback begins without any further call.
     */
    private IMediaPlayer.OnPreparedListener iplayerPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer player) {
            AppLog.debug(TAG, "onPrepared");
            setPrepared(true);
            videoView.start();

            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        }
    };

    private OnPreparedListener preparedListener = null;
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * Clears prepared and passes the error to PlayerErrorHandler, which reports it through
     * internalCameraListener. Returning true reports the error to the view as handled.
     */
    private IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer player, int what, int extra) {
            AppLog.info(TAG, "onError code: " + what + ", extra: " + extra);
            setPrepared(false);
            playerErrorHelper.notifyFatalError(new PlayerException(what, extra, "onError"));
            return true;
        }
    };


    private OnRenderedFirstFrameListener renderedFirstFrameListener = null;

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        this.renderedFirstFrameListener = listener;
    }

    /**
     * Runs only for the player's seek rendering start info. Ordinary video rendering start leaves
     * started unchanged.
     */
    private OnRenderedFirstFrameListener internalRenderedFirstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            AppLog.debug(TAG, "onRenderedFirstFrame");
            setStarted(true);
            if (renderedFirstFrameListener != null) {
                renderedFirstFrameListener.onRenderedFirstFrame();
            }
        }
    };

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
    }

    private OnCompletionListener completionListener = null;

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * At end of stream, clears started and moves the selector to its seeking state before the
     * caller's listener is told.
     */
    private OnCompletionListener internalCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            AppLog.debug(TAG, "onCompletion");
            onPlaybackCompleted();
            setStarted(false);
            timeItemSelector.setSeeking();
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };

    private OnVideoSizeChangedListener videoSizeChangedListener = null;

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    private OnVideoSizeChangedListener internalVideoSizeListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }
    };

    /**
     * Receives PlayerErrorHandler callbacks and prepareSource's empty-URL error. Failures clear
     * started before being forwarded, and each call goes to camListener only when one is set.
     */
    private PlayerEventListener internalCameraListener = new PlayerEventListener() {

        @Override
        public void onRetryFailed(PlayerException ex, long position) {
            setStarted(false);
            if (camListener != null) {
                camListener.onRetryFailed(ex, position);
            }
        }

        @Override
        public void onPlayError(PlayerException ex) {
            setStarted(false);
            if (camListener != null) {
                camListener.onPlayError(ex);
            }
        }

        @Override
        public void onPlayStopped() {
            if (camListener != null) {
                camListener.onPlayStopped();
            }
        }
    };

    private IMediaPlayer.OnInfoListener iMediaPlayerInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {

            AppLog.debug(TAG, "onInfo what:" + what + ", extra:" + extra);

            // Only MEDIA_INFO_VIDEO_SEEK_RENDERING_START changes state. Every other code is just
            // logged, and the listener returns false for all of them.
            switch (what) {
                case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case IjkMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START:
                    internalRenderedFirstFrameListener.onRenderedFirstFrame();
                    Log.d(TAG, "MEDIA_INFO_VIDEO_SEEK_RENDERING_START:");
                    break;
                case IjkMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    Log.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
                case IjkMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    Log.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    break;
                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.d(TAG, "MEDIA_INFO_BUFFERING_START:");
                    break;
                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.d(TAG, "MEDIA_INFO_BUFFERING_END:");
                    break;
                case IjkMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    Log.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IjkMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IjkMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IjkMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IjkMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Log.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IjkMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Log.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IjkMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private Comparator<RecordListResponse.Record> recordComparator = new Comparator<RecordListResponse.Record>() {
        @Override
        public int compare(RecordListResponse.Record o1, RecordListResponse.Record o2) {
            // Orders records by ascending end time, the order queryAllRecords expects when it
            // advances its page start.
            return (int) (o1.getEndTime() - o2.getEndTime());
        }
    };

}
