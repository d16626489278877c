/*
 * Drives the full-screen landscape screen for recorded-video playback. It binds its views from the
 * activity's layout, turns touches and clicks into calls on the shared playback controller, and
 * copies the controller's state onto the play button, record clock, speed label, date text,
 * calendar and time ruler. initData must run first, because it binds every view. setupListeners
 * then shows the layout and runs onStart and onResume, and refreshUi undoes this through onPause
 * and onStop. The started and resumed flags record where it is in that cycle: async device-status
 * results are dropped while not started, and ruler time changes are dropped while not resumed.
 */
package com.zennetra.picamera.pvr;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.AppLog;
import com.zennetra.calendarview.Calendar;
import com.zennetra.picamera.camera.LandscapePresenter;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.PvrPlayTracker;
import com.zennetra.picamera.base.PvrReplayPlayerView;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.pvr.view.PVRLandscapePlayerLayout;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.SpeedSelectView;
import com.zennetra.picamera.view.TextViewExView;
import com.zennetra.picamera.view.ToastHelper2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One object serves both the landscape presenter contract and the replay view contract. Several
 * interface methods act in ways their names do not show, so read each body before calling one.
 */
public class PVRLandscapePresenter implements LandscapePresenter, PvrReplayPlayerView, View.OnTouchListener, View.OnClickListener {
    private static final String TAG = PVRLandscapePresenter.class.getSimpleName();

    private View rootView = null;
    private LandscapeTitleView titleView = null;
    private ImageView muteView = null;
    private PVRLandscapePlayerLayout playerLayout = null;
    private ImageView playButton = null;

    /**
     * The ruler is the central control: playback progress, seek results and the selected day all
     * end up as its current time. Its own time-change callback in turn drives the time label and
     * the message date.
     */
    private PVRTimeRulerView timeRuler = null;
    /**
     * Wraps the ruler and takes the day's message list. getPlayer returns it, and the calendar,
     * loadPlaybackList and addListener all pass messages into it.
     */
    private MessageItemHelper timeRulerController = null;
    /**
     * Shows the ruler's time as HH:mm:ss. The ruler's time-change listener sets it only while this
     * presenter is resumed and the ruler is not zooming.
     */
    private TextView timeText = null;

    private ImageView recordButton = null;
    private ImageView snapButton = null;
    private TextViewExView speedView = null;
    private SpeedSelectView speedSelectView = null;
    /**
     * initSpeedView fills this with eight entries, 1/8X to 16X, and clears it first, so it never
     * holds duplicates. Entries are matched to the controller's speed by ratio, never by text.
     */
    private List<PvrDisplayItem> speedList = new ArrayList<>();
    private TextView networkSpeedView = null;
    private View recordClock = null;
    private ImageView recordTimeIcon;
    private TextView recordTimeText;
    private TextureView snapPictureView = null;
    private TextView dateText = null;
    private View dateLayout = null;
    private SkyCalendarLayout calendarLayout = null;
    /**
     * Set by onStart and cleared by onStop. The device-status callbacks check it, so a status
     * result that arrives after the presenter has stopped does not touch any views.
     */
    private boolean started = false;
    /**
     * Set at the start of onResume and cleared by onPause. isFullScreen returns it, and the
     * ruler's time-change listener ignores changes while it is false.
     */
    private boolean resumed = false;
    /**
     * refreshDate and setTitle each borrow one Date from this shared pool and release it in the
     * same method, after formatting.
     */
    private DatePool datePool = App.getInstance().getDatePool();
    private CameraResolutionView resolutionView;

    /**
     * Both formats use the device's default locale and time zone. dateFormat feeds the date label,
     * and timeFormat feeds the ruler's time label.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private PVRActivity pvrActivity = null;
    /**
     * Holds the last snapshot animation, if any. captureSnapshot cancels a running one before
     * replacing it, onPause cancels it, and onSnapshotTouch reads its file path.
     */
    private PictureCaptureTask snapshotTask = null;
    private AliPvrPlayerHelper playbackController = null;

    /**
     * The capture task pulls the frame it animates and saves through this source. Each call
     * returns whatever frame the activity's player holds at that moment.
     */
    private PictureCaptureTask.BitmapSource snapshotCallback = new PictureCaptureTask.BitmapSource() {
        @Override
        public Bitmap getBitmap() {
            return pvrActivity.getCurrentFrame();
        }
    };

    /**
     * Keeps the ruler's pivot at the horizontal centre of its parent, measured in the ruler's own
     * coordinates. Example: a parent 1920 px wide with the ruler's left edge at 200 gives a pivot
     * of 960 - 200 = 760.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            ViewGroup viewGroup = (ViewGroup) v.getParent();
            timeRuler.setRulerPivotMode(viewGroup.getWidth() / 2 - left);
        }
    };

    /**
     * Each callback resets the record button and then re-syncs it with the controller through
     * updateRecordState. Only onRecordingSaved passes a file and true to the player layout. The
     * presenter also calls these callbacks itself: startRecord calls onRecordingPause after a
     * successful start, finishRecord calls onRecordingSaved, the play-button pause path calls
     * onRecordingStart after stopping, and calendar selection calls onRecordingStop.
     */
    private RecordingCallback recordListener = new RecordingCallback() {
        @Override
        public void onRecordingSaved(File file) {
            recordButton.setSelected(false);
            updateRecordState();
            playerLayout.onSaveFile(playbackController.getCurrentVideo(), file, true);
        }

        @Override
        public void onRecordingStart() {
            recordButton.setSelected(false);
            updateRecordState();
            playerLayout.onSaveFile(playbackController.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingStop() {
            recordButton.setSelected(false);
            updateRecordState();
            playerLayout.onSaveFile(playbackController.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingInfo(long millisUntilFinished, String text) {
            // Only the elapsed-time text changes here; whether the record clock is shown is left
            // as it was.
            recordTimeText.setText(text);
        }

        @Override
        public void onRecordingPause() {
            // Marks the button selected and shows the clock with the controller's current duration
            // text. startRecord relies on this to show the recording UI straight away.
            recordButton.setSelected(true);
            recordTimeText.setText(playbackController.getStreamRecordingDurationText());
            showRecordClock();
        }

        @Override
        public void onRecordingResume() {
            recordButton.setSelected(false);
            updateRecordState();
            playerLayout.onSaveFile(playbackController.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingCancel() {
            recordButton.setSelected(false);
            updateRecordState();
            playerLayout.onSaveFile(playbackController.getCurrentVideo(), null, false);
        }
    };

    /**
     * No views are bound here. initData must run before any method that touches a view field, or
     * those fields are still null.
     */
    public PVRLandscapePresenter(PVRActivity activity, AliPvrPlayerHelper helper) {
        pvrActivity = activity;
        playbackController = helper;
    }

    /**
     * Tapping anywhere on the title bar asks the activity to leave this screen.
     */
    private void initTitle() {
        titleView = rootView.findViewById(R.id.layout_title);
        titleView.setText(R.string.pvr_video_playback);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvrActivity.exitOrFinish();
            }
        });
    }

    private void disableControls() {
        setControlsEnabled(false);
    }

    /**
     * Record, snapshot and speed are enabled exactly while the controller reports playing.
     */
    private void updateControls() {
        boolean enabled = playbackController.isPlaying();
        setControlsEnabled(enabled);
    }

    /**
     * The same button both starts and finishes a recording, depending on the controller's
     * stream-recording state.
     */
    private void toggleRecord() {
        if (playbackController.isStreamRecording()) {
            finishRecord();
        } else {
            startRecord();
        }
    }

    /**
     * Opens the speed selector with the entry whose text matches the current speed label
     * highlighted.
     */
    private void showSpeedList() {
        speedSelectView.setVisibility(View.VISIBLE);
        String text = speedView.getText().toString();
        speedSelectView.setSelectText(text);
    }

    /**
     * Only one capture runs at a time: a running capture is cancelled before a new task replaces
     * it. The animation shrinks from the full player size to a third of it; for a 1920x1080 player
     * that is 640x360. The shutter sound plays straight away, and the capture runs on its own
     * named thread so the UI thread is not blocked.
     */
    private void captureSnapshot() {
        if (null != snapshotTask && snapshotTask.isCapturing()) {
            snapshotTask.cancelCapture();
        }
        snapshotTask = new PictureCaptureTask(snapPictureView);
        snapshotTask.setBitmapSource(snapshotCallback);

        snapshotTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        snapshotTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);

        snapPictureView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().playOrLoadSound(R.raw.screenshot);

        Thread imageTask = new Thread(snapshotTask);
        imageTask.setName("CapturePictureTask");
        imageTask.start();
    }

    /**
     * Reacts only to ACTION_UP but returns true for every event, so the button keeps getting the
     * rest of the gesture after ACTION_DOWN. It pauses when playing and the selector is not ready;
     * otherwise it tries to resume.
     */
    private boolean onPlayButtonTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean playing = playbackController.isPlaying();
            if (playing && !playbackController.isSelectorReady()) {
                // A running recording is stopped before pausing, and the record UI is reset
                // through the callback.
                if (playbackController.isStreamRecording()) {
                    playbackController.stopRecord();
                    recordListener.onRecordingStart();
                }
                playbackController.pause();
                disableControls();
                playButton.setImageResource(R.drawable.ic_player_start);
            } else {
                // playing == false || playbackController.isSelectorReady() == true

                long restartTime = playbackController.getRestorePosition();
                // A restore position of zero or less means there is nothing to resume. The screen
                // is put into the ended state and the play button is disabled. This early return
                // also skips the tracker call below.
                if (restartTime <= 0) {
                    onPlayEnded();
                    playButton.setImageResource(R.drawable.ic_player_start);
                    playButton.setEnabled(false);
                    return true;
                }

                playbackController.restore();
                updateControls();
                playButton.setImageResource(R.drawable.ic_player_pause);
            }

            // Counted for both the pause and resume paths, but not for the ended case above.
            PvrPlayTracker.trackPvrPlayStartPlayButtonClick(pvrActivity);
        }
        return true;
    }

    /**
     * Rebuilds the calendar marks from every record-day timestamp the activity holds. Each mark is
     * keyed by its Calendar's toString form, so two timestamps with the same key keep only the
     * later one. An empty array passes an empty map. The month string is used only in the log
     * line.
     */
    private void refreshCalendarScheme() {
        String month = String.format(Locale.UK, "%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());

        long[] dataList = pvrActivity.getRecordDays();
        AppLog.debug(TAG, "month: " + month + ", dataList size: " + dataList.length);
        Map<String, Calendar> map = new ArrayMap<>();
        for (Long time : dataList) {
            Calendar scheme = new Calendar(time, time.toString());
            map.put(scheme.toString(), scheme);
        }

        calendarLayout.setSchemeCalender(map);
    }

    /**
     * A non-empty source means a day is loaded, so the controller's position is shown; otherwise
     * today's date is used. The calendar selection follows the same time.
     */
    private void refreshDate() {
        long time;
        if (!TextUtils.isEmpty(playbackController.getSource())) {
            time = playbackController.getPosition();
        } else {
            time = System.currentTimeMillis();
        }
        Date date = datePool.acquire();
        date.setTime(time);
        dateText.setText(dateFormat.format(date));

        calendarLayout.setSelectedCalendarTime(time);
        datePool.release(date);

        refreshCalendarScheme();
    }

    /**
     * Does nothing without a message date. When that day has no messages, or none are cached, the
     * activity is asked to show the date, unless that date is already current. Otherwise the
     * cached messages go straight to the ruler controller.
     */
    private void loadPlaybackList() {
        String dateText = pvrActivity.getMessageDateText();
        if (TextUtils.isEmpty(dateText)) {
            return;
        }

        PVRMessageDataManager.DayMessageInfo dayMessageInfo = pvrActivity.getMessageDataForDate();
        if (null == dayMessageInfo || dayMessageInfo.getMessageList().isEmpty()) {
            if (!pvrActivity.isCurrentMessageDate(pvrActivity.getMessageDateText())) {
                pvrActivity.showDate(pvrActivity.getMessageDateText());
            }
        } else {
            timeRulerController.setMessages(dayMessageInfo.getMessageList());
        }
    }

    /**
     * Picks one player-layout state. Playing shows the video, with the button icon chosen by
     * selector readiness. Not playing but with a valid current time item shows connecting. Only
     * prepared shows seek-loading. With none of these, the device's online flag and status decide
     * the message.
     */
    private void refreshPlayerState() {
        playerLayout.setCameraInfo(pvrActivity.getPlayer().getCurrentVideo());

        playerLayout.notifyVideoReady();

        boolean playing = playbackController.isPlaying();

        if (playing || playbackController.isPrepared() || playbackController.isCurrentTimeItemValid()) {
            if (playbackController.isPlaying()) {
                onPlayStarted();
                if (playbackController.isSelectorReady()) {
                    playButton.setImageResource(R.drawable.ic_player_start);
                } else {
                    playButton.setImageResource(R.drawable.ic_player_pause);
                }
            } else if (playbackController.isCurrentTimeItemValid()) {
                showLoading();
            } else {
                showLoading3();
            }
        } else {
            playButton.setImageResource(R.drawable.ic_player_start);

            if (playbackController.getCurrentVideo().isOnline()) {
                int deviceStatus = playbackController.getCurrentVideo().getIpcDeviceStatus();
                // Status 1, and any status other than 2 or 3, are handled the same way: without a
                // time-item strategy the no-video state is shown, and with one the connecting
                // state.
                if (1 == deviceStatus) {
                    if (null == pvrActivity.getTimeItemStrategy()) {
                        playerLayout.notifyNoVideoPvr(playbackController);
                    } else {
                        playerLayout.notifyConnecting();
                    }
                } else if (2 == deviceStatus) {
                    playerLayout.notifyDeviceShutdown();
                } else if (3 == deviceStatus) {
                    playerLayout.notifyDeviceOnRebooting();
                } else {
                    AppLog.warn(TAG, "refreshPlayerLayoutUIState unhandle deviceStatus: " + deviceStatus);
                    if (null == pvrActivity.getTimeItemStrategy()) {
                        playerLayout.notifyNoVideoPvr(playbackController);
                    } else {
                        playerLayout.notifyConnecting();
                    }
                }
            } else {
                playerLayout.notifyOffline();
            }
        }

        // The mute icon is re-synced from the account flag on every refresh, because the portrait
        // screen can change it too.
        PreferenceFlag account = pvrActivity.getAccount();
        muteView.setSelected(account.isEnabled());
    }

    /**
     * Compares ratios with a 0.0001 tolerance rather than exact equality. Example: a speed of
     * 0.25f matches the "1/4X" entry. If no entry matches, the label keeps its previous text.
     */
    private void updateSpeedText() {
        float currentSpeed = playbackController.getPlaySpeed();
        for (PvrDisplayItem item : speedList) {
            if (Math.abs(item.getRatio() - currentSpeed) < 0.0001) {
                speedView.setText(item.getText());
                break;
            }
        }
    }

    /**
     * Record, snapshot and speed are enabled only while actually playing with the selector not
     * ready. The play button is enabled only when at least one segment exists, whatever the play
     * state.
     */
    private void updatePlaybackControls() {
        if (playbackController.isPlaying() && !playbackController.isSelectorReady()) {
            setControlsEnabled(true);
        } else {
            setControlsEnabled(false);
        }

        playButton.setEnabled(playbackController.getSegments().size() > 0);

        float currentSpeed = playbackController.getPlaySpeed();

        for (PvrDisplayItem item : speedList) {
            if (Math.abs(item.getRatio() - currentSpeed) < 0.0001) {
                speedView.setText(item.getText());
                break;
            }

        }
    }

    /**
     * Reloads the ruler's time zone and items, then picks its time in this order: the live
     * position if playing and the video image has loaded, otherwise a positive seek position,
     * otherwise a positive restart position, otherwise the plain position. The date label follows
     * the same value.
     */
    private void updateTimeRuler() {
        timeRuler.setTimeZone(playbackController.getTimeZone());
        timeRuler.setVideoItemList(playbackController.getTimeItemList().getAllItems());

        if (playbackController.isPlaying() && playbackController.isVideoImageLoadComplete()) {
            timeRuler.setCurrentTimeMillSec(playbackController.getCurrentPosition());
            dateText.setText(dateFormat.format(new Date(playbackController.getCurrentPosition())));
        } else {
            if (playbackController.getSeekPosition() > 0) {
                timeRuler.setCurrentTimeMillSec(playbackController.getSeekPosition());
                dateText.setText(dateFormat.format(new Date(playbackController.getSeekPosition())));
            } else if (playbackController.getRestartPosition() > 0) {
                timeRuler.setCurrentTimeMillSec(playbackController.getRestartPosition());
                dateText.setText(dateFormat.format(new Date(playbackController.getRestartPosition())));
            } else {
                timeRuler.setCurrentTimeMillSec(playbackController.getPosition());
                dateText.setText(dateFormat.format(new Date(playbackController.getPosition())));
            }
        }
    }

    /**
     * Makes the shared player view fill its parent with no top margin. This assumes its layout
     * params are MarginLayoutParams; otherwise the cast throws.
     */
    private void setFullscreenLayout() {
        pvrActivity.getResources().getDisplayMetrics();
        TextureView playerView = pvrActivity.getPlayerView();
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        mp.topMargin = 0;
        mp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(mp);
    }

    /**
     * Re-entrant through loadDeviceStatus: for a device that is not online, this requests the
     * device status and returns. The status callback calls tryPlay again only if the device is
     * online by then, so the call does not loop.
     */
    private void tryPlay() {
        if (playbackController.isPlaying()) {
            return;
        }

        if (!playbackController.getCurrentVideo().isOnline()) {
            loadDeviceStatus();
            showLoading();
            return;
        }

        // The ruler's current time is the playback target. It is written back so the ruler and the
        // controller agree before play is called.
        long time = timeRuler.getCurrentTimeMillSec();
        String dateText = playbackController.formatDate(time);
        timeRuler.setCurrentTimeMillSec(time);
        playbackController.play(dateText);
        playbackController.bindTimeRuler(timeRuler);

        // Devices whose kind reports manufacturer code "03" need the month's data loaded before
        // the day is checked. Until it is, the activity is given the target time and loading is
        // shown.
        if ("03".equals(playbackController.getCurrentVideo().getDeviceKind().getManufacturerCode())) {
            if (!pvrActivity.hasMonthData(DateUtils2.getMonthText(dateText))) {
                pvrActivity.seekToTime(time);
                playButton.setEnabled(true);
                showLoading();
                return;
            }
        }

        // If the day's items are not loaded yet, the activity is handed the time and the play
        // button stays enabled, so the user can retry later.
        if (!pvrActivity.isDateLoaded(dateText)) {
            pvrActivity.seekToTime(time);
            playButton.setEnabled(true);
            showLoading();
            return;
        }

        List<TimeRange> segments = pvrActivity.getTimeItems(dateText);
        // A loaded day with no segments cannot play, so the screen goes to the ended state with
        // the play button disabled.
        if (segments.isEmpty()) {
            playButton.setEnabled(false);
            onPlayEnded();
            return;
        }

        // Seeks to the ruler time. The pause icon and the loading state are shown before playback
        // actually starts.
        playbackController.seekBackward(time);
        playButton.setImageResource(R.drawable.ic_player_pause);
        showLoading();
    }

    /**
     * Asks the device for its state. onResult stores the status on the camera info, so isOnline
     * reflects it, then either retries playback or shows offline. onDone shows the failure state.
     * Both callbacks return at once if the presenter has been stopped meanwhile.
     */
    private void loadDeviceStatus() {
        final CameraInfo cameraInfo = playbackController.getCurrentVideo();
        DeviceFactory.createDevice(cameraInfo)
                .syncDeviceState(new CameraSettingsClient.ExtendedActionListener() {
                    @Override
                    public void onResult(int status) {
                        if (!started) return;

                        cameraInfo.getAliDevice().setStatus(status);

                        if (cameraInfo.isOnline()) {
                            if (!playbackController.isPlaying()) {
                                tryPlay();
                            }
                        } else {
                            playerLayout.notifyOffline();

                            setControlsEnabled(false);
                        }
                    }

                    @Override
                    public void onDone() {
                        if (!started) return;

                        playerLayout.notifyFailed();
                    }

                });

    }

    /**
     * Covers only the record, snapshot and speed controls; the play and mute buttons are handled
     * separately.
     */
    private void setControlsEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
        snapButton.setEnabled(enabled);
        speedView.setEnabled(enabled);
    }

    private void showRecordClock() {
        recordClock.setVisibility(View.VISIBLE);
    }

    /**
     * On ACTION_UP, flips the mute state and applies it in three places: the icon, the persisted
     * account flag and the player. Every event is consumed.
     */
    private boolean onMuteTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean mute = !muteView.isSelected();
            muteView.setSelected(mute);

            PreferenceFlag account = pvrActivity.getAccount();
            account.setEnabled(pvrActivity, mute);

            playbackController.setMute(mute);
        }
        return true;
    }

    /**
     * Tracked before the permission check, so refused attempts are counted too. A non-zero
     * permission code stops the start and is passed to the controller's setSelectedIndex. A failed
     * start shows a toast and leaves the record UI unchanged.
     */
    private void startRecord() {
        PvrPlayTracker.trackPvrPlayLocalMediaRecordClick(pvrActivity);

        int permissionCode = PermissionUtils.requestPermission(pvrActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCode != 0) {
            playbackController.setSelectedIndex(permissionCode);

            return;
        }

        if (playbackController.startRecord(pvrActivity)) {
            recordListener.onRecordingPause();
        } else {
            ToastHelper2.showToast(pvrActivity.getString(R.string.record_failed));
        }
    }

    /**
     * The file returned by stopRecord is passed through the saved callback to the player layout.
     */
    private void finishRecord() {
        File file = playbackController.stopRecord();
        recordListener.onRecordingSaved(file);
    }

    /**
     * Shows the speed list layout and marks the view with id view_speed_of_x1of2 selected,
     * whatever the current speed is.
     */
    private void showSpeedSelectList() {
        View layout = rootView.findViewById(R.id.layout_video_speed_list);
        layout.setVisibility(View.VISIBLE);
        View listViewItem = rootView.findViewById(R.id.view_speed_of_x1of2);
        listViewItem.setSelected(true);
    }

    /**
     * Every event is logged. Without a capture task nothing is consumed. On ACTION_DOWN the
     * gesture is kept only if the touch lands inside the animated thumbnail. On ACTION_UP the
     * saved file, if any, is put in the timed cache, and the key the cache returns is passed to
     * the gallery.
     */
    private boolean onSnapshotTouch(MotionEvent event) {
        AppLog.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (null == snapshotTask) {
            return false;
        }

        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            return snapshotTask.containsPoint(event.getX(), event.getY());
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            String filePath = snapshotTask.getFilePath();
            if (!TextUtils.isEmpty(filePath)) {
                GalleryActivity.start(pvrActivity, "photo.detail.directly", TimedObjectCache.getInstance().put(new File(filePath)));
            }
            return true;
        }
        return false;
    }

    /**
     * Shows or hides the clock and sets the record button from the controller's recording state.
     * The duration text is refreshed only when recording.
     */
    private void updateRecordState() {
        if (playbackController.isStreamRecording()) {
            showRecordClock();
            recordButton.setSelected(true);
            recordTimeText.setText(playbackController.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            recordButton.setSelected(false);
        }
    }

    /**
     * Sizes the record time text to its widest expected value. Width is the measured bounds of
     * "00:00:00" at the view's text size plus a fixed dimension; height is the font's
     * top-to-bottom span. The local timeText hides the field of the same name and looks up the
     * record time view itself, so it can run before initRecordClock binds the other fields.
     */
    private void adjustRecordClockSize() {
        Paint paint = new Paint();
        TextView timeText = rootView.findViewById(R.id.view_phone_record_time_text);

        paint.setTextSize(timeText.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        ViewGroup.LayoutParams lp = timeText.getLayoutParams();

        Rect rect = new Rect();
        paint.getTextBounds("00:00:00", 0, 8, rect);

        lp.width = rect.width() + pvrActivity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        lp.height = (int) Math.abs(fm.bottom - fm.top);
        timeText.setLayoutParams(lp);
    }

    /**
     * INVISIBLE rather than GONE, so the clock keeps its space and the layout around it does not
     * shift.
     */
    private void hideRecordClock() {
        recordClock.setVisibility(View.INVISIBLE);
    }

    /**
     * Wires the date label to open the calendar and passes month changes to the activity. Day taps
     * drive playback of the chosen day.
     */
    private void initCalendar() {
        calendarLayout = (SkyCalendarLayout) rootView.findViewById(R.id.layout_calendar);
        dateText = rootView.findViewById(R.id.view_date_text);
        dateLayout = rootView.findViewById(R.id.layout_date);
        dateLayout.setClickable(true);
        dateLayout.setOnClickListener(this);
        calendarLayout.setOnMonthChangeListener(pvrActivity.getMonthChangeListener());
        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            private Date selectedDate = new Date();

            @Override
            public void onCalendarOutOfRange(com.zennetra.calendarview.Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(com.zennetra.calendarview.Calendar calendar, boolean isClick) {
                // Selections made in code arrive with isClick false and are ignored; only user
                // taps switch the day.
                if (!isClick) return;

                // Day and month keys are formatted in the device's default time zone. endTime, one
                // day after the parsed start, is used only in the debug log below.
                selectedDate.setTime(calendar.getTimeInMillis());
                String dateText = new SimpleDateFormat("yyyyMMdd").format(selectedDate);
                String monthText = new SimpleDateFormat("yyyyMM").format(selectedDate);

                long time = playbackController.parseDate(dateText);
                long endTime = time + 86400 * 1000;

                // The label is updated before the same-day check, so picking the current day still
                // rewrites it. That early return also leaves the calendar open.
                PVRLandscapePresenter.this.dateText.setText(dateFormat.format(selectedDate));

                if (TextUtils.equals(dateText, playbackController.getSource())) {
                    Log.w(TAG, "onCalendarSelect has already select current date");
                    return;
                }

                PVRLandscapePresenter.this.calendarLayout.setVisibility(View.INVISIBLE);

                // A recording of the old day is stopped before switching, and the record UI is
                // reset.
                if (PVRLandscapePresenter.this.playbackController.isStreamRecording()) {
                    PVRLandscapePresenter.this.playbackController.stopRecord();
                    PVRLandscapePresenter.this.recordListener.onRecordingStop();
                }

                // Only when the message day changes: cached messages go straight to the ruler,
                // otherwise the activity is asked to show the date.
                if (!TextUtils.equals(dateText, pvrActivity.getMessageDateText())) {
                    pvrActivity.setMessageDateText(dateText);

                    PVRMessageDataManager.DayMessageInfo messageInfo = pvrActivity.getMessageDataManager().getDayMessageInfo(dateText);
                    if (null == messageInfo) {
                        pvrActivity.showDate(dateText);
                    } else {
                        timeRulerController.setMessages(messageInfo.getMessageList());
                    }
                }

                SimpleDateFormat dateFmt = new SimpleDateFormat("Z yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                AppLog.debug(TAG, "onCalendarSelect calendar: " + dateFmt.format(calendar.getTimeInMillis()) + ", isClick: " + isClick);

                // The controller is given the new day through play and then stopped before the
                // day's data is checked.
                PVRLandscapePresenter.this.playbackController.play(dateText);
                PVRLandscapePresenter.this.playbackController.stop();

                if (!PVRLandscapePresenter.this.pvrActivity.isDateLoaded(dateText)) {
                    // While the day is not loaded, the ruler is parked at midday of it. For
                    // example, a start of 00:00 puts the ruler at 12:00. The activity then loads
                    // the day with its strategy.
                    PVRLandscapePresenter.this.timeRuler.setCurrentTimeMillSec(time + 12 * 3600 * 1000);

                    PVRLandscapePresenter.this.pvrActivity.playDateWithStrategy(dateText);
                    PVRLandscapePresenter.this.showLoading();
                    return;
                }

                List<TimeRange> list = PVRLandscapePresenter.this.pvrActivity.getTimeItems(dateText);
                PVRLandscapePresenter.this.playbackController.play(dateText);
                PVRLandscapePresenter.this.timeRuler.setVideoItemList(list);

                AppLog.debug(TAG, String.format("list size: " + list.size() + ", start: " + time + ", end: " + endTime + ", start date: " + dateFmt.format(time)) + ", end date: " + dateFmt.format(endTime));
                for (int i = 0; i < list.size(); i++) {
                    AppLog.debug(TAG, "item[" + i + "]: " + list.get(i).toString() + ", start date: " + dateFmt.format(list.get(i).getStartTime()) + ", end date: " + dateFmt.format(list.get(i).getEndTime()));
                }

                if (list.size() > 0) {
                    // Playback starts at the segment start nearest to the day's start. When none
                    // is found (-1), the first segment's start is used. After seeking, the
                    // controller's current segment, if any, is added to the ruler.
                    long startTime = TimeRange.findNearestStartTime(list, time);
                    if (-1 == startTime) {
                        startTime = list.get(0).getStartTime();
                    }
                    PVRLandscapePresenter.this.timeRuler.setCurrentTimeMillSec(startTime);
                    PVRLandscapePresenter.this.playbackController.bindTimeRuler(PVRLandscapePresenter.this.timeRuler);
                    PVRLandscapePresenter.this.playbackController.seekBackward(startTime);
                    if (null != playbackController.getCurrentSegment()) {
                        PVRLandscapePresenter.this.timeRuler.addItem(playbackController.getCurrentSegment());
                    }
                } else {
                    // No segments for a loaded day: the ruler is left at the day's start and the
                    // ended state is shown.
                    DateFormat dateFmt2 = new SimpleDateFormat("yyyy-MM-dd");
                    Log.w(TAG, "onCalendarSelect invalid date. date: " + dateFmt2.format(calendar.getTimeInMillis()));
                    PVRLandscapePresenter.this.timeRuler.setCurrentTimeMillSec(time);
                    PVRLandscapePresenter.this.playbackController.bindTimeRuler(PVRLandscapePresenter.this.timeRuler);

                    onPlayEnded();
                }
            }
        });

        // A tap on a day without a mark is intercepted here and shows a no-data toast.
        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
            @Override
            public void onNonSchemeInterceptClick(com.zennetra.calendarview.Calendar calendar) {
                if (!calendar.hasScheme()) {
                    ToastHelper2.showToast(pvrActivity.getString(R.string.the_day_no_found_data));
                }
            }
        });
    }

    /**
     * The snapshot animation view routes its touches to onTouch, which opens the saved picture.
     */
    private void initSnapView() {
        snapPictureView = rootView.findViewById(R.id.view_snap_picture_animation);
        snapPictureView.setOnTouchListener(this);
    }

    /**
     * Hides the status and navigation bars with sticky immersive mode, lets the window draw
     * outside its limits, hides the action bar if there is one, and resets the player's zoom.
     */
    private void setFullScreen() {
        Window window = pvrActivity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        pvrActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        ActionBar bar = pvrActivity.getSupportActionBar();
        if (null != bar) {
            bar.hide();
        }
        pvrActivity.getPlayerView().resetZoom(true);
    }

    /**
     * Sizing runs first; it looks up its own view, so it does not depend on the fields bound here.
     * Tapping the clock finishes the recording through onClick.
     */
    private void initRecordClock() {
        adjustRecordClockSize();
        recordClock = rootView.findViewById(R.id.layout_record_clock);
        recordTimeIcon = rootView.findViewById(R.id.view_phone_record_time_icon);
        recordTimeText = rootView.findViewById(R.id.view_phone_record_time_text);
        recordClock.setOnClickListener(this);
    }

    private void initSpeedView() {
        speedList.clear();
        speedList.add(new PvrDisplayItem("1/8X", 0.125f, R.drawable.camera_multiple_icon_x0_125_selector));
        speedList.add(new PvrDisplayItem("1/4X", 0.25f, R.drawable.camera_multiple_icon_x0_25_selector));
        speedList.add(new PvrDisplayItem("1/2X", 0.5f, R.drawable.camera_multiple_icon_x0_5_selector));
        speedList.add(new PvrDisplayItem("1X", 1.0f, R.drawable.camera_multiple_icon_x1_selector));
        speedList.add(new PvrDisplayItem("2X", 2.0f, R.drawable.camera_multiple_icon_x2_selector));
        speedList.add(new PvrDisplayItem("4X", 4.0f, R.drawable.camera_multiple_icon_x4_selector));
        speedList.add(new PvrDisplayItem("8X", 8.0f, R.drawable.camera_multiple_icon_x8_selector));
        speedList.add(new PvrDisplayItem("16X", 16.0f, R.drawable.camera_multiple_icon_x16_selector));
        // The selector's touch listener only brings back the player controls and returns false, so
        // the selector still handles the touch itself.
        speedSelectView = rootView.findViewById(R.id.view_speed_select);
        speedSelectView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.debug(TAG, "on speedSelectView Touch, show controller view");
                playerLayout.showControllers();
                return false;
            }
        });
        speedSelectView.setSpeedInfoList(speedList);
        speedSelectView.setOnItemClickListener(new SpeedSelectView.ItemClickListener() {
            @Override
            public void onItemClick(View v, PvrDisplayItem item) {
                playerLayout.showControllers();
                speedSelectView.setVisibility(View.INVISIBLE);

                // Speed changes are refused with a toast until the video image has loaded. The
                // label changes only when the controller accepts the new ratio.
                if (playbackController.isVideoImageLoadComplete()) {
                    PvrPlayTracker.trackPvrPlaySpeedButtonClick(pvrActivity);
                    if (playbackController.setPlaySpeed(item.getRatio())) {
                        speedView.setText(item.getText());
                    }
                } else {
                    ToastHelper2.showToast(pvrActivity.getString(R.string.hint_multiple_switch_failed));
                }
            }
        });

        // Hiding the speed label hides the selector as well, so the selector never stays open on
        // its own. initControls must run before this, because speedView is bound there.
        speedView.setOnVisibilityChangedListener(new TextViewExView.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(@NonNull View changedView, int visibility) {
                AppLog.debug(TAG, "on playSpeedView VisibilityChanged:" + visibility);
                if (visibility != View.VISIBLE) {
                    speedSelectView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Binds the player overlay views. Touches on the player layer go to the activity's listener,
     * and a tap on the failed view retries playback through onClick.
     */
    private void initPlayerLayout() {
        playerLayout = rootView.findViewById(R.id.layout_landscape_player);
        playButton = rootView.findViewById(R.id.view_control_player_start);
        muteView = rootView.findViewById(R.id.view_sound_mute);
        resolutionView = rootView.findViewById(R.id.view_resolution);

        playerLayout.setTitleView(rootView.findViewById(R.id.layout_title));
        playerLayout.setPlayerLayerOnTouchListener(pvrActivity.getTouchListener());
        playerLayout.setCameraInfo(playbackController.getCurrentVideo());

        playButton.setOnTouchListener(this);
        muteView.setOnTouchListener(this);
        playerLayout.getFailedView().setOnClickListener(this);
        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView deviceStatusView) {
                CameraOfflineHelpActivity.start(pvrActivity, playbackController.getCurrentVideo());
            }
        });
        playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView deviceStatusView) {
                // Powering on needs a device client. Its power request reports back through a
                // callback that asks to run on the UI thread. Success shows the rebooting state
                // and logs the operation; failure, or no client, shows a toast.
                CameraSettingsClient aliDevice = (CameraSettingsClient) DeviceFactory.createDevice(playbackController.getCurrentVideo());
                if (aliDevice != null) {
                    SharedDevice sharedDevice = FriendCache.getInstance().getFriend(playbackController.getCurrentVideo().getAliDeviceId());
                    // A device the account does not own may only be powered on when the shared
                    // device grants control.
                    if (!playbackController.getCurrentVideo().isOwner() && !sharedDevice.canControlDevice()) {
                        ToastHelper2.showToast(pvrActivity.getString(R.string.no_operation_permission));
                        return;
                    }
                    aliDevice.setPowerControl(1, 0,
                            new JsonPanelCallback() {
                                @Override
                                public boolean runOnUiThread() {
                                    return true;
                                }

                                @Override
                                public void dispatchResponse(@NonNull PanelResponse response) {
                                    if (response.isSuccess()) {
                                        ToastHelper2.showToast(pvrActivity.getString(R.string.startup_success));
                                        playerLayout.notifyDeviceOnRebooting();
                                        ToastUtils.logOperation(String.format(pvrActivity.getString(R.string.log_device_on), playbackController.getCurrentVideo().getDisplayName()));
                                    } else {
                                        ToastHelper2.showToast(pvrActivity.getString(R.string.startup_failed));
                                    }
                                }
                            });
                } else {
                    ToastHelper2.showToast(pvrActivity.getString(R.string.startup_failed));
                }
            }
        });
        networkSpeedView = rootView.findViewById(R.id.view_network_speed);
    }

    /**
     * Record, snapshot and speed all report clicks to this presenter's onClick, which tells them
     * apart by view id.
     */
    private void initControls() {
        recordButton = rootView.findViewById(R.id.view_control_phone_video_record);
        snapButton = rootView.findViewById(R.id.view_control_snap_picture);
        speedView = rootView.findViewById(R.id.view_video_speed);

        recordButton.setOnClickListener(this);
        snapButton.setOnClickListener(this);
        speedView.setOnClickListener(this);
    }

    private void initTimeRuler() {
        timeRuler = rootView.findViewById(R.id.view_time_ruler);
        timeText = rootView.findViewById(R.id.view_time_text);

        // The ruler cannot be scrolled past the end of today.
        timeRuler.setLimitMaxTime(playbackController.parseDateAlt(CommonUtils.getTodayDate()) + 24 * 60 * 60 * 1000L);
        // The ruler uses the controller's time zone, so its ticks match recording times rather
        // than the device zone.
        timeRuler.setTimeZone(playbackController.getTimeZone());

        timeRulerController = new MessageItemHelper(timeRuler);
        timeRuler.addOnLayoutChangeListener(layoutChangeListener);
        timeRuler.setOnTimeChangeListener(new TimeRulerView.OnTimeChangeListener() {
            private Date date = new Date();

            @Override
            public void onTimeChange(long timestamp) {
                // Dropped while this presenter is not resumed, as in the portrait one: in portrait
                // this hidden ruler's first layout reported its default time, hours before now, and
                // in the first hours of a day made yesterday the message day. Time changes reported
                // during a pinch zoom are ignored, so the labels and the message date do not churn
                // while scaling.
                if (!isFullScreen() || PVRLandscapePresenter.this.timeRuler.isZooming()) return;
                // When the ruler's time moves into another day, the activity is told to show that
                // day and the new date becomes the message date.
                date.setTime(timestamp);
                PVRLandscapePresenter.this.timeText.setText(timeFormat.format(date));

                String text = playbackController.formatDate(timestamp);
                if (!TextUtils.equals(pvrActivity.getMessageDateText(), text)) {
                    pvrActivity.showDate(text);
                    pvrActivity.setMessageDateText(text);
                }
            }
        });

        // One helper serves as the ruler's zoom, tick-level and touch-seek listener, and forwards
        // what it receives to the activity's ruler listener.
        TouchSeekTimeHelper helper = new TouchSeekTimeHelper(pvrActivity.getTimeRulerListener());

        timeRuler.setOnTouchZoomListener(helper);
        timeRuler.setOnTickMarkLevelChangeListener(helper);
        timeRuler.setOnTouchSeekTimeListener(helper);
    }

    // implements methods

    @Override
    public MessageItemHelper getPlayer() {
        // Returns the message helper that wraps the time ruler, not a media player.
        return timeRulerController;
    }

    @Override
    public void setProgress(long progress) {
        // Playback progress is ignored while the user is dragging the ruler, so it does not pull
        // the ruler away from the finger.
        if (!timeRuler.isTouchSeeking()) {
            timeRuler.setCurrentTimeMillSec(progress);
        }
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return playerLayout;
    }

    @Override
    public void showControls() {
        // Shows seek-loading, puts the play icon on the button and disables the record, snapshot
        // and speed controls.
        playerLayout.notifySeekLoading();
        playButton.setImageResource(R.drawable.camera_live_landscape_icon_play_selector);
        setControlsEnabled(false);
    }

    @Override
    public void showMessage(String dateText) {
        // Only the calendar marks are refreshed; the date argument plays no part.
        String selectedDate = String.format("%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        refreshCalendarScheme();
    }

    @Override
    public void hideControls() {
        // Only re-syncs the mute icon from the account flag.
        PreferenceFlag account = pvrActivity.getAccount();
        muteView.setSelected(account.isEnabled());
    }

    @Override
    public void showStatus(String dateText, int kind) {
        // Two parses of the same text: time positions the calendar, and startTime positions the
        // ruler and the segment search. Kind 1 hides the calendar instead of selecting a day in
        // it.
        long time = playbackController.parseDateAlt(dateText);
        long startTime = playbackController.parseDate(dateText);
        String monthText = DateUtils2.getMonthText(dateText);

        AppLog.debug(TAG, "dateText: " + dateText + ", monthText: " + monthText + ", from: " + kind);

        if (1 != kind) {
            calendarLayout.setSelectedCalendarTime(time);
        } else {
            calendarLayout.setVisibility(View.INVISIBLE);
        }

        // Nothing more is done if the day is already the controller's source.
        if (TextUtils.equals(dateText, playbackController.getSource())) {
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }

        if (!TextUtils.equals(dateText, pvrActivity.getMessageDateText())) {
            pvrActivity.showDate(dateText);
            pvrActivity.setMessageDateText(dateText);
        }

        playbackController.play(dateText);
        playbackController.stop();

        timeRuler.setVideoItemList(playbackController.getTimeItemList().getAllItems());

        // Manufacturer code "03" devices need the month first, so the month's dates are requested
        // and the ruler waits at the day's start.
        if ("03".equals(playbackController.getCurrentVideo().getDeviceKind().getManufacturerCode())) {
            if (!pvrActivity.hasMonthData(monthText)) {
                timeRuler.setCurrentTimeMillSec(startTime);
                playbackController.bindTimeRuler(timeRuler);
                pvrActivity.requestMonthDates(monthText);
                showLoading();
                return;
            }
        }

        // Same waiting path as the calendar handler, except the ruler waits at the parsed start
        // rather than midday.
        if (!pvrActivity.isDateLoaded(dateText)) {
            timeRuler.setCurrentTimeMillSec(startTime);
            playbackController.bindTimeRuler(timeRuler);
            pvrActivity.playDateWithStrategy(dateText);
            showLoading();
            return;
        }

        List<TimeRange> list = pvrActivity.getTimeItems(dateText);

        if (list.size() > 0) {
            for (TimeRange t : list) {
                AppLog.debug(TAG, "t --> " + t);
            }

            // Starts at the segment start nearest to the day's start, or the first segment's start
            // when the search returns -1, then shows seek-loading until frames arrive.
            long nearestStartTime = TimeRange.findNearestStartTime(list, startTime);
            if (-1 == nearestStartTime) {
                nearestStartTime = list.get(0).getStartTime();
            }
            timeRuler.setCurrentTimeMillSec(nearestStartTime);
            playbackController.bindTimeRuler(timeRuler);
            playbackController.seekBackward(nearestStartTime);
            playerLayout.notifySeekLoading();
            if (null != playbackController.getCurrentSegment()) {
                timeRuler.addItem(playbackController.getCurrentSegment());
            }
        } else {
            // An empty loaded day leaves the ruler at the day's start and shows the ended state.
            timeRuler.setCurrentTimeMillSec(startTime);
            playbackController.bindTimeRuler(timeRuler);

            onPlayEnded();
        }
    }

    @Override
    public void onPlayClicked() {
        // Shows the no-network state and disables the record, snapshot and speed controls.
        playerLayout.notifyNoNetwork();
        setControlsEnabled(false);
    }

    @Override
    public void onPauseClicked() {
        // Shows the device-rebooting state.
        playerLayout.notifyDeviceOnRebooting();
    }

    @Override
    public void initViews() {
    }

    @Override
    public RecordingCallback getRecordingCallback() {
        return recordListener;
    }

    /**
     * titleView is null until initData binds it, so a call made before then does nothing.
     */
    public void setTitle2(String text) {
        if (null != titleView) {
            titleView.setText(text);
        }
    }

    @Override
    public void onFullScreenToggled() {

    }

    @Override
    public void initData() {
        // Every later lookup goes through rootView, so it must be bound first. initControls has to
        // run before initSpeedView, which uses speedView.
        rootView = pvrActivity.findViewById(R.id.layout_landscape_presenter_root);

        initTitle();
        initRecordClock();
        initPlayerLayout();
        initControls();
        initSpeedView();
        initTimeRuler();
        initCalendar();
        initSnapView();
    }

    @Override
    public void setupListeners() {
        // Shows this screen over the shared player view, excludes it from the player's cover
        // handling, then runs onStart and onResume so the flags and the UI catch up with the
        // controller.
        setFullScreen();
        rootView.setVisibility(View.VISIBLE);
        setFullscreenLayout();
        pvrActivity.getPlayerView().addIgnoreCoverView(rootView);

        onStart();
        onResume();
    }

    @Override
    public void refreshUi() {
        // Runs the reverse of setupListeners: pause before stop, then hide and remove the cover
        // exclusion.
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
        pvrActivity.getPlayerView().removeIgnoreCoverView(rootView);
    }

    @Override
    public void updateTime() {
        // Shows the device-shutdown state.
        playerLayout.notifyDeviceShutdown();
    }

    @Override
    public void onPlayStarted() {
        playerLayout.notifyVideoReady();
        playButton.setImageResource(R.drawable.ic_player_pause);
        setControlsEnabled(true);
        // The speed label is refreshed, because playback may start at a speed other than the one
        // last shown.
        updateSpeedText();
    }

    @Override
    public void onPlayStopped() {
    }

    @Override
    public void showError() {
        // Shows the failed state and disables the record, snapshot and speed controls.
        playerLayout.notifyFailed();
        setControlsEnabled(false);
    }

    @Override
    public void hideError() {
        // Shows the offline state and disables the record, snapshot and speed controls.
        playerLayout.notifyOffline();
        setControlsEnabled(false);
    }

    @Override
    public void showCover(String url) {
    }

    @Override
    public void showLoading() {
        // Shows the connecting state.
        playerLayout.notifyConnecting();
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setSpeed(int speed) {
        // The network speed label is shown here and hidden again by onPlayEnded.
        networkSpeedView.setVisibility(View.VISIBLE);
        String speedText = CommonUtils.formatSpeed(speed);
        networkSpeedView.setText(speedText);
    }

    @Override
    public void setTitle(String title) {
        // The calendar uses the alternate parse and the date label the main parse of the same
        // text; one pooled Date is borrowed and returned around the formatting.
        long time = playbackController.parseDateAlt(title);
        calendarLayout.setSelectedCalendarTime(time);

        Date date = datePool.acquire();
        date.setTime(playbackController.parseDate(title));
        dateText.setText(dateFormat.format(date));

        datePool.release(date);
    }

    @Override
    public boolean isFullScreen() {
        // True only between onResume and onPause.
        return resumed;
    }

    @Override
    public void hideControls3() {
        // Reloads the ruler's items from the controller's time item list.
        timeRuler.setVideoItemList(playbackController.getTimeItemList().getAllItems());
    }

    @Override
    public void showLoading3() {
        // Shows the seek-loading state.
        playerLayout.notifySeekLoading();
    }

    @Override
    public void setProgress3(long progress) {
    }

    @Override
    public void seekTo(long position) {
    }

    @Override
    public void addListener(PVRMessageDataManager.DayMessageInfo dayMessageInfo, int kind) {
        // The day's message list goes to the ruler controller; kind is not used.
        AppLog.debug(TAG, "notifyRequestMessageListSuccess dateText: " + dayMessageInfo.getDateText());
        timeRulerController.setMessages(dayMessageInfo.getMessageList());
    }

    @Override
    public void setSource(String dateText, int kind) {
        // Only logs the date.
        AppLog.debug(TAG, "notifyRequestMessageFailed dateText: " + dateText);
    }

    @Override
    public PVRTimeRulerView getTimeRuler() {
        return timeRuler;
    }

    @Override
    public void onClick(View v) {
        // The failed view is matched by reference before the id switch, and a tap on it retries
        // playback.
        if (v == playerLayout.getFailedView()) {
            tryPlay();
            return;
        }

        switch (v.getId()) {
            case R.id.layout_record_clock:
                finishRecord();
                break;
            case R.id.view_control_phone_video_record:
                toggleRecord();
                break;
            case R.id.view_video_speed:
                showSpeedList();
                break;
            //show calendar panel
            case R.id.layout_date:
                // The calendar stays open until a day is picked, the back check in isPlaying hides
                // it, or showStatus with kind 1 hides it.
                calendarLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.view_control_snap_picture:
                PvrPlayTracker.trackPvrPlayLocalMediaSnapshotClick(pvrActivity);
                captureSnapshot();
                break;
            // Any other id is logged by name and otherwise ignored.
            default:
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    // lifecycle methods

    @Override
    public void onCreate(Bundle bundle) {
        // Same screen setup as setupListeners, but without running onStart and onResume.
        setFullScreen();
        rootView.setVisibility(View.VISIBLE);
        setFullscreenLayout();
        pvrActivity.getPlayerView().addIgnoreCoverView(rootView);
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onResume() {
        // The flag is set before the refreshes so that handlers reached from them already see this
        // presenter as resumed. Each refresh then pulls its state from the controller.
        resumed = true;

        refreshPlayerState();
        updateRecordState();
        updatePlaybackControls();
        refreshDate();
        updateTimeRuler();
        loadPlaybackList();

        updateSpeedText();
    }

    @Override
    public void onPause() {
        // Guarded so that a second pause does nothing. A pending snapshot animation is cancelled
        // and hidden.
        if (!resumed) return;

        resumed = false;
        if (null != snapshotTask) {
            snapshotTask.cancelCapture();
            snapPictureView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        // Guarded so that a second stop does nothing.
        if (!started) return;
        started = false;
    }

    @Override
    public void onDestroy() {
        // Detaches the listener added in initTimeRuler and the cover exclusion added when the
        // screen was shown.
        timeRuler.removeOnLayoutChangeListener(layoutChangeListener);
        pvrActivity.getPlayerView().removeIgnoreCoverView(rootView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hidden views, such as the snapshot view between captures, never consume touches.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }

        // Every visible touched view is reported to the player layout, with the resolution view's
        // id, before dispatch.
        playerLayout.onChildTouch(v, R.id.view_resolution);

        if (v == muteView) {
            return onMuteTouch(event);
        } else if (v == playButton) {
            return onPlayButtonTouch(event);
        } else if (v == snapPictureView) {
            return onSnapshotTouch(event);
        }

        return false;
    }

    // PvrReplayPlayerView implementations

    @Override
    public void togglePlay() {
    }

    @Override
    public void onPlayPauseClicked() {
        // Shows the failed state and disables the record, snapshot and speed controls.
        playerLayout.notifyFailed();
        setControlsEnabled(false);
    }

    @Override
    public void updateTime(long progress, long total) {
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {

    }

    @Override
    public boolean isPlaying() {
        // Returns true only when it has just hidden a visible calendar; otherwise it changes
        // nothing and returns false.
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        }

        return false;
    }

    @Override
    public void releasePlayer() {
        // Shows the video-ready state and enables the record, snapshot and speed controls.
        playerLayout.notifyVideoReady();
        setControlsEnabled(true);
    }

    @Override
    public void onPlayEnded() {
        // Shows the no-video state, hides the network speed label and disables the record,
        // snapshot and speed controls.
        playerLayout.notifyNoVideoPvr(playbackController);
        networkSpeedView.setVisibility(View.INVISIBLE);
        disableControls();
    }
}
