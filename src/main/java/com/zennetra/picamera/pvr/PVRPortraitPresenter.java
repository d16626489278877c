/*
 * Drives the portrait playback screen for a camera's recorded video. It binds views and routes
 * clicks and touches to the injected player helper (`pvrModel`) and the host activity. Date
 * changes from the calendar, the arrow picker, the horizontal date list, the time ruler and tapped
 * alarm messages all end up asking the activity for recordings or messages and moving the ruler.
 * The activity and player then call back through the interface methods (`setSource`,
 * `addListener`, `onPlayStarted`, `setProgress`, `showError` and others) to update the views.
 * `initData` must run before anything else, because every other method reads views it binds.
 * `setupListeners` and `refreshUi` show and hide the screen and drive the `started` and `resumed`
 * flags.
 */
package com.zennetra.picamera.pvr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.calendarview.Calendar;
import com.zennetra.picamera.camera.PortraitPresenter;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.analytics.PvrPlayTracker;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.base.ListRefreshCallback;
import com.zennetra.picamera.base.PvrReplayPlayerView;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.bean.vip.VipResponse;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.message.request.MessageRecordModifyRequest;
import com.zennetra.picamera.message.request.MessageQueryParams;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.network.NetConnectivityHelper;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.pvr.view.DateArrowPicker;
import com.zennetra.picamera.pvr.view.PVRHorizontalDateView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.AccountStateUtils;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.NestedMapCache;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimeFormatter;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.HorizontalListView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import retrofit2.Response;

/**
 * Acts as its own click and touch listener for several child views. It tells callers apart by view
 * identity in `onTouch` and by view id in `onClick`.
 */
public class PVRPortraitPresenter implements PortraitPresenter, PvrReplayPlayerView, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "PVRPortraitPresenter";
    /**
     * Host activity, fixed in the constructor. Nearly all data queries (loaded dates, time items,
     * message data, pending message) and all network requests go through it.
     */
    private PVRActivity activity = null;
    /**
     * Holds the `DayMessageInfo` currently shown in the message list. Several methods compare it
     * to the activity's data by reference, not by content, to decide whether a full rebind is
     * needed.
     */
    private PVRMessageAdapter messageAdapter = new PVRMessageAdapter();
    /**
     * Set by `onStart` and cleared by `onStop`. Device-state callbacks in `queryDeviceStatus` do
     * nothing while it is false.
     */
    private boolean started = false;
    /**
     * Set by `onResume` and cleared by `onPause`. `isFullScreen` returns it, so it also gates the
     * time ruler listener and the result of the VIP request.
     */
    private boolean resumed = false;
    private View rootView = null;
    private NVRPortraitTitleLayout titleLayout = null;  //设备和日期选择区域
    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView muteView = null;          //静音按钮
    private ImageView fullscreenView = null;    //全屏按钮
    private TextView networkSpeedView = null;      //视频下载速度显示
    private ImageView recordTimeIcon = null;        //录像时间前的小图标
    private TextView recordTimeText = null;        //录像时的时间文本
    private View recordClockLayout = null;     //录像时间所在布局
    private EntryView phoneRecordEntry = null;      //录像按钮
    private EntryView cloudVideoEntry = null;
    private EntryView playerStartEntry = null;
    private EntryView pvrEntry = null;
    private EntryView snapPictureEntry = null;
    private LoadingView loadingView = null;
    private HorizontalListView speedOptionsList = null;  //倍速列表
    private PVRTimeRulerView timeRulerView = null;      //时间刻度尺
    private MessageItemHelper timeRulerHelper = null;
    /**
     * Formats the time text under the ruler. No time zone is set on it here.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private TextView timeText = null;                   //时间文本
    private TextureView snapAnimationView = null;       //截图动画
    private PictureCaptureTask screenshotTask = null;
    private SkyCalendarLayout calendarLayout = null;
    private DateArrowPicker datePicker = null;
    /**
     * Layout state of the horizontal date list, saved in `onStop` and reapplied in `restoreDate`
     * when the same date is shown again.
     */
    private Parcelable listState = null;
    private PVRHorizontalDateView dateList = null; //时间日期
    private SmartRefreshLayout refreshLayout;
    private RecyclerView messageList = null;
    /**
     * Playback speed choices, filled by `initSpeedOptions`. `refreshSpeedSelection` scans it to
     * map the player's current speed back to an icon and a list selection.
     */
    private List<PvrDisplayItem> speedItems = new ArrayList<>();
    private AliPvrPlayerHelper pvrModel = null;
    /**
     * Network state helper taken from the application in the constructor. `playbackListener` is
     * added to it on resume and removed on pause.
     */
    private NetConnectivityHelper playbackManager = null;
    /**
     * Network change callback. Only `onItemChanged` does any work.
     */
    private ListRefreshCallback playbackListener = new ListRefreshCallback() {
        @Override
        public void onRefresh2() {
        }

        @Override
        public void onItemChanged(int position, boolean changed) {
            if (changed) {
                // Shows the mobile data tip only when the change reports position 1 while video is
                // playing. Any other position, or a change while paused, does nothing.
                if (position == 1 && pvrModel.isPlaying()) {
                    playerLayout.showMobileNetworkTip();
                }
            }
        }
    };
    private ImageView loadingImage = null;

    /**
     * Only stores the collaborators. No view is bound until `initData`, so calling any other
     * method first would hit null views.
     */
    public PVRPortraitPresenter(PVRActivity pvrActivity,AliPvrPlayerHelper  pvrPlayerHelper){
        this.activity = pvrActivity;
        this.pvrModel = pvrPlayerHelper;
        playbackManager = App.getInstance().getNetworkManager();
    }

    /**
     * Binds the message list and its pull-to-refresh container. Tapping a row seeks playback to
     * that message's time. Pulling up pages in more messages for the day shown, and pulling down
     * reloads today.
     */
    private void initMessageList() {
        //消息列表
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.view_message_refresh);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_home_camera_header_loading);
        messageList = (RecyclerView) rootView.findViewById(R.id.view_message_list);
        LinearLayoutManager messageListLayout = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(messageListLayout);
        messageList.setAdapter(messageAdapter);
        messageAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                PvrPlayTracker.trackPvrPlayMessageItemClick(activity); //视频编辑-时间轴-点击消息埋点
                AlarmMessage record = messageAdapter.getMessageItem(position);
                // The read state is broadcast and sent to the server, then set locally at once.
                // The row redraws as read without waiting for the server's reply.
                sendReadBroadcast(record);
                markMessageAsRead(record,position);
                record.setRead(1);
                messageAdapter.notifyItemChanged(position);

                AppLog.debug(TAG, "initMessageListUI position: "+position+", record.getGmtCreate(): "+record.getGmtCreate());
                // The message's creation time is used as the seek position. A stream recording in
                // progress is cancelled afterwards, so its file is not saved.
                seekToMessage(record, record.getGmtCreate());
                if(pvrModel.isStreamRecording()){
                    pvrModel.stopRecord();
                    recordListener.onRecordingCancel();
                }
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                AppLog.debug(TAG, "onLoadMore");
                // Paging uses the day shown in the adapter. When there is no day, or the day is
                // marked finished, the spinner is stopped at once. Otherwise it keeps spinning
                // until `setSource` or `addListener` calls `finishLoadMore`.
                PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageAdapter.getDayMessageInfo();
                if(null == dayMessageInfo){
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (dayMessageInfo.isFinished()) {
                    AppLog.warn(TAG, "onLoadMore, DayMessageInfo if in the end. Not need to request more again.");
                    refreshLayout.finishLoadMore();
                    return;
                }

                // Continues the same day from the last paging token, so the reply appends to that
                // day's list.
                activity.requestMessageListAtToken(dayMessageInfo.getDateText(), dayMessageInfo.getLastNextToken());
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                AppLog.debug(TAG, "onRefresh");
                // Starts the spinning header only when no animation is attached, so repeated pulls
                // do not restart it.
                if(loadingImage.getAnimation() == null){
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading);
                    animation.setInterpolator(new LinearInterpolator());
                    loadingImage.startAnimation(animation);
                }
                // A pull-down always reloads today, formatted in the player's date format,
                // whatever day was shown before.
                String currentDate = pvrModel.formatDate(System.currentTimeMillis());
                activity.showDate(currentDate);
            }
        });

        // Sets whether load-more and pull-down are allowed, based on the adapter and today's date.
        refreshLoadRefreshState();
    }

    /**
     * Returns the window from full screen to the portrait layout. It clears the full-screen and
     * no-limits flags, resets the system UI, shows the action bar again and detaches the player's
     * texture view. `onCreate` and `setupListeners` call it before relaying out the player.
     */
    private void restoreWindow() {
        // 1. 还原窗口标记
        Window window = activity.getWindow();
        WindowManager.LayoutParams lps = window.getAttributes();
        // Clears only the full-screen bit and leaves every other window flag unchanged.
        lps.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(lps);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // 2. 清理系统状态位
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // 3. 恢复ActionBar
        ActionBar actionBar = activity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.show();
        }
        // 4. 清理TextureView
        activity.getPlayer().clearTextureView();
    }

    /**
     * Builds eight speed choices from 1/8x (ratio 0.125) to 16x. Picking one hides the list,
     * clears the speed button's selected state and applies the ratio to the player.
     */
    private void initSpeedOptions(){
        // Clearing first keeps the list at eight entries if this runs again.
        speedItems.clear();
        speedItems.add(new PvrDisplayItem("1/8X", 1.0f / 8, R.drawable.camera_multiple_icon_x0_125_selector));
        speedItems.add(new PvrDisplayItem("1/4X", 1.0f / 4, R.drawable.camera_multiple_icon_x0_25_selector));
        speedItems.add(new PvrDisplayItem("1/2X", 1.0f / 2, R.drawable.camera_multiple_icon_x0_5_selector));
        speedItems.add(new PvrDisplayItem("1X", 1.0f / 1, R.drawable.camera_multiple_icon_x1_selector));
        speedItems.add(new PvrDisplayItem("2X", 2.0f / 1, R.drawable.camera_multiple_icon_x2_selector));
        speedItems.add(new PvrDisplayItem("4X", 4.0f / 1, R.drawable.camera_multiple_icon_x4_selector));
        speedItems.add(new PvrDisplayItem("8X", 8.0f / 1, R.drawable.camera_multiple_icon_x8_selector));
        speedItems.add(new PvrDisplayItem("16X", 16.0f / 1, R.drawable.camera_multiple_icon_x16_selector));
        speedOptionsList = (HorizontalListView)rootView.findViewById(R.id.view_video_speed_options);
        speedOptionsList.setSpeedInfoList(speedItems);
        speedOptionsList.setOnSelectedChangeListener(new HorizontalListView.OnSelectedChangeListener(){
            @Override
            public void onItemSelected(int position, Object obj){
                pvrEntry.setSelected(false);
                speedOptionsList.setVisibility(View.INVISIBLE);
                // The speed is only changed once the player reports its video image loaded;
                // otherwise the user gets a toast. The button icon changes only when
                // `setPlaySpeed` returns true, so a rejected speed leaves the old icon.
                if (pvrModel.isVideoImageLoadComplete()) {
                    if (pvrModel.setPlaySpeed(((PvrDisplayItem) obj).getRatio())) {
                        pvrEntry.setIcon(((PvrDisplayItem) obj).getIcon());
                    }
                } else {
                    //不支持视频倍速播放
                    ToastHelper2.showToast(activity.getString(R.string.hint_multiple_switch_failed));
                }
            }
        });
    }

    /**
     * Binds the player area, the mute and full-screen buttons and the recording clock. It wires
     * the failed view to retry playback, and wires the offline-help and power-on actions of the
     * device status view.
     */
    private void initPlayerLayout() {
        // Runs first and reads only the record time text, so it does not depend on the player
        // bindings below.
        adjustRecordTimeWidth();
        playerLayout = (CameraPortraitPlayerLayout)rootView.findViewById(R.id.layout_portrait_player);
        recordTimeIcon = (ImageView)rootView.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeText = (TextView)rootView.findViewById(R.id.view_phone_video_record_time_text);
        recordClockLayout = rootView.findViewById(R.id.layout_record_clock);
        muteView = (ImageView)rootView.findViewById(R.id.view_sound_mute);
        fullscreenView = (ImageView)rootView.findViewById(R.id.view_open_fullscreen);

        playerLayout.setCameraInfo(pvrModel.getCurrentVideo());
        playerLayout.setPlayerLayerOnTouchListener(activity.getTouchListener());
        // Starts in the same state that showLoading() sets.
        playerLayout.notifyConnecting();

        // Mute and full-screen use touch listeners, not click listeners, and act on the finger
        // lifting in `onTouch`.
        muteView.setOnTouchListener(this);
        fullscreenView.setOnTouchListener(this);
        playerLayout.getFailedView().setOnClickListener(this);
        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView view) {
                CameraOfflineHelpActivity.start(activity, pvrModel.getCurrentVideo());
            }
        });
        // Power-on builds a settings client for the current camera. If none can be built, a
        // start-up failure toast appears. A camera the account does not own also needs the shared
        // device's control permission.
        playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView view) {
                CameraSettingsClient camera = (CameraSettingsClient) DeviceFactory.createDevice(pvrModel.getCurrentVideo());
                if(null != camera) {
                    SharedDevice sharedDevice = FriendCache.getInstance().getFriend(pvrModel.getCurrentVideo().getAliDeviceId());
                    // Power-on is blocked only for cameras the account does not own when the
                    // shared device lacks power permission.
                    if(!pvrModel.getCurrentVideo().isOwner() && !sharedDevice.canControlDevice()) {    //用户没有开关机权限
                        ToastHelper2.showToast(activity.getString(R.string.no_operation_permission));
                        return;
                    }
                    // The reply is delivered on the UI thread, because `runOnUiThread` returns
                    // true. On success the player shows the rebooting state and the operation is
                    // logged with the camera's display name.
                    camera.setPowerControl(1, 0, new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {return true;}

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            if (response.isSuccess()) {
                                ToastHelper2.showToast(activity.getString(R.string.startup_success));
                                playerLayout.notifyDeviceOnRebooting();
                                ToastUtils.logOperation(String.format(activity.getString(R.string.log_device_on), pvrModel.getCurrentVideo().getDisplayName()));
                            } else {
                                ToastHelper2.showToast(activity.getString(R.string.startup_failed));
                            }
                        }
                    });
                }else{
                    ToastHelper2.showToast(activity.getString(R.string.startup_failed));
                }
            }
        });
        recordClockLayout.setOnClickListener(this);

        networkSpeedView = (TextView)rootView.findViewById(R.id.view_network_speed);
    }

    /**
     * Binds the five tool buttons under the player and attaches this presenter as their listener.
     */
    private void initEntries() {
        //实用工具
        snapPictureEntry = (EntryView)rootView.findViewById(R.id.view_control_snap_picture);
        pvrEntry = (EntryView)rootView.findViewById(R.id.view_control_open_pvr);
        phoneRecordEntry = (EntryView)rootView.findViewById(R.id.view_control_phone_video_record);
        cloudVideoEntry = (EntryView)rootView.findViewById(R.id.view_control_open_cloud_video);
        playerStartEntry = (EntryView)rootView.findViewById(R.id.view_control_player_start);
        //播放控制按钮
        cloudVideoEntry.setOnClickListener(this);
        // The play button uses the touch path (`onPlayTouch`) and reacts on the finger lifting,
        // not on click.
        playerStartEntry.setOnTouchListener(this);
        phoneRecordEntry.setOnClickListener(this);
        snapPictureEntry.setOnClickListener(this);
        pvrEntry.setOnClickListener(this);
        cloudVideoEntry.setEnabled(false);  //过会儿,需要更新为实际值
    }

    private void initTimeRuler() {
        timeRulerView = (PVRTimeRulerView)rootView.findViewById(R.id.view_time_ruler);
        timeText = (TextView)rootView.findViewById(R.id.view_time);

        timeRulerHelper = new MessageItemHelper(timeRulerView);

        // Example for the ruler limit below: if today's date parses to start time S, the limit is
        // S + 86,400,000 ms (24 × 60 × 60 × 1000), the end of that day.
        long currentTimeMillis = System.currentTimeMillis();
        // The ruler's upper limit is the end of today.
        timeRulerView.setLimitMaxTime(pvrModel.parseDateAlt(CommonUtils.getTodayDate()) + 24 * 60 * 60 * 1000L);
        timeRulerView.setTimeZone(pvrModel.getTimeZone());
        timeRulerView.setCurrentTimeMillSec(currentTimeMillis);
        timeRulerView.setOnTimeChangeListener(timeChangeListener);
        // One helper object serves as the ruler's zoom, tick-level and touch-seek listener, and
        // forwards to the activity's time ruler listener.
        TouchSeekTimeHelper touchSeekTimeHelper = new TouchSeekTimeHelper(activity.getTimeRulerListener());
        timeRulerView.setOnTouchZoomListener(touchSeekTimeHelper);
        timeRulerView.setOnTickMarkLevelChangeListener(touchSeekTimeHelper);
        timeRulerView.setOnTouchSeekTimeListener(touchSeekTimeHelper);
    }

    /**
     * Binds the title bar. It hides the settings and share icons and shows the down arrow only for
     * NVR sub-devices, where tapping the title toggles the sub-device panel.
     */
    private void initTitleLayout() {
        titleLayout = (NVRPortraitTitleLayout) rootView.findViewById(R.id.layout_title);
        View nvrSettingsView = titleLayout.findViewById(R.id.view_title_layout_setting_icon);
        // INVISIBLE, not GONE, so the icons still take up their space in the title bar.
        nvrSettingsView.setVisibility(View.INVISIBLE);
        View nvrShareView = titleLayout.findViewById(R.id.view_title_layout_share_icon);
        nvrShareView.setVisibility(View.INVISIBLE);

        pvrModel.getCurrentVideo();
        titleLayout.setTitle(R.string.pvr_video_playback);
        if(!activity.isNvrSubDevice()){
            titleLayout.setDownArrowViewVisible(View.GONE);
        }
        titleLayout.setOnClickListener(new NVRPortraitTitleLayout.TitleClickListener() {
            @Override
            public void onBackClick() {
                View view = activity.getSubDeviceLayout();
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                } else {
                    activity.exitOrFinish();
                }
            }
            @Override
            public void onSettingClick() {}
            @Override
            public void onShareClick() {}
            @Override
            public void onTitleClick() {
                if(activity.isNvrSubDevice()) {
                    View view = activity.getSubDeviceLayout();
                    view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
    }
    /**
     * Returns true only when the camera has a cloud state, no cloud recording and cellular
     * capability. A missing cloud state gives false.
     */
    private boolean isCloudStorageActive() {
        CameraInfo cameraInfo = pvrModel.getCurrentVideo();
        CommonDeviceCapacity cloudState = (CommonDeviceCapacity)cameraInfo.getCloudState();
        return null != cloudState && (!cloudState.hasCloudRecord() && cloudState.hasCellular());
    }

    /**
     * Marks one message as read on the server with type "NOTICE" and read flag 1. A null message
     * sends nothing. Timeouts and failures are ignored, and the response handler runs on the UI
     * thread.
     */
    private void markMessageAsRead(AlarmMessage message, int position) {
        if (null == message) {
            return;
        }
        RequestSender sender = new RequestSender<>();
        MessageQueryParams params = new MessageQueryParams();
        params.setMessageId(message.getId());
        params.setType("NOTICE");
        params.setIsRead(1);
        MessageRecordModifyRequest request = new MessageRecordModifyRequest();
        request.setRequestDTO(params);
        sender.setRequestInfo(request).send(new RequestCallback<MessageRecordModifyRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<MessageRecordModifyRequest> apiRequest) {}

            @Override
            public void onFailure(ApiRequest<MessageRecordModifyRequest> apiRequest, Exception e) {}

            @Override
            public void onResponse(ApiRequest<MessageRecordModifyRequest> apiRequest, IoTResult<Object> result) {
                isFullScreen();
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }
        });
    }

    /**
     * When `isCloudStorageActive` is true, it opens the package market for this device. Otherwise
     * it needs VIP info: cached info is used at once, else it is fetched on an I/O thread with a
     * loading view shown.
     */
    private void openCloudVideo() {
        if (isCloudStorageActive()) {
            CloudMarketActivity.startPackages(activity, pvrModel.getCurrentVideo().getAliDeviceId(), pvrModel.getCurrentVideo().getDeviceName());
            return;
        }

        final CameraInfo info = pvrModel.getCurrentVideo();
        VipInfo vipInfo = getCloudVipInfo(info);
        if (null != vipInfo) {
            processCloudVideoInfo(vipInfo);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            Observable.create(new ObservableOnSubscribe<Response<VipResponse>>() {
                @Override
                public void subscribe(ObservableEmitter<Response<VipResponse>> emitter) throws Exception {
                    // `execute()` blocks, which is why the request runs on the I/O scheduler.
                    // Usable data is cached here, on the background thread, before the result goes
                    // to the main thread.
                    Response<VipResponse> result = RetrofitClients.getDeviceApi().getVipExpireInfo(info.getAliDeviceId()).execute();
                    if(result.body() != null && result.body().getData() != null){
                        saveCloudVipInfo(info, result.body().getData());
                    }
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<VipResponse>>() {
                @Override
                public void onSubscribe(Disposable d) { }

                @Override
                public void onNext(Response<VipResponse> result) {
                    loadingView.setVisibility(View.GONE);
                    // The loading view is always hidden first. The result is then dropped if the
                    // screen was paused meanwhile, so no dialog or activity opens in the
                    // background.
                    if (!resumed) {
                        return;
                    }
                    int code = result.code();
                    // Only HTTP 200 with both a body and data goes on. Any other code, or a
                    // missing body or data, shows the request-failed toast.
                    if (200 == code) {
                        if (null != result.body() && null != result.body().getData()) {
                            processCloudVideoInfo(result.body().getData());
                        } else {
                            Log.w(TAG, "openCloudVideoOnClick require CloudVipExpireInfo failed response.body(): null. .response: " + result.toString());
                            ToastHelper2.showToast(activity.getString(R.string.request_fail));
                        }
                    } else {
                        Log.w(TAG, "openCloudVideoOnClick require CloudVipExpireInfo failed. response: " + result.toString());
                        ToastHelper2.showToast(activity.getString(R.string.request_fail));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    ToastHelper2.showToast(activity.getString(R.string.request_fail));
                }

                @Override
                public void onComplete() { }
            });
        }
    }

    /**
     * On ACTION_UP, flips the mute button's selected state and passes the new value to both the
     * account setting and the player. It returns true for every event, so the whole gesture is
     * consumed.
     */
    private boolean onMuteTouch(MotionEvent event) {
        int action = event.getActionMasked();

        if (MotionEvent.ACTION_UP == action) {
            boolean newState = !muteView.isSelected();
            muteView.setSelected(newState);
            activity.getAccount().setEnabled(activity, newState);
            pvrModel.setMute(newState);
        }
        return true;
    }
    /**
     * Handles touches on the snapshot animation view. With no capture task it returns false. On
     * ACTION_DOWN it returns whether the touch falls inside the task's area. On ACTION_UP it opens
     * the saved picture in the gallery when a path exists.
     */
    private boolean onSnapshotTouch(MotionEvent event) {
        AppLog.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());

        if(null != screenshotTask) {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                return screenshotTask.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                String imagePath = screenshotTask.getFilePath();
                if (!TextUtils.isEmpty(imagePath)) {
                    GalleryActivity.start(activity, "photo.detail.directly", TimedObjectCache.getInstance().put(new File(imagePath)));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on ACTION_UP and consumes every event. While playing, and while the player is not
     * in its selector-ready state, it pauses. In any other state it restarts playback, or shows
     * the ended state if there are no segments.
     */
    private boolean onPlayTouch(MotionEvent event) {
        int action = event.getActionMasked();

        if (MotionEvent.ACTION_UP == action) {
            if(pvrModel.isPlaying() && !pvrModel.isSelectorReady()){
                // A stream recording in progress is stopped before pausing and reported through
                // `onRecordingStop`. The recorded file is not passed to the saved callback on this
                // path.
                if(pvrModel.isStreamRecording()){
                    pvrModel.stopRecord();
                    recordListener.onRecordingStop();
                }
                pvrModel.pause();
                disablePlaybackControls();
                playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                playerStartEntry.setTitle(R.string.play);
            }else{
                //1. 判断视频文件数量是否为零
                if(pvrModel.getSegments().size() <= 0){
                    // With no segments, `onPlayEnded` shows the no-video state and disables the
                    // tools. The play button is then disabled separately, because `onPlayEnded`
                    // does not change it.
                    onPlayEnded();
                    playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playerStartEntry.setTitle(R.string.play);
                    playerStartEntry.setEnabled(false);
                    return true;
                }
                // `updatePlaybackControls` runs right after `restart`, so the tools follow
                // whatever `isPlaying` reports at that moment.
                pvrModel.restart();
                updatePlaybackControls();
                playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                playerStartEntry.setTitle(R.string.pause);
            }
            PvrPlayTracker.trackPvrPlayStartPlayButtonClick(activity);
        }
        return true;
    }

    /**
     * Consumes every event and enters full screen only when the finger lifts.
     */
    private boolean onFullscreenTouch(MotionEvent event) {
        int action = event.getActionMasked();

        if (MotionEvent.ACTION_UP == action) {
            PvrPlayTracker.trackPvrPlayFullscreenClick(activity);
            activity.enterFullScreen();
        }
        return true;
    }

    /**
     * Routes on VIP state. Any state that is not "not VIP" opens the cloud video screen and
     * finishes this activity. A "not VIP" result that is still `isSvip` shows a renewal dialog
     * with the expiry date as yyyy-MM-dd. Every other case shows the offer to enable cloud video.
     */
    private void processCloudVideoInfo(VipInfo vipInfo) {
        AppLog.debug(TAG, "processOpenCloudVideoActivity, CloudVipExpireInfo:" + vipInfo.toString());
        if(!vipInfo.isNotVip()) {
            CloudVideoActivity.launch(activity, pvrModel.getCurrentVideo());
            activity.finish();
        } else {
            if(vipInfo.isSvip()) {
                showCloudExpireDialog(TimeFormatter.formatTime(vipInfo.getExpireDate(), "yyyy-MM-dd"));
            } else {
               showCloudOpenDialog();
            }
        }
    }

    private void showCloudOpenDialog() {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(activity.getString(R.string.tip_open_cloud_video))
                .setLeftText(activity.getString(R.string.later), false)
                .setRightText(activity.getString(R.string.goto_open_cloud_video), true)
                .show(activity.getSupportFragmentManager(), "");
        // The listener is attached after `show`. Its callbacks only run on a later button tap, by
        // which time it is set.
        dialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                // Only cameras the account owns can buy storage. Sub-devices buy through their
                // parent device.
                if(pvrModel.getCurrentVideo().isOwner()) {
                    if (pvrModel.getCurrentVideo().isSubDevice()) {
                        CameraInfo nvr = pvrModel.getCurrentVideo().getWeakParent();
                        if (null != nvr) {
                            CloudMarketActivity.startWithDeviceName(activity, nvr.getDeviceName(), nvr.getAliDeviceId());
                        } else {
                            AppLog.error(TAG, "onRightButtonClick: nvr info is null.");
                        }
                    } else {
                        CloudMarketActivity.startDevice(activity, pvrModel.getCurrentVideo());
                    }
                }else{
                    ToastHelper2.showToast(activity.getString(R.string.share_user_can_not_by_cloud_storage));
                }
            }
        });
    }

    /**
     * Same routing as the enable-cloud dialog: owners go to the market (through the parent device
     * for sub-devices), and shared users get a toast. Only the text differs, which includes the
     * expiry date.
     */
    private void showCloudExpireDialog(String date) {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(String.format(activity.getString(R.string.tip_cloud_video_expire), date))
                .setLeftText(activity.getString(R.string.later), false)
                .setRightText(activity.getString(R.string.renew), true)
                .show(activity.getSupportFragmentManager(), "");
        dialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                if(pvrModel.getCurrentVideo().isOwner()) {
                    if (pvrModel.getCurrentVideo().isSubDevice()) {
                        CameraInfo nvr = pvrModel.getCurrentVideo().getWeakParent();
                        if (null != nvr) {
                            CloudMarketActivity.startWithDeviceName(activity, nvr.getDeviceName(), nvr.getAliDeviceId());
                        } else {
                            AppLog.error(TAG, "onRightButtonClick: nvr info is null.");
                        }
                    } else {
                        CloudMarketActivity.startDevice(activity, pvrModel.getCurrentVideo());
                    }
                }else{
                    ToastHelper2.showToast(activity.getString(R.string.share_user_can_not_by_cloud_storage));
                }
            }
        });
    }

    /**
     * Rebuilds the calendar's marked days from the activity's recorded-day timestamps. Each
     * timestamp becomes a scheme `Calendar` keyed by its `toString`, so duplicates collapse to one
     * entry. The month string is used only in the log line.
     */
    private void refreshCalendarScheme() {
        // `Locale.UK` keeps the digits ASCII. For example, year 2024 and month 3 give "202403".
        String month = String.format(Locale.UK, "%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        long[] arr = activity.getRecordDays();
        AppLog.debug(TAG, "month: " + month + ", dataList size: " + arr.length);
        Map<String, Calendar> map = new ArrayMap<>();
        for (Long item : arr) {
            Calendar schemeCalendar = new Calendar(item, item.toString());
            map.put(schemeCalendar.toString(), schemeCalendar);
        }
        calendarLayout.setSchemeCalender(map);
    }

    /**
     * Points every date widget at the player's current source date. The date is parsed as yyyyMMdd
     * in the player's time zone. It falls back to the current time when the source is empty, and
     * to 0 when parsing fails.
     */
    private void restoreDate(){
        String currentDate = pvrModel.getSource();
        long currentDateTimestamp;
        if (!TextUtils.isEmpty(currentDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setTimeZone(pvrModel.getTimeZone());
            try {
                currentDateTimestamp = sdf.parse(currentDate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                currentDateTimestamp = 0;
            }
        } else {
            currentDateTimestamp = System.currentTimeMillis();
        }
        //1. 指定日期
        datePicker.setDate(currentDateTimestamp);
        //2. 指定日历控件日期
        calendarLayout.setSelectedCalendarTime(currentDateTimestamp);
        //3. 指定顶部日历控件
        String dateText = pvrModel.formatDate(currentDateTimestamp);
        // When the list already shows this date and a layout state was saved in `onStop`, that
        // state is restored to keep the scroll position. Otherwise the list scrolls to the date.
        if (TextUtils.equals(dateText, dateList.getCurrentDateText())
                && null != dateList.getLayoutManager()
                && null != listState) {
            dateList.getLayoutManager().onRestoreInstanceState(listState);
        } else {
            dateList.scrollToDate(dateText);
        }
        refreshCalendarScheme(); //显示哪些天有视频的红点
    }

    /**
     * Syncs the ruler's message marks and the message list with the activity's message data for
     * the message date. With no message date, the ruler marks are cleared.
     */
    private void refreshMessageList() {
        //1. 刷新时间标尺消息提示条
        if (TextUtils.isEmpty(activity.getMessageDateText())) {
            timeRulerHelper.setMessages(null);
        } else {
            PVRMessageDataManager.DayMessageInfo dayMessageInfo = activity.getMessageDataForDate();
            // No messages, or an empty list, for the date clears the list. A request is only sent
            // when that date is not already the activity's current message date, which avoids
            // repeated requests.
            if (null == dayMessageInfo || dayMessageInfo.getMessageList().isEmpty()) {
                //清空消息列表
                messageAdapter.setDayMessageInfo(null);
                messageAdapter.notifyDataSetChanged();
                //发起请求消息
                if (!activity.isCurrentMessageDate(activity.getMessageDateText())) {
                    // Asks the activity to load this date. The reply comes back through
                    // `setSource` or `addListener`.
                    activity.playDate(activity.getMessageDateText());
                }
            } else {
                timeRulerHelper.setMessages(dayMessageInfo.getMessageList());
                //2. 消息列表数据为空，设置消息列表
                if (null == messageAdapter.getDayMessageInfo()) {
                    messageAdapter.setDayMessageInfo(dayMessageInfo);
                    messageAdapter.notifyDataSetChanged();
                } else {
                    //3. 当前消息日期不一样，需要更新消息日期
                    if (!TextUtils.equals(activity.getMessageDateText(), messageAdapter.getDayMessageInfo().getDateText())) {
                        messageAdapter.setDayMessageInfo(dayMessageInfo);
                        messageAdapter.notifyDataSetChanged();
                        return;
                    }

                    //4. 判断当前消息源更新
                    if (messageAdapter.getDayMessageInfo() != dayMessageInfo) {
                        // Reached when the date matches but the activity holds a different object
                        // for the day. The adapter is rebound so it does not keep reading a
                        // replaced list.
                        messageAdapter.setDayMessageInfo(dayMessageInfo);
                        messageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Matches the record button and the clock to the player's stream recording state, for example
     * after returning from full screen while a recording is running.
     */
    private void refreshRecordState() {
        //录像按钮
        if (pvrModel.isStreamRecording()) {
            showRecordClock();       //显示录像计时器
            phoneRecordEntry.setSelected(true);
            phoneRecordEntry.setTitle(R.string.video_stop_record);
            recordTimeText.setText(pvrModel.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);
        }
    }

    /**
     * Rebuilds the player overlay from the player's state. A playing, prepared or valid-time-item
     * state restores the playing, loading or ready view. Otherwise the view depends on whether the
     * device is online and on its power status.
     */
    private void refreshPlayerState() {
        //1、刷新设备
        playerLayout.setCameraInfo(activity.getPlayer().getCurrentVideo());
        playerLayout.notifyVideoReady();
        // `onEditEnd` is called only when the network is not mobile.
        if (!playbackManager.isMobile()) {
            playerLayout.onEditEnd();
        }
        //2、刷新播放状态
        if (pvrModel.isPlaying() || pvrModel.isPrepared() || pvrModel.isCurrentTimeItemValid()) {
            // While playing, the selector-ready state gets the play icon and disabled tools. Any
            // other playing state enables all tools and shows pause.
            if (pvrModel.isPlaying()) {
                onPlayStarted();
                //播放按钮,由于刷新了,需要恢复按钮状态
                if(pvrModel.isSelectorReady()){
                    disablePlaybackControls();
                    playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playerStartEntry.setTitle(R.string.play);
                }else{
                    setControlsEnabled(true);
                    playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                    playerStartEntry.setTitle(R.string.pause);
                }
            }else if(pvrModel.isCurrentTimeItemValid()){
                showLoading();
            }else{
                onSeekEnd();
            }
        } else {
            playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
            playerStartEntry.setTitle(R.string.play);
            if (pvrModel.getCurrentVideo().isOnline()) {
                int deviceStatus = pvrModel.getCurrentVideo().getIpcDeviceStatus();
                // For online devices: status 2 calls notifyDeviceShutdown and 3
                // notifyDeviceOnRebooting. Any other status is treated like 1. In that case a pending
                // play request shows the connecting state instead of the no-video state.
                if (1 == deviceStatus) {
                    // A null time item strategy means no play request is waiting, so the no-video
                    // view is shown. Otherwise the connecting view stays up until the request
                    // finishes.
                    if (activity.getTimeItemStrategy() == null) {
                        playerLayout.notifyNoVideoPvr(pvrModel);
                    } else {
                        playerLayout.notifyConnecting();
                    }
                }else if (2 == deviceStatus){
                    playerLayout.notifyDeviceShutdown();
                }else if (3 == deviceStatus){
                    playerLayout.notifyDeviceOnRebooting();
                }else {
                    AppLog.error(TAG, "refreshPlayerLayoutUIState unhandle deviceStatus: " + deviceStatus);
                    if (activity.getTimeItemStrategy() == null) {
                        playerLayout.notifyNoVideoPvr(pvrModel);
                    } else {
                        playerLayout.notifyConnecting();
                    }
                }
            } else {
                playerLayout.notifyOffline();
            }
        }
        //3、静音按钮
        muteView.setSelected(activity.getAccount().isEnabled());
    }

    /**
     * Finds the speed entry whose ratio matches the player's speed within 0.0001, which copes with
     * float rounding. For example, a speed of 0.25 selects "1/4X". If nothing matches, the icon
     * and selection are left as they are.
     */
    private void refreshSpeedSelection() {
        //4、倍速选择
        float speed = pvrModel.getPlaySpeed();
        for (PvrDisplayItem item : speedItems) {
            if (Math.abs(item.getRatio() - speed) < 0.0001) {
                pvrEntry.setIcon(item.getIcon());
                speedOptionsList.setSelectItem(item.getText());
                break;
            }
        }
    }

    /**
     * Enables the tools only while playing and not selector-ready.
     */
    private void refreshPlayButtonEnabled() {
        //4、播放按钮是否可用
        boolean enabled = pvrModel.isPlaying();
        if (enabled) {
            //播放按钮,由于刷新了,需要恢复按钮状态
            if(pvrModel.isSelectorReady()){
                disablePlaybackControls();
            }else{
                setControlsEnabled(true);
            }
        }else{
            setControlsEnabled(false);
        }
        // The play button is set last and overrides what the lines above set: it is enabled
        // exactly when the player has at least one segment.
        playerStartEntry.setEnabled(pvrModel.getSegments().size() > 0);
    }

    /**
     * Allows load-more only while the adapter reports more messages. Pull-down is allowed only
     * when the message date equals today as the player formats it, since `onRefresh` always
     * reloads today.
     */
    private void refreshLoadRefreshState() {
        if (messageAdapter.hasMore()) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
        // 显示的是和当前时间
        String reqTime = pvrModel.formatDate(System.currentTimeMillis());
        // Both sides are date strings from the same `formatDate`, so equal text means the same day
        // in the player's format.
        if(TextUtils.equals(reqTime, activity.getMessageDateText())){
            refreshLayout.setEnableRefresh(true);
        }else{
            refreshLayout.setEnableRefresh(false);
        }
    }

    /**
     * Places the ruler and the date picker by priority: the live position while playing and
     * prepared, then a positive seek position, then a positive restore position, then the pending
     * alarm message's time, and last the player's default position.
     */
    private void refreshTimeRuler() {
        //时间刻度尺
        timeRulerView.setTimeZone(pvrModel.getTimeZone());
        timeRulerView.setVideoItemList(pvrModel.getSegments());
        if(pvrModel.isPlaying() && pvrModel.isPrepared()){
            timeRulerView.setCurrentTimeMillSec(pvrModel.getCurrentPosition());
            datePicker.setDate(pvrModel.getCurrentPosition());
        }else if(pvrModel.getSeekPosition() > 0){
            //定位到正在播放的视频
            timeRulerView.setCurrentTimeMillSec(pvrModel.getSeekPosition());
            datePicker.setDate(pvrModel.getSeekPosition());
        }else if(pvrModel.getRestorePosition() > 0){
            //定位到最后一个视频
            timeRulerView.setCurrentTimeMillSec(pvrModel.getRestorePosition());
            datePicker.setDate(pvrModel.getRestorePosition());
        }else{
            // A pending message from a notification sets only the ruler and the picker, then
            // returns. The default position is not applied.
            if(null != activity.getPendingMessage()){
                AlarmMessage message = activity.getPendingMessage();
                timeRulerView.setCurrentTimeMillSec(message.getGmtCreate());
                datePicker.setDate(message.getGmtCreate());
                return;
            }
            //定位到当天0点
            timeRulerView.setCurrentTimeMillSec(pvrModel.getPosition());
            datePicker.setDate(pvrModel.getPosition());
        }
    }

    /**
     * Enables record, snapshot and speed only while playing.
     */
    private void updatePlaybackControls(){
        boolean playing = pvrModel.isPlaying();
        phoneRecordEntry.setEnabled(playing);
        snapPictureEntry.setEnabled(playing);
        // Here the play entry depends only on whether the device is online, not on playback.
        playerStartEntry.setEnabled(pvrModel.getCurrentVideo().isOnline());
        pvrEntry.setEnabled(playing);
    }

    /**
     * Disables record, snapshot and speed but leaves the play button usable while the device is
     * online, so paused playback can be resumed.
     */
    private void disablePlaybackControls(){
        pvrEntry.setEnabled(false);
        phoneRecordEntry.setEnabled(false);
        snapPictureEntry.setEnabled(false);
        playerStartEntry.setEnabled(pvrModel.getCurrentVideo().isOnline());
    }

    /**
     * Decides whether the cloud entry is usable from the camera's cloud state. With no cloud
     * recording, it is enabled only with cellular capability, and is then relabelled as a data
     * top-up. Any recording state enables it. No cloud state disables it.
     */
    private void updateCloudButton() {
        CameraInfo camera = pvrModel.getCurrentVideo();
        CommonDeviceCapacity cloudState = (CommonDeviceCapacity)camera.getCloudState();

        if (cloudState != null) {
            // With cloud recording the entry keeps its current title and icon.
            if (!cloudState.hasCloudRecord()) {
                //用户没有开通云视频
                if (!cloudState.hasCellular()) {
                    cloudVideoEntry.setEnabled(false);
                } else {
                    cloudVideoEntry.setEnabled(true);
                    cloudVideoEntry.setTitle(activity.getString(R.string.charge_flow));
                    cloudVideoEntry.setIcon(R.drawable.portrait_topup_selector);
                    cloudVideoEntry.setEnabled(true);
                }
            } else {
                cloudVideoEntry.setEnabled(true);
            }

            // Applied after the cases above, so a market that is not allowed hides the entry
            // whatever the cloud state.
            if (!AccountStateUtils.isMarketAllowed()) {
                cloudVideoEntry.setEnabled(false);
                cloudVideoEntry.setVisibility(View.GONE);
            }
        } else {
            cloudVideoEntry.setEnabled(false);
        }
    }

    /**
     * Starts or stops based on the player's recording flag, so the button cannot get out of step
     * with the player.
     */
    private void toggleRecording() {
        if (!pvrModel.isStreamRecording()) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Paired with `unregisterPlaybackListener` in `onPause`. `onResume` and `onPause` are gated so
     * that each add is matched by one remove.
     */
    private void registerPlaybackListener() {
        playbackManager.addListener(playbackListener);
    }

    //必须重新布局，设置播放图层的位置和大小
    private void relayoutPlayerView() {
        // Sizes the player's texture view from the ratio in the player layout's constraint, which
        // must look like "H,w:h". A missing "H," prefix, a part count other than two, or a zero
        // part logs an error and leaves the layout unchanged.
        ConstraintLayout.LayoutParams playerParams = (ConstraintLayout.LayoutParams)playerLayout.getLayoutParams();
        String dimensionRatio = playerParams.dimensionRatio;
        if (!TextUtils.isEmpty(dimensionRatio) && dimensionRatio.contains("H,")) {
            String[] values = dimensionRatio.replace("H,", "").trim().split(":");
            if (values == null || 2 != values.length) {
                Log.e(TAG, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + dimensionRatio + "]");
                return;
            }

            // A part that is not a number throws `NumberFormatException` here. Only zero values
            // are caught by the check below.
            int ratioWidth = Integer.parseInt(values[0]);
            int ratioHeight = Integer.parseInt(values[1]);
            if (0 == ratioWidth || 0 == ratioHeight) {
                Log.e(TAG, "relayoutPlayerView parse ratio failed. dimensionRatio: [" + dimensionRatio + "]");
                return;
            }

            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int playerLayoutWidth = metrics.widthPixels;
            // Height follows the screen width. For example, "H,16:9" on a 1080-pixel-wide screen
            // gives 9 × 1080 / 16 = 607 (integer division).
            int playerLayoutHeight = ratioHeight * playerLayoutWidth / ratioWidth;
            TextureView textureView = activity.getPlayerView();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)textureView.getLayoutParams();
            // The texture view starts below the title bar, whose height was set beforehand by
            // `updateTitleHeight`.
            params.topMargin = titleLayout.getLayoutParams().height;
            // 16:9 fills the width exactly. Any other ratio keeps the computed height and forces a
            // 16:9 width, centred by equal side margins. For example, "H,4:3" at 1080 wide gives a
            // height of 810, a width of 1440 and margins of −180 each.
            if (16 == ratioWidth && 9 == ratioHeight) {
                params.width = playerLayoutWidth;
                params.height = playerLayoutHeight;
                params.leftMargin = params.rightMargin = 0;
            } else {
                params.height = playerLayoutHeight;
                params.width = params.height * 16 / 9;
                params.leftMargin = params.rightMargin = (playerLayoutWidth - params.width) / 2;
            }

            AppLog.debug(TAG, "ratioWidth: " + ratioWidth + ", ratioHeight: " + ratioHeight + ", playerLayoutWidth: " + playerLayoutWidth + ", playerLayoutHeight: " + playerLayoutHeight + ", params.width: " + params.width + ", params.height: " + params.height);
            textureView.setLayoutParams(params);
            // The player overlay copies the texture view's margins so the two stay on top of each
            // other.
            playerLayout.alignMarginsToView(textureView);
        } else {
            Log.e(TAG, "relayoutPlayerView invalid dimensionRatio: [" + dimensionRatio + "]");
        }
    }

    /**
     * Uses a shorter title bar on narrow screens. `relayoutPlayerView` reads this height, so this
     * must run first.
     */
    private void updateTitleHeight() {
        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        params.height = ViewUtils.isNarrowScreen(activity) ? activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_100) : activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_144);
        titleLayout.setLayoutParams(params);
    }

    private void onPlayerReset() {
    }

    private void showRecordClock() {
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    private void hideRecordClock() {
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Broadcasts the read change inside the app, with the message id and the record's remark as
     * the date extra, so other message screens can update.
     */
    public void sendReadBroadcast(AlarmMessage record){
        Intent intent = new Intent("com.zennetra.picamera.action.READ_CHANGE");
        intent.putExtra("extra_message_id", record.getId());
        intent.putExtra("EXTRA_MESSAGE_DATE", record.getRemark());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    private void unregisterPlaybackListener() {
        playbackManager.removeListener(playbackListener);
    }

    /**
     * Needs the storage write permission first. A result other than granted goes to the player's
     * denial handler and recording is not started.
     */
    private void startRecording() {
        PvrPlayTracker.trackPvrPlayLocalMediaRecordClick(activity);  //视频编辑-点击录像埋点
        int permission = PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (PackageManager.PERMISSION_GRANTED != permission) {
            pvrModel.onPermissionDenied(permission);
            return;
        }

        // Only a successful start updates the button and the clock. A failed start shows a toast
        // and the UI is left as it was.
        if(pvrModel.startRecord(activity)){
            recordListener.onRecordingStart();
        }else{
            ToastHelper2.showToast(activity.getString(R.string.record_failed));
        }
    }

    /**
     * Stops the player's recording and passes the returned file to the saved callback, which shows
     * the save result with success set to true.
     */
    private void stopRecording() {
        File videoFile = pvrModel.stopRecord();
        recordListener.onRecordingSaved(videoFile);
    }
    /**
     * Takes a screenshot with an animation that shrinks the frame to the top-left corner. The
     * overlay is first set to the ready state, and any capture already running is cancelled, so
     * only one task owns the animation view.
     */
    private void takeSnapshot() {
        playerLayout.notifyVideoReady();
        if (null != screenshotTask && screenshotTask.isCapturing()) {
            screenshotTask.cancelCapture();
        }
        screenshotTask = new PictureCaptureTask(snapAnimationView);
        screenshotTask.setBitmapSource(snapBitmapSource);
        screenshotTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        // The picture shrinks to one third in each dimension. For example, a 1080 × 608 player
        // ends at 360 × 202.
        screenshotTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapAnimationView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().playOrLoadSound(R.raw.screenshot);
        // The capture runs on a separate thread so grabbing the frame does not block the UI
        // thread. Pausing cancels it through `screenshotTask`.
        Thread screenshotThread = new Thread(screenshotTask);
        screenshotThread.setName("CapturePictureTask");
        screenshotThread.start();
    }
    /**
     * Gives the capture task the activity's current video frame when it asks for one.
     */
    private PictureCaptureTask.BitmapSource snapBitmapSource = new PictureCaptureTask.BitmapSource() {
        @Override public Bitmap getBitmap() {
            return activity.getCurrentFrame();
        }
    };
    /**
     * Fixes the record time text's size to its widest form. The width is the bounds of "00:00:00"
     * plus a padding dimension, and the height is the font's top-to-bottom span, so the clock does
     * not jump as digits change.
     */
    private void adjustRecordTimeWidth() {
        View textView = rootView.findViewById(R.id.view_phone_video_record_time_text);
        Paint paint = new Paint();
        paint.setTextSize(((TextView)textView).getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();//得到文字的度量
        ViewGroup.LayoutParams textParams = textView.getLayoutParams();
        Rect bounds = new Rect();
        paint.getTextBounds("00:00:00", 0, "00:00:00".length(), bounds);
        textParams.width = bounds.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        textParams.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        textView.setLayoutParams(textParams);
    }

    private void loadMockVideoItems() {
        List<TimeRange> videoRangeList = new ArrayList<>();
        videoRangeList.add(new TimeRange());
        long startTimestamp = System.currentTimeMillis() - 1000 * 60 * 60 * 8;
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        for (int i = 0; i < 10; ++i) {
            TimeRange range = new TimeRange();
            range.setStartTime(startTimestamp + random.nextInt(1000 * 60 * 60 * 2));
            range.setEndTime(range.getStartTime() + 1 + random.nextInt(1000 * 60 * 60 * 2));
            videoRangeList.add(range);
            startTimestamp = range.getEndTime() + 1000 * 60 * 20;
        }
        timeRulerView.setVideoItemList(videoRangeList);
    }
    //定位到某个报警消息的画面
    private void seekToMessage(AlarmMessage alarmMessage,long position) {
        // Moves the ruler to the message time and binds it to the player. For manufacturer code
        // "03" without month data, it requests the month and queues the message play. On a loaded
        // day it seeks among that day's clips, or shows the message picture if there are none, and
        // returns. On an unloaded day it shows connecting and queues the play.
        String targetDate = pvrModel.formatDate(position);
        String month = DateUtils2.toMonthText(targetDate);

        timeRulerView.setCurrentTimeMillSec(position);
        pvrModel.bindTimeRuler(timeRulerView);
        // The month check comes first. Manufacturer code "03" with no month data never reaches the
        // day-loaded branch.
        if ("03".equals(pvrModel.getCurrentVideo().getDeviceKind().getManufacturerCode()) && !activity.hasMonthData(month)) {
            playerLayout.notifyConnecting();
            //查询月份消息
            activity.requestMonthDates(month);
        } else {
            if (activity.isDateLoaded(targetDate)) {  //当前日期已经请求了录像列表
                List targetList = activity.getTimeItems(targetDate);
                // The day is loaded but has no clips, so the player shows the message picture for
                // this message. Nothing is kept pending.
                if (targetList.size() > 0) {
                    activity.getLocateController().seekToMessage(targetList, alarmMessage, position);
                } else {
                    playerLayout.showPvrMessagePicture(pvrModel.getCurrentVideo(), alarmMessage);
                }
                return;
            } else {
                playerLayout.notifyConnecting();
            }
        }
        // Reached only when data still has to load. The activity is handed the message and
        // position to play once it arrives.
        activity.playMessageAt(alarmMessage, position);
    }

    /**
     * Binds the three date controls. Each one calls `showStatus` with a source flag: 1 for the
     * calendar, 2 for the horizontal list and 3 for the arrow picker. `showStatus` then skips
     * updating the control that raised the change.
     */
    private void initDatePickers() {
        View datesBtn = rootView.findViewById(R.id.view_open_calendar);
        datesBtn.setOnClickListener(this);

        dateList = (PVRHorizontalDateView)rootView.findViewById(R.id.view_horizontal_date_list);
        // The list starts at today until `restoreDate` moves it on resume.
        String currentDate = pvrModel.formatDate(System.currentTimeMillis());
        dateList.scrollToDate(currentDate);
        dateList.setOnDateChangedListener(new PVRHorizontalDateView.OnDateViewChangedListener() {
            @Override
            public void onDateChanged(String dateText) {
                PvrPlayTracker.trackPvrPlayHorizontalDateListClick(activity); //视频编辑-时间轴日期列表列表选择埋点

                showStatus(dateText, 2);
            }
        });

        datePicker = (DateArrowPicker)rootView.findViewById(R.id.view_date);
        datePicker.setOnClickListener(this);
        // Dates after the moment of binding cannot be picked.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setOnDateChangedListener(new DateArrowPicker.OnDateArrowChangedListener() {
            @Override public void onDateChanged(long previousTimestamp, long currentTimstamp) {
                String dateString = pvrModel.formatDate(currentTimstamp);
                // The timestamp is turned into the player's date text so all three controls pass
                // the same format to `showStatus`.
                showStatus(dateString, 3);
            }
        });

        calendarLayout = (SkyCalendarLayout)rootView.findViewById(R.id.layout_calendar);
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());
        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            private Date date = new Date();
            // Formatter for calendar taps. Unlike `restoreDate`, it uses the default time zone.
            private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            @Override
            public void onCalendarOutOfRange(Calendar calendar) { }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Selections made in code, not by a tap, are ignored, so setting the calendar from
                // `showStatus` does not loop back into it.
                if (!isClick) {
                    return;
                }
                date.setTime(calendar.getTimeInMillis());
                //1. 发起请求录像列表
                showStatus(sdf.format(date), 1);
            }
        });
        // Tapping a day with no marked recordings only shows a toast.
        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar) {
                if (!calendar.hasScheme()) {
                    ToastHelper2.showToast(activity.getString(R.string.the_day_no_found_data));
                }
            }
        });
    }

    /**
     * Stops playback if it is still running, shows the no-video state, hides the speed readout and
     * disables every tool, including the play button.
     */
    @Override
    public void onPlayEnded() {
        if (pvrModel.isPlaying()) {
            pvrModel.stop();
        }
        playerLayout.notifyNoVideoPvr(pvrModel);
        networkSpeedView.setVisibility(View.INVISIBLE);
        setControlsEnabled(false);
    }
    /**
     * Sub-devices keep VIP info in a two-level cache keyed by the parent device name and
     * then the device name. Without a parent there is no cached entry. Other cameras use the
     * activity's copy.
     */
    private VipInfo getCloudVipInfo(CameraInfo cameraInfo) {
        if(cameraInfo.isSubDevice()) {
            return cameraInfo.getWeakParent() != null ? NestedMapCache.getInstance().getEntry(cameraInfo.getWeakParent().getDeviceName(), cameraInfo.getDeviceName()) : null;
        } else {
            return activity.getCurTimeItemCache();
        }
    }
    /**
     * Mirrors getCloudVipInfo. A sub-device without a parent stores nothing.
     */
    private void saveCloudVipInfo(CameraInfo cameraInfo, VipInfo vipInfo) {
        if(cameraInfo.isSubDevice()) {
            if(cameraInfo.getWeakParent() != null) {
                NestedMapCache.getInstance().putEntry(cameraInfo.getWeakParent().getDeviceName(), cameraInfo.getDeviceName(), vipInfo);
            }
        } else {
            activity.setCurTimeItemCache(vipInfo);
        }
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return playerLayout;
    }

    /**
     * Resets the overlay to connecting and the button to play, and disables every tool until
     * playback starts.
     */
    @Override
    public void showControls() {
        playerLayout.notifyConnecting();
        playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
        playerStartEntry.setTitle(R.string.play);
        setControlsEnabled(false);
    }

    /**
     * Sets all five tools together. Enabling then runs `updateCloudButton`, so the cloud entry
     * follows the camera's cloud state instead of staying enabled.
     */
    private void setControlsEnabled(boolean isEnabled) {
        pvrEntry.setEnabled(isEnabled);
        phoneRecordEntry.setEnabled(isEnabled);
        snapPictureEntry.setEnabled(isEnabled);
        playerStartEntry.setEnabled(isEnabled);
        cloudVideoEntry.setEnabled(isEnabled);
        if (isEnabled) {
            updateCloudButton();
        }
    }

    /**
     * Returns the index of the message with the given id in the adapter's day list, or −1 for a
     * null id, no loaded day or no match.
     */
    private int findMessagePosition(Long initMessageId) {
        AppLog.debug(TAG, "initMessageId:" + initMessageId);
        if (null == initMessageId) {
            return -1;
        }
        PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageAdapter.getDayMessageInfo();
        if (null == dayMessageInfo) {
            return -1;
        }

        List<AlarmMessage> alarmMessageList = dayMessageInfo.getMessageList();
        int messagePosition = -1;
        for (int index = 0; index < alarmMessageList.size(); ++index) {
            // The loop is bounded by the day's list size but reads rows through the adapter, so
            // both must describe the same list.
            if (initMessageId.longValue() == messageAdapter.getMessageItem(index).getId()) {
                messagePosition = index;
                break;
            }
        }
        return messagePosition;
    }

    public void updateCloudEntry() {
        updateCloudButton();
    }

    @Override
    public PVRTimeRulerView getTimeRuler() {return timeRulerView;}

    /**
     * Player progress callback.
     */
    @Override
    public void setProgress(long currentTimeSec) {
        // Skipped while the user drags the ruler, so playback updates do not pull it away from the
        // finger.
        if (!timeRulerView.isTouchSeeking()) {
            timeRulerView.setCurrentTimeMillSec(currentTimeSec);
        } else {
            AppLog.warn(TAG, "notifyPlayingPosition timeRulerView is touch seekMode: true. currentTimeSec: " + currentTimeSec);
        }
    }

    @Override
    public void showLoading3() {
        playerLayout.notifyConnecting();
    }

    /**
     * Called after month data arrives. Only the calendar's marked days are redrawn.
     */
    @Override
    public void showMessage(String month) {
        AppLog.debug(TAG, "notifyUpdateMonthDate month: " + month+", curMonth: "+ String.format("%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth()));
        //这里要刷新
        refreshCalendarScheme();
    }

    /**
     * Safe to call before `initData` only in that it does nothing while the title bar is unbound.
     */
    public void setTitleText(String camera) {
        if(null != titleLayout) titleLayout.setTitle(camera);
    }

    @Override
    public void showCover(String thumbnail){

    }
    @Override
    public void onPauseClicked() {
        playerLayout.notifyDeviceOnRebooting();
    }
    @Override
    public void hideControls() {
        muteView.setSelected(activity.getAccount().isEnabled());
    }

    @Override
    public void showError() {
        playerLayout.notifyFailed();
        setControlsEnabled(false);
    }

    @Override
    public void hideControls3() {
        timeRulerView.setVideoItemList(pvrModel.getSegments());
    }
    /**
     * Moves the arrow picker to the start of the given date and scrolls the list to it. It does
     * not start any playback.
     */
    @Override
    public void setTitle(String date) {
        long startTime = pvrModel.parseDateAlt(date);
        pvrModel.parseDate(date);
        datePicker.setDate(startTime);
        dateList.scrollToDate(date);
    }

    /**
     * Shows the mobile data tip and disables the tools.
     */
    @Override
    public void onPlayClicked() {
        playerLayout.showMobileNetworkTip();
        setControlsEnabled(false);
    }

    @Override
    public void hideLoading() {
        AppLog.debug(TAG, "notifyPlayerPrepared");
    }

    @Override
    public void onSeekEnd() {
        AppLog.debug(TAG, "notifySeekComplete");
        playerLayout.notifyVideoReady();
    }

    /**
     * Called when the first frame is rendered. It enables the tools, restores the pause state and
     * the speed selection, and repeats the mobile data tip when on a mobile network.
     */
    @Override
    public void onPlayStarted() {
        AppLog.debug(TAG, "notifyPlayerRenderedFirstFrame");
        setControlsEnabled(true);
        playerLayout.notifyVideoReady();
        playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playerStartEntry.setTitle(R.string.pause);
        refreshSpeedSelection();
        if (playbackManager.isMobile()) {
            playerLayout.showMobileNetworkTip();
        }
    }

    @Override
    public void initViews() {

    }

    /**
     * Common handler for any user date change. It syncs the other date controls and ignores the
     * date if it is already the player's source. Otherwise it cancels recording, switches the
     * player to the date and stops it, updates the messages, then either requests recordings or
     * seeks to the nearest one.
     */
    @Override
    public void showStatus(String date, int flag) {
        long startTime = pvrModel.parseDateAlt(date);
        long endTime = pvrModel.parseDate(date);

        String month = DateUtils2.toMonthText(date);
        AppLog.debug(TAG, "dateText: " + date + ", monthText: " + month + ", from: " + flag);
        //1. 如果是CalendarView
        if (1 != flag) {
            // A calendar tap hides the calendar instead of setting it again. The other sources
            // move the calendar's selection.
            calendarLayout.setSelectedCalendarTime(startTime);
        } else {
            calendarLayout.setVisibility(View.INVISIBLE);
        }
        //2. 如果是DateArrowPicker或DateListView
        if (3 != flag) {
            // The controls that did not raise the change are moved so all three agree.
            datePicker.setDate(startTime);
        }
        if (2 != flag) {
            dateList.scrollToDate(date);
        }

        // Checked after the controls are synced, so reselecting the current date still aligns the
        // widgets but triggers no reload.
        if (TextUtils.equals(date, pvrModel.getSource())) {
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }

        //4. 如果正在录像,需要停止录像
        if(pvrModel.isStreamRecording()){
            // Recording is cancelled rather than saved, because the source is about to change.
            pvrModel.stopRecord();
            recordListener.onRecordingCancel();
        }

        //5. 停止播放录像
        pvrModel.play(date);
        // `play(date)` switches the player's source date, and `stop` halts the old stream before
        // the new position is chosen below.
        pvrModel.stop();

        //6. 更新播放列表
        timeRulerView.setVideoItemList(pvrModel.getSegments());

        //7. 更新消息
        if (!TextUtils.equals(activity.getMessageDateText(), date)) {
            // The message date switches at once. Cached day data is shown directly; otherwise a
            // request is sent and the reply later arrives in `setSource` or `addListener`.
            activity.setMessageDateText(date);

            PVRMessageDataManager.DayMessageInfo dayMessageInfo = activity.getMessageDataManager().getDayMessageInfo(date);
            // Messages come from the activity's data manager cache for that exact date.
            if (null != dayMessageInfo) {
                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();

                timeRulerHelper.setMessages(dayMessageInfo.getMessageList());
                refreshLoadRefreshState();
            } else {
                //发送消息请求
                activity.playDate(date);
            }
        }

        //8. 云存储类型为03且该月未查询时,查询该月录像
        if ("03".equals(pvrModel.getCurrentVideo().getDeviceKind().getManufacturerCode()) && !activity.hasMonthData(month)) {
            // For manufacturer code "03", month data is also requested, with the ruler parked at
            // the date's end time from `parseDate`.
            timeRulerView.setCurrentTimeMillSec(endTime);
            pvrModel.bindTimeRuler(timeRulerView);
            activity.requestMonthDates(month);
        }

        //9. 判断在哪一天可以播放的视频,查询录像列表
        if (!activity.isDateLoaded(date)) {
            // For a date whose recordings are not loaded, the ruler waits at the end time and
            // loading shows while the activity fetches the list.
            timeRulerView.setCurrentTimeMillSec(endTime);
            pvrModel.bindTimeRuler(timeRulerView);
            //发起查询录像请求
            activity.playDateWithStrategy(date);
            showLoading();
        } else {
            List timeRangeList = activity.getTimeItems(date);
            // With recordings, playback seeks to the clip start nearest the end time.
            if (timeRangeList.size() > 0) {
                long currentTime = TimeRange.findNearestStartTime(timeRangeList, endTime);
                //如果当前时间在播放时间以外时间,则恢复到播放列表第一条
                if(-1L == currentTime){
                    // When no clip start is found (−1), playback uses the first clip's start. For
                    // example, clips starting 08:00 and 14:00 with a −1 result start at 08:00.
                    currentTime = ((TimeRange) timeRangeList.get(0)).getStartTime();
                }
                timeRulerView.setCurrentTimeMillSec(currentTime);
                pvrModel.bindTimeRuler(timeRulerView);

                //从该时间点开始播放
                pvrModel.seekTo(currentTime);
                //重置播放状态
                playerLayout.notifyConnecting();

                //添加播放源视频
                if (pvrModel.getCurrentSegment() != null) {
                    // The segment the player now holds is added to the ruler, so the bar shows
                    // even before the list is refreshed.
                    timeRulerView.addItem(pvrModel.getCurrentSegment());
                }
            } else {
                // A loaded day with no clips parks the ruler and shows the ended state.
                timeRulerView.setCurrentTimeMillSec(endTime);
                pvrModel.bindTimeRuler(timeRulerView);
                //显示错误信息
                onPlayEnded();
            }
        }
    }

    @Override
    public MessageItemHelper getPlayer() {
        return timeRulerHelper;
    }

    /**
     * Binds every view and must run before any lifecycle or callback method. The root is looked up
     * first because each init step finds its views inside it.
     */
    @Override
    public void initData() {
        // The snapshot view and the loading view are bound last, in `initTextureAndLoading`;
        // `takeSnapshot` and `openCloudVideo` need both.
        rootView = activity.findViewById(R.id.layout_portrait_presenter_root);
        initTitleLayout();
        initPlayerLayout();
        initEntries();
        initSpeedOptions();
        initTimeRuler();
        initDatePickers();
        initMessageList();
        initTextureAndLoading();
    }

    @Override
    public void onSeekStart() {
    }

    public void enablePlayButton() {
        playerStartEntry.setEnabled(true);
    }

    @Override
    public RecordingCallback getRecordingCallback() {
        return recordListener;
    }

    @Override
    public void showLoading() {
        playerLayout.notifyConnecting();
    }

    public void onBufferingEnd() {

    }

    @Override
    public void onFullScreenToggled() { }

    /**
     * Shows the portrait screen. It restores the window, shows the root, sizes the title and then
     * the player, and runs start and resume so every view is refreshed from the player's state.
     */
    @Override
    public void setupListeners() {
        AppLog.debug(TAG, "setupListeners()");
        restoreWindow();
        rootView.setVisibility(View.VISIBLE);
        updateTitleHeight();
        relayoutPlayerView();
        // `onStart` comes before `onResume`, so `started` is already true when the refresh steps
        // run.
        onStart();
        onResume();
    }

    /**
     * Reverse of `setupListeners`: pause and stop come first, so the date list state is saved
     * before the root is hidden.
     */
    @Override
    public void refreshUi() {
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
    }

    /**
     * The failed view is checked by identity before the id switch, so a retry tap never falls
     * through to the logged unknown-id branch.
     */
    @Override
    public void onClick(View v) {
        if (v == playerLayout.getFailedView()) {
            //重新请求视频列表
            resumePlaybackAtTime();
        } else {
            switch (v.getId()) {
                //打开日历控件
                case R.id.view_date:
                // The date text and the calendar icon both open the calendar.
                case R.id.view_open_calendar:
                    PvrPlayTracker.trackPvrPlayCalendarClick(activity); //视频编辑-月份时间控件埋点
                    calendarLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.layout_record_clock:
                    //停止录像
                    stopRecording();
                    break;
                //启停录像
                case R.id.view_control_phone_video_record:
                    toggleRecording();
                    break;
                //截图
                case R.id.view_control_snap_picture:
                    PvrPlayTracker.trackPvrPlayLocalMediaSnapshotClick(activity); //视频编辑-点击截图
                    takeSnapshot();
                    break;
                case R.id.view_control_open_cloud_video:
                    PvrPlayTracker.trackPvrPlayOpenCloudClick(activity); //视频编辑-开通云视频套餐
                    //打开云视频
                    openCloudVideo();
                    break;
                //处理pvr按钮,显示倍速值
                case R.id.view_control_open_pvr:
                    // The speed button toggles the list. Its selected state mirrors the list's
                    // visibility and is reset again when a speed is picked.
                    if(speedOptionsList.getVisibility() == View.VISIBLE){
                        PvrPlayTracker.trackPvrPlaySpeedButtonClick(activity); //视频编辑-视频倍速列表视图事件(关闭)
                        speedOptionsList.setVisibility(View.INVISIBLE);
                        pvrEntry.setSelected(false);
                    }else{
                        speedOptionsList.setVisibility(View.VISIBLE);
                        pvrEntry.setSelected(true);
                    }
                    break;
                default:
                    Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
                    break;
            }
        }
    }

    /**
     * Does the same window and layout setup as `setupListeners` but does not call start or resume.
     */
    @Override
    public void onCreate(Bundle bundle) {
        restoreWindow();
        rootView.setVisibility(View.VISIBLE);
        updateTitleHeight();
        relayoutPlayerView();
    }

    @Override
    public void togglePlay() {}
    /**
     * Stops the work tied to being visible. Any screenshot capture is cancelled and its animation
     * hidden, and the network listener is removed.
     */
    @Override
    public void onPause(){
        // The guard makes repeated pause calls harmless, so the listener is removed only once per
        // resume.
        if (!resumed) {
            return;
        }

        resumed = false;

        if (null != screenshotTask) {
            screenshotTask.cancelCapture();
            snapAnimationView.setVisibility(View.INVISIBLE);
        }

        unregisterPlaybackListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Refreshes every part of the screen from the player and activity state. The order matters:
     * `refreshPlayerState` sets the tools before `refreshPlayButtonEnabled` adjusts them, and
     * `restoreDate` runs before `refreshTimeRuler` moves the picker to the playback position.
     */
    @Override
    public void onResume() {
        // Set first so the time ruler listener and pending async results act during the refresh.
        resumed = true;
        //注册网络状态监听
        registerPlaybackListener();
        //1. 刷新录像状态
        refreshRecordState();
        //2. 刷新播放控件
        refreshPlayerState();
        refreshPlayButtonEnabled();
        //3. 刷新消息日期
        restoreDate();
        //4. 刷新时间刻度尺
        refreshTimeRuler();
        //刷新下拉状态
        refreshLoadRefreshState();
        //倍速选择
        refreshSpeedSelection();
        //5. 刷新消息列表
        refreshMessageList();
        //6. 刷新云视频入口
        updateCloudButton();
    }

    @Override
    public void onStart(){
        started = true;
    }
    @Override
    public void onStop(){
        if (!started) {
            return;
        }
        started = false;
        // Saves the date list's scroll state for `restoreDate` to reapply on the next resume.
        if (null != dateList.getLayoutManager()) {
            listState = dateList.getLayoutManager().onSaveInstanceState();
        }
    }

    //播放录像,用户事件
    private void resumePlaybackAtTime() {
        //当前正在播放，无需重新请求
        if (pvrModel.isPlaying()) {
            return;
        }

        // Retries playback at the ruler's time unless already playing. An offline device first has
        // its state re-checked, and `queryDeviceStatus` calls back here once it is online.
        if (!pvrModel.getCurrentVideo().isOnline()) {
            queryDeviceStatus();
            return;
        }

        // The ruler time chooses the date, and the player is switched to that date and bound to
        // the ruler before the data checks.
        long currentTimestamp = timeRulerView.getCurrentTimeMillSec();
        String currentDateText = pvrModel.formatDate(currentTimestamp);
        timeRulerView.setCurrentTimeMillSec(currentTimestamp);
        pvrModel.play(currentDateText);
        pvrModel.bindTimeRuler(timeRulerView);
        // When month data (manufacturer code "03") or the day's list is missing, the activity
        // seeks once the data arrives, and the play button stays usable meanwhile.
        if ("03".equals(pvrModel.getCurrentVideo().getDeviceKind().getManufacturerCode()) && !activity.hasMonthData(DateUtils2.toMonthText(currentDateText))) {
            activity.seekToTime(currentTimestamp);
            playerStartEntry.setEnabled(true);
            //重置播放状态并显示菊花
            showLoading();
        } else if (!activity.isDateLoaded(currentDateText)) {
            activity.seekToTime(currentTimestamp);
            playerStartEntry.setEnabled(true);
            //重置播放状态并显示菊花
            showLoading();
        } else {
            List videoList = activity.getTimeItems(currentDateText);
            // A loaded but empty day disables the play button and shows the ended state.
            if (videoList.isEmpty()) {
                playerStartEntry.setEnabled(false);
                //重置播放状态并显示错误提示
                onPlayEnded();
            } else {
                // Otherwise it seeks to the exact ruler time and shows pause with a loading
                // overlay until the first frame arrives.
                pvrModel.seekTo(currentTimestamp);
                playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                playerStartEntry.setTitle(R.string.pause);
                //重置播放状态并显示菊花
                showLoading();
            }
        }
    }

    /**
     * Syncs the device's power state and then either retries playback (online device) or shows the
     * refreshing state. Both callbacks are ignored after onStop.
     */
    private void queryDeviceStatus(){
        // Captured for the callback, which writes the synced status into this same device object.
        final CameraInfo info = pvrModel.getCurrentVideo();
        DeviceFactory.createDevice(info).syncDeviceState(new CameraSettingsClient.ExtendedActionListener(){
            @Override
            public void onResult(int targetStatus) {
                if(!started){return;}
                // The status is stored before `isOnline` is read, so the check sees the freshly
                // synced state.
                info.getAliDevice().setStatus(targetStatus);
                if(info.isOnline()){
                    if(!pvrModel.isPlaying()){
                        resumePlaybackAtTime();
                    }
                }else{
                    //停止播放,更新UI
                    playerLayout.notifyOffline();
                    setControlsEnabled(false);
                }
            }
            @Override
            public void onDone() {
                if(!started){return;}
                playerLayout.showProgress();
            }
        });
    }

    /**
     * Feeds a position into the same path as a ruler move and also updates the date list for that
     * day.
     */
    @Override
    public void setProgress3(long progress) {
        timeChangeListener.onTimeChange(progress);
        dateList.onTimeRulerChange(pvrModel.formatDate(progress));
    }

    @Override
    public void releasePlayer() {

    }
    @Override
    public void updateTime(long currentTimeSec, long totalTimeSec) {

    }
    @Override
    public void seekTo(long currentTimeSec) {
    }
    @Override
    public void updateTime() {
        playerLayout.notifyDeviceShutdown();
    }
    /**
     * Shows the offline state and disables every tool.
     */
    @Override
    public void hideError() {
        playerLayout.notifyOffline();
        setControlsEnabled(false);
    }

    /**
     * A positive value shows the formatted download speed. Zero or a negative value hides the
     * readout.
     */
    @Override
    public void setSpeed(int progress) {
        if (progress > 0) {
            networkSpeedView.setVisibility(View.VISIBLE);
            networkSpeedView.setText(CommonUtils.formatSpeed(progress));
        } else {
            networkSpeedView.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onPlayPauseClicked() {
        setControlsEnabled(false);
        playerLayout.showProgress();
    }
    @Override
    public void onPlayStopped() {
        playerLayout.showProgress();
        setControlsEnabled(false);
    }
    /**
     * Closes the calendar if it is open and returns true, so the caller can treat the event as
     * handled. Otherwise it returns false with no change.
     */
    @Override
    public boolean isPlaying() {
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }
    /**
     * Called when a day's message data arrives or is set up. It first stops both refresh spinners.
     */
    @Override
    public void setSource(String date, int dataSource) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        try {
            // 第一次,不存在初始消息日期,按消息接口返回设置日期
            if (null == messageAdapter.getDayMessageInfo()) {
                // On the first load the activity's day data is used, or an empty day for this date
                // when there is none.
                PVRMessageDataManager.DayMessageInfo dayMessageInfo = activity.getMessageDataForDate();
                //如果初始消息为空,需要使用现有的消息日期来初始化
                if (null == dayMessageInfo) {
                    dayMessageInfo = new PVRMessageDataManager.DayMessageInfo(date);
                }
                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();
            } else {
                //当前消息日期相等,说明已经使用缓存数据
                if (TextUtils.equals(date, messageAdapter.getDayMessageInfo().getDateText())) {
                    // The same date is already bound, so the adapter is left alone; the `finally`
                    // block still updates the refresh state.
                    return;
                }
                //已经存在消息日期
                PVRMessageDataManager.DayMessageInfo dayMessageInfo = activity.getMessageDataForDate();
                // A missing day is created empty and stored in the manager, so later lookups for
                // this date find the same object.
                if(null == dayMessageInfo){
                    dayMessageInfo = new PVRMessageDataManager.DayMessageInfo(date);
                    activity.getMessageDataManager().putDayMessageInfo(date, dayMessageInfo);
                }
                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();
            }
        } finally {
            // Runs on every exit, including the early return, so load-more and pull-down always
            // match the final adapter state.
            refreshLoadRefreshState();
        }
    }

    /**
     * Called with a day's message data after a load. It stops the spinners and rebinds or extends
     * the list, scrolls to a pending message and redraws the ruler's marks.
     */
    @Override
    public void addListener(PVRMessageDataManager.DayMessageInfo dayMessageInfo, int oldChildCount) {
        AppLog.debug(TAG, "dayMessageInfo: " + dayMessageInfo + ", oldListSize: " + oldChildCount);
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        // Any different object for the day forces a full rebind. The later branches only run when
        // the adapter already holds this same object.
        if ((null == messageAdapter.getDayMessageInfo()) || (messageAdapter.getDayMessageInfo() != dayMessageInfo)) {
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        } else if (!TextUtils.equals(dayMessageInfo.getDateText(), messageAdapter.getDayMessageInfo().getDateText())) {
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        } else if (0 != oldChildCount && !dayMessageInfo.getMessageList().isEmpty()) {
            // Only a list that grew gets the insert notice. A list the same size or smaller needs
            // no notification here.
            if (dayMessageInfo.getMessageList().size() > oldChildCount) {
                // Only the rows past the old count are inserted. For example, an old count of 20
                // and a list of 35 gives positions 20 to 34 (count 15).
                int insertCount = dayMessageInfo.getMessageList().size() - oldChildCount;
                messageAdapter.notifyItemRangeInserted(oldChildCount, insertCount);
            }
        } else {
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        }

        // Scrolls to the pending notification message when it is in the loaded list.
        AlarmMessage record = activity.getPendingMessage();
        if ((null != record) && !messageAdapter.getDayMessageInfo().getMessageList().isEmpty()) {
            //滑动到初始位置
            int position = findMessagePosition(record.getId());
            // Index 0 is already at the top and −1 means not found, so only positive positions
            // scroll.
            if (position > 0) {
                messageList.scrollToPosition(position);
            }
        }

        refreshLoadRefreshState();

        //刷新时间控件刻度尺
        timeRulerHelper.setMessages(dayMessageInfo.getMessageList());
    }

    /**
     * Keeps the record button, the clock and the save notice in step with recording events.
     */
    private RecordingCallback recordListener = new RecordingCallback() {
        @Override
        public void onRecordingCancel() {
            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            // Cancel, stop, pause and resume all reset the button and report no file with success
            // false. Only `onRecordingSaved` passes the file with success true.
            playerLayout.onSaveFile(pvrModel.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingStart() {
            phoneRecordEntry.setSelected(true);
            phoneRecordEntry.setTitle(R.string.video_stop_record);
            recordTimeText.setText(pvrModel.getStreamRecordingDurationText());
            showRecordClock();
        }

        @Override
        public void onRecordingInfo(long duration, String text) {
            //更新录像时长
            recordTimeText.setText(text);
        }

        @Override
        public void onRecordingStop() {
            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onSaveFile(pvrModel.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingSaved(File file) {
            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onSaveFile(pvrModel.getCurrentVideo(), file, true);
        }

        @Override
        public void onRecordingPause() {
            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onSaveFile(pvrModel.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingResume() {
            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onSaveFile(pvrModel.getCurrentVideo(), null, false);
        }
    };

    /**
     * Reacts to the ruler's time changing. It updates the time text and the date list, and
     * switches the message date when the time crosses into another day.
     */
    private TimeRulerView.OnTimeChangeListener timeChangeListener = new TimeRulerView.OnTimeChangeListener() {
        @Override
        public void onTimeChange(long currentTimeMillSec) {
            // `isFullScreen` returns `resumed`, so ruler moves made while paused are ignored.
            if (!isFullScreen()) {
                return;
            }

            // Updates are skipped during a pinch zoom.
            if (timeRulerView.isZooming()) {
                return;
            }
            //刷新联动消息视图
            activity.invalidateTimeMarks();
            // The list is told only when its current value differs from whole days since the
            // epoch. For example, 1,700,000,000,000 ms / 86,400,000 = 19675.
            if(null != dateList){
                //更新日期条
                if(dateList.getCurrentTime() != (currentTimeMillSec /(1000 * 60 * 60 *24))){
                    dateList.onTimeRulerChange(pvrModel.formatDate(currentTimeMillSec));
                }
            }
            // The Date comes from the activity's pool and is released right after formatting, so
            // no Date is created per tick.
            Date date = activity.getRotationFilter().acquire();
            date.setTime(currentTimeMillSec);
            //更新现在时间
            timeText.setText(timeFormat.format(date));
            activity.getRotationFilter().release(date);

            //获取当前时间所在日期
            String currentDate = pvrModel.formatDate(currentTimeMillSec);
            //当前日期跟消息日期不在一天内
            if(!TextUtils.equals(activity.getMessageDateText(), currentDate)){
                //请求该日消息
                activity.playDate(currentDate);
                // The message date is set right after requesting it, so the following ticks on the
                // same day do not request it again.
                activity.setMessageDateText(currentDate);
            }
        }
    };

    @Override
    public boolean isFullScreen(){
        return resumed;
    }

    /**
     * Pushes the player's current segments to the ruler.
     */
    public void refreshVideoItems() {
        timeRulerView.setVideoItemList(pvrModel.getSegments());
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Shared touch handler. Views that are not visible are ignored; the rest are routed by
     * identity to their handler.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getVisibility() != View.VISIBLE){
            return false;
        }
        // Every touch on a visible routed view first goes to the player overlay with the
        // resolution view id.
        playerLayout.onChildTouch(v, R.id.view_resolution);
        if (v == muteView) {
            return onMuteTouch(event);
        }else if (v == playerStartEntry) {
            return onPlayTouch(event);
        } else if (v == snapAnimationView) {
            return onSnapshotTouch(event);
        } else if (v == fullscreenView) {
            return onFullscreenTouch(event);
        } else {
            return false;
        }
    }

    private boolean consumeTouch(MotionEvent event){
        event.getAction();
        return true;
    }

    /**
     * Binds the snapshot animation view, which takes touches through `onSnapshotTouch`, and the
     * loading view used while VIP info loads.
     */
    private void initTextureAndLoading() {
        snapAnimationView = (TextureView)rootView.findViewById(R.id.view_snap_picture_animation);
        snapAnimationView.setOnTouchListener(this);
        loadingView = (LoadingView)rootView.findViewById(R.id.view_loading);
    }
}
