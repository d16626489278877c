/*
 * Drives the portrait live-view screen of one camera: it finds and wires the player area, title
 * bar, pause overlay and control panel under the activity's root layout, then keeps them in step
 * with the player, the speaker helper, the network monitor and the device data. Most enable and
 * visibility state is pushed through a shared list of BaseListener controllers that ItemListUtils
 * updates in bulk. Each device flavour inflates its own control panel and appends that panel's
 * controllers to the same list. initData has to run before onCreate, and onStart before onResume,
 * because later steps read views and the speaker helper that those calls assign. Cloud-video and
 * no-storage prompts fetch VIP info off the main thread and drop the result once the screen is
 * paused.
 */
package com.zennetra.picamera.camera;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.LivePlayTracker;
import com.zennetra.picamera.base.ListRefreshCallback;
import com.zennetra.picamera.base.PlayerView2;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.delegate.PowerListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.bean.vip.VipResponse;
import com.zennetra.picamera.camera.action.AliOpenPvrOnClickAction;
import com.zennetra.picamera.camera.action.JcpOpenPvrOnClickAction;
import com.zennetra.picamera.camera.callback.OpenPvrAction;
import com.zennetra.picamera.camera.callback.PvrActionCallback;
import com.zennetra.picamera.camera.callback.SnapshotSource;
import com.zennetra.picamera.camera.controller.EnabledOnlineCapacityState;
import com.zennetra.picamera.camera.controller.EnabledOnlineState;
import com.zennetra.picamera.camera.controller.PanoramaButtonController;
import com.zennetra.picamera.camera.controller.PlayerControlsController;
import com.zennetra.picamera.camera.controller.PlayerLayoutController;
import com.zennetra.picamera.camera.controller.PlayerStartedViewController;
import com.zennetra.picamera.camera.controller.PortraitPhoneTalkState;
import com.zennetra.picamera.camera.controller.PortraitPlayPauseButton;
import com.zennetra.picamera.camera.controller.RecordButtonController;
import com.zennetra.picamera.camera.controller.ShareViewController;
import com.zennetra.picamera.camera.controller.VisibleCoverState;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.EdgeEffectView;
import com.zennetra.picamera.camera.view.JCOCameraControlLayout;
import com.zennetra.picamera.camera.view.PortraitPhoneCallView;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.camera.view.PortraitSpeakingView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.camera.view.SkyCameraControlLayout;
import com.zennetra.picamera.camera.view.SkyCameraControlLayoutV2;
import com.zennetra.picamera.camera.view.SkyOttControlLayout;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.devicesetting.sky.SettingSoundActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.device.validation.DeviceTypeChecks;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.network.NetConnectivityHelper;
import com.zennetra.picamera.panorama.PanoramaProcessor;
import com.zennetra.picamera.panorama.PanoramaSuspendDialog;
import com.zennetra.picamera.setting.TvVideoCallSettingActivity;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.thingmodel.TslModel;
import com.zennetra.picamera.thingmodel.TslModelCache;
import com.zennetra.picamera.thingmodel.VideoQualityParser;
import com.zennetra.picamera.utils.AccountStateUtils;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.ItemListUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimeFormatter;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CameraPortraitTitleLayout;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.SoundCloseHintView;
import com.zennetra.picamera.view.SpreadLayout;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Implements the presenter callbacks, the player-view callbacks, click and touch handling for its
 * own views, and rocker edge events. One instance serves one activity and one player, and holds
 * both for its whole lifetime. Every view field below stays null until initData looks it up.
 * initControlPanelUI inflates at most one of the four control-panel layouts, which is why the
 * lifecycle forwarding can use else-if chains over them.
 */
public class CameraPortraitPresenter implements PortraitPresenter, PlayerView2, View.OnClickListener, View.OnTouchListener, RockerView.OnRockerTouchListener {
    private static final String TAG = CameraPortraitPresenter.class.getSimpleName();

    /**
     * Every other view is looked up under this root. refreshUi sets it to INVISIBLE, and initData
     * and setupListeners set it back to VISIBLE.
     */
    private ViewGroup rootLayout = null;

    private CameraPortraitTitleLayout titleLayout = null;

    private SoundCloseHintView soundCloseHintView = null;

    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView soundMuteIcon = null;
    private ImageView lensCoverIcon = null;
    private ImageView playerStartIcon = null;
    private ImageView fullscreenIcon = null;
    private CameraResolutionView resolutionView = null;
    private EdgeEffectView edgeEffectView = null;

    private View pauseStateLayout = null;
    private View pauseStateView = null;

    private TextView networkSpeedText = null;

    private ImageView recordTimeIcon = null;

    private TextView recordTimeText = null;

    private View recordClockLayout = null;

    /**
     * Holds the entry buttons. For special devices, initControlPanel hides three entries and
     * switches this layout to a different mode and spacing.
     */
    private SpreadLayout controlPanelLayout;

    private EntryView phoneVideoRecordEntry = null;

    private EntryView cloudVideoEntry = null;

    /**
     * Hosts both the phone-call view and the push-to-talk view; switchVoiceMode flips which of the
     * two is visible.
     */
    private PortraitPhoneTalkLayout phoneTalkLayout = null;

    private PortraitPhoneCallView phoneCallView;

    private PortraitSpeakingView speakingView;

    private EntryView openPvrEntry = null;

    private EntryView snapPictureEntry = null;

    private TextureView snapAnimationView = null;

    /**
     * At most one of these four panel layouts is non-null. initControlPanelUI chooses it from the
     * device type, and the others stay null for the presenter's lifetime.
     */
    private JCOCameraControlLayout jcoControlLayout = null;

    private SkyCameraControlLayout skyControlLayout = null;

    private SkyCameraControlLayoutV2 skyControlLayoutV2 = null;
    private SkyOttControlLayout skyOttControlLayout = null;

    /**
     * Holds every controller that takes bulk lock, slide, refresh and toggle updates through
     * ItemListUtils. initControlPanelUI runs before initDelegations, so the chosen panel's
     * controllers come first, followed by the eleven created in initDelegations. Nothing in this
     * class ever removes entries.
     */
    private List<BaseListener> delegations = new ArrayList<>();

    /**
     * These fields are named handles into the delegations list. They serve updates aimed at a
     * single control, such as a permission, capacity or playing flag, rather than at the whole
     * list.
     */
    private PanoramaButtonController pvrControl = null;
    private PlayerLayoutController qualityControl = null;
    private ShareViewController mobileControl = null;
    private PlayerControlsController muteControl = null;
    private EnabledOnlineState intercomControl = null;
    private EnabledOnlineCapacityState phoneCallControl = null;
    private PortraitPhoneTalkState speakControl = null;
    private PlayerStartedViewController snapControl = null;
    private RecordButtonController recordControl = null;
    private VisibleCoverState lensCoverControl = null;
    private PortraitPlayPauseButton pauseControl = null;

    /**
     * Set in onStart and cleared in onStop. It makes a second onStop a no-op and lets
     * queryDeviceStatus drop results that arrive after the screen has stopped.
     */
    private boolean started = false;

    /**
     * Set in onResume and cleared in onPause. onPause returns at once while it is false, and the
     * asynchronous VIP and TSL callbacks check it before they touch the UI.
     */
    private boolean resumed = false;

    /**
     * Holds the latest snapshot animation task. Each snap replaces it and onPause cancels it,
     * while touches on the snapshot overlay ask it for its hit area and the saved file path.
     */
    private PictureCaptureTask captureTask = null;

    private CameraActivity activity = null;

    private AliLivePlayerHelper player = null;

    /**
     * Taken from the activity in onStart and set to null in onStop. The methods that use it
     * without a null check need the presenter to be started: the speaker steps in onResume,
     * onSpeakViewTouch, onPhoneCallClick, stopPhoneCall and switchVoiceMode.
     */
    private AliSpeakerHelper speakController = null;

    /**
     * Collects the VIP-info request subscriptions. onPause clears it, which disposes any request
     * still in flight so that its onNext never runs.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private List<PtzLocation> playerDelegates = new ArrayList<>();

    /**
     * This is the app-wide network manager. networkCallback is added to it in onResume and removed
     * in onPause, and playback start asks it isMobile before showing the mobile-network tip.
     */
    private NetConnectivityHelper networkMonitor = null;

    /**
     * Created on the first openPvr call from the device type and reused afterwards, so the choice
     * between the two action classes is made once per presenter.
     */
    private OpenPvrAction pvrOnClickAction = null;

    /**
     * Only stores references and reads the network manager. No views are touched here, because the
     * layout is looked up later in initData.
     */
    public CameraPortraitPresenter(CameraActivity activity, AliLivePlayerHelper player) {
        this.activity = activity;
        this.player = player;
        networkMonitor = App.getInstance().getNetworkManager();
    }


    /**
     * Outcome callback given to the open-PVR action. An empty storage card goes to handleNoStorage
     * for a toast or a cloud dialog, while a full card still calls the activity's openPvr.
     */
    private PvrActionCallback pvrCallback = new PvrActionCallback() {

        @Override
        public void onStorageEmpty() {
            handleNoStorage();
        }

        @Override
        public void onStorageFull() {
            activity.openPvr();
        }
    };

    @Override
    public RecordingCallback getRecordingCallback() {
        // Exposes the same recordCallback the presenter uses itself, so recording events reported
        // from elsewhere update the record button and clock in the same way.
        return recordCallback;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // relayoutPlayerView reads playerLayout and titleLayout, which initData assigns, so
        // initData must already have run or this throws NullPointerException.
        setupPortraitWindow();
        relayoutPlayerView();
    }

    @Override
    public void updateTime() {

    }

    @Override
    public void initData() {
        // The root has to be found first, because every init step below searches for its views
        // under it.
        rootLayout = activity.findViewById(R.id.layout_portrait_presenter_root);
        rootLayout.setVisibility(View.VISIBLE);

        initViews();

        // Order matters here. The view-finding steps must run before initDelegations wraps those
        // views in controllers. initControlPanelUI appends the panel's controllers before
        // initDelegations adds its own and turns refresh off across the whole list. The last four
        // calls need those controllers to exist.
        initTitle();
        initPlayerLayout();
        initPauseState();
        initControlPanel();

        initExtraViews();
        initHintViews();
        initControlPanelUI();
        initDelegations();

        updateOwnerState();
        refreshPermissions();
        initCapacityUI();
        updateOnlineState();
    }

    @Override
    public void onStart() {
        started = true;

        // The helper is fetched fresh on every start because onStop drops it. onResume registers
        // listeners on it, so this has to run before onResume.
        speakController = activity.getSpeakerHelper();


        // Only the first Sky panel variant has a start hook here.
        if (skyControlLayout != null) {
            skyControlLayout.onStart();
        }
    }


    @Override
    public void onResume() {
        resumed = true;
        // Listeners are registered before the refresh steps. Because onPause removed them, events
        // during the pause were not delivered, so the refresh calls rebuild speak, record, player,
        // resolution, playing and storage state from the current objects.
        registerSpeakerListeners();
        registerNetworkCallback();
        refreshSpeakState();
        refreshRecordState();
        refreshPlayerLayoutUIState();
        refreshResolutionUIState();
        registerRockerListener();
        refreshPlayingState();
        refreshTitle();
        refreshStorageStatus();
        refreshPermissions();
        // Permissions, capacity and online state are also set in initData. Repeating them on every
        // resume re-reads the device data, which can have changed while the screen was paused.
        initCapacityUI();
        updateOnlineState();

        // Each panel variant has its own resume step; the JCO panel only refreshes its
        // common-setting UI state.
        if (skyControlLayout != null) {
            skyControlLayout.onResume();
        } else if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.onResume();
        } else if (jcoControlLayout != null) {
            jcoControlLayout.refreshCommonSettingUIState();
        }

    }

    @Override
    public void setProgress(long position) {

    }


    @Override
    public void onPause() {
        // The guard makes repeated pauses harmless. refreshUi calls onPause directly, so this can
        // also run outside the normal lifecycle order.
        if (!resumed) {
            return;
        }
        resumed = false;

        // A capture in progress is cancelled and its animation overlay hidden, so no half-finished
        // snapshot animation stays on screen.
        if (captureTask != null) {
            captureTask.cancelCapture();
            snapAnimationView.setVisibility(View.INVISIBLE);
        }


        // The call-duration timer stops with the screen; refreshSpeakState starts it again on
        // resume if a phone call is still prepared.
        if (!speakTimer.isStopped()) {
            speakTimer.stop();
        }


        unregisterNetworkCallback();
        unregisterSpeakerListeners();

        // Disposes any VIP request still pending. Results that already reached the main thread are
        // also dropped by the resumed check in their onNext.
        disposables.clear();

        if (skyControlLayout != null) {
            skyControlLayout.onPause();
        } else if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.onPause();
        }
    }

    @Override
    public void onStop() {
        // The guard keeps a second stop, whether from refreshUi or the lifecycle, from doing
        // anything.
        if (!started) {
            return;
        }
        started = false;
        // After this, no speaker-helper call is valid until the next onStart.
        speakController = null;
    }


    @Override
    public void onDestroy() {
        // Only the two Sky panel variants have a destroy hook; the JCO and OTT panels get nothing
        // here.
        if (skyControlLayout != null) {
            skyControlLayout.onDestroy();
        } else if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.onDestroy();
        }
    }

    @Override
    public void showControls() {
        // Shows the player layout's seek-loading state, hands the play/pause control true and
        // turns refresh off on every controller. onPlayStarted or onSeekStart turns refresh back
        // on later.
        playerLayout.notifySeekLoading();


        pauseControl.onNetworkChanged(true);

        ItemListUtils.setRefreshEnabled(delegations, false);
    }

    @Override
    public void hideControls() {
        // Only syncs the mute icon with the stored mute preference and logs it.
        PreferenceFlag preferenceFlag = activity.getMuteFlag();
        AppLog.debug(TAG, "mute: " + preferenceFlag.isEnabled());
        muteControl.setViewSelected(preferenceFlag.isEnabled());
    }

    @Override
    public void onPlayClicked() {
        // Marks the video ready and refreshes every controller. It then starts the activity's
        // panorama processor when one exists, and mirrors the processor's running state into
        // toggle states and PTZ enablement.
        playerLayout.notifyVideoReady();

        ItemListUtils.refreshItems(delegations);


        PanoramaProcessor panoramaProcessor = activity.getPanoramaProcessor();
        if (panoramaProcessor != null) {
            panoramaProcessor.start();
        }

        refreshPanoramaState();
    }

    @Override
    public void onPauseClicked() {
        playerLayout.notifyDeviceOnRebooting();
    }

    @Override
    public void onFullScreenToggled() {
        ItemListUtils.setSlideStates(delegations, true);
    }

    @Override
    public void onPlayPauseClicked() {
        // Runs the same steps as showError: the failed view, slide states set from the device's
        // online flag, then a refresh of every controller.
        playerLayout.notifyFailed();

        boolean online = player.getDevice().isOnline();
        ItemListUtils.setSlideStates(delegations, online);

        ItemListUtils.refreshItems(delegations);
    }

    /**
     * Rocker directions 0 to 3 (RockerView.DIRECTION_*) map to left, right, top and bottom.
     * Any other value is logged and ignored.
     */
    @Override
    public void onRockerDirection(int edge) {
        AppLog.debug(TAG, "onArrivedEdge: " + edge);
        // edgeEffectView is assigned in initPlayerLayout, so edge events that arrive before that
        // are dropped.
        if (edgeEffectView == null) {
            return;
        }
        switch (edge) {
            case RockerView.DIRECTION_LEFT:
                edgeEffectView.showLeftEdge();
                break;
            case RockerView.DIRECTION_RIGHT:
                edgeEffectView.showRightEdge();
                break;
            case RockerView.DIRECTION_UP:
                edgeEffectView.showTopEdge();
                break;
            case RockerView.DIRECTION_DOWN:
                edgeEffectView.showBottomEdge();
                break;
        }
    }

    /**
     * Shows the same connecting state as showLoading. It is called internally when the player has
     * been started but is not yet playing.
     */
    public void showPreparing() {
        playerLayout.notifyConnecting();
    }

    @Override
    public void showLoading() {
        playerLayout.notifyConnecting();
    }

    @Override
    public void hideLoading() {

        // Re-applies capacity-based visibility when loading ends. initCapacityUI returns early
        // while the device's cloud state is still null.
        initCapacityUI();
    }

    @Override
    public void showError() {
        playerLayout.notifyFailed();

        boolean online = player.getDevice().isOnline();
        ItemListUtils.setSlideStates(delegations, online);

        ItemListUtils.refreshItems(delegations);
    }

    @Override
    public void hideError() {
        // Turns slide off on every controller, then shows the buy-data prompt when the data plan
        // has expired and the offline view otherwise. The offline help link in initPlayerLayout
        // makes the same data-plan split.
        ItemListUtils.setSlideStates(delegations, false);

        if (activity.isDataPlanExpired()) {
            playerLayout.notifyBuy4GData();
        } else {
            playerLayout.notifyOffline();
        }
    }


    @Override
    public void refreshUi() {

        // Runs the pause and stop teardown directly and then hides the root. setupListeners is the
        // counterpart that calls onStart and onResume again, and the guards in onPause and onStop
        // make a later lifecycle teardown harmless.
        onPause();
        onStop();

        rootLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setupListeners() {
        AppLog.debug(TAG, "onConfigurationChangedForInit()");
        // Restores the portrait window flags. It then recomputes the player size from the current
        // display width before restarting the presenter.
        setupPortraitWindow();


        rootLayout.setVisibility(View.VISIBLE);
        relayoutPlayerView();
        onStart();
        onResume();

        // Panorama toggle states are only re-applied while a panorama is running; otherwise they
        // keep their current values.
        if (PanoramaProcessor.isRunning()) {
            refreshPanoramaState();
        }

    }

    @Override
    public void initViews() {

    }

    private void initExtraViews() {
    }

    /**
     * cameraInfo is captured once here. The settings click uses this snapshot, while the share
     * click reads player.getDevice() each time.
     */
    private void initTitle() {
        titleLayout = rootLayout.findViewById(R.id.layout_title);
        refreshTitle();
        final CameraInfo cameraInfo = player.getDevice();
        titleLayout.setOnClickListener(new CameraPortraitTitleLayout.TitleClickListener() {
            @Override
            public void onShareClick() {
                AppLog.debug(TAG, "onShareClickListener: ");
                LivePlayTracker.trackLiveDeviceShareClick(activity);
                // Share and settings both go through PanoramaSuspendDialog, and the target page
                // opens only from its onStop callback.
                new PanoramaSuspendDialog(activity).show(new PanoramaSuspendDialog.OnStopListener() {
                    @Override
                    public void onStop() {
                        FriendShareActivity.start(activity, player.getDevice());
                    }
                });
            }

            @Override
            public void onBackClick() {
                activity.exitPage();
            }

            @Override
            public void onSettingClick() {
                // Special devices skip tracking and the dialog. Their settings page is the TV
                // video-call settings, opened with the weak parent's label and name and this
                // camera's device id. Without a parent, only an invalid-parameter toast is shown.
                if (CommonUtils.isSpecialDevice(cameraInfo)) {
                    CameraInfo phoneCallCamera = cameraInfo.getWeakParent();
                    if (phoneCallCamera != null) {
                        TvVideoCallSettingActivity.start(activity, phoneCallCamera.getLocationLabel(),
                                phoneCallCamera.getDisplayName(), cameraInfo.getAliDeviceId());
                    } else {
                        ToastHelper2.showToast(activity.getString(R.string.param_invalid));
                    }
                    return;
                }
                LivePlayTracker.trackLiveDeviceSettingClick(activity);
                new PanoramaSuspendDialog(activity).show(new PanoramaSuspendDialog.OnStopListener() {
                    @Override
                    public void onStop() {
                        CommonUtils.openDeviceSettings(activity, cameraInfo);
                    }
                });
            }
        });
    }

    private void initPlayerLayout() {

        // Runs before the view fields below are assigned, which works because it looks up the
        // record time text on its own.
        adjustRecordTimeWidth();

        playerLayout = rootLayout.findViewById(R.id.layout_portrait_player);
        recordTimeIcon = rootLayout.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeText = rootLayout.findViewById(R.id.view_phone_video_record_time_text);
        recordClockLayout = rootLayout.findViewById(R.id.layout_record_clock);
        soundMuteIcon = rootLayout.findViewById(R.id.view_sound_mute);
        lensCoverIcon = rootLayout.findViewById(R.id.view_lens_cover);
        resolutionView = rootLayout.findViewById(R.id.view_resolution);
        fullscreenIcon = rootLayout.findViewById(R.id.view_open_fullscreen);
        playerStartIcon = rootLayout.findViewById(R.id.view_player_start);
        networkSpeedText = rootLayout.findViewById(R.id.view_network_speed);

        // Touches on the video layer go to the activity's listener. The four overlay icons route
        // to this presenter's onTouch, which dispatches by view identity.
        playerLayout.setPlayerLayerOnTouchListener(activity.getPlayerTouchListener());
        playerLayout.setCameraInfo(player.getDevice());

        playerStartIcon.setOnTouchListener(this);
        soundMuteIcon.setOnTouchListener(this);
        fullscreenIcon.setOnTouchListener(this);
        lensCoverIcon.setOnTouchListener(this);


        // There is no id case in onClick for the failed view. onClick compares the view itself
        // before its switch and calls retryPlay.
        playerLayout.getFailedView().setOnClickListener(this);
        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView view) {
                // Makes the same data-plan split as hideError. An expired plan opens the data
                // package market; otherwise the offline help page opens.
                if (activity.isDataPlanExpired()) {
                    CloudMarketActivity.startPackages(activity, player.getDevice().getAliDeviceId(), player.getDevice().getDeviceName());
                } else {
                    CameraOfflineHelpActivity.start(activity, player.getDevice());
                }
            }
        });
        playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView view) {
                // A null device client shows the start-up failure toast and sends no request.
                CameraSettingsClient deviceSettingClient = (CameraSettingsClient) activity.getDevice();
                if (deviceSettingClient != null) {
                    // Non-owners need control permission from the shared-device cache before the
                    // power request is sent; owners skip this check.
                    SharedDevice friend = FriendCache.getInstance().getFriend(player.getDevice().getAliDeviceId());
                    if(!player.getDevice().isOwner() && !friend.canControlDevice()){
                        ToastHelper2.showToast(activity.getString(R.string.no_operation_permission));
                        return;
                    }
                    // This callback asks for UI-thread delivery. On success it shows the rebooting
                    // view and logs the operation with the device's display name; otherwise it
                    // shows the failure toast.
                    deviceSettingClient.setPowerControl(1, 0, new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            if (response.isSuccess()) {
                                ToastHelper2.showToast(activity.getString(R.string.startup_success));
                                playerLayout.notifyDeviceOnRebooting();
                                ToastUtils.logOperation(String.format(activity.getString(R.string.log_device_on), player.getDevice().getDisplayName()));
                            } else {
                                ToastHelper2.showToast(activity.getString(R.string.startup_failed));
                            }
                        }
                    });
                } else {
                    ToastHelper2.showToast(activity.getString(R.string.startup_failed));
                }
            }
        });
        recordClockLayout.setOnClickListener(this);

        // The view gets the player's own resolution list and selected index, then starts
        // collapsed.
        resolutionView.setResolutions(player.getResolutionList());
        resolutionView.setSelectedPosition(player.getSelectedResolutionIndex());
        resolutionView.collapseList();

        resolutionView.setOnResolutionClickListener(new CameraResolutionView.OnResolutionClickListener() {
            @Override
            public void onResolutionClick(IdNameItem item) {
                // Changing the resolution is refused while a stream recording runs. Resetting the
                // selection to the player's index undoes the change the view already shows.
                if (player.isRecording()) {
                    ToastHelper2.showToast(activity.getString(R.string.deny_change_resolution_when_stream_recording));
                    resolutionView.setSelectedPosition(player.getSelectedResolutionIndex());
                    return;
                }

                player.changeResolution(item);

                LivePlayTracker.trackLiveResolutionClick(activity);
            }
        });

        edgeEffectView = rootLayout.findViewById(R.id.view_edge_effect);
    }

    private void initPauseState() {
        pauseStateLayout = rootLayout.findViewById(R.id.layout_player_pause_state);
        pauseStateView = rootLayout.findViewById(R.id.view_player_pause_state);

        // Consumes every touch on the pause overlay, so controls underneath can't be used while it
        // is visible; only pauseStateView's click does anything.
        pauseStateLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        pauseStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the same start path as a tap on the play icon while stopped, in
                // onPlayerStartTouch.
                player.start3();

                pauseControl.onNetworkChanged(true);

                LivePlayTracker.trackLiveStartPlayButtonClick(activity, true);

                pauseStateLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void initControlPanel() {

        controlPanelLayout = rootLayout.findViewById(R.id.layout_control_panel);

        snapPictureEntry = rootLayout.findViewById(R.id.view_control_snap_picture);
        openPvrEntry = rootLayout.findViewById(R.id.view_control_open_pvr);
        phoneVideoRecordEntry = rootLayout.findViewById(R.id.view_control_phone_video_record);
        cloudVideoEntry = rootLayout.findViewById(R.id.view_control_open_cloud_video);

        phoneTalkLayout = rootLayout.findViewById(R.id.view_open_speak_panel);
        phoneCallView = phoneTalkLayout.getPhoneCallView();
        speakingView = phoneTalkLayout.getSpeakingView();

        cloudVideoEntry.setOnClickListener(this);
        phoneTalkLayout.setOnClickListener(this);
        phoneVideoRecordEntry.setOnClickListener(this);
        snapPictureEntry.setOnClickListener(this);
        openPvrEntry.setOnClickListener(this);
        phoneCallView.setOnClickListener(this);

        // The push-to-talk view uses a touch listener rather than a click listener, so
        // onSpeakViewTouch can react to press and release separately.
        speakingView.setOnTouchListener(this);

        // Special devices get no cloud video, PVR or talk entries, and the panel uses a different
        // mode and spacing. initCapacityUI later hides the cloud entry for them again.
        if (CommonUtils.isSpecialDevice(player.getDevice())) {
            cloudVideoEntry.setVisibility(View.GONE);
            openPvrEntry.setVisibility(View.GONE);
            phoneTalkLayout.setVisibility(View.GONE);

            controlPanelLayout.setLayoutModeAndSpacing(3, 75);
        } else {
            cloudVideoEntry.setVisibility(View.VISIBLE);
            openPvrEntry.setVisibility(View.VISIBLE);
            phoneTalkLayout.setVisibility(View.VISIBLE);
        }
        // Sounds are preloaded here; snapPicture later calls playOrLoadSound for the screenshot
        // sound.
        SoundPlayer.getInstance().preloadAllSounds(activity);
    }

    private void initDelegations() {
        // Each controller wraps one view and is added to delegations so that bulk updates reach
        // it, while the fields keep direct handles for targeted updates. The final call turns
        // refresh off for every entry, including the ones the control panel added earlier.
        mobileControl = new ShareViewController(titleLayout);
        delegations.add(mobileControl);
        intercomControl = new EnabledOnlineState(cloudVideoEntry);
        phoneCallControl = new EnabledOnlineCapacityState(openPvrEntry);
        speakControl = new PortraitPhoneTalkState(phoneTalkLayout);
        snapControl = new PlayerStartedViewController(snapPictureEntry);
        recordControl = new RecordButtonController(phoneVideoRecordEntry);
        delegations.add(intercomControl);
        delegations.add(phoneCallControl);
        delegations.add(speakControl);
        delegations.add(snapControl);
        delegations.add(recordControl);
        pvrControl = new PanoramaButtonController(activity.getPlayerView());
        qualityControl = new PlayerLayoutController(playerLayout, resolutionView);
        muteControl = new PlayerControlsController(playerLayout, soundMuteIcon);
        lensCoverControl = new VisibleCoverState(lensCoverIcon);
        delegations.add(qualityControl);
        delegations.add(muteControl);
        delegations.add(lensCoverControl);
        delegations.add(pvrControl);
        pauseControl = new PortraitPlayPauseButton(playerStartIcon);
        delegations.add(pauseControl);
        ItemListUtils.setRefreshEnabled(delegations, false);
    }

    private void updateOwnerState() {
        // The lock state of every controller follows ownership of the device.
        boolean owner = player.getDevice().isOwner();
        ItemListUtils.setLockStates(delegations, owner);
    }

    private void updateOnlineState() {
        boolean online = player.getDevice().isOnline();
        ItemListUtils.setSlideStates(delegations, online);
    }

    private void refreshPermissions() {
        // Permission flags come from the shared-device cache entry for this device id. Look-back
        // gates the cloud video and PVR entries, control gates mute and talk, and preview gates
        // the resolution control. The resolution control is force-hidden for special devices
        // whatever the flag says.
        String deviceId = player.getDevice().getAliDeviceId();
        SharedDevice friend = FriendCache.getInstance().getFriend(deviceId);
        boolean playback = friend.canLookBackVideo();
        intercomControl.onZoomChanged(playback);
        phoneCallControl.onZoomChanged(playback);
        boolean control = friend.canControlDevice();
        muteControl.onZoomChanged(control);
        speakControl.onZoomChanged(control);
        boolean setting = friend.canPreviewVideo();
        qualityControl.onZoomChanged(setting);
        qualityControl.setForceHide(CommonUtils.isSpecialDevice(player.getDevice()));

        // These are separate ifs rather than an else-if chain. Only one of these layouts can be
        // non-null, so at most one of the calls runs.
        if (skyControlLayout != null) {
            skyControlLayout.refreshFriendPermissions(player.getDevice().getAliDeviceId());
        }
        if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.refreshUserPermissions(player.getDevice().getAliDeviceId());
        }
        if (jcoControlLayout != null) {
            jcoControlLayout.applyUserPrivilege(player.getDevice().getAliDeviceId());
        }
    }

    private void initControlPanelUI() {
        // Special devices take the OTT panel before any device type check. A CameraSettingsClient
        // gets the first Sky panel when its product key passes isSkyProductId, and the V2 panel
        // otherwise. A CommonDevice gets the JCO panel. Any other device type is only logged, and
        // no panel is inflated.
        if (CommonUtils.isSpecialDevice(player.getDevice())) {
            initOttControlPanel();
            return;
        }
        if (DeviceTypeChecks.isCameraSettingsClient(activity.getDevice())) {
            if (CommonUtils.isSkyProductId(player.getDevice().getProductKey())) {
                initSkyControlPanel();
                return;
            }

            initSkyControlPanelV2();
        } else if (DeviceTypeChecks.isCommonDevice(activity.getDevice())) {
            initJcoControlPanel();

        } else {
            ValidationLog.logDeviceMismatch(TAG, activity.getDevice(), "initControlPanelUI");
        }

    }

    private void initJcoControlPanel() {
        // Inflating a ViewStub replaces it in the view hierarchy, so each panel can be inflated
        // only once per root layout.
        jcoControlLayout = (JCOCameraControlLayout) ((ViewStub) rootLayout.findViewById(R.id.view_stub_jco_camera_control)).inflate()
                .findViewById(R.id.view_jco_control_panel);
        jcoControlLayout.setDevice((CommonDevice) activity.getDevice());
        jcoControlLayout.setPtzControlDelegate(activity.getPtzControlDelegate());
        // The panel takes snapshots straight from the player. Its voice-mode request goes to
        // switchVoiceMode, and the panel receives that method's 0 or 1 result as the status.
        jcoControlLayout.setPlayOperationCallBack(new SnapshotSource() {
            @Override
            public Bitmap captureBitmap() {
                return player.snapshot();
            }

            @Override
            public int getStatus() {
                return switchVoiceMode();
            }
        });


        // The panel's controllers join delegations, so bulk lock, slide, refresh and toggle
        // updates reach them as well.
        delegations.addAll(jcoControlLayout.getDelegationList());
    }

    private void initSkyControlPanel() {
        skyControlLayout = (SkyCameraControlLayout) ((ViewStub) rootLayout.findViewById(R.id.view_stub_sky_camera_control)).inflate()
                .findViewById(R.id.view_sky_control_panel);
        skyControlLayout.setDevice((CameraSettingsClient) activity.getDevice());
        skyControlLayout.setPlayer(player);

        // When the activity has a PTZ delegate, both the panel and this presenter attach to it.
        // This class implements RockerView.OnRockerTouchListener, so it is registered as the
        // delegate's touch listener.
        RockerListenerAdapter ptzControlDelegate = activity.getPtzControlDelegate();
        if (ptzControlDelegate != null) {
            skyControlLayout.setPtzControlDelegate(ptzControlDelegate);
            ptzControlDelegate.setTouchListener(this);
        }
        skyControlLayout.setPlayOperationCallBack(new SnapshotSource() {
            @Override
            public Bitmap captureBitmap() {
                return player.snapshot();
            }

            @Override
            public int getStatus() {
                return switchVoiceMode();
            }
        });
        // Each panel status refresh notifies the activity and re-applies panorama state, then sets
        // PTZ enablement from the panel's isLegalCommand flag. Because that call comes last, it
        // overrides the enablement refreshPanoramaState has just set.
        skyControlLayout.setRefreshViewStatusListener(new SkyCameraControlLayout.RefreshViewStatusListener() {
            @Override
            public void onRunningChanged(boolean isLegalCommand) {
                activity.onViewStatusRefreshed();
                refreshPanoramaState();

                RockerListenerAdapter ptzControlDelegate = activity.getPtzControlDelegate();
                if (ptzControlDelegate instanceof PtzControlDelegate) {
                    ((PtzControlDelegate) ptzControlDelegate).setEnabled(isLegalCommand);
                }
            }
        });

        delegations.addAll(skyControlLayout.getDelegationList());

    }

    private void initSkyControlPanelV2() {


        // Follows the same steps as initSkyControlPanel, with the V2 layout and its own listener
        // type.
        skyControlLayoutV2 = (SkyCameraControlLayoutV2) ((ViewStub) rootLayout.findViewById(R.id.view_stub_sky_camera_control_v2)).inflate()
                .findViewById(R.id.view_sky_control_panel);
        skyControlLayoutV2.setDevice((CameraSettingsClient) activity.getDevice());
        skyControlLayoutV2.setPlayer(player);

        RockerListenerAdapter ptzControlDelegate = activity.getPtzControlDelegate();
        if (ptzControlDelegate != null) {
            skyControlLayoutV2.setPtzControlDelegate(ptzControlDelegate);
            ptzControlDelegate.setTouchListener(this);
        }


        skyControlLayoutV2.setPlayOperationCallBack(new SnapshotSource() {
            @Override
            public Bitmap captureBitmap() {
                return player.snapshot();
            }

            @Override
            public int getStatus() {
                return switchVoiceMode();
            }
        });
        skyControlLayoutV2.setRefreshViewStatusListener(new SkyCameraControlLayoutV2.RefreshViewStatusListener() {
            @Override
            public void onRefresh(boolean isLegalCommand) {
                activity.onViewStatusRefreshed();
                refreshPanoramaState();

                RockerListenerAdapter ptzControlDelegate = activity.getPtzControlDelegate();
                if (ptzControlDelegate instanceof PtzControlDelegate) {
                    ((PtzControlDelegate) ptzControlDelegate).setEnabled(isLegalCommand);
                }
            }
        });

        delegations.addAll(skyControlLayoutV2.getDelegationList());

    }

    private void initOttControlPanel() {
        skyOttControlLayout = (SkyOttControlLayout) ((ViewStub) rootLayout.findViewById(R.id.view_stub_ott_camera_control)).inflate()
                .findViewById(R.id.view_ott_control_panel);
        // The OTT panel only receives the camera's weak parent. Unlike the other panels, it adds
        // no controllers to delegations.
        skyOttControlLayout.setPhoneCallCamera(player.getDevice().getWeakParent());

    }

    /**
     * A TimerTask that checks whether the device's PTZ operation mode still equals expectedMode.
     * On a mismatch it reports power off to the panel and cancels itself, so later runs stop.
     * Failed requests, and results that are not DeviceProperties, leave the task scheduled.
     */
    private class PtzModeCheckTask extends TimerTask {
        private PowerListener controlPanel;
        private int expectedMode;

        public PtzModeCheckTask(PowerListener controlPanel, int expectedMode) {
            this.controlPanel = controlPanel;
            this.expectedMode = expectedMode;
        }

        @Override
        public void run() {
            DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(player.getDevice(),
                    new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onSucceeded(@NonNull BasePropertyValue basePropertyValue) {
                            if (!PropertyTypeChecks.isDeviceProperties(basePropertyValue)) {
                                ValidationLog.logInvalidProperty(TAG, basePropertyValue, "");
                                return;
                            }
                            DeviceProperties deviceProperties = (DeviceProperties) basePropertyValue;
                            AppLog.error(TAG, "CheckPTZOperationModeTask ptzOperationMode:" + deviceProperties.getPtzOperationMode());
                            if (deviceProperties.getPtzOperationMode().getValue() != expectedMode) {
                                controlPanel.onPowerChanged(false);
                                cancel();
                            }
                        }
                    });
        }
    }

    private void initHintViews() {
        // Touches on the snapshot overlay go to onSnapAnimationTouch, and a click on the sound
        // hint opens the camera's sound settings through onClick.
        snapAnimationView = rootLayout.findViewById(R.id.view_snap_picture_animation);
        snapAnimationView.setOnTouchListener(this);

        soundCloseHintView = rootLayout.findViewById(R.id.view_sound_setting_hint);
        soundCloseHintView.setOnClickListener(this);
    }

    private void initCapacityUI() {

        // Capacity comes from the device's cloud state. While that is null, the method returns
        // before touching any control, so the earlier visibility stays as it was.
        CommonDeviceCapacity capacityInterface = (CommonDeviceCapacity) player.getDevice().getCloudState();
        if (capacityInterface == null) {
            AppLog.warn(TAG, "initCapacityUI, capacityInterface is null");
            return;
        }

        AppLog.debug(TAG, "capacityInterface.hasIntercom(): " + capacityInterface.hasIntercom());

        // The cloud video entry is enabled only with market access and cloud record, and it is
        // visible only with market access on a non-special device. For a special device the
        // enabled flag is still set while the entry stays gone.
        boolean cloudRecord = AccountStateUtils.isMarketAllowed() && capacityInterface.hasCloudRecord();
        intercomControl.onRecordingChanged(cloudRecord);

        if (AccountStateUtils.isMarketAllowed() && !CommonUtils.isSpecialDevice(player.getDevice())) {
            intercomControl.onRecordingChanged(capacityInterface.hasCloudRecord());
            cloudVideoEntry.setVisibility(View.VISIBLE);
        } else {
            cloudVideoEntry.setVisibility(View.GONE);
        }
        // The storage-card, intercom and lens-cover capacities enable the PVR entry, the talk
        // layout and the lens-cover icon respectively.
        phoneCallControl.onRecordingChanged(capacityInterface.hasSdCard());
        speakControl.onRecordingChanged(capacityInterface.hasIntercom());
        lensCoverControl.onRecordingChanged(capacityInterface.hasLensCover());

        // The share control in the title is force-hidden only for special devices.
        if (CommonUtils.isSpecialDevice(player.getDevice())) {
            mobileControl.setForceHide(true);
        } else {
            mobileControl.setForceHide(false);
        }

        if (skyControlLayout != null) {
            skyControlLayout.initCapacityUI();
        }
        if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.initCapacityUi();
        }
        if (jcoControlLayout != null) {
            jcoControlLayout.initCapacityUI();
        }

        // A cellular device without cloud record turns the cloud entry into a top-up entry, with
        // its own title and icon, and enables it. onCloudVideoClick checks the same condition to
        // open the data package market.
        if (needsTopUp()) {
            cloudVideoEntry.setTitle(activity.getString(R.string.charge_flow));
            cloudVideoEntry.setIcon(R.drawable.portrait_topup_selector);
            intercomControl.onRecordingChanged(true);
        }
    }

    private boolean needsTopUp() {
        // True only when the cloud state exists, lacks cloud record and has cellular. A null cloud
        // state counts as false.
        CommonDeviceCapacity capacityInterface = (CommonDeviceCapacity) player.getDevice().getCloudState();
        if (capacityInterface != null && !capacityInterface.hasCloudRecord() && capacityInterface.hasCellular()) {
            return true;
        }
        return false;
    }

    private void adjustRecordTimeWidth() {
        // Fixes the record time text box to the measured width of 00:00:00 at the view's text size
        // plus a padding dimension, so changing digits do not resize it. For example, if the
        // digits measure 150 px and the dimension resolves to 30 px, the width becomes 180 px.
        View view = rootLayout.findViewById(R.id.view_phone_video_record_time_text);
        Paint paint = new Paint();
        float textSize = ((TextView) view).getTextSize();
        paint.setTextSize(textSize);

        Paint.FontMetrics fm = paint.getFontMetrics();

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        Rect bounds = new Rect();
        paint.getTextBounds("00:00:00", 0, "00:00:00".length(), bounds);

        int width = bounds.width();
        layoutParams.width = width + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        // FontMetrics top lies above the baseline (negative) and bottom below it (positive). For
        // example, top -40 and bottom 11 give a height of 51 px.
        layoutParams.height = (int) Math.abs(fm.bottom - fm.top);
        view.setLayoutParams(layoutParams);
    }

    private void showRecordClock() {
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    private void hideRecordClock() {
        // INVISIBLE rather than GONE keeps the clock's space in the layout.
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    private static final long AUTO_HIDE_DELAY_MS = 4000L;

    /**
     * Ticks once a second while a phone call is connected. Each tick advances the speaker helper's
     * frame count and shows the formatted count as the call duration. It reads the helper from the
     * activity rather than the field. onReady and refreshSpeakState start it, and every path that
     * ends a call, as well as onPause, stops it.
     */
    private IntervalTimer speakTimer = new IntervalTimer(1000L, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
        @Override
        public void onFinish(IntervalTimer intervalTimer) {

        }

        @Override
        public void onTick(IntervalTimer intervalTimer, long millisTo) {
            AliSpeakerHelper speakController = activity.getSpeakerHelper();
            speakController.incrementFrames();

            phoneCallView.setDuration(CommonUtils.formatDuration(speakController.getRecordedFrames()));
        }
    });

    /**
     * Snapshot frames come from the activity's captureFrame, not from the player.
     */
    private PictureCaptureTask.BitmapSource captureCallback = new PictureCaptureTask.BitmapSource() {
        @Override
        public Bitmap getBitmap() {
            return activity.captureFrame();
        }
    };

    private void snapPicture() {
        // The ready state is forced first. A capture still running is cancelled, so only one
        // animation uses the overlay at a time.
        playerLayout.notifyVideoReady();

        if (null != captureTask && captureTask.isCapturing()) {
            captureTask.cancelCapture();
        }


        captureTask = new PictureCaptureTask(snapAnimationView);
        captureTask.setBitmapSource(captureCallback);

        int left = 0;
        int top = 0;
        int width = playerLayout.getWidth();
        int height = playerLayout.getHeight();
        // The start rectangle is the player's full size at the origin.
        captureTask.setStartRect(left, top, width, height);

        // the thumbnail shrinks to a third of the player size
        int targetWidth = width / 3;
        int targetHeight = height / 3;

        // The finish rectangle gets 0 for its first two arguments. For a 1080 x 606 player,
        // integer division gives 360 and 202 for the rest.
        int r = 0;
        int b = 0;
        captureTask.setFinishRect(r, b, targetWidth, targetHeight);
        snapAnimationView.setVisibility(View.VISIBLE);

        SoundPlayer.getInstance().playOrLoadSound(R.raw.screenshot);

        // The capture runs on its own named thread. No reference to the thread is kept;
        // cancellation goes through captureTask.
        Thread thread = new Thread(captureTask);
        thread.setName("CapturePictureTask");
        thread.start();
    }

    /**
     * Keeps the mute control and the player's mute state consistent with talking. Any start
     * disables the mute control, and a phone call also unmutes the player. A stop or an error
     * re-enables the control and restores the stored mute preference. Push-to-talk start and stop
     * are also reported to the activity.
     */
    private AliSpeakerHelper.SpeakerStateListener speakCallback = new AliSpeakerHelper.SpeakerStateListener() {
        @Override
        public void onStopped(int type) {
            muteControl.setEnable(true);
            player.setMute(activity.getMuteFlag().isEnabled());

            if (AliSpeakerHelper.STATE_SPEAKING == type) {
                activity.onSpeakStopped();
                speakingView.setState(0);
            } else if (AliSpeakerHelper.STATE_PHONE_CALL == type) {
                phoneCallView.setState(PortraitPhoneCallView.STATE_NORMAL);
                speakTimer.stop();
            }
        }

        @Override
        public void onReady(int type) {
            // Only a phone call has a ready step: the view switches to on-call and the duration
            // timer starts.
            if (AliSpeakerHelper.STATE_PHONE_CALL == type) {
                phoneCallView.setState(PortraitPhoneCallView.STATE_ON_THE_CALL);
                speakTimer.start(Integer.MAX_VALUE);
            }
        }

        @Override
        public void onStarted(int type) {
            if (AliSpeakerHelper.STATE_SPEAKING == type) {
                activity.onSpeakStarted();
            } else if (AliSpeakerHelper.STATE_PHONE_CALL == type) {
                player.setMute(false);
            }
            muteControl.setEnable(false);
        }

        @Override
        public void onError2(int type, int what, int detailCode) {
            AppLog.error(TAG, "onError:" + type + ", what:" + what + ",extra:" + detailCode);
            // detailCode is used as a string resource id for the toast. Any type other than
            // push-to-talk is handled as a phone call.
            ToastHelper2.showToast(activity.getResources().getString(detailCode));

            muteControl.setEnable(true);
            player.setMute(activity.getMuteFlag().isEnabled());
            if (AliSpeakerHelper.STATE_SPEAKING == type) {
                activity.onSpeakStopped();
                speakingView.setState(0);
            } else {
                phoneCallView.setState(PortraitPhoneCallView.STATE_NORMAL);
                speakTimer.stop();
            }
        }
    };

    /**
     * Registered in onResume; level reports are ignored.
     */
    private AliSpeakerHelper.AudioLevelListener volumeCallback = new AliSpeakerHelper.AudioLevelListener() {
        @Override
        public void onLevel(double level) {
        }
    };


    /**
     * Every path that ends a recording clears the button state and hides the clock, then hands the
     * result to playerLayout.onSaveFile. Only onRecordingSaved passes a file and true; the others
     * pass null and false.
     */
    private RecordingCallback recordCallback = new RecordingCallback() {
        @Override
        public void onRecordingStart() {
            recordControl.setRecordState(true);

            // The clock text starts from the player's current duration, and onRecordingInfo
            // updates it afterwards.
            recordTimeText.setText(player.getStreamRecordingDurationText());

            showRecordClock();
        }

        @Override
        public void onRecordingPause() {
            recordControl.setRecordState(false);
            hideRecordClock();
            playerLayout.onSaveFile(player.getDevice(), null, false);
        }

        @Override
        public void onRecordingCancel() {
            recordControl.setRecordState(false);

            hideRecordClock();
            playerLayout.onSaveFile(player.getDevice(), null, false);
        }

        @Override
        public void onRecordingInfo(long durationMs, String time) {
            recordTimeText.setText(time);
        }

        @Override
        public void onRecordingSaved(File outputFile) {
            recordControl.setRecordState(false);

            hideRecordClock();
            playerLayout.onSaveFile(player.getDevice(), outputFile, true);
        }

        @Override
        public void onRecordingStop() {
            recordControl.setRecordState(false);
            hideRecordClock();
            playerLayout.onSaveFile(player.getDevice(), null, false);
        }

        @Override
        public void onRecordingResume() {
            recordControl.setRecordState(false);

            hideRecordClock();
            playerLayout.onSaveFile(player.getDevice(), null, false);
        }
    };

    /**
     * A down event is claimed only when it lands inside the capture task's area, as containsPoint
     * decides. An up event opens the saved picture when a path exists, and is consumed either way.
     * The file is stored in TimedObjectCache, and the returned key goes to GalleryActivity
     * together with the literal mode string.
     */
    private boolean onSnapAnimationTouch(MotionEvent event) {
        AppLog.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (null == captureTask) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return captureTask.containsPoint(event.getX(), event.getY());
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            String postPath = captureTask.getFilePath();
            if (!TextUtils.isEmpty(postPath)) {

                File file = new File(postPath);
                String pid = TimedObjectCache.getInstance().put(file);

                GalleryActivity.start(activity, "photo.detail.directly", pid);
            }
            return true;
        }
        return false;
    }

    /**
     * Leaves fullscreen by clearing FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, showing the system
     * bars and the action bar, and resetting the player view's zoom.
     */
    private void setupPortraitWindow() {
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);

        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);


        ActionBar ab = activity.getSupportActionBar();
        if (null != ab) {
            ab.show();
        }

        activity.getPlayerView().resetZoom(true);

    }

    private boolean soundMuteViewOnTouch(MotionEvent event) {
        // Consumes every touch, but acts only on ACTION_UP while playing. The new value is the
        // inverse of the player's current mute state, and it is written to the stored preference,
        // the icon and the player together. While the activity is in speaking mode, muting is
        // refused with a toast.
        if (!player.isPlaying()) {
            return true;
        }
        PreferenceFlag preferenceFlag = activity.getMuteFlag();
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            if (activity.isSpeakingMode()) {
                AppLog.error(TAG, "soundMuteViewOnTouch activity isOnSpeakingMode: " + true);

                ToastHelper2.showToast(activity.getString(R.string.can_not_set_mute_on_speaking_mode));
            } else {
                boolean toMute = !player.isMuted();

                preferenceFlag.setEnabled(activity, toMute);
                muteControl.setViewSelected(toMute);

                player.setMute(toMute);

                LivePlayTracker.trackLiveMuteClick(activity, toMute);
            }
        }

        AppLog.debug(TAG, "##mute: " + preferenceFlag.isEnabled());

        return true;
    }

    private void setLensCover(final boolean covered) {
        // Sends 1 to cover the lens and 0 to uncover it. The icon state changes only after a
        // successful response, so a failed request leaves it unchanged. This callback returns
        // false from runOnUiThread, unlike the start-up request.
        CameraSettingsClient deviceSettingClient = (CameraSettingsClient) activity.getDevice();
        if (deviceSettingClient != null) {
            deviceSettingClient.setLensCover(covered ? 1 : 0, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return false;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    if (response.isSuccess()) {
                        lensCoverControl.setCoverState(covered);
                    }
                }
            });
        }
    }

    private boolean onLensCoverTouch(MotionEvent event) {
        // The target state is the inverse of the controller's current cover state, not a value
        // read back from the device.
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            setLensCover(!lensCoverControl.isCoverState());
        }
        return true;
    }

    /**
     * Push-to-talk. A press requests RECORD_AUDIO: a result of 0 checks the camera sound setting,
     * sets the speaking state and starts speaking, while any other result goes to
     * activity.onPermissionRequired. A release or cancel always resets the view and stops
     * speaking. The press is tracked whatever the permission result.
     */
    private boolean onSpeakViewTouch(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppLog.debug(TAG, "speakView selected: " + speakingView.isSelected() + ", press: " + speakingView.isPressed());
                AppLog.debug(TAG, "audioPermission: " + PermissionUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO));

                int result = PermissionUtils.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
                if (result == 0) {
                    checkCameraSoundSetting();

                    speakingView.setState(1);
                    speakController.startSpeaking();
                } else {
                    activity.onPermissionRequired(result);
                }

                LivePlayTracker.trackLiveOpenSpeakingModeClick(activity);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                speakingView.setPressed(false);
                speakingView.setState(0);
                speakController.stopSpeaking();
                break;
        }
        return true;
    }


    private boolean onFullscreenTouch(MotionEvent event) {
        // Only ACTION_UP switches to fullscreen, but every event is consumed.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            LivePlayTracker.trackLiveFullscreenClick(activity);

            activity.switchToFullscreen();
        }

        return true;
    }

    /**
     * Toggles playback on ACTION_UP. Stopping ends a recording first, reported through
     * onRecordingStop, then stops the player, turns refresh off, ends any phone call and shows the
     * pause overlay. Starting hides the overlay again.
     */
    private boolean onPlayerStartTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (player.isPlaying()) {
                if (player.isRecording()) {
                    player.stopRecord();
                    recordCallback.onRecordingStop();
                }

                player.stop2();

                ItemListUtils.setRefreshEnabled(delegations, false);

                stopPhoneCall();
                LivePlayTracker.trackLiveStartPlayButtonClick(activity, false);

                pauseStateLayout.setVisibility(View.VISIBLE);

                playerLayout.notifyVideoReady();
            } else {
                player.start3();

                pauseControl.onNetworkChanged(true);

                LivePlayTracker.trackLiveStartPlayButtonClick(activity, true);

                pauseStateLayout.setVisibility(View.INVISIBLE);
            }
        }

        return true;
    }

    private void openPvr() {
        if (pvrOnClickAction == null) {
            // CommonDevice devices get the JCP action and every other device type gets the Ali
            // action; both receive pvrCallback.
            if (activity.getDevice() instanceof CommonDevice) {
                AppLog.debug(TAG, "JCPOpenPvrOnClickAction");
                pvrOnClickAction = new JcpOpenPvrOnClickAction(activity, player.getDevice(), pvrCallback);
            } else {
                AppLog.debug(TAG, "AliIotOpenPvrOnClickAction");
                pvrOnClickAction = new AliOpenPvrOnClickAction(activity, player.getDevice(), pvrCallback);
            }
        }

        pvrOnClickAction.onClick();
    }

    private void onPvrClick() {
        // The PVR page opens only from the suspend dialog's onStop callback.
        PanoramaSuspendDialog dialog = new PanoramaSuspendDialog(activity);
        dialog.show(new PanoramaSuspendDialog.OnStopListener() {
            @Override
            public void onStop() {
                openPvr();
            }
        });
    }

    /**
     * Decides what to show when the PVR action finds no storage card. Without market access, or
     * when a top-up is needed, only the no-card toast appears. Otherwise the VIP state chooses the
     * dialog, taken from the activity's cache when present, or fetched and then cached.
     */
    private void handleNoStorage() {
        if (!AccountStateUtils.isMarketAllowed()) {
            ToastHelper2.showToast(activity.getString(R.string.hint_not_insert_sdcard));
            return;
        }

        if (needsTopUp()) {
            ToastHelper2.showToast(activity.getString(R.string.hint_not_insert_sdcard));
            return;
        }

        final CameraInfo cameraInfo = player.getDevice();


        VipInfo vipInfo = activity.getCachedVipInfo();
        if (null != vipInfo) {
            showNoSdCardDialog(vipInfo);
            return;
        }

        // Retrofit's execute runs synchronously on an io thread, and any non-null data is stored
        // in the activity's cache there. The result is observed on the main thread, and the
        // subscription joins disposables so onPause can dispose it.
        Observable.create(new ObservableOnSubscribe<Response<VipResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<VipResponse>> emitter) throws Exception {
                Response<VipResponse> syncResponse = RetrofitClients.getDeviceApi().getVipExpireInfo(cameraInfo.getAliDeviceId()).execute();
                if (null != syncResponse.body() && null != syncResponse.body().getData()) {
                    activity.setCachedVipInfo(syncResponse.body().getData());
                }
                emitter.onNext(syncResponse);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<VipResponse>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(Response<VipResponse> response) {
                // Results that arrive after a pause are dropped. A non-200 code or missing data
                // shows the request-failed toast, and exceptions thrown by execute reach onError,
                // which shows the same toast.
                if (!resumed) {
                    return;
                }
                if (200 != response.code()) {
                    Log.w(TAG, "openCloudVideo require CloudVipExpireInfo failed. response: " + response.toString());
                    ToastHelper2.showToast(activity.getString(R.string.request_fail));
                    return;
                }

                if (null == response.body() || null == response.body().getData()) {
                    Log.w(TAG, "openCloudVideo require CloudVipExpireInfo failed response.body(): null. " +
                            ".response: " + response.toString());
                    ToastHelper2.showToast(activity.getString(R.string.request_fail));
                    return;
                }

                showNoSdCardDialog(response.body().getData());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastHelper2.showToast(activity.getString(R.string.request_fail));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * When isNotVip is false, the dialog links to the cloud video page; otherwise it links to the
     * cloud market.
     */
    private void showNoSdCardDialog(VipInfo vipInfo) {
        if (!vipInfo.isNotVip()) {
            showNoSdCardCloudValidDialog();
        } else {
            showNoSdCardNoCloudDialog();
        }
    }

    private void showNoSdCardNoCloudDialog() {
        CenterDialog fragment = new CenterDialog();
        fragment
                .setHintText(activity.getString(R.string.tfcard_no_plugin))
                .setLeftText(activity.getString(R.string.know_it), false)
                .setRightText(activity.getString(R.string.goto_open_cloud_video), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        // Only owners go to the cloud market; shared users get a toast instead.
                        // The other two dialogs repeat this check.
                        if (player.getDevice().isOwner()) {
                            CloudMarketActivity.startDevice(activity, player.getDevice());
                        } else {
                            ToastHelper2.showToast(activity.getString(R.string.share_user_can_not_by_cloud_storage));
                        }
                    }
                });
        // Each dialog is shown with its own fragment tag through FragmentUtils.showFragment.
        FragmentUtils.showFragment(activity.getSupportFragmentManager(), fragment, "not_plugin_not_cloud_storage_fragment");
    }

    private void showNoSdCardCloudValidDialog() {
        CenterDialog fragment = new CenterDialog();
        fragment
                .setHintText(activity.getString(R.string.tfcard_no_plugin_cloud_vip_valid))
                .setLeftText(activity.getString(R.string.know_it), false)
                .setRightText(activity.getString(R.string.goto_cloud_video), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        CloudVideoActivity.launch(activity, player.getDevice());
                    }
                });
        FragmentUtils.showFragment(activity.getSupportFragmentManager(), fragment, "not_plugin_fragment");
    }

    /**
     * Shown by processOpenCloudVideoActivity when the VIP info is neither active nor SVIP.
     */
    private void showOpenCloudVideoDialog() {
        CenterDialog fragment = new CenterDialog();
        fragment
                .setHintText(activity.getString(R.string.tip_open_cloud_video))
                .setLeftText(activity.getString(R.string.later), false)
                .setRightText(activity.getString(R.string.goto_open_cloud_video), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();

                        if (player.getDevice().isOwner()) {
                            CloudMarketActivity.startDevice(activity, player.getDevice());
                        } else {
                            ToastHelper2.showToast(activity.getString(R.string.share_user_can_not_by_cloud_storage));
                        }
                    }
                });
        FragmentUtils.showFragment(activity.getSupportFragmentManager(), fragment, "no_cloud_storage_fragment");
    }

    /**
     * Works as a toggle. An active, prepared call is hung up at once, and the view and timer are
     * reset. Otherwise RECORD_AUDIO is requested. With a result of 0, a new call starts in the
     * connecting state only when the helper is idle, so taps while a call is still connecting do
     * nothing. Any other result goes to activity.onPermissionRequired.
     */
    private void onPhoneCallClick() {
        AppLog.debug(TAG, "isSpeaking:" + speakController.isActive() + ",isSpeakPrepared:" + speakController.isSpeakPrepared());
        if (speakController.isActive() && speakController.isSpeakPrepared()) {
            speakController.stopPhoneCall();
            phoneCallView.setState(PortraitPhoneCallView.STATE_NORMAL);
            speakTimer.stop();
        } else {

            int result = PermissionUtils.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
            if (result == 0) {
                if (!speakController.isActive()) {

                    checkCameraSoundSetting();

                    phoneCallView.setState(PortraitPhoneCallView.STATE_CONNECTING);
                    speakController.startPhoneCall();
                    LivePlayTracker.trackLiveOpenPhonecallModeClick(activity);
                } else {
                    AppLog.debug(TAG, "onPhoneCallClick, do nothing");
                }
            } else {
                activity.onPermissionRequired(result);
            }
        }
    }

    private void onCloudVideoClick() {
        PanoramaSuspendDialog dialog = new PanoramaSuspendDialog(activity);
        dialog.show(new PanoramaSuspendDialog.OnStopListener() {
            @Override
            public void onStop() {
                // Behind the suspend dialog, a device that needs a top-up opens the data package
                // market instead of the cloud video flow.
                if (needsTopUp()) {
                    CloudMarketActivity.startPackages(activity, player.getDevice().getAliDeviceId(), player.getDevice().getDeviceName());
                } else {
                    openCloudVideo();
                }
            }
        });
    }

    /**
     * Uses the same cache-then-fetch pattern as handleNoStorage and ends in
     * processOpenCloudVideoActivity. This copy also checks for a null response.
     */
    private void openCloudVideo() {
        final CameraInfo cameraInfo = player.getDevice();

        VipInfo vipInfo = activity.getCachedVipInfo();
        if (null != vipInfo) {
            processOpenCloudVideoActivity(vipInfo);
            return;
        }

        Observable.create(new ObservableOnSubscribe<Response<VipResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<VipResponse>> emitter) throws Exception {
                Response<VipResponse> syncResponse = RetrofitClients.getDeviceApi().getVipExpireInfo(cameraInfo.getAliDeviceId()).execute();
                if (null != syncResponse.body() && null != syncResponse.body().getData()) {
                    activity.setCachedVipInfo(syncResponse.body().getData());
                }
                emitter.onNext(syncResponse);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<VipResponse>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(Response<VipResponse> response) {
                if (!resumed) {
                    return;
                }
                if (null == response) {
                    Log.w(TAG, "openCloudVideo require CloudVipExpireInfo failed. response: null");
                    ToastHelper2.showToast(activity.getString(R.string.request_fail));
                    return;
                }

                if (200 != response.code()) {
                    Log.w(TAG, "openCloudVideo require CloudVipExpireInfo failed. response: " + response.toString());
                    ToastHelper2.showToast(activity.getString(R.string.request_fail));
                    return;
                }

                if (null == response.body() || null == response.body().getData()) {
                    Log.w(TAG, "openCloudVideo require CloudVipExpireInfo failed response.body(): null. " +
                            ".response: " + response.toString());
                    ToastHelper2.showToast(activity.getString(R.string.request_fail));
                    return;
                }

                processOpenCloudVideoActivity(response.body().getData());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastHelper2.showToast(activity.getString(R.string.request_fail));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void processOpenCloudVideoActivity(@NonNull VipInfo vipInfo) {
        AppLog.debug(TAG, "processOpenCloudVideoActivity, CloudVipExpireInfo:" + vipInfo.toString());


        // Order matters: isNotVip false launches the cloud video page. isSvip is tested only after
        // that, and shows the expiry dialog with the expire date formatted as yyyy-MM-dd. Anything
        // else offers to open cloud video.
        if (!vipInfo.isNotVip()) {
            CloudVideoActivity.launch(activity, player.getDevice());
        } else if (vipInfo.isSvip()) {

            String dateStr = TimeFormatter.format(vipInfo.getExpireDate(), "yyyy-MM-dd");
            showCloudExpireDialog(dateStr);
        } else {

            showOpenCloudVideoDialog();
        }
    }

    private void showCloudExpireDialog(String dateStr) {
        CenterDialog fragment = new CenterDialog();
        // The formatted date is substituted into the expiry hint string.
        fragment.setHintText(String.format(activity.getString(R.string.tip_cloud_video_expire), dateStr))
                .setLeftText(activity.getString(R.string.later), false)
                .setRightText(activity.getString(R.string.renew), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        if (player.getDevice().isOwner()) {
                            CloudMarketActivity.startDevice(activity, player.getDevice());
                        } else {
                            ToastHelper2.showToast(activity.getString(R.string.share_user_can_not_by_cloud_storage));
                        }
                    }
                });
        FragmentUtils.showFragment(activity.getSupportFragmentManager(), fragment, "cloud_storage_expire_fragment");
    }

    private void refreshTitle() {
        CameraInfo cameraInfo = player.getDevice();
        if (null != cameraInfo) {
            // The display name is set first. For special devices it is then overwritten with the
            // weak parent's device name. A null device only logs.
            titleLayout.setTitle(cameraInfo.getDisplayName());

            if (CommonUtils.isSpecialDevice(cameraInfo)) {

                titleLayout.setTitle(cameraInfo.getWeakParent().getDeviceName());
            }
        } else {
            AppLog.info(TAG, "initUI cameraInfo is null which get from buckle.getCameraInfo()");
        }
    }

    /**
     * Stops the player's recording and reports the returned file through onRecordingSaved, which
     * passes it to onSaveFile as a saved result. A tap on the record clock also ends up here.
     */
    private void stopRecord() {
        File outputFile = player.stopRecord();
        recordCallback.onRecordingSaved(outputFile);
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE. With a result of 0, onRecordingStart is reported only if
     * startRecord2 returns true, and a false return shows the record-failed toast. Other
     * permission results go to the activity.
     */
    private void startRecord() {
        LivePlayTracker.trackLiveLocalMediaRecordClick(activity);

        int result = PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == 0) {
            boolean ok = player.startRecord2(activity);
            if (ok) {
                recordCallback.onRecordingStart();
            } else {
                ToastHelper2.showToast(activity.getString(R.string.record_failed));
            }
        } else {
            activity.onPermissionRequired(result);
        }
    }

    private void toggleRecord() {
        if (player.isRecording()) {
            stopRecord();
        } else {
            startRecord();
        }
    }


    /**
     * Rebuilds the record button and clock from the player, because recording can have started or
     * stopped while the screen was paused.
     */
    private void refreshRecordState() {
        if (player.isRecording()) {
            showRecordClock();
            recordControl.setRecordState(true);

            recordTimeText.setText(player.getStreamRecordingDurationText());
        } else {

            hideRecordClock();
            recordControl.setRecordState(false);
        }
    }

    /**
     * Rebuilds the player overlay. For an online device, status 2 shows connecting and 3 shows
     * rebooting; 1 is left alone and any other value is logged. A player that is playing or
     * running gets synced mute and play controls, the started or preparing view and refresh on,
     * and the method returns. A stopped player shows the pause overlay unless it is in its restart
     * state. An offline device gets the play control off, refresh off and the offline or buy-data
     * view. The remaining paths end with the pause overlay hidden.
     */
    private void refreshPlayerLayoutUIState() {
        playerLayout.notifyVideoReady();

        // The player layout's onCancel runs only when networkMonitor.isMobile is false.
        if (!networkMonitor.isMobile()) {
            playerLayout.onCancel();
        }

        if (player.getDevice().isOnline()) {
            int deviceStatus = player.getDevice().getIpcDeviceStatus();
            if (2 == deviceStatus) {
                playerLayout.notifyConnecting();
            } else if (3 == deviceStatus) {
                playerLayout.notifyDeviceOnRebooting();
            } else if (1 != deviceStatus) {
                AppLog.warn(TAG, "refreshPlayerLayoutUIState unhandle deviceStatus: " + deviceStatus);
            }

            if (player.isPlaying() || player.isRunning()) {
                muteControl.setViewSelected(player.isMuted());

                pauseControl.onNetworkChanged(true);

                if (player.isPlaying()) {
                    onPlayStarted();
                } else {
                    showPreparing();
                }
                pauseStateLayout.setVisibility(View.INVISIBLE);

                ItemListUtils.setRefreshEnabled(delegations, true);

                return;
            } else {
                ItemListUtils.setRefreshEnabled(delegations, false);

                if (!player.isOnRestartState()) {
                    pauseStateLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        } else {

            pauseControl.onNetworkChanged(false);

            ItemListUtils.setRefreshEnabled(delegations, false);
            if (!player.getDevice().isOnline()) {
                hideError();
            }
        }

        pauseStateLayout.setVisibility(View.INVISIBLE);
    }

    private void refreshPlayingState() {
        // The talk, record, snapshot and play/pause controls all receive the player's playing
        // flag.
        boolean playing = player.isPlaying();


        speakControl.onNetworkChanged(playing);
        recordControl.onNetworkChanged(playing);
        snapControl.onNetworkChanged(playing);

        pauseControl.onNetworkChanged(playing);
    }

    private void registerRockerListener() {
        // Re-registers the presenter on the PTZ delegate on every resume, whether or not a panel
        // set it up earlier.
        RockerView.OnRockerEventListener ptzControlDelegate = activity.getPtzControlDelegate();
        if (ptzControlDelegate != null) {
            ptzControlDelegate.setTouchListener(this);
        }
    }

    /**
     * Works in three steps. Without a quality list, the TSL model is loaded, and this method runs
     * again on success if the screen is still resumed. An empty resolution view is filled from the
     * list by rewriting the player's own list in place and selecting index 0. When the device
     * status is an IPC property with a stream quality, the player's resolution is set to that
     * value and the view selects the matching index.
     */
    private void refreshResolutionUIState() {
        CameraInfo cameraInfo = player.getDevice();
        if (cameraInfo.getItemList() == null) {
            requestResolutionList(cameraInfo);
            return;
        }
        if (resolutionView.getResolutions() == null || resolutionView.getResolutions().isEmpty()) {
            List<IdNameItem> list = cameraInfo.getItemList();
            player.getResolutionList().clear();
            player.getResolutionList().addAll(list);

            resolutionView.setResolutions(player.getResolutionList());
            resolutionView.setSelectedPosition(0);
        }
        if (!PropertyTypeChecks.isIpcPropertyValue(cameraInfo.getDeviceStatus())) {
            if (cameraInfo.getDeviceStatus() != null) {
                ValidationLog.logPropertyMismatch(TAG, cameraInfo.getDeviceStatus(), "refreshResolutionUIState()");
            }
            return;
        }

        IPCPropertyValue ipcPropertyValue = (IPCPropertyValue) cameraInfo.getDeviceStatus();

        if (ipcPropertyValue.getStreamVideoQuality() != null) {
            int resolutionValue = ipcPropertyValue.getStreamVideoQuality().getValue();
            AppLog.debug(TAG, "resolutionValue: " + resolutionValue);

            player.setResolution(resolutionValue);
            resolutionView.setSelectedPosition(player.getSelectedResolutionIndex());
        }
    }

    /**
     * A failure only logs the device's identifiers. On success, the parsed list is stored on the
     * CameraInfo, so later refreshes skip the request.
     */
    private void requestResolutionList(final CameraInfo cameraInfo) {
        TslModelCache.getInstance().loadModel(cameraInfo, new TslModelCache.MainThreadLoadCallback() {
            @Override
            public void onFailure(int code, String message) {
                DeviceEntity deviceEntity = cameraInfo.getAliDevice();
                AppLog.warn(TAG, "requestResolutionList request tsl model failed. code: " + code + ", message: " + message
                        + ", dn: " + deviceEntity.getDn() + ", productKey: " + deviceEntity.getProductKey()
                        + ", nickName: " + deviceEntity.getNickName());
            }

            @Override
            public void onSuccess(TslModel model) {
                List<IdNameItem> list = VideoQualityParser.buildVideoQualityList(model);
                cameraInfo.setItemList(list);
                if (resumed) {
                    refreshResolutionUIState();
                }
            }
        });
    }

    /**
     * Only CameraSettingsClient devices are checked. A storage status of 1 passes the device's
     * online flag to the PVR entry controller through onShutterChanged. Any other value, or
     * missing data, leaves the controller unchanged.
     */
    private void refreshStorageStatus() {
        BaseIotDevice device = activity.getDevice();
        if (!DeviceTypeChecks.isCameraSettingsClient(device)) {
            ValidationLog.logDeviceMismatch(TAG, device, "refreshStorageStatus()");
            return;
        }

        DeviceProperties deviceProperties = (DeviceProperties) player.getDevice().getDeviceStatus();
        if (null != deviceProperties
                && null != deviceProperties.getStorageStatus()
                && deviceProperties.getStorageStatus().getValue() == 1) {

            phoneCallControl.onShutterChanged(player.getDevice().isOnline());
        }
    }

    private void refreshSpeakState() {
        // During a phone call, the mute control is disabled and the player unmuted. The call view
        // shows on-call, with the timer running, once the helper is prepared, and connecting
        // before that. Any other state resets the call view, stops the timer and restores the
        // stored mute preference.
        if (speakController.getState() == AliSpeakerHelper.STATE_PHONE_CALL) {
            muteControl.setEnable(false);
            player.setMute(false);
            if (speakController.isSpeakPrepared()) {
                phoneCallView.setState(PortraitPhoneCallView.STATE_ON_THE_CALL);
                speakTimer.start(Integer.MAX_VALUE);
            } else {
                phoneCallView.setState(PortraitPhoneCallView.STATE_CONNECTING);
            }
        } else {
            phoneCallView.setState(PortraitPhoneCallView.STATE_NORMAL);
            speakTimer.stop();

            muteControl.setEnable(true);
            player.setMute(activity.getMuteFlag().isEnabled());
        }

    }

    private void registerNetworkCallback() {
        networkMonitor.addListener(networkCallback);
    }

    /**
     * Only type 1 with a live connection shows the mobile-network tip, and only while playing;
     * onRefresh2 is ignored.
     */
    private ListRefreshCallback networkCallback = new ListRefreshCallback() {
        @Override
        public void onItemChanged(int networkType, boolean isConnected) {
            if (isConnected && networkType == 1) {
                if (player.isPlaying()) {
                    playerLayout.showMobileNetworkTip();
                }
            }
        }

        @Override
        public void onRefresh2() {

        }
    };

    private void unregisterNetworkCallback() {

        networkMonitor.removeListener(networkCallback);
    }

    private void registerSpeakerListeners() {
        // These calls replace any listeners already on the helper. The unregister counterpart
        // clears both and tolerates a null helper.
        speakController.setLevelListener(volumeCallback);
        speakController.setStateListener(speakCallback);
    }

    private void unregisterSpeakerListeners() {
        if (speakController != null) {
            speakController.setLevelListener(null);
            speakController.setStateListener(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Sizes the TextureView from the player layout's ConstraintLayout ratio, which must look like
     * H,16:9. A missing H prefix, a split that does not give two parts, or a zero part is logged
     * and leaves the view alone. The layout height is the screen width times the ratio height
     * divided by the ratio width, in integer arithmetic.
     */
    private void relayoutPlayerView() {
        String dimensionRatio = ((ConstraintLayout.LayoutParams) playerLayout.getLayoutParams()).dimensionRatio;
        if (TextUtils.isEmpty(dimensionRatio)
                || !dimensionRatio.contains("H,")) {
            Log.e(TAG, "relayoutPlayerView invalid dimensionRatio: [" + dimensionRatio + "]");
            return;
        }
        String[] numbers = dimensionRatio.replace("H,", "").trim().split(":");
        if (null == numbers || 2 != numbers.length) {
            Log.e(TAG, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + dimensionRatio + "]");
            return;
        }
        // Integer.parseInt throws NumberFormatException on a non-numeric part; only zero values
        // are screened below.
        int ratioWidth = Integer.parseInt(numbers[0]);
        int ratioHeight = Integer.parseInt(numbers[1]);
        if (0 == ratioWidth || 0 == ratioHeight) {
            Log.e(TAG, "relayoutPlayerView parse ratio failed. dimensionRatio: [" + dimensionRatio + "]");
            return;
        }

        int playerLayoutWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int playerLayoutHeight = (playerLayoutWidth * ratioHeight) / ratioWidth;


        TextureView player = activity.getPlayerView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) player.getLayoutParams();


        // The video starts below the title, offset by the title's layout height.
        params.topMargin = titleLayout.getLayoutParams().height;

        // With a 1080 px wide screen and 16:9, the video is 1080 x 607 (1080 * 9 / 16 rounded
        // down), with no side margins.
        if (16 == ratioWidth && 9 == ratioHeight) {
            params.width = playerLayoutWidth;
            params.height = playerLayoutHeight;

            params.leftMargin = params.rightMargin = 0;
        } else {
            // other ratios keep a centered 16:9 video of the layout height
            params.height = playerLayoutHeight;
            // With 4:3 on a 1080 px screen, the height is 810 and the width 810 * 16 / 9 = 1440.
            // Each side margin is then (1080 - 1440) / 2 = -180, so the video extends past both
            // edges equally.
            params.width = playerLayoutHeight * 16 / 9;
            params.rightMargin = params.leftMargin = (playerLayoutWidth - params.width) / 2;

        }

        AppLog.debug(TAG, "ratioWidth: " + ratioWidth + ", ratioHeight: " + ratioHeight
                + ", playerLayoutWidth: " + playerLayoutWidth + ", playerLayoutHeight: " + playerLayoutHeight
                + ", params.width: " + params.width + ", params.height: " + params.height);

        player.setLayoutParams(params);
        // playerLayout then aligns its margins to the resized video view.
        playerLayout.alignMarginsToView(player);
    }


    /**
     * Called from the failed view. An offline device is re-queried first. A playing player runs
     * onSeekStart to restore the ready UI; otherwise playback restarts with the preparing view.
     */
    private void retryPlay() {

        if (!player.getDevice().isOnline()) {
            queryDeviceStatus();
            return;
        }

        if (player.isPlaying()) {
            onSeekStart();
        } else {
            player.start3();
            showPreparing();
        }
    }

    /**
     * Asks a freshly created device object to sync its state. onDone sets slide states from the
     * cached online flag and shows the failed view. onResult first stores the protocol value as
     * the device status. It then restarts playback and shows connecting when the device is online
     * and not already playing, or shows the offline view when it is offline. Both callbacks ignore
     * results after onStop.
     */
    private void queryDeviceStatus() {
        final CameraInfo cameraInfo = player.getDevice();
        DeviceFactory.createDevice(cameraInfo).syncDeviceState(new CameraSettingsClient.ExtendedActionListener() {


            @Override
            public void onDone() {
                if (!started) {
                    return;
                }

                boolean online = cameraInfo.isOnline();
                ItemListUtils.setSlideStates(delegations, online);

                playerLayout.notifyFailed();
            }

            @Override
            public void onResult(int protocol) {
                if (!started) {
                    return;
                }


                cameraInfo.getAliDevice().setStatus(protocol);

                boolean online = cameraInfo.isOnline();
                ItemListUtils.setSlideStates(delegations, online);
                if (online) {
                    if (!player.isPlaying()) {
                        player.start3();

                        playerLayout.notifyConnecting();
                    }
                } else {

                    hideError();
                }
            }
        });
    }


    /**
     * The returned status is 1 while the speaker helper is active and nothing changes, 0 after
     * switching to push-to-talk, and 1 after switching to phone call. The control panels receive
     * it through SnapshotSource.getStatus.
     */
    private int switchVoiceMode() {
        if (speakController.isActive()) {
            AppLog.error(TAG, "speaking, not allow change voice mode");
            return 1;
        }
        if (phoneTalkLayout.isPhoneCallVisible()) {
            phoneTalkLayout.showSpeaking();
            ToastHelper2.showToast(activity.getString(R.string.had_switch_to_speak));
            return 0;
        } else {
            phoneTalkLayout.showPhoneCall();
            ToastHelper2.showToast(activity.getString(R.string.had_switch_to_phone_call));
            return 1;
        }
    }

    /**
     * Runs before talking starts. When both the mic and speaker switches are 0, the combined hint
     * is shown; otherwise a 0 mic or a 0 speaker shows its own hint. A missing status, a status
     * that is not DeviceProperties, or a missing switch skips the matching hint. A hint already
     * visible is not hidden here.
     */
    private void checkCameraSoundSetting() {
        BasePropertyValue basePropertyValue = player.getDevice().getDeviceStatus();
        if (basePropertyValue == null) {
            return;
        }

        if (!PropertyTypeChecks.isDeviceProperties(basePropertyValue)) {
            ValidationLog.logPropertyMismatch(TAG, basePropertyValue, "checkCameraSoundSetting");
            return;
        }
        DeviceProperties properties = (DeviceProperties) basePropertyValue;
        IntProperty micVolume = properties.getMicSwitch();
        IntProperty speakerVolume = properties.getSpeakerSwitch();

        if (micVolume != null && speakerVolume != null && micVolume.getValue() == 0 && speakerVolume.getValue() == 0) {
            String hintText = activity.getString(R.string.camera_mic_and_speak_close_hint);

            soundCloseHintView.setText(buildHintSpan(hintText));

            soundCloseHintView.setVisibility(View.VISIBLE);
        } else if (micVolume != null && micVolume.getValue() == 0) {
            String hintText = activity.getString(R.string.camera_mic_close_hint);
            soundCloseHintView.setText(buildHintSpan(hintText));
            soundCloseHintView.setVisibility(View.VISIBLE);
        } else if (speakerVolume != null && speakerVolume.getValue() == 0) {
            String hintText = activity.getString(R.string.camera_speak_close_hint);
            soundCloseHintView.setText(buildHintSpan(hintText));
            soundCloseHintView.setVisibility(View.VISIBLE);
        }
    }

    // highlights the text after the full-width comma
    private SpannableStringBuilder buildHintSpan(String text) {
        // indexOf returns -1 when the comma is absent, so the span then starts at 0 and colours
        // the whole text. SPAN_EXCLUSIVE_INCLUSIVE also extends the colour to text appended at the
        // end.
        int index = text.indexOf("，");
        SpannableStringBuilder sp = new SpannableStringBuilder(text);

        sp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary)),
                index + 1, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp;
    }

    @Deprecated
    private void applyLegacySetting(boolean enabled) {
    }

    /**
     * Null unless initControlPanelUI chose the first Sky panel.
     */
    public SkyCameraControlLayout getSkyControlLayout() {
        return skyControlLayout;
    }

    @Override
    public void onClick(View v) {
        // The failed view is matched by identity before the id switch. A tap on the record clock
        // stops and saves the recording through stopRecord.
        if (v == playerLayout.getFailedView()) {
            retryPlay();
            return;
        }

        switch (v.getId()) {
            case R.id.view_control_snap_picture:
                LivePlayTracker.trackLiveLocalMediaSnapshotClick(activity);

                snapPicture();
                break;
            case R.id.view_control_phone_video_record:
                toggleRecord();
                break;
            case R.id.view_control_open_pvr:
                LivePlayTracker.trackLiveOpenVodPlayerClick(activity);

                onPvrClick();
                break;
            case R.id.view_control_open_cloud_video:
                onCloudVideoClick();
                LivePlayTracker.trackLiveOpenCloudPlayerClick(activity);
                break;
            case R.id.view_phone_call:
                onPhoneCallClick();
                break;
            case R.id.view_sound_setting_hint:
                SettingSoundActivity.start(activity, player.getDevice());
                break;
            case R.id.layout_record_clock:
                stopRecord();
                break;
            default:
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Invisible views return false, so the touch is not consumed. Every other touch first goes
        // to playerLayout.onChildTouch with the resolution view id, then to the handler matched by
        // view identity. Views with no handler are not consumed.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }

        playerLayout.onChildTouch(v, R.id.view_resolution);


        if (v == soundMuteIcon) {

            return soundMuteViewOnTouch(event);
        } else if (v == lensCoverIcon) {
            return onLensCoverTouch(event);
        } else if (v == playerStartIcon) {
            return onPlayerStartTouch(event);
        } else if (v == snapAnimationView) {
            return onSnapAnimationTouch(event);
        } else if (v == speakingView) {
            return onSpeakViewTouch(event);
        } else if (v == fullscreenIcon) {
            return onFullscreenTouch(event);
        }

        return false;
    }

    public void refreshCameraInfo() {
        refreshPermissions();
    }


    public void refreshPanoramaState() {

        // Mirrors PanoramaProcessor.isRunning into every controller's toggle state, and into the
        // PTZ delegate's enabled flag when the delegate is a PtzControlDelegate.
        boolean toggle = PanoramaProcessor.isRunning();
        ItemListUtils.setToggleStates(delegations, toggle);

        RockerListenerAdapter ptzControlDelegate = activity.getPtzControlDelegate();
        if (ptzControlDelegate instanceof PtzControlDelegate) {
            ((PtzControlDelegate) ptzControlDelegate).setEnabled(toggle);
        }
    }


    @Override
    public void onPlayStopped() {
        AppLog.debug(TAG, "notifyDevicePropertyValueUpdate");
        // Re-reads device data into the resolution view, the storage status and whichever Sky
        // panel exists.
        refreshResolutionUIState();
        refreshStorageStatus();

        if (skyControlLayout != null) {
            skyControlLayout.refreshAllUIState();
        } else if (skyControlLayoutV2 != null) {
            skyControlLayoutV2.refreshAll();
        }
    }

    @Override
    public void onSeekStart() {
        AppLog.debug(TAG, "notifyPlayerPrepared");

        // Puts the UI into the playing state: ready view, slide and refresh on for every
        // controller, and the mute icon taken from the player. The mobile-network tip appears when
        // networkMonitor.isMobile is true.
        playerLayout.notifyVideoReady();

        ItemListUtils.setSlideStates(delegations, true);

        ItemListUtils.setRefreshEnabled(delegations, true);

        muteControl.setViewSelected(player.isMuted());

        AppLog.debug(TAG, "mobileNetwork: " + networkMonitor.isMobile());
        if (networkMonitor.isMobile()) {
            playerLayout.showMobileNetworkTip();
        }
    }

    @Override
    public void onPlayStarted() {
        // Like onSeekStart, but it also reloads resolutions, takes the mute icon from the stored
        // preference and enables the mute control. When a guide is required, it shows the
        // controllers anchored on the play icon and clears the flag, so this happens once.
        playerLayout.notifyVideoReady();
        refreshResolutionUIState();

        ItemListUtils.setSlideStates(delegations, true);

        ItemListUtils.setRefreshEnabled(delegations, true);

        PreferenceFlag preferenceFlag = activity.getMuteFlag();
        muteControl.setViewSelected(preferenceFlag.isEnabled());
        muteControl.onNetworkChanged(true);

        AppLog.debug(TAG, "mobileNetwork: " + networkMonitor.isMobile());
        if (networkMonitor.isMobile()) {
            playerLayout.showMobileNetworkTip();
        }

        if (activity.isGuideRequired()) {
            playerLayout.showControllers(playerStartIcon.getId());
            activity.setGuideRequired(false);
        }
    }

    @Override
    public void onSeekEnd() {
        // Stops the stream, turns refresh off, ends any phone call and shows the failed view with
        // retry.
        player.stop2();

        ItemListUtils.setRefreshEnabled(delegations, false);


        stopPhoneCall();

        playerLayout.notifyFailedRetry();
    }

    private void stopPhoneCall() {
        // Does nothing unless the speaker helper is active.
        if (speakController.isActive()) {
            speakController.stopPhoneCall();
            phoneCallView.setState(PortraitPhoneCallView.STATE_NORMAL);
            speakTimer.stop();
        }
    }


    @Override
    public void setSpeed(final int speed) {
        // A positive speed is formatted and shown. Zero or a negative value hides the text but
        // keeps its space.
        if(speed > 0) {
            networkSpeedText.setVisibility(View.VISIBLE);
            networkSpeedText.setText(CommonUtils.formatSpeed(speed));
        } else {
            networkSpeedText.setVisibility(View.INVISIBLE);
        }
    }
}
