/*
 * Builds the lower control panel of the camera screen. It is a tabbed layout with quick-setting
 * toggles, a PTZ area (rocker, panorama picture, calibration and cruise) and a grid of saved PTZ
 * positions, and it sends its commands through a CameraSettingsClient. The host must call
 * setPlayer and setDevice before the lifecycle callbacks. Most handlers read the cached device
 * status from the player and send changes through the client. Toggles flip their view first and
 * send the new value. On success they write it into the cached DeviceProperties; on failure they
 * reread that cache to restore the view. Cruise and calibration share one Timer that polls the PTZ
 * operation mode, panorama images load off the main thread with RxJava, and the resumed and
 * destroyed flags drop callbacks that arrive after onPause or onDestroy.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.panorama.PhotoUtil;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.LivePlayTracker;
import com.zennetra.picamera.base.ActivityLifecycle;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.delegate.PowerListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.alarm.GuardPosition;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.camera.FavoriteLocationItemAdapter;
import com.zennetra.picamera.camera.GridItemDecoration;
import com.zennetra.picamera.camera.RockerListenerAdapter;
import com.zennetra.picamera.camera.callback.SnapshotSource;
import com.zennetra.picamera.camera.controller.AddFavoriteController;
import com.zennetra.picamera.camera.controller.EnabledCapacitySelectedState;
import com.zennetra.picamera.camera.controller.EnabledCapacityState;
import com.zennetra.picamera.camera.controller.EnabledOwnerState;
import com.zennetra.picamera.camera.controller.PanoramaViewsController;
import com.zennetra.picamera.camera.controller.SelectedPtzState;
import com.zennetra.picamera.camera.controller.ViewEnableController;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.panorama.PanoramaConfig;
import com.zennetra.picamera.panorama.PanoramaConfigUtils;
import com.zennetra.picamera.panorama.PanoramaDisplayInfo;
import com.zennetra.picamera.panorama.PanoramaGestureListener;
import com.zennetra.picamera.panorama.PanoramaImageManager;
import com.zennetra.picamera.panorama.PanoramaProcessor;
import com.zennetra.picamera.panorama.PanoramaSuspendDialog;
import com.zennetra.picamera.panorama.ViewBounds;
import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.utils.FavoriteManager;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.PanoramaEmptyView;
import com.zennetra.picamera.view.PanoramaImageView;
import com.zennetra.picamera.view.PanoramaLoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, tab, touch and lifecycle listener, so one onClick and one onTabClick
 * switch on view ids for every registered child. The constructor inflates and wires the children.
 * setPlayer, setDevice and the lifecycle methods then drive all state that depends on the device.
 */
public class SkyCameraControlLayout extends ConstraintLayout implements View.OnClickListener, BezierTabView.OnTabClickListener, View.OnTouchListener, ActivityLifecycle {

    private static final String TAG = "SkyCameraControlLayout";

    /**
     * Notified with true from markStarted, unless the view is already destroyed, and with false
     * from markStopped of the panorama processor callback.
     */
    public interface RefreshViewStatusListener {
        void onRunningChanged(boolean running);
    }

    /**
     * Root returned by inflating the layout into this view. Every findViewById in the init methods
     * searches under it, so initData has to run before any of them.
     */
    private ViewGroup container = null;

    private View platformControlView = null;
    private View ptzContentView = null;
    private RockerView rockerView = null;
    private PanoramaImageView panoramaImageView = null;
    private PanoramaEmptyView panoramaEmptyView = null;
    private PanoramaLoadingView panoramaLoadingView = null;
    private ImageView panoramaDeleteView = null;
    private View ptzCalibrateView = null;
    private View addFavoriteView = null;
    private View commonSettingView = null;
    private View trackMovingView = null;
    private View markFaceView = null;
    private EntryView talkbackSwitchView = null;
    private View humanShapeView = null;
    private View createPanoramaView = null;
    private View cruiseView = null;
    private View backLightingView = null;
    private View cryDetectionView = null;

    private View favoriteLocationView = null;
    private TextView editFavoritesView = null;
    private RecyclerView favoriteListView = null;
    private FavoriteLocationItemAdapter favoriteAdapter = null;

    private View navigationLayout = null;
    private BezierTabView commonTab = null;
    private BezierTabView controlTab = null;
    private BezierTabView locationTab = null;

    /**
     * Holds each state controller created in initDelegates, in creation order, and is returned as
     * is by getDelegationList.
     */
    private List<BaseListener> delegationList = new ArrayList<>();
    private AddFavoriteController addFavoriteController = null;
    private EnabledOwnerState trackMovingController = null;
    private EnabledOwnerState markFaceController = null;
    private ViewEnableController talkbackController = null;
    private EnabledCapacityState createPanoramaController = null;
    private EnabledCapacitySelectedState cruiseController = null;
    private EnabledOwnerState backLightingController = null;
    private EnabledOwnerState cryDetectionController = null;
    private SelectedPtzState ptzCalibrateDelegate;
    private PanoramaViewsController panoramaViewsController = null;
    private EnabledOwnerState humanShapeController = null;

    /**
     * Local mirror of the saved PTZ positions. refreshCruisePath rebuilds it from the cached
     * cruise path. Otherwise it changes only after the device confirms a setCruisePath request,
     * and addFavoriteLocation refuses to grow it past 8 entries.
     */
    private List<PtzLocation> favoriteLocations = new ArrayList<>();
    /**
     * Client for every device command, set by setDevice. initFavoriteAdapter, moveToLocation,
     * calibratePtz and the toggle setters use it without a null check, so setDevice must run with
     * a non-null client before those paths are reached.
     */
    private CameraSettingsClient device = null;

    /**
     * Supplies the cached CameraInfo whose device status feeds every refresh and toggle. Set by
     * setPlayer, which must come before onStart and onResume because both end up reading
     * player.getDevice().
     */
    private AliLivePlayerHelper player = null;
    /**
     * Width of the panorama view, captured when generation starts. setDisplayPanoramaImage uses
     * the larger of this and the current view width as the crop and scroll offset. It stays 0
     * until generatePanoramaImage has run once.
     */
    private int panoramaWidth;
    private SnapshotSource snapshotSource = null;
    private GestureDetector gestureDetector = null;
    private PanoramaGestureListener panoramaTouchListener = null;
    private PanoramaProcessor panoramaProcessor;
    private RefreshViewStatusListener refreshViewStatusListener = null;
    /**
     * Cleared in onPause and set in onResume. Toggle responses that arrive while it is false
     * return early, without touching the cache, the toast or the view. It starts true, so
     * responses before the first lifecycle call are still handled.
     */
    private boolean resumed = true;
    /**
     * Set in onDestroy and cleared in onCreate. It guards the panorama callbacks and keeps the
     * start methods from scheduling on the cancelled timer, since Timer.schedule throws
     * IllegalStateException after cancel.
     */
    private boolean destroyed = false;
    /**
     * java.util.Timer runs all its tasks one after another on a single background thread, so the
     * cruise and calibrate polls share that thread.
     */
    private Timer timer = new Timer();
    /**
     * A cancelled TimerTask cannot be scheduled again. For that reason the start methods cancel
     * the old task and build a fresh instance each time.
     */
    private TimerTask ptzCruiseTask;
    private TimerTask ptzCalibrateTask;

    /**
     * Only this constructor is declared, so the view is created with an attribute set, as from
     * XML. initData inflates and wires the children here, before setPlayer or setDevice can have
     * been called.
     */
    public SkyCameraControlLayout(Context context, AttributeSet set) {
        super(context, set);
        initData();
    }

    /**
     * With no PTZ capacity or privilege, the edit button and list are hidden with GONE and nothing
     * is requested. Otherwise the dispatcher fetches the device's properties. On success
     * refreshCruisePath rebuilds the list from the player's cached status, and a failure leaves
     * the list as it was.
     */
    private void refreshPtzPresets() {
        boolean checkPtzPreset = checkPtzPreset();
        if (!checkPtzPreset) {
            AppLog.warn(TAG, "has not ptz privilege or capacity");
            editFavoritesView.setVisibility(View.GONE);
            favoriteListView.setVisibility(View.GONE);
            return;
        }

        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(player.getDevice(), new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onSucceeded(@NonNull BasePropertyValue baseProperty) {
                refreshCruisePath();
            }

            @Override
            public void onFailed() {
            }

        });
    }

    /**
     * Selects the cry detection view when the cached infant cry sensitivity is non-zero. Only the
     * DeviceProperties branch changes the view. A status matching the other checked type is left
     * alone, and any other type is only logged.
     */
    private void refreshCryDetectUIState() {
        BasePropertyValue basePropertyValue = player.getDevice().getDeviceStatus();
        if (basePropertyValue == null) {
            AppLog.error(TAG, "refreshCryDetectUIState, SkyIPCPropertyValue is null");
            return;
        }
        if (PropertyTypeChecks.isDeviceProperties(basePropertyValue)) {
            ValidationLog.logPropertyMismatch(TAG, basePropertyValue, "refreshCryDetectUIState");

            DeviceProperties deviceProperty = (DeviceProperties) basePropertyValue;
            IntProperty sensitivityProperty = deviceProperty.getInfantCryDetectSensitivity();
            if (sensitivityProperty != null) {
                int sensitivity = sensitivityProperty.getValue();
                AppLog.debug(TAG, "refreshSensitivity: cryDetectSensitivity = " + sensitivity);
                cryDetectionView.setSelected(sensitivity != 0);
            }
        } else if (PropertyTypeChecks.isJcoIpcPropertyValue(basePropertyValue)) {
        } else {
            ValidationLog.logPropertyMismatch(TAG, basePropertyValue, "refreshCryDetectUIState");
        }
    }

    /**
     * The human shape view follows the cached face detect sensitivity: any non-zero value selects
     * it. onHumanShapeClick calls this after a failed request to undo its optimistic toggle.
     */
    private void refreshFaceDetectUIState() {
        DeviceProperties deviceProperty = (DeviceProperties) player.getDevice().getDeviceStatus();
        if (deviceProperty == null) {
            AppLog.error(TAG, "refreshFaceDetectUIState, SkyIPCPropertyValue is null");
            return;
        }
        IntProperty sensitivityProperty = deviceProperty.getFaceDetectSensitivity();
        if (sensitivityProperty != null) {
            int sensitivity = sensitivityProperty.getValue();
            AppLog.debug(TAG, "refreshSensitivity: faceDetectSensitivity = " + sensitivity);
            humanShapeView.setSelected(sensitivity != 0);
        }
    }

    /**
     * Reads the face frame switch and drives the mark face view: value 1 selects it, and any other
     * value clears it. onFaceFrameSwitchClick uses this to roll back a failed request.
     */
    private void refreshTrackingUIState() {
        BasePropertyValue basePropertyValue = player.getDevice().getDeviceStatus();
        if (basePropertyValue == null) {
            AppLog.error(TAG, "refreshMovingObjectTrackingUIState, SkyIPCPropertyValue is null");
            return;
        }
        DeviceProperties deviceProperty = (DeviceProperties) basePropertyValue;
        if (deviceProperty.getFaceFrameSwitch() != null) {
            boolean faceFrameSwitchState = deviceProperty.getFaceFrameSwitch().getValue() == 1;
            markFaceView.setSelected(faceFrameSwitchState);
        }
    }

    /**
     * Moving object tracking value 1 selects the track view. A missing property leaves the view as
     * it is.
     */
    private void refreshMovingTrackingUIState() {
        BasePropertyValue basePropertyValue = player.getDevice().getDeviceStatus();
        if (basePropertyValue == null) {
            AppLog.error(TAG, "refreshMovingObjectTrackingUIState, SkyIPCPropertyValue is null");
            return;
        }
        DeviceProperties deviceProperty = (DeviceProperties) basePropertyValue;
        if (deviceProperty.getMovingObjectTracking() != null) {
            boolean movingTrackingState = deviceProperty.getMovingObjectTracking().getValue() == 1;
            trackMovingView.setSelected(movingTrackingState);
        }
    }

    /**
     * WDR switch value 1 selects the back lighting view. Called on resume and after a failed
     * setWdrSwitch.
     */
    private void refreshWideDynamicUIState() {
        BasePropertyValue basePropertyValue = player.getDevice().getDeviceStatus();
        if (basePropertyValue == null) {
            AppLog.error(TAG, "refreshWideDynamicUIState, SkyIPCPropertyValue is null");
            return;
        }
        DeviceProperties deviceProperty = (DeviceProperties) basePropertyValue;
        if (deviceProperty.getWdrSwitch() != null) {
            boolean wdrSwitch = deviceProperty.getWdrSwitch().getValue() == 1;
            backLightingView.setSelected(wdrSwitch);
        }
    }

    // Polls the device until its PTZ operation mode leaves the target mode, then resets the controller.
    private class CheckPtzModeTask extends TimerTask {

        /**
         * Mode the device reports while the started operation runs. startCruiseTask passes 3 and
         * startCalibrateTask passes 1, which matches the mapping in checkPtzOperationMode.
         */
        private int targetMode;

        /**
         * The controller that receives onPowerChanged(false) once the device reports a different
         * mode.
         */
        private PowerListener powerListener;

        public CheckPtzModeTask(PowerListener powerListener, int targetMode) {
            this.powerListener = powerListener;
            this.targetMode = targetMode;
        }

        /**
         * Runs on the timer thread, first after 1 s and then every 1.5 s. Each tick requests fresh
         * properties. When the reported mode differs from targetMode, for example a cruise started
         * with 3 that now reports 0, the controller is reset and cancel() is called. Failed
         * requests are ignored, so the next tick simply tries again.
         */
        @Override
        public void run() {
            DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(player.getDevice(), new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                @Override
                public void onSucceeded(@NonNull BasePropertyValue baseProperty) {
                    DeviceProperties deviceProperties = (DeviceProperties) baseProperty;
                    AppLog.error(TAG, "CheckPTZOperationModeTask ptzOperationMode:" + deviceProperties.getPtzOperationMode());
                    if (deviceProperties.getPtzOperationMode().getValue() != targetMode) {
                        powerListener.onPowerChanged(false);
                        cancel();
                    }
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    /**
     * Emits whether the picture is flipped, where flip state 1 means reverse. It uses the cached
     * status when that already carries a flip state. Otherwise it blocks on getPropertiesSync,
     * which is why the caller subscribes on the io scheduler.
     */
    private Observable<Boolean> retrieveCameraOrientation(final CameraInfo info) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                IPCPropertyValue skyDevice
                        = (DeviceProperties) info.getDeviceStatus();
                IPCPropertyValue deviceProperty = skyDevice!=null && skyDevice.getImageFlipState()!=null?skyDevice:
                        (DeviceProperties)device.getPropertiesSync();
                IntProperty intProperty = deviceProperty.getImageFlipState();
                // With no flip state nothing is emitted, so the map step never runs. The observer
                // then reaches onComplete with no info and passes false to the panorama
                // controller.
                if (null == intProperty) {
                    AppLog.warn(TAG, "retrieveCameraOrientationReverse: imageFlipState info is null");
                } else {
                    boolean isReverse = 1 == intProperty.getValue() ? true : false;
                    AppLog.error(TAG, String.format("retrieveCameraOrientationSuccess: %s", isReverse ? "reverse" : "stand"));
                    emitter.onNext(isReverse);
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Map step, run on the io thread, that looks up a stored panorama for this device name and
     * orientation. The config is loaded only when a path exists. An empty path yields info without
     * a config, which the observer treats as no panorama.
     */
    private Function<Boolean, PanoramaDisplayInfo> createPanoramaLoader() {
        return new Function<Boolean, PanoramaDisplayInfo>() {
            @Override
            public PanoramaDisplayInfo apply(Boolean isReverse) throws Exception {

                String imagePath = PanoramaImageManager.getInstance().getExistPanoramaImagePath(player.getDevice().getDeviceName(), isReverse);

                PanoramaDisplayInfo displayInfo = new PanoramaDisplayInfo();
                displayInfo.setReverse(isReverse);
                displayInfo.setImagePath(imagePath);
                if (!TextUtils.isEmpty(imagePath)) {
                    AppLog.error(TAG, "retrieveLocalPanoramaImage: exist local panoramaImage.");
                    PanoramaConfig panoramaConfig = tryLoadPanoramaConfig();
                    displayInfo.setConfig(panoramaConfig);
                } else {
                    AppLog.error(TAG, "retrieveLocalPanoramaImage: local panoramaImage not exist.");
                }

                return displayInfo;
            }
        };
    }

    /**
     * Saves the camera's current PTZ position as a favorite, together with a live snapshot. The
     * snapshot is taken before the position query, so the stored image matches the moment of the
     * click. Responses other than 200 are ignored without a message.
     */
    private void addFavoriteLocation() {
        LivePlayTracker.trackLivePtzAddStoreLocationClick(getContext());

        // With 8 positions already saved, a limit toast is shown and no request is sent.
        if (favoriteLocations.size() >= 8) {
            ToastHelper2.showToast(getResources().getString(R.string.favorite_number_limit));
            return;
        }

        final Bitmap bitmap = snapshotSource != null ?
                snapshotSource.captureBitmap() : null;
        if (device != null) {
            final String deviceId = device.getDeviceId();
            device.queryPtzLocation(new ObjectPanelCallback<PtzLocation>() {
                @Override
                public void onResult(TypedPanelResponse<PtzLocation> response) {
                    if (200 == response.getCode()) {
                        Log.i(TAG, "queryPtzLocation success");
                        PtzLocation data = response.getData();
                        final String path = FavoriteManager.buildImagePath(deviceId, data.getPositionX(), data.getPositionY());
                        // The duplicate check needs the device's reported coordinates, so it runs
                        // inside the callback. A match on both X and Y counts as a repeat.
                        if (isFavoriteExists(data)) {
                            ToastHelper2.showToast(getResources().getString(R.string.favorite_repeat));
                            return;
                        }

                        // The image file is keyed by device id and coordinates, the same key
                        // deleteLocation rebuilds when it removes the image. The write runs on a
                        // separate thread, outside this UI-thread callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FavoriteManager.saveBitmap(bitmap, path);
                            }
                        }).start();
                        // Does not wait for the image write, so the file and the device's list are
                        // updated independently of each other.
                        saveFavoriteLocation(data);
                    }
                }

                @Override
                public Class<?> getType() {
                    return PtzLocation.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }
            });
        }
    }

    /**
     * Fallback used when no capacity is known. Every controller receives false through
     * onRecordingChanged, and the favorites UI is removed with GONE. initCapacityUI instead uses
     * INVISIBLE, which keeps the layout space.
     */
    private void resetCapacityViews() {
        cryDetectionController.onRecordingChanged(false);
        backLightingController.onRecordingChanged(false);
        trackMovingController.onRecordingChanged(false);
        markFaceController.onRecordingChanged(false);
        humanShapeController.onRecordingChanged(false);
        panoramaViewsController.onRecordingChanged(false);
        addFavoriteController.onRecordingChanged(false);
        ptzCalibrateDelegate.onRecordingChanged(false);

        createPanoramaController.onRecordingChanged(false);
        cruiseController.onRecordingChanged(false);
        talkbackController.onRecordingChanged(false);

        editFavoritesView.setVisibility(View.GONE);
        favoriteListView.setVisibility(View.GONE);
    }

    /**
     * The common and control tabs both live inside platformControlView; this one swaps the PTZ
     * content out for the common settings. Visibility changes only when needed, so a repeated
     * click just reselects the tab.
     */
    private void selectCommonTab() {
        if (View.VISIBLE != platformControlView.getVisibility()) {
            favoriteLocationView.setVisibility(View.INVISIBLE);
            platformControlView.setVisibility(View.VISIBLE);
        }
        if (View.VISIBLE != commonSettingView.getVisibility()) {
            ptzContentView.setVisibility(View.INVISIBLE);
            commonSettingView.setVisibility(View.VISIBLE);
        }
        commonTab.setSelected(true);
        locationTab.setSelected(false);
        controlTab.setSelected(false);
    }

    /**
     * Asks before a saved position is deleted. The host context must be a FragmentActivity,
     * because the dialog is shown through its support fragment manager under the tag
     * preset_delete. Confirming dismisses the dialog first and then starts the delete.
     */
    private void showDeleteDialog(final PtzLocation location) {
        AppLog.debug(TAG, "showDeleteDialog, jcpPreset:" + location.getIndex());
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setHintText(getResources().getString(R.string.make_sure_to_delete_preset));
        centerDialog.setLeftText(getResources().getString(R.string.cancel), false);
        centerDialog.setRightText(getResources().getString(R.string.delete), true);
        centerDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                deleteLocation(location);
                LivePlayTracker.trackLivePtzDeleteStoreLocationClick(SkyCameraControlLayout.this.getContext());
            }
        });

        CenterDialog tagDialog = centerDialog;
        FragmentUtils.showFragment(((FragmentActivity) getContext()).getSupportFragmentManager(), tagDialog, "preset_delete");
    }

    /**
     * Replaces the platform controls with the favorites page. Edit mode is left and presets are
     * requested again only on entering the page, so reselecting an open tab sends nothing.
     * setFavoriteAdapterEditable needs the adapter that setDevice creates.
     */
    private void selectLocationTab() {
        LivePlayTracker.trackLivePtzManageStoreLocationClick(getContext());

        if (View.VISIBLE != favoriteLocationView.getVisibility()) {
            platformControlView.setVisibility(View.INVISIBLE);
            favoriteLocationView.setVisibility(View.VISIBLE);
            setFavoriteAdapterEditable(false);
            refreshPtzPresets();
        }
        locationTab.setSelected(true);
        controlTab.setSelected(false);
        commonTab.setTabSelected(false);
    }

    /**
     * Mirror of selectCommonTab that shows the PTZ content. It is also the tab initTabViews opens
     * on.
     */
    private void selectControlTab() {
        if (View.VISIBLE != platformControlView.getVisibility()) {
            favoriteLocationView.setVisibility(View.INVISIBLE);
            platformControlView.setVisibility(View.VISIBLE);
        }
        if(View.VISIBLE != ptzContentView.getVisibility()){
            ptzContentView.setVisibility(View.VISIBLE);
            commonSettingView.setVisibility(View.INVISIBLE);
        }
        commonTab.setSelected(false);
        locationTab.setSelected(false);
        controlTab.setSelected(true);
    }

    /**
     * Runs from the suspend dialog's stop callback. On code 200 the cruise controller is powered
     * on and polling for mode 3 begins. Any other code shows a failure toast and changes no state.
     */
    private void onCruiseClick() {
        if (device == null)
            return;
        LivePlayTracker.trackLiveQuickSettingPtzOneCruiseClick(getContext());
        device.startCruise(new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.debug(TAG, "onCruiseClick response:" + response.toString());
                if (response.getCode() == 200) {
                    cruiseController.onPowerChanged(true);
                    startCruiseTask();
                } else {
                    ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                }
            }
        });
    }

    /**
     * Polls for mode 3, starting 1 s after the call and repeating every 1.5 s. Nothing is
     * scheduled after onDestroy, because the shared timer is cancelled by then.
     */
    private void startCruiseTask() {
        if (destroyed)
            return;
        cancelTask(ptzCruiseTask);
        ptzCruiseTask = new CheckPtzModeTask(cruiseController, 3);
        timer.schedule(ptzCruiseTask, 1000, 1500);
    }

    /**
     * Null-safe. TimerTask.cancel on a task that is already cancelled or finished has no effect.
     */
    public void cancelTask(TimerTask task) {
        if (task != null)
            task.cancel();
    }

    /**
     * Sends the X and Y computed from a panorama tap. An array shorter than two entries is
     * rejected here, and the device's response is ignored.
     */
    private void startPtzMoveToTouchLocation(int[] touchLocation) {
        if (touchLocation == null || touchLocation.length < 2) {
            AppLog.warn(TAG, "startPTZMoveToTouchLocation: touchLocation info should not be invalid here, please check.");
            return;
        }
        int x = touchLocation[0];
        int y = touchLocation[1];
        device.moveToLocation(x, y, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {

            }
        });
    }

    /**
     * Same pattern as cruise: on 200 the calibrate delegate is powered on and polling for mode 1
     * starts. Any other code shows a failure toast.
     */
    private void onPtzCalibrateClick() {
        device.calibratePtz(0, new ObjectPanelCallback<Integer>() {
            @Override
            public Class<?> getType() {
                return Integer.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<Integer> response) {
                AppLog.error(TAG, "onPtzCalibrateClick response:" + response);
                if (response.getCode() == 200) {
                    ptzCalibrateDelegate.onPowerChanged(true);
                    startCalibrateTask();
                } else {
                    ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                }
            }
        });
    }

    /**
     * Same schedule and destroyed guard as startCruiseTask, but it waits for the device to leave
     * mode 1.
     */
    private void startCalibrateTask() {
        if (destroyed)
            return;
        cancelTask(ptzCalibrateTask);
        ptzCalibrateTask = new CheckPtzModeTask(ptzCalibrateDelegate, 1);
        timer.schedule(ptzCalibrateTask, 1000, 1500);
    }

    /**
     * Left empty; the views are found and wired in initData.
     */
    @Override
    public void initViews() {
    }

    /**
     * Chains the orientation lookup and the image lookup on the io scheduler and delivers the
     * result on the main thread. Without a CameraInfo it only passes false to the panorama
     * controller. The Disposable is not kept, so the observer's destroyed checks are what stop
     * updates after onDestroy.
     */
    private void loadPanoramaImage() {
        CameraInfo cameraInfo = player.getDevice();
        if (cameraInfo != null) {
            retrieveCameraOrientation(cameraInfo)
                    .subscribeOn(Schedulers.io())
                    .map(createPanoramaLoader())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(createPanoramaObserver());
        } else {
            panoramaViewsController.onHdrChanged(false);
        }
    }

    /**
     * Chooses the panorama geometry from the product info for the device name and the model
     * reported by the Ali device. Called from the loader on the io thread.
     */
    private PanoramaConfig tryLoadPanoramaConfig() {
        AppLog.error(TAG, "tryLoadPanoramaConfig: product key" + player.getDevice().getProductKey());
        return PanoramaConfigUtils.retrievePanoramaConfig(ProductInfoManager.getInstance().getProductInfo(player.getDevice().getDeviceName()), player.getDevice().getAliDevice().getModel());
    }

    /**
     * Turns a tap in panorama image pixels into PTZ coordinates. It returns an empty array when
     * the config is missing, when the tap lies outside every split region or when the image count
     * is 0. Callers treat an empty result as no move.
     */
    private int[] calculatePanoramaTouchLocation(int aImageX, int aImageY, Bitmap panorama, PanoramaDisplayInfo displayBean) {
        AppLog.error(TAG, String.format("calculatePanoramaTouchLocation: scaleX:%s, atImageY:%s", aImageX, aImageY));

        PanoramaConfig panoramaConfig = displayBean.getConfig();
        if (panoramaConfig == null) {
            AppLog.warn(TAG, "calculatePanoramaTouchLocation: panoramaConfig is null");
            return new int[0];
        }
        int coordinateMaxX = PanoramaConfigUtils.getMaxCaptureX(panoramaConfig, displayBean.isReverse());
        PanoramaConfigUtils.getCoordinateMaxX(panoramaConfig);
        int coordinateMaxY = PanoramaConfigUtils.getCoordinateMaxY(panoramaConfig);

        int splitHeight = panorama.getWidth() / 16;
        // Finds the block under the tap among the config's split points for this orientation.
        // Below, the result's getWidth is read as the picture index, getTop as the block's start
        // and getRight as the block's width.
        ViewBounds splitPointsInImage = PanoramaConfigUtils.locateAtPictureIndex(aImageX,
                PanoramaConfigUtils.getSplitPointsInImage(panoramaConfig, displayBean.isReverse()));
        if (splitPointsInImage == null) {
            AppLog.warn(TAG, "calculatePanoramaTouchLocation: cannot locate at point.");
            return new int[0];
        }
        int indexPicture = splitPointsInImage.getWidth();
        int imageStep = aImageX - splitPointsInImage.getTop();
        int imageBlockWidth = splitPointsInImage.getRight();

        float moveToCorX;
        int moveToCorY;

        int imageNum = displayBean.isReverse() ? PanoramaConfigUtils.getImageCountInverseX(panoramaConfig)
                : PanoramaConfigUtils.getImageCountStand(panoramaConfig);
        if (imageNum == 0) {
            AppLog.warn(TAG, "calculatePanoramaTouchLocation: imageNum is 0");
            return new int[0];
        }
        AppLog.error(TAG, "calculatePanoramaTouchLocation: imageNum is " + imageNum);
        // Integer division runs before the value widens to float. For example, a max X of 360 with
        // 5 images gives 360 / 4 = 90, and any remainder is dropped.
        float xStep = coordinateMaxX / (imageNum - 1);
        // Example with index 1, a tap 50 px into a 200 px block, 5 images and a step of 90: (5 - 2
        // - 1 + 0.5) * 90 + 50 * 90 / 200 = 225 + 22.5 = 247.5. Higher picture indices give a
        // smaller X.
        moveToCorX = ((imageNum - 2 - indexPicture + 1 / 2f) * xStep) + (imageStep * xStep) / imageBlockWidth;
        // Y covers only the middle 70% of the range, starting at 15%. With a max Y of 100 and a
        // tap 200 px down a 400 px view: 15 + 70 * 200 / 400 = 50.
        float startZone = coordinateMaxY * 0.15f;
        float distanceZone = coordinateMaxY * 0.7f;
        moveToCorY = (int) (startZone + distanceZone * aImageY / panoramaImageView.getHeight());

        AppLog.error(TAG, String.format("calculatePanoramaTouchLocation: index %s's picture. cameraX:%s", indexPicture, moveToCorX));
        // A flipped camera mirrors both axes, so the example becomes 360 - 247.5 = 112.5 and 100 -
        // 50 = 50.
        if (displayBean.isReverse()) {
            moveToCorX = coordinateMaxX - moveToCorX;
            moveToCorY = coordinateMaxY - moveToCorY;
            AppLog.error(TAG, String.format("calculatePanoramaTouchLocation: reverse to cameraX:%s, cameraY:%s", moveToCorX, moveToCorY));
        }
        // X is clamped to 0 through the config's coordinate max, then truncated on return, so
        // 112.5 is sent as 112. Y is not clamped here.
        moveToCorX = Math.min(Math.max(moveToCorX, 0.0f), displayBean.getConfig().getCoordinateMaxX());
        AppLog.error(TAG, String.format("calculatePanoramaTouchLocation: inner step：%s * %s + %s * %s/%s",
                (imageNum - 2 - indexPicture + 1 / 2f), xStep, xStep, imageStep, imageBlockWidth));
        AppLog.debug(TAG, "calculatePanoramaTouchLocation: aImageX after calculate:" + (aImageX - splitHeight) + " origin:" + aImageX + " moveToCorX:" + moveToCorX + " moveToCorY:" + moveToCorY);

        return new int[]{(int) moveToCorX, moveToCorY};
    }

    /**
     * Sends the full path as a copy with the new location appended. favoriteLocations and the
     * adapter grow only when the response reports success, and a failure only shows a toast.
     */
    private void saveFavoriteLocation(final PtzLocation location) {
        List<PtzLocation> locationList = new ArrayList<>(favoriteLocations);
        locationList.add(location);
        if (device != null) {
            device.setCruisePath(locationList, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "response:" + response.toString());
                    String toast;
                    if (response.isSuccess()) {
                        favoriteLocations.add(location);
                        favoriteAdapter.addLocation(location);
                        toast = getResources().getString(R.string.location_collect_success);
                    } else {
                        toast = getResources().getString(R.string.location_collect_failed);
                    }
                    ToastHelper2.showToast(toast);
                }
            });
        } else {
            AppLog.warn(TAG, "updateCruisePath iotDevice is null");
        }
    }

    /**
     * The request sends a copy without the entry. favoriteLocations, the adapter item and its
     * stored image change only after the device confirms.
     */
    private void deleteLocation(final PtzLocation location) {
        List<PtzLocation> locationList = new ArrayList<>(favoriteLocations);
        // List.remove uses PtzLocation.equals, so if no element is equal to the argument the sent
        // list stays unchanged. The log shows whether anything was removed.
        AppLog.debug(TAG, "deleteLocation:" + locationList.remove(location));
        if (device != null) {
            device.setCruisePath(locationList, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "response:" + response.toString());
                    if (response.isSuccess()) {
                        favoriteLocations.remove(location);
                        ToastHelper2.showToast(getResources().getString(R.string.delete_success));
                        // The image path is rebuilt from the device id and the location's
                        // coordinates, the same key addFavoriteLocation used when it saved the
                        // image.
                        FavoriteManager.deleteImage(FavoriteManager.buildImagePath(device.getDeviceId(),
                                location.getPositionX(), location.getPositionY()));
                        favoriteAdapter.removeLocation(location);

                        if (favoriteAdapter.getItemCount() == 1) //只有AddItem
                            setFavoriteAdapterEditable(false);

                    } else {
                        ToastHelper2.showToast(getResources().getString(R.string.delete_failed));
                    }
                }
            });

        } else {
            AppLog.warn(TAG, "deleteLocation iotDevice is null");
        }
    }

    /**
     * Removes the panorama locally only. The controller gets false, the view's bitmap is cleared
     * and the stored image for this device name is deleted. Nothing is sent to the camera.
     */
    private void deletePanoramaImage() {
        if (player.getDevice() == null) {
            AppLog.warn(TAG, "deletePanoramaImage: player.getCameraInfo is null");
            return;
        }
        panoramaViewsController.onHdrChanged(false);
        panoramaImageView.setImageBitmap(null);
        PanoramaImageManager.getInstance().deletePanoramaImage(player.getDevice().getDeviceName());
    }

    /**
     * Keeps the last emitted info and acts only in onComplete, so a lookup that emits nothing
     * still ends with onHdrChanged(false). Info whose path is empty also counts as no panorama.
     */
    private Observer<PanoramaDisplayInfo> createPanoramaObserver() {
        return new Observer<PanoramaDisplayInfo>() {

            private PanoramaDisplayInfo displayInfo;

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PanoramaDisplayInfo panoramaDisplayInfo) {
                if (destroyed)
                    return;

                displayInfo = panoramaDisplayInfo;
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // The stack trace is printed even after onDestroy. Only the controller update is
                // skipped then.
                if (destroyed)
                    return;

                panoramaViewsController.onHdrChanged(false);
            }

            @Override
            public void onComplete() {
                if (destroyed)
                    return;

                boolean exist = displayInfo != null && !TextUtils.isEmpty(displayInfo.getImagePath());
                panoramaViewsController.onHdrChanged(exist);
                if (exist) {
                    setDisplayPanoramaImage(displayInfo);
                }

            }
        };
    }

    /**
     * Starts panorama capture unless the create view is already selected. The callbacks keep the
     * host listener and the create controller in step. showResult shows the new image and passes
     * true to the panorama controller.
     */
    private void generatePanoramaImage() {
        if (createPanoramaView.isSelected()) {
            AppLog.warn(TAG, "generatePanoramaImage, is On Making Panorama");
            return;
        }
        createPanoramaController.onPowerChanged(true);
        panoramaProcessor = PanoramaProcessor.getInstance(getContext(), player, player.getDevice(), device,
                new PanoramaProcessor.PanoramaCallback() {
                    @Override
                    public void showError(String msg) {
                        if (destroyed)
                            return;

                        if (!TextUtils.isEmpty(msg)) {
                            ToastHelper2.showToast(msg);
                        }
                    }

                    @Override
                    protected void markStopped() {
                        super.markStopped();
                        if (refreshViewStatusListener != null)
                            refreshViewStatusListener.onRunningChanged(false);

                        createPanoramaController.onPowerChanged(false);
                    }

                    @Override
                    public void markStarted() {
                        super.markStarted();
                        if (destroyed)
                            return;

                        if (refreshViewStatusListener != null)
                            refreshViewStatusListener.onRunningChanged(true);

                    }

                    @Override
                    public void showResult(PanoramaDisplayInfo displayBean) {
                        if (destroyed)
                            return;

                        setDisplayPanoramaImage(displayBean);
                        panoramaViewsController.onHdrChanged(true);
                    }
                });

        // The view width is stored before starting, so setDisplayPanoramaImage later crops the
        // result to it.
        panoramaWidth = panoramaImageView.getWidth();
        panoramaProcessor.start();
    }

    /**
     * Owners have PTZ control. For other users the cached friend entry decides, and having no
     * entry or no client gives false. The camera lookup for the client's id is expected to
     * succeed, since its result is used directly.
     */
    private boolean hasPtzPrivilege() {
        if (device != null) {
            if (App.getInstance().getAppState().getCameraById(device.getDeviceId()).isOwner()) {
                return true;
            } else {
                SharedDevice friend = FriendCache.getInstance().getFriend(device.getDeviceId());
                if (friend != null)
                    return friend.canControlPtz();
            }
        }
        return false;
    }

    /**
     * Capacity is checked before privilege. Either failure only logs and returns false.
     */
    private boolean checkPtzPreset() {
        if (getCapacity() == null || !getCapacity().hasPtz()) {
            AppLog.warn(TAG, "has not ptz capacity, don't request preset");
            return false;
        }
        if (!hasPtzPrivilege()) {
            AppLog.warn(TAG, "has not ptz privilege, don't request preset");
            return false;
        }
        return true;
    }

    /**
     * First marks common as the selected tab, then selectControlTab moves the selection to the
     * control tab, so the panel opens on the PTZ controls.
     */
    private void initTabViews() {
        navigationLayout = container.findViewById(R.id.layout_camera_navigation);
        commonTab = (BezierTabView) container.findViewById(R.id.view_camera_detail_tab_common);
        controlTab = (BezierTabView) container.findViewById(R.id.view_camera_detail_tab_control);
        locationTab = (BezierTabView) container.findViewById(R.id.view_camera_detail_tab_location);
        commonTab.setTabSelected(true);
        controlTab.setTabSelected(false);
        locationTab.setTabSelected(false);
        controlTab.setOnTabClickListener(this);
        locationTab.setOnTabClickListener(this);
        commonTab.setOnTabClickListener(this);

        selectControlTab();
    }

    /**
     * Capacity comes from the app state's camera entry for the client's id, cast to
     * CommonDeviceCapacity. It is null when no client is set or the camera is not found.
     */
    private CommonDeviceCapacity getCapacity() {
        if (device == null) {
            AppLog.info(TAG, "getCapacity, device is null");
            return null;
        }
        CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(device.getDeviceId());
        if (cameraInfo != null) {
            return (CommonDeviceCapacity) cameraInfo.getCloudState();
        }
        AppLog.info(TAG, "getCapacity, cameraInfo is null");
        return null;
    }

    /**
     * Rebuilds favoriteLocations from the cached cruise path array, in order. The list is cleared
     * first, so a missing or empty path leaves no entries. The adapter is updated only when it
     * exists and the status was present.
     */
    private void refreshCruisePath() {
        DeviceProperties skyProperty = (DeviceProperties) player.getDevice().getDeviceStatus();
        favoriteLocations.clear();
        if (skyProperty == null) {
            AppLog.error(TAG, "skyProperty is null");
            return;
        }
        GenericProperty cruisePathProperty = skyProperty.getCruisePath();
        if (cruisePathProperty != null) {
            PtzLocation[] locations = (PtzLocation[]) cruisePathProperty.getValue();
            if (locations != null && locations.length > 0) {
                for (PtzLocation location : locations) {
                    favoriteLocations.add(location);
                }
            } else {
                AppLog.error(TAG, "cruisePath is null");
            }
        } else {
            AppLog.error(TAG, "refreshCruisePath, cruisePath is null");
        }

        if (favoriteAdapter != null) {
            favoriteAdapter.setLocations(favoriteLocations);
        }
    }

    /**
     * Builds a new adapter for the device id each time setDevice runs and wires its four
     * callbacks. Tapping a location moves the PTZ there and the guard action asks to delete. Long
     * clicks are not consumed, and the add item saves the current position.
     */
    private void initFavoriteAdapter() {
        final String deviceId = device.getDeviceId();
        favoriteAdapter = new FavoriteLocationItemAdapter(deviceId);
        favoriteAdapter.setOnItemClickListener(new FavoriteLocationItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, PtzLocation location) {
                device.moveToLocation(location.getPositionX(), location.getPositionY(), new JsonPanelCallback() {
                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse response) {

                    }
                });

                LivePlayTracker.trackLivePtzMoveToStoreLocationClick(getContext());
            }

            @Override
            public void onGuardClick(View view, GuardPosition position, PtzLocation location) {
                showDeleteDialog(location);
            }

            @Override
            public boolean onItemLongClick(View view, GuardPosition position, PtzLocation location) {
                return false;
            }

            @Override
            public void onAddClick(View view, PtzLocation location) {
                addFavoriteLocation();
            }
        });
        favoriteListView.setAdapter(favoriteAdapter);
    }

    /**
     * Sets up a two-column grid whose item spacing comes from two dimension resources. The adapter
     * is attached later, in initFavoriteAdapter.
     */
    private void initFavoriteViews() {
        favoriteLocationView = container.findViewById(R.id.layout_favorite_location);
        editFavoritesView = (TextView) container.findViewById(R.id.view_edit_favorites);
        favoriteListView = (RecyclerView) container.findViewById(R.id.view_favorite_location_list);

        editFavoritesView.setOnClickListener(this);
        favoriteListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        favoriteListView.addItemDecoration(new GridItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_7),
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_13)));
    }

    /**
     * The listener is kept in a field so setDisplayPanoramaImage can load each new panorama into
     * it. The detector only forwards touch events to it.
     */
    private void initGestureDetector() {
        panoramaTouchListener = new PanoramaGestureListener();
        gestureDetector = new GestureDetector(getContext(), panoramaTouchListener);
    }

    /**
     * Finds every control and routes its clicks to this class's onClick. The panorama picture gets
     * the touch listener as well, so its taps reach onTouch.
     */
    private void initControlViews() {
        platformControlView = container.findViewById(R.id.layout_platform_control);
        ptzContentView = container.findViewById(R.id.layout_ptz_content);
        rockerView = (RockerView) container.findViewById(R.id.view_rocker);
        panoramaImageView = (PanoramaImageView) container.findViewById(R.id.view_panorama_picture);
        panoramaDeleteView = (ImageView) container.findViewById(R.id.view_panorama_delete);
        panoramaEmptyView = (PanoramaEmptyView) container.findViewById(R.id.view_panorama_empty);
        panoramaLoadingView = (PanoramaLoadingView) container.findViewById(R.id.view_panorama_loading);
        ptzCalibrateView = container.findViewById(R.id.view_ptz_calibrate);
        addFavoriteView = container.findViewById(R.id.view_add_favorite_position);
        commonSettingView = container.findViewById(R.id.layout_common_setting);
        trackMovingView = container.findViewById(R.id.view_entry_track_moving);
        markFaceView = container.findViewById(R.id.view_entry_mark_face);
        talkbackSwitchView = (EntryView) container.findViewById(R.id.view_entry_switch_to_tallback);
        humanShapeView = container.findViewById(R.id.view_entry_human_shape);
        createPanoramaView = container.findViewById(R.id.view_entry_create_panorama);
        cruiseView = container.findViewById(R.id.view_entry_cruise);
        backLightingView = container.findViewById(R.id.view_entry_back_lighting);
        cryDetectionView = container.findViewById(R.id.view_entry_cry_detection);

        trackMovingView.setOnClickListener(this);
        markFaceView.setOnClickListener(this);
        talkbackSwitchView.setOnClickListener(this);
        humanShapeView.setOnClickListener(this);
        createPanoramaView.setOnClickListener(this);
        cruiseView.setOnClickListener(this);
        backLightingView.setOnClickListener(this);
        cryDetectionView.setOnClickListener(this);
        ptzCalibrateView.setOnClickListener(this);
        addFavoriteView.setOnClickListener(this);

        panoramaImageView.setOnTouchListener(this);
        panoramaDeleteView.setOnClickListener(this);
        panoramaEmptyView.setOnClickListener(this);
    }

    /**
     * Wraps each view in its state controller and records the controller in delegationList. It
     * must follow initControlViews, because the controllers are built from those views. The add
     * favorite controller receives the whole container rather than a single view.
     */
    private void initDelegates() {
        panoramaViewsController = new PanoramaViewsController(
                panoramaImageView,
                panoramaEmptyView,
                panoramaLoadingView,
                panoramaDeleteView);
        delegationList.add(panoramaViewsController);

        trackMovingController = new EnabledOwnerState(trackMovingView);
        markFaceController = new EnabledOwnerState(markFaceView);
        talkbackController = new ViewEnableController(talkbackSwitchView);
        humanShapeController = new EnabledOwnerState(humanShapeView);
        createPanoramaController = new EnabledCapacityState(createPanoramaView);
        cruiseController = new EnabledCapacitySelectedState(cruiseView);
        backLightingController = new EnabledOwnerState(backLightingView);
        cryDetectionController = new EnabledOwnerState(cryDetectionView);
        delegationList.add(trackMovingController);
        delegationList.add(markFaceController);
        delegationList.add(talkbackController);
        delegationList.add(humanShapeController);
        delegationList.add(createPanoramaController);
        delegationList.add(cruiseController);
        delegationList.add(backLightingController);
        delegationList.add(cryDetectionController);

        addFavoriteController = new AddFavoriteController(container);
        delegationList.add(addFavoriteController);
        ptzCalibrateDelegate = new SelectedPtzState(ptzCalibrateView);
        delegationList.add(ptzCalibrateDelegate);
    }

    /**
     * Linear scan comparing X and Y with ==. The empty check returns early, and the loop would
     * give false for an empty list too.
     */
    private boolean isFavoriteExists(PtzLocation location) {
        if (favoriteLocations.isEmpty())
            return false;
        for (PtzLocation locationIn : favoriteLocations) {
            if (locationIn.getPositionX() == location.getPositionX()
                    && locationIn.getPositionY() == location.getPositionY())
                return true;
        }
        return false;

    }

    /**
     * A selected cruise view is treated as a cruise in progress, so the click is ignored.
     * Otherwise the suspend dialog is shown, and the command goes out only from its stop callback.
     * The context must be a CameraActivity.
     */
    private void onCruiseButtonClick() {
        if (cruiseView.isSelected()) {
            AppLog.debug(TAG, "onCruiseClick, on cruising");
            return;
        }
        new PanoramaSuspendDialog((CameraActivity) getContext())
                .show(new PanoramaSuspendDialog.OnStopListener() {
                    @Override
                    public void onStop() {
                        onCruiseClick();
                    }
                });
    }

    /**
     * Toggles cry detection in the view first, then sends a sensitivity. Turning it off sends 0.
     * Turning it on sends the current cry value, falling back to the face value and then to 3; for
     * example, cry 0 and face 2 enables it with 2.
     */
    private void onPeopleRecognitionClick() {
        final DeviceProperties skyProperty = (DeviceProperties) player.getDevice().getDeviceStatus();
        if (skyProperty == null) {
            AppLog.error(TAG, "onPeopleRecognitionClick, property not init");
            return;
        }

        boolean checked = !cryDetectionView.isSelected();
        cryDetectionView.setSelected(checked);

        int value = skyProperty.getInfantCryDetectSensitivity().getValue();
        if (value == 0) {
            value = skyProperty.getFaceDetectSensitivity().getValue();
            if (value == 0) {
                value = 3;
            }
        }
        final int sensitivity = checked ? value : 0;
        device.setInfantCryDetectSensitivity(sensitivity, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(TAG, "onPeopleRecognitionClick:" + response + ",hasResumed:" + resumed);
                // After onPause the response is dropped: the cache is not updated and the view
                // keeps its toggled state.
                if (!resumed)
                    return;

                if (response.isSuccess() && response.getCode() == 200) {
                    // Success writes the value into the cached properties so later refreshes
                    // agree. On failure the cache still holds the old value, so rereading it
                    // undoes the toggle.
                    if (skyProperty.getInfantCryDetectSensitivity() != null) {
                        skyProperty.getInfantCryDetectSensitivity().setValue(sensitivity);
                    }

                    ToastHelper2.showToast(cryDetectionView.isSelected() ?
                            getResources().getString(R.string.abnormal_noise_detect_on) :
                            getResources().getString(R.string.abnormal_noise_detect_off));
                } else {
                    ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                    refreshCryDetectUIState();
                }
            }
        });
    }

    /**
     * Flips the mark face view and sends 1 or 0 along with the cached human detect value. On 200
     * the cache is updated. Otherwise refreshTrackingUIState restores the view from the unchanged
     * cache.
     */
    private void onFaceFrameSwitchClick() {
        LivePlayTracker.trackLiveQuickSettingMarkFaceClick(getContext());
        BasePropertyValue basePropertyValue = player.getDevice().getDeviceStatus();
        if (basePropertyValue == null) {
            AppLog.error(TAG, "onFaceFrameSwitchClick, property not init");
            return;
        }
        final DeviceProperties skyProperty = (DeviceProperties) basePropertyValue;
        markFaceView.setSelected(!markFaceView.isSelected());
        final int value = markFaceView.isSelected() ? 1 : 0;
        device.setFaceFrameSwitch(value, skyProperty.getHumanDetect(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(TAG, "onFaceFrameSwitchClick:" + response + ",hasResumed:" + resumed);
                if (!resumed)
                    return;

                if (200 == response.getCode()) {
                    skyProperty.getFaceFrameSwitch().setValue(value);
                    ToastHelper2.showToast(value == 1 ?
                            getResources().getString(R.string.mark_face_on) :
                            getResources().getString(R.string.mark_face_off));
                } else {
                    ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                    refreshTrackingUIState();
                }
            }
        });
    }

    /**
     * Shows the start of a panorama and arms tap handling. A bitmap narrower than twice the view
     * is scaled up to exactly twice the view width. For example, a 500 px view and an 800 px
     * bitmap give a scale of 1.25 and a 1000 px bitmap.
     */
    private void setDisplayPanoramaImage(PanoramaDisplayInfo info) {
        AppLog.error(TAG, "setDisplayPanoramaImage");
        if (info == null) {
            AppLog.warn(TAG, "setDisplayPanoramaImage: parameter PanoramaDisplayInfo is null, check it please.");
            return;
        }
        final Bitmap bitmap = PhotoUtil.getScaleBitmap(info.getImagePath());
        if (bitmap == null) {
            AppLog.error(TAG, "setDisplayPanoramaImage: bitmap is empty.");
            return;
        }

        float scale = 1;
        Bitmap originalBitmap = bitmap;

        boolean reverseScaled = false;
        if (bitmap.getWidth() < panoramaImageView.getWidth() * 2) {
            reverseScaled = true;
        }

        if (reverseScaled) {
            Matrix matrix = new Matrix();
            scale = (panoramaImageView.getWidth() * 2) / (float) bitmap.getWidth();
            matrix.preScale(scale, scale);
            originalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }

        int bmWidth = originalBitmap.getWidth();
        int bmHeight = originalBitmap.getHeight();
        // The crop is the larger of the stored width and the current view width, capped by the
        // bitmap's width. An offset of 500 over a 1000 px bitmap shows its first 500 px.
        int offset = Math.max(panoramaWidth, panoramaImageView.getWidth());
        bmWidth = Math.min(offset, bmWidth);

        // Stops here on a zero size, because Bitmap.createBitmap throws IllegalArgumentException
        // for a width or height of 0.
        if (bmWidth == 0 || bmHeight == 0) {
            AppLog.debug(TAG, "setDisplayPanoramaImage: nothing to set "
                    + " width:" + bmWidth
                    + " bmHeight:" + bmHeight);
            return;
        }

        Bitmap target = Bitmap.createBitmap(originalBitmap, 0, 0, bmWidth, bmHeight);
        panoramaImageView.setImageBitmap(target);
        final boolean finalReverseScaled = reverseScaled;
        final float finalScale = scale;
        // The gesture listener receives the scaled bitmap and the offset. Each tap x is divided by
        // the scale to get back to original pixels before the PTZ conversion; for example, 250 at
        // scale 1.25 becomes 200.
        panoramaTouchListener.setup(originalBitmap, panoramaImageView, offset, new PanoramaGestureListener.OnTapListener() {
            @Override
            public void onTap(int x, int y, Bitmap bitmap1) {
                if (finalReverseScaled) {
                    x = (int) (x / finalScale);
                }
                int[] touchLocation = calculatePanoramaTouchLocation(x, y, bitmap1, info);
                if (touchLocation == null || touchLocation.length == 0) {
                    AppLog.warn(TAG, "onPanoramaClick: touch location info is empty");
                    return;
                }

                LivePlayTracker.trackLivePtzPanoramaMoveToLocationClick(getContext());
                startPtzMoveToTouchLocation(touchLocation);
            }
        });
    }

    /**
     * The button reads cancel while in edit mode and edit otherwise. This needs favoriteAdapter,
     * which setDevice creates.
     */
    private void setFavoriteAdapterEditable(boolean editable) {
        favoriteAdapter.setEditMode(editable);
        editFavoritesView.setText(editable ? getResources().getString(R.string.cancel) : getResources().getString(R.string.edit));
    }

    private void onPanoramaDeleteClick() {
        deletePanoramaImage();
    }

    @Override
    public void setupListeners() {
    }

    /**
     * Inflates the layout into this view, then runs the setup steps in order. Views come first,
     * then tabs, which toggle the favorites views, and the delegates last, because they wrap the
     * views.
     */
    @Override
    public void initData() {
        container = (ViewGroup) ViewGroup.inflate(getContext(), R.layout.layout_sky_camera_control, this);
        initControlViews();
        initFavoriteViews();
        initTabViews();
        initGestureDetector();
        initDelegates();
    }

    @Override
    public void refreshUi() {
    }

    public List<BaseListener> getDelegationList() {
        return delegationList;
    }

    /**
     * Null until generatePanoramaImage has run once.
     */
    public PanoramaProcessor getPanoramaProcessor() {
        return panoramaProcessor;
    }

    /**
     * Passes each capability flag to its controller through onRecordingChanged. The favorites edit
     * button and list appear only with both PTZ capacity and privilege. A missing capacity falls
     * back to resetCapacityViews.
     */
    public void initCapacityUI() {
        AppLog.error(TAG, "initCapacityUI");
        CommonDeviceCapacity capacityInterface = getCapacity();

        if (capacityInterface == null) {
            AppLog.debug(TAG, "initCapacityUI, camera or capacityInterface is null");
            resetCapacityViews();
            return;
        }

        cryDetectionController.onRecordingChanged(capacityInterface.hasCryDetect());
        backLightingController.onRecordingChanged(capacityInterface.hasWdr());
        trackMovingController.onRecordingChanged(capacityInterface.hasMoveTrack());
        markFaceController.onRecordingChanged(capacityInterface.hasMarkFace());
        humanShapeController.onRecordingChanged(capacityInterface.hasPersonDetect());
        talkbackController.onRecordingChanged(capacityInterface.hasIntercom());
        panoramaViewsController.onRecordingChanged(capacityInterface.hasPanorama());
        addFavoriteController.onRecordingChanged(capacityInterface.hasPtz());
        ptzCalibrateDelegate.onRecordingChanged(capacityInterface.hasPtz());
        createPanoramaController.onRecordingChanged(capacityInterface.hasPanorama());
        cruiseController.onRecordingChanged(capacityInterface.hasPtz());
        editFavoritesView.setVisibility(capacityInterface.hasPtz() && hasPtzPrivilege() ? View.VISIBLE : View.INVISIBLE);
        favoriteListView.setVisibility(capacityInterface.hasPtz() && hasPtzPrivilege() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Applies a shared user's rights. The four PTZ-related controllers follow canControlPtz and
     * the other six follow canControlDevice. The id must have a cached friend entry, because the
     * result is used without a check.
     */
    public void refreshFriendPermissions(String deviceId) {
        SharedDevice friend = FriendCache.getInstance().getFriend(deviceId);
        addFavoriteController.onZoomChanged(friend.canControlPtz());
        ptzCalibrateDelegate.onZoomChanged(friend.canControlPtz());
        createPanoramaController.onZoomChanged(friend.canControlPtz());
        cruiseController.onZoomChanged(friend.canControlPtz());

        boolean aBoolean = friend.canControlDevice();
        trackMovingController.onZoomChanged(aBoolean);
        markFaceController.onZoomChanged(aBoolean);
        humanShapeController.onZoomChanged(aBoolean);
        backLightingController.onZoomChanged(aBoolean);
        cryDetectionController.onZoomChanged(aBoolean);
        talkbackController.onZoomChanged(aBoolean);
    }

    /**
     * Single dispatcher for every child click. The create-panorama entry and the empty placeholder
     * share one path, gated by PTZ privilege. Unknown ids are logged by their resource name.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.view_entry_track_moving:
                onTrackMovingClick();
                break;
            case R.id.view_entry_mark_face:
                onFaceFrameSwitchClick();
                break;
            case R.id.view_entry_switch_to_tallback:
                onSwitchTalkbackClick();
                break;
            case R.id.view_entry_human_shape:
                onHumanShapeClick();
                break;
            case R.id.view_entry_create_panorama:
            case R.id.view_panorama_empty:
                LivePlayTracker.trackLiveQuickSettingMakePanoramaClick(getContext());
                if (hasPtzPrivilege())
                    generatePanoramaImage();
                else
                    ToastHelper2.showToast(getContext().getString(R.string.no_ptz_control_privilege));
                break;
            case R.id.view_entry_cruise:
                onCruiseButtonClick();
                break;
            case R.id.view_entry_back_lighting:
                onWdrSwitchClick();
                break;
            case R.id.view_entry_cry_detection:
                onPeopleRecognitionClick();
                break;
            case R.id.view_ptz_calibrate:
                LivePlayTracker.trackLivePtzRestorePositionClick(getContext());
                onPtzCalibrateButtonClick();
                break;
            case R.id.view_edit_favorites:
                LivePlayTracker.trackLivePtzEditStoreLocationClick(getContext());

                setFavoriteAdapterEditable(!favoriteAdapter.isEditMode());
                break;
            case R.id.view_add_favorite_position:
                addFavoriteLocation();
                break;
            case R.id.view_panorama_delete:
                onPanoramaDeleteClick();
                break;
            default:
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
        }
    }

    /**
     * Mirror of the cry detection toggle with the fallback order reversed: face sensitivity, then
     * infant cry, then 3. On success the value is written into both the face and the people
     * sensitivity in the cache.
     */
    private void onHumanShapeClick() {
        LivePlayTracker.trackLiveQuickSettingHumanShapeClick(getContext());
        BasePropertyValue basePropertyValue = player.getDevice().getDeviceStatus();
        if (basePropertyValue == null) {
            AppLog.error(TAG, "onPeopleRecognitionClick, property not init");
            return;
        }
        final DeviceProperties skyProperty = (DeviceProperties) basePropertyValue;

        boolean checked = !humanShapeView.isSelected();
        humanShapeView.setSelected(checked);

        int value = skyProperty.getFaceDetectSensitivity().getValue();
        if (value == 0) {
            value = skyProperty.getInfantCryDetectSensitivity().getValue();
            if (value == 0) {
                value = 3;
            }
        }

        final int sensitivity = checked ? value : 0;
        device.setDetectSensitivity(sensitivity, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(TAG, "onPeopleRecognitionClick:" + response + ",hasResumed:" + resumed);
                if (!resumed)
                    return;

                if (response.isSuccess() && response.getCode() == 200) {
                    if (skyProperty.getFaceDetectSensitivity() != null) {
                        skyProperty.getFaceDetectSensitivity().setValue(sensitivity);
                    }
                    if (skyProperty.getPeopleDetectSensitivity()!=null)
                        skyProperty.getPeopleDetectSensitivity().setValue(sensitivity);

                    ToastHelper2.showToast(humanShapeView.isSelected() ?
                            getResources().getString(R.string.human_detection_on) :
                            getResources().getString(R.string.human_detection_off));
                } else {
                    ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                    refreshFaceDetectUIState();
                }
            }
        });
    }

    /**
     * Ignored while the calibrate view is selected. Otherwise calibration starts from the suspend
     * dialog's stop callback, and the context must be a CameraActivity.
     */
    private void onPtzCalibrateButtonClick() {
        if (ptzCalibrateView.isSelected()) {
            AppLog.debug(TAG, "onPtzCalibrateClick, on ptz calibrating");
            return;
        }
        new PanoramaSuspendDialog((CameraActivity) getContext())
                .show(new PanoramaSuspendDialog.OnStopListener() {
                    @Override
                    public void onStop() {
                        onPtzCalibrateClick();
                    }
                });
    }

    /**
     * Each tab id maps to one select method. Any other id is only logged.
     */
    @Override
    public void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.view_camera_detail_tab_common:
                selectCommonTab();
                break;
            case R.id.view_camera_detail_tab_control:
                selectControlTab();
                break;
            case R.id.view_camera_detail_tab_location:
                selectLocationTab();
                break;
            default:
                AppLog.warn(TAG, "invalid view id,check it please!");
        }
    }

    /**
     * Only the panorama picture registers this listener. For any other view the method returns
     * false, so that view's own handling continues.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == panoramaImageView)
            return onPanoramaTouch(event);

        return false;
    }

    /**
     * Only updates the entry's icon and title from the snapshot source's status: status 0 offers
     * phone call and any other status offers talkback. No command is sent here.
     */
    private void onSwitchTalkbackClick() {
        LivePlayTracker.trackLiveQuickSettingSwitchSpeakingPhonecallClick(getContext());
        if (snapshotSource != null) {
            if (snapshotSource.getStatus() == 0) {
                talkbackSwitchView.setIcon(R.drawable.camera_icon_switch_to_phonecall_selector);
                talkbackSwitchView.setTitle(R.string.switch_to_phone_call);
            } else {
                talkbackSwitchView.setIcon(R.drawable.camera_icon_switch_to_talkback_selector);
                talkbackSwitchView.setTitle(R.string.switch_to_talkback);
            }
        } else {
            AppLog.info(TAG, "intercomModeChangeListener is null");
        }
    }

    /**
     * Same optimistic toggle as mark face, applied to the WDR switch. A failure restores the view
     * through refreshWideDynamicUIState.
     */
    private void onWdrSwitchClick() {
        final DeviceProperties skyProperty = (DeviceProperties) player.getDevice().getDeviceStatus();
        if (skyProperty == null) {
            AppLog.error(TAG, "onWDRSwitchClick, property not init");
            return;
        }

        backLightingView.setSelected(!backLightingView.isSelected());
        final int value = backLightingView.isSelected() ? 1 : 0;
        LivePlayTracker.trackLiveQuickSettingBackLightClick(getContext());
        device.setWdrSwitch(value, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(TAG, "onWDRSwitchClick:" + response + "，hasResumed：" + resumed);
                if (!resumed)
                    return;

                if (200 == response.getCode()) {
                    skyProperty.getWdrSwitch().setValue(value);
                    String toast;
                    if (value == 1) {
                        toast = getResources().getString(R.string.black_lighting_on);
                    } else {
                        toast = getContext().getString(R.string.black_lighting_off);
                    }
                    ToastHelper2.showToast(toast);
                } else {
                    ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                    refreshWideDynamicUIState();
                }
            }
        });
    }

    /**
     * With PTZ privilege, the gesture detector decides whether the event is consumed. Without it,
     * a toast is shown and true is returned, so the event stops here.
     */
    private boolean onPanoramaTouch(MotionEvent event) {
        AppLog.info(TAG, "panoramaImageOnTouch: ");

        if (hasPtzPrivilege())
            return gestureDetector.onTouchEvent(event);
        else
            ToastHelper2.showToast(getContext().getString(R.string.no_ptz_control_privilege));
        return true;
    }

    /**
     * Resyncs the five quick toggles from the cached status. Called from onResume.
     */
    public void refreshAllUIState() {
        refreshMovingTrackingUIState();
        refreshTrackingUIState();
        refreshWideDynamicUIState();
        refreshFaceDetectUIState();
        refreshCryDetectUIState();
    }

    /**
     * Restores a running operation after resume. Properties are fetched synchronously on the io
     * scheduler. Then, on the main thread, mode 3 powers the cruise controller and starts its
     * poll, mode 1 does the same for calibration, and other modes change nothing. Errors are only
     * logged.
     */
    public void checkPtzOperationMode() {
        Observable.create(new ObservableOnSubscribe<DeviceProperties>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceProperties> emitter) throws Exception {
                DeviceProperties deviceProperty = (DeviceProperties) device.getPropertiesSync();
                if (!emitter.isDisposed()) {
                    emitter.onNext(deviceProperty);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceProperties>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DeviceProperties deviceProperty) {
                        IntProperty ptzOperationMode = deviceProperty.getPtzOperationMode();
                        AppLog.error(TAG, "ptzOperationMode:" + ptzOperationMode);
                        if (ptzOperationMode != null) {
                            int mode = ptzOperationMode.getValue();
                            if (mode == 3) {
                                cruiseController.onPowerChanged(true);
                                startCruiseTask();
                            } else if (mode == 1) {
                                ptzCalibrateDelegate.onPowerChanged(true);
                                startCalibrateTask();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.debug(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Same toggle pattern: sends 1 or 0 along with the human detect value, and updates the cached
     * tracking value on 200. Otherwise refreshMovingTrackingUIState restores the view.
     */
    public void onTrackMovingClick() {
        BasePropertyValue basePropertyValue = player.getDevice().getDeviceStatus();
        if (basePropertyValue == null) {
            AppLog.error(TAG, "onFaceFrameSwitchClick, property not init");
            return;
        }
        final DeviceProperties skyProperty = (DeviceProperties) basePropertyValue;
        trackMovingView.setSelected(!trackMovingView.isSelected());
        final int value = trackMovingView.isSelected() ? 1 : 0;
        LivePlayTracker.trackLiveQuickSettingMoveTrackClick(getContext());
        device.setMovingObjectTracking(value, skyProperty.getHumanDetect(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(TAG, "movingTrackingViewOnClick, response:" + response + ",hasResumed:" + resumed);
                if (!resumed)
                    return;
                if (200 == response.getCode()) {
                    skyProperty.getMovingObjectTracking().setValue(value);
                    ToastHelper2.showToast(value == 1 ?
                            getResources().getString(R.string.people_track_on) : getResources().getString(R.string.people_track_off));
                } else {
                    ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                    refreshMovingTrackingUIState();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    /**
     * Defers the panorama load until the main queue is idle. Returning false removes the idle
     * handler, so the load runs once for each onStart.
     */
    @Override
    public void onStart() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                loadPanoramaImage();
                return false;
            }
        });
    }

    @Override
    public void onStop() {

    }

    /**
     * resumed is set first so late responses are accepted again. Then the toggles, the PTZ mode
     * and the saved positions are reread.
     */
    @Override
    public void onResume() {
        resumed = true;
        refreshAllUIState();
        checkPtzOperationMode();
        refreshCruisePath();
    }

    /**
     * Stops both polls and powers off the cruise, create-panorama and calibrate controllers. If
     * the device is still busy, checkPtzOperationMode in onResume starts polling again.
     */
    @Override
    public void onPause() {
        resumed = false;
        cancelTask(ptzCruiseTask);
        cancelTask(ptzCalibrateTask);
        cruiseController.onPowerChanged(false);
        createPanoramaController.onPowerChanged(false);
        ptzCalibrateDelegate.onPowerChanged(false);
    }

    /**
     * Cancels the shared timer permanently, then resets and stops any panorama processor.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        timer.cancel();
        if (panoramaProcessor != null) {
            panoramaProcessor.resetState();
            panoramaProcessor.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Needs a non-null client, because the favorites adapter is built from its id and capacity is
     * applied right away.
     */
    public void setDevice(CameraSettingsClient device) {
        this.device = device;
        initFavoriteAdapter();
        initCapacityUI();
    }

    /**
     * Supplies snapshots for new favorites and the talkback status. It may be left unset, because
     * both places that use it check for null.
     */
    public void setPlayOperationCallBack(SnapshotSource snapshotSource) {
        this.snapshotSource = snapshotSource;
    }

    public void setPlayer(AliLivePlayerHelper player) {
        this.player = player;
    }

    /**
     * Hands the rocker view to the given adapter through onRockerMoved. No reference to the
     * adapter is kept here.
     */
    public void setPtzControlDelegate(RockerListenerAdapter rockerListener) {
        rockerListener.onRockerMoved(rockerView);
    }

    public void setRefreshViewStatusListener(RefreshViewStatusListener refreshViewStatusListener) {
        this.refreshViewStatusListener = refreshViewStatusListener;
    }

}
