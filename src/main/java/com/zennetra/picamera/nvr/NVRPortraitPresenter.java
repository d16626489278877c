/*
 * Builds and drives the portrait layout of the NVR viewer: the title bar, the channel-mode,
 * record, snapshot, playback and talk entries, and the camera control panel. initData must run
 * first, because it finds rootView and every view, then wraps those views in delegate controllers
 * collected in delegationList. Player and device notifications switch slide, refresh and lock
 * states across that whole list at once. A channel selection re-runs the title, capacity, record,
 * call and control-panel steps for the new slot. Each action reads the activity's current slot for
 * its player, player view and speaker helper, so it always acts on the channel shown now.
 */
package com.zennetra.picamera.nvr;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.bean.vip.VipResponse;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.callback.SnapshotSource;
import com.zennetra.picamera.camera.controller.EnabledOnlineCapacityState;
import com.zennetra.picamera.camera.controller.PlayerStartedViewController;
import com.zennetra.picamera.camera.controller.PortraitPhoneTalkState;
import com.zennetra.picamera.camera.controller.RecordButtonController;
import com.zennetra.picamera.camera.controller.ShareViewController;
import com.zennetra.picamera.camera.view.JCOCameraControlLayout;
import com.zennetra.picamera.camera.view.PortraitPhoneCallView;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.camera.view.PortraitSpeakingView;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.nvr.listener.ChannelSelectListener;
import com.zennetra.picamera.nvr.listener.DeviceOwnerCallback;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.ItemListUtils;
import com.zennetra.picamera.utils.NestedMapCache;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Besides the portrait view contract, it also receives channel selections, clicks on its own
 * entries and the result of the device-owner check.
 */
public class NVRPortraitPresenter implements  NVRPortraitView, ChannelSelectListener , View.OnClickListener, DeviceOwnerCallback {
    private static final String TAG = NVRPortraitPresenter.class.getSimpleName();
    private NVRActivity activity;
    private WeakHandler handler;
    private ViewGroup rootView = null;
    private NVRPortraitTitleLayout titleLayout = null;


    private EntryView channelEntry;
    private EntryView phoneVideoRecordEntry = null;
    private EntryView snapPictureEntry = null;
    private PortraitPhoneTalkLayout talkLayout = null;
    private EntryView openPvrEntry = null;


    /**
     * Holds every delegate controller, the control panel's own included, so ItemListUtils can
     * change their states together; initControlPanel and initDelegates both append to it.
     */
    private List<BaseListener> delegationList = new ArrayList<>();
    private ShareViewController titleDelegate = null;
    private EnabledOnlineCapacityState pvrDelegate = null;
    private PortraitPhoneTalkState intercomDelegate = null;
    private PlayerStartedViewController snapDelegate = null;
    private RecordButtonController recordDelegate = null;
    private PortraitSpeakingView speakingView = null;
    private PortraitPhoneCallView phoneCallView = null;


    private LoadingView loadingView;



    private CameraInfo cameraInfo;
    private JCOCameraControlLayout controlLayout = null;

    //通话时长定时器，每秒刷新一次显示
    private IntervalTimer durationTimer = new IntervalTimer(1000L, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
        @Override
        public void onFinish(IntervalTimer timer) {

        }

        // Fires once per second. Each tick adds one to the current speaker's counter and shows
        // that counter as elapsed time, so the shown call length grows by one second per tick.
        // Callers start it with Integer.MAX_VALUE and end it with stop.
        @Override
        public void onTick(IntervalTimer timer, long millisUntilFinished) {
            // The speaker is looked up again on every tick, so after a channel switch the count
            // follows the new slot's speaker.
            NvrSpeakerHelper speakerHelper = getSpeakerHelper();
            if (speakerHelper != null) {
                speakerHelper.incrementSentFrames();
                phoneCallView.setDuration(CommonUtils.formatElapsedTime(speakerHelper.getSentFrames()));
            } else {
                AppLog.warn(TAG, "phoneCallDurationTimeTask, speaker is null");
            }
        }
    });
    //会话变化监听
    private NvrSpeakerHelper.SpeakerStateListener sessionListener = new NvrSpeakerHelper.SpeakerStateListener() {
        // registerSessionListener sets these callbacks on the current speaker. Mode 1 is
        // push-to-talk, shown in speakingView. Mode 2 is the phone call, shown in phoneCallView,
        // and its duration timer starts and stops only with these callbacks and the refresh and
        // click handlers.
        @Override
        public void onStopped(int talkMode) {
            if (1 == talkMode) {//语音通话的模式
                speakingView.setState(0);
            } else if (2 == talkMode) {//电话模式
                phoneCallView.setState(0);
                durationTimer.stop();
            }
        }

        @Override
        public void onStarted(int talkMode) {

        }

        @Override
        public void onReady(int talkMode) {
            // Only the phone call has a ready state that starts the timer; push-to-talk already
            // had its view set in handleSpeakTouch.
            if (2 == talkMode) {//如果是电话模式
                phoneCallView.setState(2);
                durationTimer.start(Integer.MAX_VALUE);
            }
        }

        @Override
        public void onError(int talkMode, int errorType, int errorMessageResId) {
            AppLog.error(TAG, "onError:" + talkMode + ", what:" + errorType + ",extra:" + errorMessageResId);
            ToastHelper2.showToast(activity.getResources().getString(errorMessageResId));
            if (1 == talkMode) {
                speakingView.setState(0);
            } else {
                // Any mode other than 1 is handled as a phone call here, so the call view resets
                // and the timer stops.
                phoneCallView.setState(0);
                durationTimer.stop();
            }
        }
    };


    /**
     * Only stores references and the activity's handler. No view is looked up until initData, so
     * any method that touches a view needs initData to have run.
     */
    public NVRPortraitPresenter(NVRActivity activity, CameraInfo cameraDevice) {
        this.activity = activity;
        this.handler = activity.getHandler();
        this.cameraInfo = cameraDevice;
    }


    /**
     * Re-applies intercom and control-panel capacity for the camera that is current now.
     */
    @Override
    public void refresh() {
        AppLog.error(TAG, "notifyDeviceCapacityInfoUpdate");
        initCapacityUI();
    }

    @Override
    public void refreshUi() {
        AppLog.error(TAG, "notifyDevicePropertyValueUpdate");
        // NVRActivity calls this on the outgoing presenter when the orientation switches.
        hide();
    }

    /**
     * Runs this presenter's onPause and onStop before hiding rootView; setupListeners makes it
     * visible again.
     */
    public void hide() {
        onPause();
        onStop();
        rootView.setVisibility(View.GONE);
    }


    /**
     * channelIndex is zero-based while getChannelName takes a one-based number, e.g. index 0 shows
     * the name of channel 1. The delegates' refresh state and the speaker listener are applied one
     * second later through the handler, while record, call and control-panel state are set at
     * once.
     */
    @Override
    public void onChannelSelected(int channelIndex) {
        AppLog.error(TAG, "onChannelChange:" + channelIndex);
        titleLayout.setTitle(activity.getChannelName(channelIndex + 1));
        updateMultiChannelEntry();
        initCapacityUI();
        refreshViewDelegation(false);
        registerSessionListener(false);
        refreshRecordState();
        refreshPhoneCallState();
        bindControlPanel();
    }

    private void updateMultiChannelEntry() {
        // The entry shows the mode now in effect: the single-window icon and title when quad mode
        // is off.
        boolean isSingle = !activity.getChannelState().isQuadMode();
        if (isSingle) {
            channelEntry.setIcon(R.drawable.nvr_icon_one_window_selector);
            channelEntry.setTitle(R.string.single_window);
        } else {
            channelEntry.setIcon(R.drawable.nvr_icon_four_window_selector);
            channelEntry.setTitle(R.string.more_window);
        }
    }

    /**
     * The record entry shows recording only while the current slot's player records. With no
     * slot, it doesn't.
     */
    private void refreshRecordState() {
        NVRPlayerPresenter playerHelper = activity.getCurrentSlot();
        if (playerHelper != null && playerHelper.isRecording()) {
            recordDelegate.setRecordState(true);
        } else {
            recordDelegate.setRecordState(false);
        }
    }

    /**
     * A call shows state 1 while it is pending and state 2 once it is ready. The duration timer
     * runs only in state 2 and is stopped in state 0.
     */
    private void refreshPhoneCallState() {
        NVRPlayerPresenter playerHelper = activity.getCurrentSlot();
        // A pending call shows state 1 and leaves the timer untouched; only a call that is no
        // longer pending shows 2 and starts it.
        if (playerHelper != null && playerHelper.isPhoneCalling()) {
            if (playerHelper.isPhoneCallPending()) {
                phoneCallView.setState(1);
            } else {
                phoneCallView.setState(2);
                durationTimer.start(Integer.MAX_VALUE);
            }
        } else {
            phoneCallView.setState(0);
            durationTimer.stop();
        }
    }

    /**
     * With imm true, refresh is enabled for every delegate exactly when the current slot's player
     * is playing. With false, every delegate is disabled at once and the same check runs 1000 ms
     * later, so entries stay disabled for at least a second after a channel switch. With no
     * current slot, the state is left as it was.
     */
    private void refreshViewDelegation(boolean imm) {
        Runnable refreshAction = new Runnable() {
            @Override
            public void run() {
                NVRPlayerPresenter playerHelper = activity.getCurrentSlot();
                if (playerHelper != null) {
                    boolean enable = playerHelper.isPlayerPlaying();
                    ItemListUtils.setRefreshEnabled(delegationList, enable);
                } else {
                    AppLog.info(TAG, "refreshViewDelegation, playerPresenter is null");
                }
            }
        };
        if (imm) {
            refreshAction.run();
        } else {
            ItemListUtils.setRefreshEnabled(delegationList, false);
            handler.postDelayed(refreshAction, 1000);
        }
    }


    private void registerSessionListener(boolean imm) {
        // In landscape this returns before sessionListener is set, so the portrait views get no
        // speaker callbacks through this call.
        if (isScreenLandscape()) {
            AppLog.debug(TAG, "isScreenOrientationLandscape:true");
            return;
        }
        Runnable registerAction = new Runnable() {
            @Override
            public void run() {
                NvrSpeakerHelper speakerHelper = getSpeakerHelper();
                AppLog.debug(TAG, "registerSessionListener:" + speakerHelper);
                if (speakerHelper != null) {
                    speakerHelper.setStateListener(sessionListener);
                } else {
                    AppLog.error(TAG, "registerSessionListener, speakerHelper is null");
                }
            }
        };
        if (imm) {
            registerAction.run();
        } else {
            // The deferred form reads the speaker 1000 ms later and binds whichever slot is
            // current then.
            handler.postDelayed(registerAction, 1000);
        }
    }


    /**
     * Prepared and first-frame both turn slide and refresh on for every delegate; a restart
     * attempt turns only slide on and leaves refresh as it was.
     */
    @Override
    public void notifyPlayerPrepared() {
        AppLog.error(TAG, "notifyPlayerPrepared");
        ItemListUtils.setSlideStates(delegationList, true);
        ItemListUtils.setRefreshEnabled(delegationList, true);
    }

    @Override
    public void notifyPlayerRenderedFirstFrame() {
        AppLog.error(TAG, "notifyPlayerRenderedFirstFrame");
        ItemListUtils.setSlideStates(delegationList, true);
        ItemListUtils.setRefreshEnabled(delegationList, true);
    }

    @Override
    public void notifyPlayerOnTryRestart() {
        AppLog.error(TAG, "notifyPlayerOnTryRestart");
        ItemListUtils.setSlideStates(delegationList, true);
    }

    /**
     * Fatal errors and failures leave the new state to each delegate's own refresh instead of
     * setting flags here.
     */
    @Override
    public void notifyPlayerOnFatalError() {
        AppLog.error(TAG, "notifyPlayerOnFatalError");
        ItemListUtils.refreshItems(delegationList);
    }

    @Override
    public void notifyFailed() {
        AppLog.error(TAG, "notifyFailed");
        ItemListUtils.refreshItems(delegationList);
    }

    /**
     * Offline turns slide off for every delegate, and connecting turns refresh off; neither
     * touches the other flag.
     */
    @Override
    public void notifyDeviceOffline() {
        AppLog.error(TAG, "notifyDeviceOffline");
        ItemListUtils.setSlideStates(delegationList, false);
    }

    @Override
    public void notifyConnecting() {
        AppLog.error(TAG, "notifyConnecting");
        ItemListUtils.setRefreshEnabled(delegationList, false);
    }

    /**
     * Puts the player pager below the title bar at full screen width with a 16:9 height. For
     * example, a width of 1080 px gives 1080 * 9 / 16 = 607 px, because integer division drops the
     * .5. It reads the title layout's height, so initTitleLayout must have run.
     */
    private void adjustVideoLayout() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ViewGroup playerLayout = activity.getViewPager();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerLayout.getLayoutParams();
        params.topMargin = titleLayout.getLayoutParams().height;
        params.width = metrics.widthPixels;
        params.height = params.width * 9 / 16;
        playerLayout.setLayoutParams(params);
    }

    /**
     * Each handled ID maps to one action; any other view that reaches this listener is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_phone_call: { //如果是打电话
                onPhoneCallClick();
                break;
            }
            case R.id.view_multi_channel: { //如果是多窗口
                onMultiChannelClick();
                break;
            }
            //如果是录像
            case R.id.view_control_phone_video_record:{
                onPhoneRecordClick();
                break;
            }
            //如果是拍照
            case R.id.view_control_snap_picture:{
                onSnapPictureClick();
                break;
            }
            //如果是打开录像查看的
            case R.id.view_control_open_pvr: {
                openRecordedVideo();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The owner flag becomes the lock state of every delegate.
     */
    @Override
    public void setDeviceOwner(boolean owner) {
        ItemListUtils.setLockStates(delegationList, owner);
    }

    /**
     * Points the control panel at the current channel's camera and PTZ control, then reloads its
     * settings and preset positions. getPtzControl is called on the current slot directly, so a
     * slot must exist.
     */
    private void bindControlPanel() {
        NVRPlayerPresenter playerPresenter = activity.getCurrentSlot();
        controlLayout.setDevice(activity.getChannelState().getCurrentCameraDevice());
        controlLayout.setPtzControlDelegate(playerPresenter.getPtzControl());
        controlLayout.refreshCommonSettingUIState();
        controlLayout.refreshPresetLocation();
    }

    /**
     * Push-to-talk: a press starts speaking, and a release or cancel stops it. Every action
     * returns true, so the view keeps receiving the rest of the gesture; other actions are
     * consumed with no effect.
     */
    private boolean handleSpeakTouch(MotionEvent event) {
        switch (event.getAction()) {
            default:{
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                AppLog.error(TAG, "speakView selected: " + speakingView.isSelected() + ", press: " + speakingView.isPressed());
                // A nonzero result means the permission is not granted yet. The press is consumed
                // and nothing starts, while the later release still calls stopSpeaking on any
                // speaker.
                int talkMode = PermissionUtils.requestPermission(activity, "android.permission.RECORD_AUDIO");//录音权限检查结果
                if (talkMode != 0) {
                    return true;
                }
                speakingView.setState(1);//更新通话界面
                NvrSpeakerHelper speakerHelper = getSpeakerHelper();
                if (speakerHelper != null) {
                    speakerHelper.startSpeaking();
                    speakingView.setState(1);
                } else {
                    AppLog.info(TAG, "speaker is null");
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                speakingView.setPressed(false);
                speakingView.setState(0);
                NvrSpeakerHelper speakerHelper = getSpeakerHelper();
                if (speakerHelper != null) {
                    speakerHelper.stopSpeaking();
                    speakingView.setState(0);
                } else {
                    AppLog.info(TAG, "speaker is null");
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Toggles the talk layout between phone call and push-to-talk and returns the status the
     * control panel receives. It returns 0 only after switching to push-to-talk. It returns 1
     * after switching to the phone call, or when no switch is allowed because there is no speaker
     * or a session is active.
     */
    private int changeIntercomMode() {
        NvrSpeakerHelper speaker = getSpeakerHelper();
        if (speaker == null) {
            AppLog.warn(TAG, "changeIntercomMode, speaker is null");
            return 1;
        } else if (speaker.isActive()) {
            AppLog.error(TAG, "speaking, not allow change voice mode");
            return 1;
        }
        if (!talkLayout.isPhoneCallVisible()) {
            talkLayout.showPhoneCall();
            ToastHelper2.showToast(activity.getString(R.string.had_switch_to_phone_call));
            return 1;
        } else {
            talkLayout.showSpeaking();
            ToastHelper2.showToast(activity.getString(R.string.had_switch_to_speak));
            return 0;
        }
    }

    /**
     * Returns null when there is no current slot; each caller in this class checks for null before
     * use.
     */
    private NvrSpeakerHelper getSpeakerHelper() {
        NVRPlayerPresenter playerHelper = activity.getCurrentSlot();
        return playerHelper != null ? playerHelper.getCameraSession() : null;
    }

    private void initPlaceholder() {
    }

    /**
     * Reads capacity from the current camera's cloud state, cast to CommonDeviceCapacity. The PVR
     * entry is set to true first in every case. The intercom then follows hasIntercom. If the
     * camera is missing, its stream is not ready or it has no capacity, the intercom and every
     * control-panel capability are disabled instead.
     */
    private void initCapacityUI() {
        //如果是pvr的云录像的设置
        if (pvrDelegate != null) {
            pvrDelegate.onRecordingChanged(true); // capacity
        }
        CameraInfo config = activity.getChannelState().getCurrentCamera();//拿到摄像头或者NVR的信息
        CommonDeviceCapacity capacityInterface = config != null ? (CommonDeviceCapacity) config.getCloudState() : null;//获取能力值
        //任一条件不满足时禁用能力
        if (config == null || !config.isStreamReady() || capacityInterface == null) {
            AppLog.info(TAG, "initCapacityUI, camera:" + config + " ,capacityInterface:" + capacityInterface);
            intercomDelegate.onRecordingChanged(false); // capacity
            controlLayout.disableAllCapabilities();
            return;
        }
        if (intercomDelegate != null) {
            AppLog.debug(TAG, "isSupportVoiceIntercom:" + capacityInterface.hasIntercom());
            intercomDelegate.onRecordingChanged(capacityInterface.hasIntercom()); // capacity
        }
        controlLayout.initCapacityUI();
    }

    private void findLoadingView() {
        loadingView = (LoadingView) rootView.findViewById(R.id.view_loading);
    }

    private void initControlPanel() {
        controlLayout = (JCOCameraControlLayout) rootView.findViewById(R.id.view_jco_control_panel);
        // captureBitmap returns null when there is no current slot or player. getStatus is
        // answered by changeIntercomMode, so each status request also toggles the talk mode.
        controlLayout.setPlayOperationCallBack(new SnapshotSource() {
            @Override
            public Bitmap captureBitmap() {
                NVRPlayerPresenter playerHelper = activity.getCurrentSlot();
                AliLivePlayerHelper livePlayerHelper = playerHelper != null ? playerHelper.getPlayer() : null;
                return livePlayerHelper != null ? livePlayerHelper.snapshot() : null;
            }

            @Override
            public int getStatus() {
                return changeIntercomMode();
            }
        });
        // The panel's delegates join delegationList so that player, device and owner events reach
        // them as well.
        List<BaseListener> controlList = controlLayout.getDelegationList();
        delegationList.addAll(controlList);
    }

    /**
     * Leaves fullscreen: clears FLAG_FULLSCREEN in the window attributes and
     * FLAG_LAYOUT_NO_LIMITS, makes the system bars visible, and shows the action bar when there is
     * one.
     */
    private void showSystemUi() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            bar.show();
        }
    }

    /**
     * Slide state is on only for online devices. With no camera info, it is off.
     */
    private void refreshDelegateVisibility() {
        boolean visible = (cameraInfo != null) ? cameraInfo.isOnline() : false;
        ItemListUtils.setSlideStates(delegationList, visible);
    }


    /**
     * Looks up the sharing friend by owner id. The look-back permission goes to the PVR entry and
     * the preview permission to the intercom, both through onZoomChanged. The control panel then
     * applies the user's privilege for this device's Ali id.
     */
    private void checkPlaybackPrivilege(String ownerId) {
        SharedDevice sharedFriend = FriendCache.getInstance().getFriend(ownerId);//得到朋友的摄像头
        boolean hasPrivilege = sharedFriend.canLookBackVideo();//云视频的权限
        AppLog.debug(TAG, "hasPlaybackVideoPrivilege:" + hasPrivilege);
        pvrDelegate.onZoomChanged(hasPrivilege); // privilege
        boolean enablePreview = sharedFriend.canPreviewVideo();//预览的权限
        intercomDelegate.onZoomChanged(enablePreview); // privilege,//预览的权限，分享人
        controlLayout.applyUserPrivilege(cameraInfo.getAliDeviceId());
    }

    /**
     * Looks up the entry views and the talk layout's two child views, then sends their clicks to
     * onClick.
     */
    private void initEntries() {
        channelEntry = (EntryView) rootView.findViewById(R.id.view_multi_channel);
        openPvrEntry = (EntryView) rootView.findViewById(R.id.view_control_open_pvr);
        talkLayout = (PortraitPhoneTalkLayout) rootView.findViewById(R.id.view_open_speak_panel);//一个view集合对象
        phoneCallView = talkLayout.getPhoneCallView();
        speakingView = talkLayout.getSpeakingView();
        phoneVideoRecordEntry = (EntryView) rootView.findViewById(R.id.view_control_phone_video_record);
        snapPictureEntry = (EntryView) rootView.findViewById(R.id.view_control_snap_picture);

        channelEntry.setOnClickListener(this);
        talkLayout.setOnClickListener(this);
        phoneVideoRecordEntry.setOnClickListener(this);
        snapPictureEntry.setOnClickListener(this);
        openPvrEntry.setOnClickListener(this);
        phoneCallView.setOnClickListener(this);
        // The speak view takes touches instead of clicks, so a press and its release can start and
        // stop speaking separately.
        speakingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleSpeakTouch(event);
            }
        });
        SoundPlayer.getInstance().preloadAllSounds(activity);
    }

    private void initTitleLayout() {
        titleLayout = (NVRPortraitTitleLayout) rootView.findViewById(R.id.layout_title);
        if (cameraInfo != null) {
            titleLayout.setTitle(cameraInfo.getDisplayName());
        } else {
            AppLog.info(TAG, "initUI cameraInfo is null which get from buckle.getCameraInfo()");
        }
        titleLayout.setOnClickListener(new NVRPortraitTitleLayout.TitleClickListener() {
            @Override
            public void onShareClick() {
                FriendShareActivity.start(activity, activity.getCameraInfo());
            }

            @Override
            public void onBackClick() {
                // Back first closes the sub-device layout when it is open; only a back with it
                // closed reaches handleBack.
                View subDeviceLayout = activity.getSubDeviceLayout();
                if (subDeviceLayout.getVisibility() == View.VISIBLE) {
                    subDeviceLayout.setVisibility(View.GONE);
                } else {
                    activity.handleBack();
                }
            }

            @Override
            public void onSettingClick() {
                // The channel position is zero-based and settings take it plus one, e.g. position
                // 2 opens viewer 3.
                int viewerId = activity.getChannelState().getPosition() + 1;
                CommonUtils.openDeviceSettings(activity, cameraInfo, viewerId);
            }

            @Override
            public void onTitleClick() {
                View subDeviceLayout = activity.getSubDeviceLayout();
                subDeviceLayout.setVisibility(subDeviceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Each delegate wraps one view found by initTitleLayout or initEntries, so those must run
     * first. Refresh starts disabled for the whole list until a player notification or
     * refreshViewDelegation enables it.
     */
    private void initDelegates() {
        titleDelegate = new ShareViewController(titleLayout);
        delegationList.add(titleDelegate);
        pvrDelegate = new EnabledOnlineCapacityState(openPvrEntry);
        intercomDelegate = new PortraitPhoneTalkState(talkLayout);
        snapDelegate = new PlayerStartedViewController(snapPictureEntry);
        recordDelegate = new RecordButtonController(phoneVideoRecordEntry);
        delegationList.add(pvrDelegate);
        delegationList.add(intercomDelegate);
        delegationList.add(snapDelegate);
        delegationList.add(recordDelegate);
        ItemListUtils.setRefreshEnabled(delegationList, false);
    }

    private boolean isScreenLandscape() {
        int orientation = activity.getResources().getConfiguration().orientation;
        AppLog.debug(TAG, "orientation:" + orientation);
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    //查看云录像的权限问题
    private void openRecordedVideo() {
        // Opens local PVR playback or cloud video for the current slot's camera, chosen by its VIP
        // info. Cached info decides at once. Otherwise a loading view shows while a blocking
        // request runs on the io scheduler, and the result is handled on the main thread.
        NVRPlayerPresenter playerPresenter = activity.getCurrentSlot();
        if (playerPresenter == null || playerPresenter.getCameraInfo() == null) {
            AppLog.info(TAG, "checkVipExpire, camera info is null");
            return;
        }
        final CameraInfo camera = playerPresenter.getCameraInfo();
        // The cache is keyed first by this presenter's device name, then by the channel camera's
        // device name.
        VipInfo vipInfo = NestedMapCache.getInstance().getEntry(cameraInfo.getDeviceName(), camera.getDeviceName());//云录像的权利
        if (vipInfo != null) {
            if (vipInfo.isNotVip()) {
                PVRActivity.startForDevice(activity, camera);
            } else {
                CloudVideoActivity.launch(activity, camera);
            }
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Only a successful response with data is cached and emitted. Anything else emits a new
        // VipInfo without caching, so the next click asks the server again.
        Single.create(new SingleOnSubscribe<VipInfo>() {
            @Override
            public void subscribe(SingleEmitter<VipInfo> emitter) throws Exception {
                Response<VipResponse> response = RetrofitClients.getDeviceApi().getVipExpireInfo(camera.getAliDeviceId()).execute();
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    NestedMapCache.getInstance().putEntry(cameraInfo.getDeviceName(), camera.getDeviceName(), response.body().getData());
                    emitter.onSuccess(response.body().getData());
                } else {
                    emitter.onSuccess(new VipInfo());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VipInfo>() {
            @Override
            public void accept(VipInfo vipResult) throws Exception {
                // Nothing launches once the activity is destroyed; otherwise a missing or non-VIP
                // result opens PVR, and a VIP result opens cloud video.
                if (activity != null && !activity.isDestroyed()) {
                    loadingView.setVisibility(View.GONE);
                    if (vipResult == null || vipResult.isNotVip()) {
                        PVRActivity.startForDevice(activity, camera);//pvr的播放流程
                    } else {
                        //这个是云录像的界面启动
                        CloudVideoActivity.launch(activity, camera);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any error, such as a network failure thrown by execute, falls back to PVR
                // playback.
                if (activity != null && !activity.isDestroyed()) {
                    AppLog.debug(TAG, "getVipExpire onError：" + throwable.toString());
                    loadingView.setVisibility(View.GONE);
                    PVRActivity.startForDevice(activity, camera);
                }
            }
        });
    }

    /**
     * Toggles the phone call. A call ends only when the speaker is both active and prepared.
     * Otherwise, with permission granted, an idle speaker starts a call shown as pending (state 1)
     * until onReady moves it to 2, and an active but unprepared speaker is left alone. Without
     * permission, the permission result is passed to setTalkMode.
     */
    private void onPhoneCallClick() { //电话通话模式的处理
        NvrSpeakerHelper speakerHelper = getSpeakerHelper();
        if (speakerHelper == null) {
            AppLog.info(TAG, "onPhoneCallClick speaker is null");
            return;
        }
        AppLog.error(TAG, "isSpeaking:" + speakerHelper.isActive() + ",isSpeakPrepared:" + speakerHelper.isSpeakPrepared());
        if (speakerHelper.isActive() && speakerHelper.isSpeakPrepared()) {//如果设备的speak没有停止的情况下，那么停止
            speakerHelper.stopPhoneCall();
            phoneCallView.setState(0);
            durationTimer.stop();
        } else {
            int talkMode = PermissionUtils.requestPermission(activity, "android.permission.RECORD_AUDIO");//查看权限是否开启
            if (talkMode == 0) {//权限已授予
                if (!speakerHelper.isActive()) {//如果没有开启speaker
                    phoneCallView.setState(1);//那么开启PhoneCall的状态
                    speakerHelper.startPhoneCall();//并且speaker功能也开启
                } else {
                    AppLog.warn(TAG, "onPhoneCallClick, do nothing");
                }
            } else { //权限未授予
                speakerHelper.setTalkMode(talkMode);
            }
        }
    }


    //录像功能的实现
    private void onPhoneRecordClick() {
        // Toggles recording through the current slot's player view, then sets the button from the
        // player's recording flag; the save callback later sets the button to not recording.
        AppLog.debug(TAG, "onPhoneRecordClick");
        NVRPlayerPresenter playerPresenter = activity.getCurrentSlot();//当前的那个NVR通道的视频
        if (playerPresenter == null) {
            AppLog.info(TAG, "onPhoneRecordClick, player presenter is null");
            return;
        }
        BaseNVRPlayerView playerView = playerPresenter.getPlayerView();//那么拿出该通道摄像头的已经封装好的播放视图，
        AppLog.error(TAG, "playerView:" + playerView);
        if (playerView != null) {
            playerView.toggleRecord(new BaseNVRPlayerView.PlayerSnapshotListener() {
                @Override
                public void onSaveFile(CameraInfo cameraInfo, File file, boolean success) {
                    recordDelegate.setRecordState(false);
                }
            });
        }
        // With no player, or a player not recording, the button shows not recording.
        AliLivePlayerHelper livePlayerHelper = playerPresenter.getPlayer();
        if (livePlayerHelper != null && livePlayerHelper.isRecording()) {//如果播放器存在，并且在录制中
            recordDelegate.setRecordState(true);//那么我们录制按钮中切换按钮状态
        } else {
            recordDelegate.setRecordState(false);
        }
    }

    //拍照功能的实现
    private void onSnapPictureClick() {
        // Only starts the player view's snap animation; the click does nothing else here.
        NVRPlayerPresenter playerPresenter = activity.getCurrentSlot();
        if (playerPresenter != null) {
            BaseNVRPlayerView playerView = playerPresenter.getPlayerView();
            if (playerView != null) {
                playerView.startSnapAnimation();
            }
        } else {
            AppLog.warn(TAG, "onSnapPictureClick, playerPresenter is null");
        }
    }

    //多摄像头界面的切换
    private void onMultiChannelClick() { //如果是切换多窗口
        // Switches the page for the current position, then re-reads quad mode so the entry shows
        // the mode that call left in effect.
        activity.changeChannelPage(activity.getChannelState().getPosition());
        updateMultiChannelEntry();//更新多摄像头界面
    }

    /**
     * Finds rootView and every view, then builds the delegates. The control panel's delegates
     * enter delegationList before the title and entry delegates. refreshDelegateVisibility then
     * sets slide state from whether the device is online.
     */
    @Override
    public void initData() {
        AppLog.debug(TAG, "initUI");
        rootView = (ViewGroup) activity.findViewById(R.id.layout_portrait_presenter_root);//界面根节点
        initTitleLayout();
        initEntries();
        initControlPanel();
        initPlaceholder();
        findLoadingView();
        initDelegates();
        refreshDelegateVisibility();
    }

    /**
     * Shows this layout again after hide: restores the system UI, sizes the player, then runs
     * onStart to bind the speaker listener at once and resync record and call state.
     */
    @Override
    public void setupListeners() {
        showSystemUi();
        rootView.setVisibility(View.VISIBLE);
        adjustVideoLayout();
        onStart();
        onResume();
    }

    /**
     * Unlike setupListeners, this does not run onStart, so the speaker listener and the record and
     * call state are not set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        showSystemUi();
        adjustVideoLayout();
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the speaker listener right away (imm true) unless in landscape, then matches the
     * record and call views to the current slot.
     */
    @Override
    public void onStart() {
        registerSessionListener(true);
        refreshRecordState();
        refreshPhoneCallState();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * The owner name is used as the friend id for the privilege lookup.
     */
    @Override
    public void setOwnerName(String ownerName) {
        checkPlaybackPrivilege(ownerName);
    }

    @Override
    public void notifyVideoReady() {

    }

    /**
     * The portrait views are found in initData, and a device property update needs nothing here,
     * as in FullScreenController.
     */
    @Override
    public void initViews() {
    }

    @Override
    public void notifyDevicePropertyValueUpdate() {
    }

    @Override
    public void notifyNetworkSpeed(int speed) {

    }

    @Override
    public void seekTo(long time) {

    }
}
