/*
 * Inflates a camera control panel with three tab pages and drives it. The pages are quick settings
 * (detection switches, face frame, tracking, backlight, alarm, cruise, talkback), PTZ controls
 * (rocker, two zoom buttons, calibrate, add favorite) and a grid of saved PTZ locations. Call
 * setPlayer and setDevice before onResume or any click, because nearly every handler reads
 * playerHelper.getDevice().getDeviceStatus() or settingsClient. A switch click flips its entry's
 * selected state at once, sends the change with callbacks on the UI thread, and reverts or
 * re-reads the cached DeviceProperties on failure. Cruise and calibration start polling tasks on
 * one shared Timer; onPause cancels them, onResume restarts them from the device's mode, and
 * onDestroy ends the Timer.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.LivePlayTracker;
import com.zennetra.picamera.base.ActivityLifecycle;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.delegate.PowerListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectHumanConfig2;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.bean.alarm.GuardPosition;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.camera.FavoriteLocationItemAdapter;
import com.zennetra.picamera.camera.GridItemDecoration;
import com.zennetra.picamera.camera.RockerListenerAdapter;
import com.zennetra.picamera.camera.callback.SnapshotSource;
import com.zennetra.picamera.camera.controller.AddFavoriteController;
import com.zennetra.picamera.camera.controller.EnabledCapacitySelectedState;
import com.zennetra.picamera.camera.controller.EnabledOwnerState;
import com.zennetra.picamera.camera.controller.PanoramaZoomButtonController;
import com.zennetra.picamera.camera.controller.SelectedPtzState;
import com.zennetra.picamera.camera.controller.ViewEnableController;
import com.zennetra.picamera.camera.controller.ZoomButtonController;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.nvr.ZoomController;
import com.zennetra.picamera.nvr.ZoomFocalController;
import com.zennetra.picamera.panorama.PanoramaSuspendDialog;
import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.utils.FavoriteManager;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.RefreshPropertyTask;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.ZoomButton;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance is the click listener for every entry view and the tab listener for all three tabs,
 * so onClick and onTabClick dispatch purely by view id; the ActivityLifecycle methods that do work
 * here are onResume, onPause and onDestroy.
 */
public class SkyCameraControlLayoutV2 extends ConstraintLayout
        implements View.OnClickListener, BezierTabView.OnTabClickListener, ActivityLifecycle {
    private static final String TAG = "SkyCameraControlLyV2";
    /**
     * Holds the result of ViewGroup.inflate with this layout as root; that call attaches the
     * inflated views and returns the root, so this is the layout itself and every findViewById
     * lookup searches its children.
     */
    private ViewGroup contentView = null;
    //平台控制--start
    private View platformControlLayout = null;
    /**
     * 云台内容布局
     */
    private View ptzContentLayout = null;
    /**
     * 平台控制布局中的变倍按钮
     */
    private ZoomButton zoomFocalButton = null;
    /**
     * Wired to a ZoomController for clicks in initControlViews and wrapped by zoomButtonController
     * for capacity and permission state in initDelegations.
     */
    private ZoomButton zoomDoublingButton = null;
    /**
     * 云台控制摇杆
     */
    private RockerView rockerView = null;
    /**
     * 恢复默认位置.
     */
    private View ptzCalibrateView = null;
    /**
     * 保存巡航坐标
     */
    private View addFavoritePositionView = null;
    /**
     * 常用设置布局
     */
    private View commonSettingLayout = null;
    /**
     * 一键巡航按钮
     */
    private View cruiseEntry = null;
    /**
     * 对象监控/对讲
     */
    private EntryView talkbackEntry = null;
    /**
     * 运动跟踪
     */
    private View trackMovingEntry = null;
    /**
     * 人脸框
     */
    private View markFaceEntry = null;
    /**
     * 人形侦测
     */
    private View humanShapeEntry = null;
    /**
     * 移动侦测
     */
    private View trackDetectEntry = null;
    /**
     * 区域入侵侦测
     */
    private EntryView detectAreaEntry = null;
    /**
     * 越界侦测
     */
    private EntryView detectCrossEntry = null;
    /**
     * 人脸增强
     */
    private EntryView faceStrengthenEntry = null;
    /**
     * 背光补偿
     */
    private EntryView backLightingEntry = null;
    /**
     * 主动告警
     */
    private EntryView activeAlarmEntry = null;
    //平台控制--end

    //收藏夹布局
    /**
     * 常用点位选择器
     */
    private View favoriteLocationLayout = null;

    /**
     * Toggles the favorite adapter between normal and edit mode; setFavoriteAdapterEditable makes
     * it read "cancel" while editing and "edit" otherwise.
     */
    private TextView editFavoritesText = null;

    /**
     * Shown only while the guard-position property reported by the device is valid;
     * refreshCruisePath changes it together with the adapter's long-press setting.
     */
    private TextView guardHintText = null;
    /**
     * 常用点位列表
     */
    private RecyclerView favoriteLocationList = null;

    /**
     * Created in initFavoriteAdapter, which needs the device id, so it stays null until setDevice
     * runs; refreshCruisePath checks for null, the favorite click handlers do not.
     */
    private FavoriteLocationItemAdapter favoriteAdapter = null;

    // 底部导航栏
    private View navigationLayout = null;

    /**
     * Exactly one of the three tabs ends up selected after each select*Tab method; bindTabViews
     * leaves the control tab selected.
     */
    private BezierTabView commonTab = null;
    private BezierTabView controlTab = null;
    private BezierTabView locationTab = null;
    /**
     * Receives every controller created in initDelegations and is handed out by getDelegationList,
     * so outside code can push recording, zoom or power changes to all of them at once.
     */
    private List<BaseListener> delegationList = new ArrayList<BaseListener>();
    /**
     * Wraps zoomFocalButton; initCapacityUi and hideAllControls drive it from the zoom capacity,
     * refreshUserPermissions from the PTZ permission.
     */
    private PanoramaZoomButtonController panoramaZoomController = null;
    private ZoomButtonController zoomButtonController = null;
    private AddFavoriteController addFavoriteController = null;
    /**
     * Wraps the cruise entry; onPowerChanged(true) marks a cruise as running and the polling task
     * calls onPowerChanged(false) when the device leaves cruise mode.
     */
    private EnabledCapacitySelectedState cruiseController = null;
    /**
     * The only ViewEnableController; it wraps the talkback entry and follows the intercom capacity
     * and the device-control permission.
     */
    private ViewEnableController talkbackController = null;

    /**
     * Each EnabledOwnerState wraps one entry view: onRecordingChanged receives the matching
     * capacity flag from initCapacityUi and onZoomChanged the device-control permission from
     * refreshUserPermissions.
     */
    private EnabledOwnerState trackDetectController = null; //移动侦测
    private EnabledOwnerState markFaceController = null; //人脸框
    private EnabledOwnerState trackMovingController = null; //智能跟踪
    private EnabledOwnerState humanShapeController = null; //人形侦测
    private EnabledOwnerState detectAreaController = null; //区域侦测
    private EnabledOwnerState detectCrossController = null; //越界侦测
    private EnabledOwnerState faceStrengthenController = null; //人脸增强
    private EnabledOwnerState backLightingController = null; //背光补偿
    private EnabledOwnerState activeAlarmController = null; //主动告警

    /**
     * Local copy of the device's cruise path in the order sent to setCruisePath; refreshCruisePath
     * rebuilds it, the save and delete callbacks change it only after the device accepts, and
     * addFavoriteLocation caps it at 8 entries.
     */
    private List<PtzLocation> favoriteLocations = new ArrayList<PtzLocation>();
    /**
     * Null until setDevice; most request paths guard against null, but the click handlers for
     * switches, calibration and alarm call it directly.
     */
    private CameraSettingsClient settingsClient = null;
    /**
     * Set by setPlayer; its device's getDeviceStatus() is the cached DeviceProperties that all
     * refresh methods and switch handlers read and write.
     */
    private AliLivePlayerHelper playerHelper = null;
    private SelectedPtzState ptzCalibrateController = null;
    /**
     * Stored by setRefreshViewStatusListener and not called anywhere in this class.
     */
    private RefreshViewStatusListener refreshViewStatusListener = null;
    private ZoomFocalController zoomFocalController;
    private ZoomController zoomDoublingController;
    /**
     * Starts true and is cleared in onPause; the face-frame, backlight and tracking callbacks drop
     * their responses while it is false, so a late reply does not touch the cache or show a toast.
     */
    private boolean resumed = true;
    /**
     * Set in onDestroy after the Timer is cancelled; the start*Refresh methods check it because
     * scheduling on a cancelled java.util.Timer throws IllegalStateException.
     */
    private boolean destroyed = false;

    /**
     * Builds all views and controllers at once, so they exist before setDevice and setPlayer
     * supply the device that every request needs.
     */
    public SkyCameraControlLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    /**
     * Reads the cached properties: a tracking value of 1 selects the entry, any other value
     * deselects it, and a missing tracking property leaves the entry as it is.
     */
    private void refreshMovingTrackingState() {
        BasePropertyValue baseProperty = playerHelper.getDevice().getDeviceStatus();
        if (baseProperty == null) {
            AppLog.error(TAG, "refreshMovingObjectTrackingUIState, SkyIPCPropertyValue is null");
            return;
        }
        DeviceProperties property = (DeviceProperties) baseProperty;
        if (null != property.getMovingObjectTracking()) {
            boolean selected = property.getMovingObjectTracking().getValue() == 1;
            trackMovingEntry.setSelected(selected);
        }
    }

    /**
     * Same pattern as the tracking refresh, applied to the WDR switch and the backlight entry:
     * value 1 means selected, and a missing property changes nothing.
     */
    private void refreshWideDynamicState() {
        BasePropertyValue baseProperty = playerHelper.getDevice().getDeviceStatus();
        if (baseProperty == null) {
            AppLog.error(TAG, "refreshWideDynamicUIState, SkyIPCPropertyValue is null");
            return;
        }
        DeviceProperties property = (DeviceProperties) baseProperty;
        if (null != property.getWdrSwitch()) {
            boolean selected = property.getWdrSwitch().getValue() == 1;
            backLightingEntry.setSelected(selected);
        }
    }

    @Override
    public void initViews() {
    }

    /**
     * Adds the camera's current PTZ position as a favorite: check the limit, grab a snapshot, ask
     * the device where it points, skip duplicates, then save the image and the extended cruise
     * path.
     */
    private void addFavoriteLocation() {
        LivePlayTracker.trackLivePtzAddStoreLocationClick(getContext());
        // 判断不能超过限定个数
        if (favoriteLocations.size() >= 8) {
            ToastHelper2.showToast(getResources().getString(R.string.favorite_number_limit));
            return;
        }

        // 查询当前点位并保存点位&快照
        Bitmap snapshot = null;
        // The snapshot is taken before the position query, so the image shows the view at the
        // moment of the click; with no snapshot source it stays null.
        if (snapshotSource != null) {
            snapshot = snapshotSource.captureBitmap();
        }
        BaseIotDevice device = settingsClient;
        if (device != null) {
            String deviceId = settingsClient.getDeviceId();
            // The inner callback needs an effectively final copy of the snapshot.
            Bitmap finalSnapshot = snapshot;
            settingsClient.queryPtzLocation(new ObjectPanelCallback<PtzLocation>() {
                @Override
                public Class<?> getType() {
                    return PtzLocation.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull TypedPanelResponse<PtzLocation> response) {
                    // Only code 200 is handled; any other reply ends the add with no toast and no
                    // change.
                    if (200 == response.getCode()) {
                        Log.i(TAG, "queryPtzLocation success");
                        PtzLocation location = response.getData();
                        // The image path is keyed by device id and x/y position, the same key
                        // deleteCruiseLocation uses to remove the image later.
                        String path = FavoriteManager.buildImagePath(deviceId,
                                location.getPositionX(), location.getPositionY());
                        // Compares x and y only against the local list, so a position equal to a
                        // saved one is rejected even if its index differs.
                        if (isFavoriteExists(location)) {
                            ToastHelper2.showToast(getResources().getString(R.string.favorite_repeat));
                        } else {
                            // 保存图片
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FavoriteManager.saveBitmap(finalSnapshot, path);
                                }
                            }).start();
                            // 保存点位接口
                            saveCruiseLocation(location);
                        }
                    }
                }
            });
        }
    }

    /**
     * 将新点位追加到巡航路径并上报
     */
    private void saveCruiseLocation(final PtzLocation location) {
        // The copy plus the new location is the full path sent to the device; favoriteLocations
        // itself is extended only in the success branch, so a rejected save leaves the list
        // unchanged.
        List<PtzLocation> locations = new ArrayList<>(favoriteLocations);
        locations.add(location);
        CameraSettingsClient client = settingsClient;
        if (client != null) {
            client.setCruisePath(locations, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "response:" + response.toString());
                    if (response.isSuccess()) {
                        // The list and the adapter are both extended here so the grid and the
                        // limit check stay in step with the device.
                        favoriteLocations.add(location);
                        favoriteAdapter.addLocation(location);
                        ToastHelper2.showToast(getResources().getString(R.string.location_collect_success));
                    } else {
                        ToastHelper2.showToast(getResources().getString(R.string.location_collect_failed));
                    }
                }
            });
        } else {
            AppLog.warn(TAG, "updateCruisePath iotDevice is null");
        }
    }

    /**
     * Shows the platform layout (hiding the favorite layout) and, inside it, swaps the PTZ page
     * for the common settings page; the visibility checks skip changes that are already in place,
     * and INVISIBLE keeps each hidden page's layout space.
     */
    private void selectCommonTab() {
        if (platformControlLayout.getVisibility() != VISIBLE) {
            favoriteLocationLayout.setVisibility(INVISIBLE);
            platformControlLayout.setVisibility(VISIBLE);
        }
        if (commonSettingLayout.getVisibility() != VISIBLE) {
            ptzContentLayout.setVisibility(INVISIBLE);
            commonSettingLayout.setVisibility(VISIBLE);
        }

        commonTab.setSelected(true);
        locationTab.setSelected(false);
        controlTab.setSelected(false);
    }

    /**
     * Built once and reused; only its listener is replaced on each show.
     */
    private CenterDialog closeAlarmDialog;

    private void showCloseAlarmDialog(final Runnable onConfirm) {
        if (closeAlarmDialog == null) {
            closeAlarmDialog = new CenterDialog().setHintText(getResources().getString(R.string.close_alarm_switch_reminder))
                                                 .setLeftText(getResources().getString(R.string.cancel), true)
                                                 .setRightText(getResources().getString(R.string.confirm), false);
        }
        // The listener is set on every call because the dialog is shared by the four detection
        // switches and each passes its own onConfirm.
        closeAlarmDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                onConfirm.run();
            }
        });
        // When the host is not a CameraActivity the dialog is never shown, so onConfirm never runs
        // and the switch stays on.
        Context context = getContext();
        if (context == null || !(context instanceof CameraActivity)) {
            return;
        }
        CameraActivity activity = (CameraActivity) context;
        FragmentUtils.showFragment(activity.getSupportFragmentManager(), closeAlarmDialog, "close_intelligent_prompt");
    }

    /**
     * 显示删除定位点提示框
     */
    private void showDeletePresetDialog(GuardPosition guard, final PtzLocation location) {
        AppLog.debug(TAG, "showDeleteDialog, jcpPreset:" + location.getIndex());
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getResources().getString(R.string.make_sure_to_delete_preset))
              .setLeftText(getResources().getString(R.string.cancel), false)
              .setRightText(getResources().getString(R.string.delete), true)
              .setListener(new CenterDialog.ButtonListener() {
                  @Override
                  public void onLeftClick(CenterDialog dialog) {
                      dialog.dismiss();
                  }

                  @Override
                  public void onRightClick(CenterDialog dialog) {
                      dialog.dismiss();
                      deleteCruiseLocation(guard, location);
                      LivePlayTracker.trackLivePtzDeleteStoreLocationClick(getContext());
                  }
              });

        FragmentUtils.showFragment(((FragmentActivity) getContext()).getSupportFragmentManager(),
                dialog, "preset_delete");
    }

    /**
     * Replaces both platform pages with the favorite page; only on the switch into it does it
     * leave edit mode and request fresh properties, so tapping the tab again changes just the tab
     * highlight.
     */
    private void selectLocationTab() {
        LivePlayTracker.trackLivePtzManageStoreLocationClick(getContext());
        if (favoriteLocationLayout.getVisibility() != VISIBLE) {
            platformControlLayout.setVisibility(INVISIBLE);
            commonSettingLayout.setVisibility(INVISIBLE);
            favoriteLocationLayout.setVisibility(VISIBLE);

            setFavoriteAdapterEditable(false);
            refreshFavoriteList();
        }

        locationTab.setSelected(true);
        controlTab.setSelected(false);
        commonTab.setTabSelected(false);
    }

    /**
     * Mirrors selectCommonTab, but inside the platform layout it shows the PTZ page instead of the
     * common settings page.
     */
    private void selectControlTab() {
        if (platformControlLayout.getVisibility() != VISIBLE) {
            favoriteLocationLayout.setVisibility(INVISIBLE);
            platformControlLayout.setVisibility(VISIBLE);
        }
        if (ptzContentLayout.getVisibility() != VISIBLE) {
            ptzContentLayout.setVisibility(VISIBLE);
            commonSettingLayout.setVisibility(INVISIBLE);
        }

        commonTab.setSelected(false);
        locationTab.setSelected(false);
        controlTab.setSelected(true);
    }

    /**
     * Built once and reused; its hint text and listener are set again on every show.
     */
    private CenterDialog guardPositionDialog;

    private void showGuardPositionDialog(GuardPosition guard, final PtzLocation location) {
        // Decides whether confirming clears the guard or makes this location the guard; with no
        // current guard it is always a new guard.
        boolean wasGuard = guard != null ? guard.matchesPosition(location) : false;

        if (guardPositionDialog == null) {
            guardPositionDialog = new CenterDialog().setHintText(getResources().getString(R.string.guard_position_reminder))
                    .setLeftText(getResources().getString(R.string.cancel), true)
                    .setRightText(getResources().getString(R.string.confirm), false);
        }
        // The reused dialog would otherwise keep the previous prompt, so the hint is chosen per
        // call from wasGuard.
        int textRes = wasGuard ? R.string.cancel_guard_position: R.string.guard_position_reminder;
        guardPositionDialog.setHintText(getResources().getString(textRes));
        guardPositionDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                GuardPosition newGuard = null;
                // Cancelling copies the current guard with enable 0; setting builds a guard from
                // the location with enable 1 and a name from its index, e.g. index 4 gives
                // "Position4".
                if (wasGuard) { //取消守望位
                    newGuard = new GuardPosition(guard);
                    newGuard.setEnable(0);
                } else {
                    newGuard = new GuardPosition(location);
                    newGuard.setEnable(1);
                    newGuard.setName("Position" + location.getIndex());
                }
                setGuardPosition(newGuard);
            }
        });
        // As with the alarm dialog, nothing is shown outside a CameraActivity.
        Context context = getContext();
        if (context == null || !(context instanceof CameraActivity)) {
            return;
        }
        CameraActivity activity = (CameraActivity) context;
        FragmentUtils.showFragment(activity.getSupportFragmentManager(), guardPositionDialog, "guardPositionDialog");
    }

    // 启动一键巡航
    private void startCruise() {
        // 请求巡航
        if (settingsClient != null) {
            // The tracking event is sent only when a client exists, just before the request.
            LivePlayTracker.trackLiveQuickSettingPtzOneCruiseClick(getContext());
            settingsClient.startCruise(new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "onCruiseClick response:" + response.toString());
                    // 1.设置ptz状态为一键巡航
                    // 2.开启轮询机制，请求是否正在巡航
                    //  success:设置状态并继续轮询
                    //  fail: 取消轮询
                    if (response.getCode() == 200) {
                        cruiseController.onPowerChanged(true);
                        startCruiseRefresh();
                    } else {
                        ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    @Override
    public void initData() {
        // The layout must be inflated first, and the view lookups must run before initDelegations
        // because every controller wraps a view found there.
        contentView = (ViewGroup) ViewGroup.inflate(getContext(), R.layout.layout_sky_camera_control_v2,
                this);
        initControlViews();
        initFavoriteViews();
        bindTabViews();
        initDelegations();
    }

    @Override
    public void setupListeners() {

    }

    /**
     * Applies the device's cloud capacity to the controllers; with no capacity, hideAllControls
     * turns everything off. Each block is guarded by one controller's null check because
     * initDelegations creates its whole group together.
     */
    public void initCapacityUi() {
        AppLog.error(TAG, "initCapacityUI");
        CommonDeviceCapacity capacityInterface = getCapacity();
        if (capacityInterface == null) {
            AppLog.debug(TAG, "initCapacityUI, camera or capacityInterface is null");
            hideAllControls();
            return;
        }

        if (addFavoriteController != null) {
            AppLog.debug(TAG, "isSupportPTZControl:" + capacityInterface.hasPtz());
            addFavoriteController.onRecordingChanged(capacityInterface.hasPtz());
            cruiseController.onRecordingChanged(capacityInterface.hasPtz());
            ptzCalibrateController.onRecordingChanged(capacityInterface.hasPtz());
            // The favorite list needs both PTZ capacity and PTZ privilege; here a missing one
            // hides it as INVISIBLE, whereas refreshFavoriteList uses GONE.
            int visibility = (capacityInterface.hasPtz() && hasPtzPrivilege())
                    ? VISIBLE : INVISIBLE;
            editFavoritesText.setVisibility(visibility);
            favoriteLocationList.setVisibility(visibility);
        }
        if (panoramaZoomController != null) {
            panoramaZoomController.onRecordingChanged(capacityInterface.hasZoom());
            zoomButtonController.onRecordingChanged(capacityInterface.hasZoom());
        }
        if (markFaceController != null) {
            markFaceController.onRecordingChanged(capacityInterface.hasMarkFace());
            humanShapeController.onRecordingChanged(capacityInterface.hasPersonDetect());
            trackDetectController.onRecordingChanged(capacityInterface.hasMotionDetect());
            detectAreaController.onRecordingChanged(capacityInterface.hasVgRect());
            detectCrossController.onRecordingChanged(capacityInterface.hasVgLine());
            faceStrengthenController.onRecordingChanged(capacityInterface.hasFaceEnhancement());
            backLightingController.onRecordingChanged(capacityInterface.hasWdr());
            activeAlarmController.onRecordingChanged(capacityInterface.hasSpeaker());
            talkbackController.onRecordingChanged(capacityInterface.hasIntercom());
            trackMovingController.onRecordingChanged(capacityInterface.hasMoveTrack());
        }
    }

    /**
     * Null-safe; TimerTask.cancel stops future runs but does not interrupt a run already in
     * progress.
     */
    public void cancelTask(TimerTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void onResume() {
        // Marks the panel active before refreshing, so callbacks arriving during the refresh are
        // not dropped; the switches are re-read from the cache, the poll resumes if a cruise or
        // calibration is running, and the favorite list is rebuilt.
        resumed = true;
        refreshAll();
        subscribeOperationMode();
        refreshCruisePath();
    }

    /**
     * Returns the live list rather than a copy, so callers see and could change the controllers
     * registered in initDelegations.
     */
    public List<BaseListener> getDelegationList() {
        return delegationList;
    }

    /**
     * 切换设备时, 更新权限
     *
     * @param deviceId
     */
    public void refreshUserPermissions(String deviceId) {
        SharedDevice shareInfo = FriendCache.getInstance().getFriend(deviceId);
        // The PTZ permission from the shared-device entry goes to the five PTZ-related controllers
        // (add favorite, calibrate, cruise, both zoom buttons).
        addFavoriteController.onZoomChanged(shareInfo.canControlPtz());
        ptzCalibrateController.onZoomChanged(shareInfo.canControlPtz());
        cruiseController.onZoomChanged(shareInfo.canControlPtz());
        panoramaZoomController.onZoomChanged(shareInfo.canControlPtz());
        zoomButtonController.onZoomChanged(shareInfo.canControlPtz());

        // The device-control permission goes to the remaining ten entry controllers.
        boolean deviceControlEnable = shareInfo.canControlDevice();
        markFaceController.onZoomChanged(deviceControlEnable);
        humanShapeController.onZoomChanged(deviceControlEnable);
        trackDetectController.onZoomChanged(deviceControlEnable);
        detectAreaController.onZoomChanged(deviceControlEnable);
        detectCrossController.onZoomChanged(deviceControlEnable);
        faceStrengthenController.onZoomChanged(deviceControlEnable);
        backLightingController.onZoomChanged(deviceControlEnable);
        talkbackController.onZoomChanged(deviceControlEnable);
        activeAlarmController.onZoomChanged(deviceControlEnable);
        trackMovingController.onZoomChanged(deviceControlEnable);
    }

    @Override
    public void refreshUi() {

    }

    /**
     * 一键巡航--是/否
     */
    private TimerTask cruiseTask;
    private TimerTask ptzCalibrateTask;
    /**
     * Only one property refresh runs at a time; refreshAfterSettingChange stops and replaces any
     * running one.
     */
    private RefreshPropertyTask refreshTask;

    /**
     * 启动一键巡航的计时任务.
     */
    private void startCruiseRefresh() {
        // Without this check, a callback arriving after onDestroy would schedule on the cancelled
        // Timer and throw.
        if (destroyed) {
            return;
        }
        cancelTask(cruiseTask);
        cruiseTask = new PtzOperationModeCheckTask(cruiseController, 3);
        // The first check runs 1000 ms after start and then every 1500 ms (at 1000, 2500, 4000 ms
        // and so on) until the device leaves cruise mode or the task is cancelled.
        timer.schedule(cruiseTask, 1000, 1500);
    }

    private void startPtzCalibrate() {
        // On code 200 the calibrate entry is marked busy and a poll waits for the device to leave
        // operation mode 1; any other reply only shows a failure toast.
        settingsClient.calibratePtz(0, new ObjectPanelCallback<Integer>() {
            @Override
            public Class<?> getType() {
                return Integer.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(@NonNull TypedPanelResponse<Integer> response) {
                AppLog.error(TAG, "onPtzCalibrateClick response:" + response);
                if (response.getCode() == 200) {
                    ptzCalibrateController.onPowerChanged(true);
                    startCalibrationRefresh();
                } else {
                    ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                }
            }
        });
    }

    private void startCalibrationRefresh() {
        if (destroyed) {
            return;
        }
        cancelTask(ptzCalibrateTask);
        // Polls with the same 1000 ms delay and 1500 ms period as the cruise poll, on the same
        // Timer.
        ptzCalibrateTask = new PtzOperationModeCheckTask(ptzCalibrateController,
                1);
        timer.schedule(ptzCalibrateTask, 1000, 1500);
    }

    /**
     * Runs on the Timer thread and asks the property dispatcher for fresh device properties, with
     * the result delivered on the main thread. Once the reported PTZ operation mode differs from
     * the mode it was built with (3 for cruise, 1 for calibration), it turns its controller off
     * and cancels itself. A failed request is ignored and the next tick tries again.
     */
    private class PtzOperationModeCheckTask extends TimerTask {
        private PowerListener listener;
        private int mode;

        public PtzOperationModeCheckTask(PowerListener listener, int mode) {
            this.listener = listener;
            this.mode = mode;
        }

        @Override
        public void run() {
            DevicePropertyRequestDispatcher.getInstance()
                                           .requestWithDeviceListener(playerHelper.getDevice(), new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                                               @Override
                                               public void onFailed() {

                                               }

                                               @Override
                                               public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                                                   DeviceProperties skyProperty = (DeviceProperties) propertyValue;
                                                   AppLog.error(TAG, "CheckPTZOperationModeTask ptzOperationMode:" + skyProperty.getPtzOperationMode());
                                                   // Staying in the expected mode keeps the entry
                                                   // marked busy; any other value ends the poll.
                                                   if (skyProperty.getPtzOperationMode().getValue() != mode) {
                                                       listener.onPowerChanged(false);
                                                       PtzOperationModeCheckTask.this.cancel();
                                                   }
                                               }
                                           });
        }
    }

    /**
     * 区域侦测--关闭/打开
     *
     * @param execRunnable true - 关闭时检查是否需要提示; false - 直接执行
     */
    private void onAreaDetectClick2(final boolean execRunnable) {
        if (!(settingsClient instanceof IpcDetectDevice)) {
            AppLog.error(TAG, "onAreaDetectClick() device not skyworth");
            return;
        }
        DeviceProperties property = (DeviceProperties) playerHelper.getDevice()
                .getDeviceStatus();
        if (property != null && property.getVgRectDetect() != null) {
            final RegionAlarmConfig config = (RegionAlarmConfig) property.getVgRectDetect()
                    .getValue();
            boolean selected = detectAreaEntry.isSelected();
            if (execRunnable && selected && (property.getStorageRecordMode() != null)) {
                if (1 == property.getStorageRecordMode()
                        .getValue()) {
                    // The config is the cached object itself, so setting enable to 0 makes
                    // hasAnyDetectEnabled see the area alarm as off; restoring 1 right after
                    // leaves the cache unchanged until the user confirms.
                    config.setEnable(0);
                    boolean alarmAllClosed = !property.hasAnyDetectEnabled();
                    config.setEnable(1);
                    if (alarmAllClosed) {
                        showCloseAlarmDialog(new Runnable() {
                            @Override
                            public void run() {
                                onAreaDetectClick2(false);
                            }
                        });
                        return;
                    }
                }
            }
            // The entry flips before the request and the cached config is changed to match, so the
            // UI and cache show the new state while the request is pending.
            detectAreaEntry.setSelected(!detectAreaEntry.isSelected());
            config.setEnable(detectAreaEntry.isSelected()? 1 : 0);

            CameraSettingsClient client = settingsClient;
            ((IpcDetectDevice) client)
                    .setVGRectDetectSimple(config, new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            AppLog.debug(TAG, "onAreaDetectClick:" + response);
                            // Success needs both isSuccess and code 200; refresh type 4 is the
                            // value passed for area detection.
                            if (response.isSuccess() && response.getCode() == 200) {
                                int res = (config.getEnable() == 1) ?
                                        R.string.area_detect_on : R.string.area_detect_off;
                                ToastHelper2.showToast(getResources().getString(res));
                                refreshAfterSettingChange(4);
                            } else {
                                // On failure both the entry and the cached config are flipped
                                // back; the config flip inverts its current enable, e.g. 1 back to
                                // 0.
                                detectAreaEntry.setSelected(!detectAreaEntry.isSelected());
                                config.setEnable(config.getEnable() ==
                                        1 ?
                                        0 :
                                        1);
                                ToastHelper2.showToast(getResources().getString(
                                        R.string.setting_failed));
                            }
                        }
                    });
        } else {
            AppLog.warn(TAG, "sky property is null, return");
        }
    }

    /**
     * Same flow as area detection, applied to the line-crossing config: confirm when turning it
     * off would leave no alarm under record mode 1, flip optimistically, and revert on failure.
     */
    private void onCrossBorderDetectClick2(final boolean execRunnable) {
        if (!(settingsClient instanceof IpcDetectDevice)) {
            AppLog.error(TAG, "onCrossBorderDetectClick() device not skyworth");
            return;
        }

        DeviceProperties property = (DeviceProperties) playerHelper.getDevice()
                .getDeviceStatus();
        if (property != null && property.getVgLineDetect() != null) {
            final DetectHumanConfig2 config = (DetectHumanConfig2) property.getVgLineDetect()
                    .getValue();
            boolean selected = detectCrossEntry.isSelected();
            if (execRunnable && selected && (property.getStorageRecordMode() != null)) {
                if (1 == property.getStorageRecordMode()
                        .getValue()) {
                    config.setEnable(0);
                    boolean alarmAllClosed = !property.hasAnyDetectEnabled();
                    config.setEnable(1);
                    if (alarmAllClosed) {
                        showCloseAlarmDialog(new Runnable() {
                            @Override
                            public void run() {
                                onCrossBorderDetectClick2(false);
                            }
                        });
                        return;
                    }
                }
            }
            detectCrossEntry.setSelected(!detectCrossEntry.isSelected());
            config.setEnable(detectCrossEntry.isSelected()? 1 : 0);
            CameraSettingsClient client = settingsClient;
            ((IpcDetectDevice) client)
                    .setVGLineDetectSimple(config, new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            AppLog.debug(TAG, "onCrossBorderDetectClick:" + response);
                            if (response.isSuccess() && response.getCode() == 200) {
                                int res = (config.getEnable() == 1) ?
                                        R.string.cross_border_detect_on : R.string.cross_border_detect_off;
                                ToastHelper2.showToast(getResources().getString(res));
                                // Refresh type 5 is the value passed for line-crossing detection.
                                refreshAfterSettingChange(5);
                            } else {
                                detectCrossEntry.setSelected(!detectCrossEntry.isSelected());
                                config.setEnable(config.getEnable() ==
                                        1 ?
                                        0 :
                                        1);
                                ToastHelper2.showToast(getResources().getString(
                                        R.string.setting_failed));
                            }
                        }
                    });
        } else {
            AppLog.warn(TAG, "sky property is null, return");
        }
    }

    /**
     * Same confirm, toggle and revert flow as area detection, applied to the human-detection
     * config.
     */
    protected void onHumanShapeClick2(final boolean execRunnable) {
        if (!(settingsClient instanceof IpcDetectDevice)) {
            AppLog.error(TAG, "onHumanShapeClick() device not skyworth");
            return;
        }

        DeviceProperties property = (DeviceProperties) playerHelper.getDevice()
                .getDeviceStatus();
        if (property != null && property.getHumanDetect() != null) {
            // Read before the config so the confirm check uses the state shown to the user, not
            // the cached value.
            boolean selected = humanShapeEntry.isSelected();
            final DetectHumanConfig config = (DetectHumanConfig) property.getHumanDetect()
                    .getValue();
            if (execRunnable && selected && (property.getStorageRecordMode() != null)) {
                if (1 == property.getStorageRecordMode()
                        .getValue()) {
                    config.setEnable(0);
                    boolean alarmAllClosed = !property.hasAnyDetectEnabled();
                    config.setEnable(1);
                    if (alarmAllClosed) {
                        showCloseAlarmDialog(new Runnable() {
                            @Override
                            public void run() {
                                onHumanShapeClick2(false);
                            }
                        });
                        return;
                    }
                }
            }
            humanShapeEntry.setSelected(!humanShapeEntry.isSelected());
            config.setEnable(humanShapeEntry.isSelected()? 1 : 0);
            CameraSettingsClient client = settingsClient;
            ((IpcDetectDevice) client)
                    .setHumanDetectSimple(config, new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            AppLog.debug(TAG, "onHumanShapeClick:" + response);
                            if (response.isSuccess() && response.getCode() == 200) {
                                int res = (config.getEnable() == 1) ?
                                        R.string.human_detection_on_v2 : R.string.human_detection_off_v2;
                                ToastHelper2.showToast(getResources().getString(res));
                                // Human detection passes refresh type 3, as face frame and
                                // tracking do when switched on; the refresh can then switch face
                                // frame and tracking off once human detection is disabled.
                                refreshAfterSettingChange(3);
                            } else {
                                humanShapeEntry.setSelected(!humanShapeEntry.isSelected());
                                config.setEnable(config.getEnable() ==
                                        1 ?
                                        0 :
                                        1);
                                ToastHelper2.showToast(getResources().getString(
                                        R.string.setting_failed));
                            }
                        }
                    });
        } else {
            AppLog.warn(TAG, "sky property is null, return");
        }
    }

    /**
     * Same confirm, toggle and revert flow as area detection, applied to the motion-detection
     * config.
     */
    protected void onMotionDetectClick2(final boolean execRunnable) {
        if (!(settingsClient instanceof IpcDetectDevice)) {
            AppLog.error(TAG, "onMotionDetectClick() device not skyworth");
            return;
        }

        DeviceProperties property = (DeviceProperties) playerHelper.getDevice()
                .getDeviceStatus();
        if (property != null && property.getMotionDetect() != null) {
            final DetectMotionConfig config = (DetectMotionConfig) property.getMotionDetect()
                    .getValue();
            boolean selected = trackDetectEntry.isSelected();
            if (execRunnable && selected && (property.getStorageRecordMode() != null)) {
                if (1 == property.getStorageRecordMode()
                        .getValue()) {
                    config.setEnable(0);
                    boolean alarmAllClosed = !property.hasAnyDetectEnabled();
                    config.setEnable(1);
                    if (alarmAllClosed) {
                        showCloseAlarmDialog(new Runnable() {
                            @Override
                            public void run() {
                                onMotionDetectClick2(false);
                            }
                        });
                        return;
                    }
                }
            }
            trackDetectEntry.setSelected(!trackDetectEntry.isSelected());
            config.setEnable(trackDetectEntry.isSelected()? 1 : 0);
            CameraSettingsClient client = settingsClient;
            ((IpcDetectDevice) client)
                    .setMotionDetectSimple(config, new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            AppLog.debug(TAG, "onMotionDetectClick:" + response);
                            if (response.isSuccess() && response.getCode() == 200) {
                                int res = (config.getEnable() == 1) ?
                                        R.string.motion_detect_on : R.string.motion_detect_off;
                                ToastHelper2.showToast(getResources().getString(res));
                                // Motion detection passes refresh type 2.
                                refreshAfterSettingChange(2);
                            } else {
                                trackDetectEntry.setSelected(!trackDetectEntry.isSelected());
                                config.setEnable(config.getEnable() ==
                                        1 ?
                                        0 :
                                        1);
                                ToastHelper2.showToast(getResources().getString(
                                        R.string.setting_failed));
                            }
                        }
                    });
        } else {
            AppLog.warn(TAG, "sky property is null, return");
        }
    }

    private void onCruiseEntryClick() {
        // 检测是否正在巡航
        if (cruiseEntry.isSelected()) {
            AppLog.debug(TAG, "onCruiseClick, on cruising");
            return;
        }
        startCruise();
    }

    /**
     * 人脸框--关闭/打开
     */
    private void onFaceFrameSwitchClick() {
        LivePlayTracker.trackLiveQuickSettingMarkFaceClick(getContext());
        BasePropertyValue baseProperty = playerHelper.getDevice().getDeviceStatus();
        if (baseProperty == null) {
            AppLog.error(TAG, "onFaceFrameSwitchClick, property not init");
            return;
        }
        final DeviceProperties property = (DeviceProperties) baseProperty;
        markFaceEntry.setSelected(!markFaceEntry.isSelected());
        final int switchState = markFaceEntry.isSelected() ?
                1 : 0;
        settingsClient
                .setFaceFrameSwitch(switchState, property.getHumanDetect(), new JsonPanelCallback() {
                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse response) {
                        AppLog.error(TAG, "onFaceFrameSwitchClick:" + response + ",hasResumed:" + resumed);
                        // 退出了界面则不处理
                        if (!resumed) {
                            return;
                        }
                        if (200 == response.getCode()) {
                            property.getFaceFrameSwitch().setValue(switchState);
                            if (switchState == 1) {
                                ToastHelper2.showToast(getResources().getString(R.string.mark_face_on));
                                refreshAfterSettingChange(3);
                            } else {
                                ToastHelper2.showToast(getResources().getString(R.string.mark_face_off));
                            }
                        } else {
                            ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                            refreshFaceMarkState();
                        }
                    }
                });
    }

    /**
     * Set by setPlayOperationCallBack; supplies the snapshot bitmap for new favorites and the talk
     * status read by onIntercomModeChanged.
     */
    private SnapshotSource snapshotSource;

    /**
     * Posted after a successful activation to clear the alarm entry 5000 ms later; being a single
     * field, it is the same Runnable that removeCallbacks would match.
     */
    private final Runnable hideActiveAlarmRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.error(TAG, "timer");
            activeAlarmEntry.setSelected(false);
        }
    };

    /**
     * When the entry is already selected, a click only deselects it locally and sends nothing.
     * Otherwise the entry is selected, activateAlarm is called with 5, and after success the entry
     * is cleared 5000 ms later; a failure reverts it at once.
     */
    private void onActiveAlarmClick() {
        // active_alert
        if (activeAlarmEntry.isSelected()) {
            activeAlarmEntry.setSelected(false);
        } else {
            activeAlarmEntry.setSelected(true);
            settingsClient.activateAlarm(
                    5,
                    new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            if (response.isSuccess() && response.getCode() == 200) {
                                if (5 == 5) {
                                    postDelayed(hideActiveAlarmRunnable, 5000);
                                } else {
                                    removeCallbacks(hideActiveAlarmRunnable);
                                }
                            } else {
                                activeAlarmEntry.setSelected(!activeAlarmEntry.isSelected());
                                ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                            }
                        }
                    });
        }
    }

    private void onPtzCalibrateClick() {
        // 检测是否正在校准
        if (ptzCalibrateView.isSelected()) {
            AppLog.debug(TAG, "onPtzCalibrateClick, on ptz calibrating");
            return;
        }
        // Calibration is requested only once the suspend dialog reports a stop; the context must
        // be a CameraActivity for the cast to succeed.
        PanoramaSuspendDialog suspendDialog = new PanoramaSuspendDialog((CameraActivity)getContext());
        suspendDialog.show(new PanoramaSuspendDialog.OnStopListener() {
            @Override
            public void onStop() {
                startPtzCalibrate();
            }
        });
    }

    /**
     * Both the adapter mode and the button label change here, so the label always offers the
     * opposite of the current mode.
     */
    private void setFavoriteAdapterEditable(boolean editable) {
        favoriteAdapter.setEditMode(editable);
        editFavoritesText.setText(editable ? R.string.cancel : R.string.edit);
    }

    private void setGuardPosition(final GuardPosition guard) {
        if (settingsClient != null) {
            // The guard is serialized to a Gson JSON tree for the request, and the adapter shows
            // the new guard only after the device accepts it.
            Gson gson = new Gson();
            settingsClient.setGuardPosition(gson.toJsonTree(guard), new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.error(TAG, "setGuardPosition:" + response);
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastHelper2.showToast(getResources().getString(R.string.setting_success));
                        favoriteAdapter.setGuard(guard);
                    } else {
                        ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                    }
                }
            });
        }
    }


    /**
     * 对讲切换
     */
    private void onIntercomModeChanged() {
        LivePlayTracker.trackLiveQuickSettingSwitchSpeakingPhonecallClick(getContext());
        if (null != snapshotSource) {
            if (snapshotSource.getStatus() == 0) {
                talkbackEntry.setIcon(R.drawable.camera_icon_switch_to_phonecall_selector);
                talkbackEntry.setTitle(R.string.switch_to_phone_call);
            } else {
                talkbackEntry.setIcon(R.drawable.camera_icon_switch_to_talkback_selector);
                talkbackEntry.setTitle(R.string.switch_to_talkback);
            }
        } else {
            AppLog.info(TAG, "intercomModeChangeListener is null");
        }
    }

    /**
     * 背光补偿click
     */
    private void onWdrSwitchClick() {
        BasePropertyValue baseProperty = playerHelper.getDevice().getDeviceStatus();
        if (baseProperty == null) {
            AppLog.error(TAG, "onWDRSwitchClick, property not init");
            return;
        }
        final DeviceProperties property =
                (DeviceProperties) baseProperty;
        backLightingEntry.setSelected(!backLightingEntry.isSelected());
        final int switchState = backLightingEntry.isSelected() ?
                1 : 0;
        LivePlayTracker.trackLiveQuickSettingBackLightClick(getContext());
        settingsClient.setWdrSwitch(switchState, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(TAG, "onWDRSwitchClick:" + response + "\uff0chasResumed\uff1a" + resumed);
                // 退出了界面则不处理
                if (!resumed) {
                    return;
                }
                if (200 == response.getCode()) {
                    property.getWdrSwitch().setValue(switchState);
                    ToastHelper2.showToast((switchState == 1) ?
                            getResources().getString(R.string.black_lighting_on) :
                            getContext().getString(R.string.black_lighting_off));
                } else {
                    ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                    refreshWideDynamicState();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    /**
     * Needs settingsClient for the device id, so it runs from setDevice; each call replaces the
     * adapter set on the grid. The guard-icon click opens the delete dialog, a tap moves the
     * camera to the saved x/y and ignores the reply, a long press opens the guard dialog, and the
     * add tile reuses addFavoriteLocation.
     */
    private void initFavoriteAdapter() {
        String deviceId = settingsClient.getDeviceId();
        favoriteAdapter = new FavoriteLocationItemAdapter(deviceId);
        favoriteAdapter.setOnItemClickListener(new FavoriteLocationItemAdapter.OnItemClickListener() {
            @Override
            public void onGuardClick(View v, GuardPosition guard, PtzLocation location) {
                showDeletePresetDialog(guard, location);
            }

            @Override
            public void onItemClick(View view, final PtzLocation location) {
                // 移动到指定位置
                settingsClient.moveToLocation(location.getPositionX(),
                        location.getPositionY(),
                        new JsonPanelCallback() {
                            @Override
                            public boolean runOnUiThread() {
                                return true;
                            }

                            @Override
                            public void dispatchResponse(@NonNull PanelResponse response) {
                            }
                        }
                );
                LivePlayTracker.trackLivePtzMoveToStoreLocationClick(getContext());
            }

            @Override
            public boolean onItemLongClick(View v, GuardPosition guard, final PtzLocation location) {
                showGuardPositionDialog(guard, location);
                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }

            @Override
            public void onAddClick(View v, PtzLocation location) {
                addFavoriteLocation();
            }
        });
        favoriteLocationList.setAdapter(favoriteAdapter);
    }

    private void initDelegations() {
        // Every controller wraps a view found in initControlViews, which must have run first; the
        // list order is the order in which callers of getDelegationList reach them.
        talkbackController = new ViewEnableController(talkbackEntry);
        trackDetectController = new EnabledOwnerState(trackDetectEntry);
        markFaceController = new EnabledOwnerState(markFaceEntry);
        trackMovingController = new EnabledOwnerState(trackMovingEntry);
        humanShapeController = new EnabledOwnerState(humanShapeEntry);
        cruiseController = new EnabledCapacitySelectedState(cruiseEntry);
        backLightingController = new EnabledOwnerState(backLightingEntry);
        detectAreaController = new EnabledOwnerState(detectAreaEntry);
        detectCrossController = new EnabledOwnerState(detectCrossEntry);
        faceStrengthenController = new EnabledOwnerState(faceStrengthenEntry);
        activeAlarmController = new EnabledOwnerState(activeAlarmEntry);
        delegationList.add(trackDetectController);
        delegationList.add(markFaceController);
        delegationList.add(talkbackController);
        delegationList.add(trackMovingController);
        delegationList.add(humanShapeController);
        delegationList.add(cruiseController);
        delegationList.add(backLightingController);
        delegationList.add(detectAreaController);
        delegationList.add(detectCrossController);
        delegationList.add(faceStrengthenController);
        delegationList.add(activeAlarmController);
        panoramaZoomController = new PanoramaZoomButtonController(zoomFocalButton);
        delegationList.add(panoramaZoomController);
        zoomButtonController = new ZoomButtonController(zoomDoublingButton);
        delegationList.add(zoomButtonController);
        // This controller gets the whole content view rather than one entry.
        addFavoriteController = new AddFavoriteController(contentView);
        delegationList.add(addFavoriteController);
        ptzCalibrateController = new SelectedPtzState(ptzCalibrateView);
        delegationList.add(ptzCalibrateController);
    }

    private void initControlViews() {
        // platform views
        platformControlLayout = contentView.findViewById(R.id.layout_platform_control);
        ptzContentLayout = contentView.findViewById(R.id.layout_ptz_content);
        zoomFocalButton = contentView.findViewById(R.id.view_zoom_focal);
        zoomDoublingButton = contentView.findViewById(R.id.view_zoom_doubling);
        rockerView = contentView.findViewById(R.id.view_rocker);
        ptzCalibrateView = contentView.findViewById(R.id.view_ptz_calibrate);
        addFavoritePositionView = contentView.findViewById(R.id.view_add_favorite_position);
        commonSettingLayout = contentView.findViewById(R.id.layout_common_setting);
        cruiseEntry = contentView.findViewById(R.id.view_entry_cruise);
        talkbackEntry = contentView.findViewById(R.id.view_entry_switch_to_tallback);
        trackMovingEntry = contentView.findViewById(R.id.view_entry_track_moving);
        markFaceEntry = contentView.findViewById(R.id.view_entry_mark_face);
        humanShapeEntry = contentView.findViewById(R.id.view_entry_human_shape);
        trackDetectEntry = contentView.findViewById(R.id.view_entry_track_detect);
        detectAreaEntry = contentView.findViewById(R.id.view_entry_detect_area);
        detectCrossEntry = contentView.findViewById(R.id.view_entry_detect_cross);
        faceStrengthenEntry = contentView.findViewById(R.id.view_entry_face_strengthen);
        backLightingEntry = contentView.findViewById(R.id.view_entry_back_lighting);
        activeAlarmEntry = contentView.findViewById(R.id.view_entry_active_alarm);

        cruiseEntry.setOnClickListener(this);
        talkbackEntry.setOnClickListener(this);
        trackMovingEntry.setOnClickListener(this);
        markFaceEntry.setOnClickListener(this);
        humanShapeEntry.setOnClickListener(this);
        trackDetectEntry.setOnClickListener(this);
        detectAreaEntry.setOnClickListener(this);
        detectCrossEntry.setOnClickListener(this);
        faceStrengthenEntry.setOnClickListener(this);
        backLightingEntry.setOnClickListener(this);
        activeAlarmEntry.setOnClickListener(this);
        ptzCalibrateView.setOnClickListener(this);
        addFavoritePositionView.setOnClickListener(this);

        // The zoom controllers get their device later, in setDevice; until then they hold no
        // client.
        zoomFocalController = new ZoomFocalController();
        zoomFocalButton.setOnZoomClickListener(zoomFocalController);

        zoomDoublingController = new ZoomController();
        zoomDoublingButton.setOnZoomClickListener(zoomDoublingController);
    }

    private void initFavoriteViews() {
        // FavoriteLocation views
        favoriteLocationLayout = contentView.findViewById(R.id.layout_favorite_location);
        editFavoritesText = contentView.findViewById(R.id.view_edit_favorites);
        guardHintText = contentView.findViewById(R.id.view_guard_hint);
        favoriteLocationList = contentView.findViewById(R.id.view_favorite_location_list);
        editFavoritesText.setOnClickListener(this);
        // Two-column grid, with spacing taken from the two dimension resources.
        favoriteLocationList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        favoriteLocationList.addItemDecoration(new GridItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_7),
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_13))
        );
    }

    private void bindTabViews() {
        // tab views
        navigationLayout = contentView.findViewById(R.id.layout_camera_navigation);
        commonTab = contentView.findViewById(R.id.view_camera_detail_tab_common);
        controlTab = contentView.findViewById(R.id.view_camera_detail_tab_control);
        locationTab = contentView.findViewById(R.id.view_camera_detail_tab_location);
        // Marks the common tab selected first, but the selectControlTab call at the end re-marks
        // the tabs, so the control tab and the PTZ page are what show after inflation.
        commonTab.setTabSelected(true);
        controlTab.setTabSelected(false);
        locationTab.setTabSelected(false);
        controlTab.setOnTabClickListener(this);
        locationTab.setOnTabClickListener(this);
        commonTab.setOnTabClickListener(this);

        selectControlTab();
    }

    /**
     * Clears the list before reading the cache, so a null property or empty path leaves it empty.
     * The saved path array is copied in, the adapter gets the new list, and then the guard
     * position is applied; this last step also needs the adapter to exist.
     */
    private void refreshCruisePath() {
        DeviceProperties skyProperty = (DeviceProperties) playerHelper.getDevice().getDeviceStatus();
        favoriteLocations.clear();
        if (skyProperty == null) {
            AppLog.error(TAG, "skyProperty is null");
            return;
        }

        GenericProperty property = skyProperty.getCruisePath();
        if (property != null) {
            PtzLocation locations[] = (PtzLocation[]) property.getValue();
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

        GenericProperty guardProperty = skyProperty.getGuardPosition();
        AppLog.error(TAG, "guardPosition:" + guardProperty);
        if (guardProperty != null && favoriteAdapter != null) {
            favoriteAdapter.setGuard((GuardPosition) guardProperty.getValue());
            // Long press and the hint change only when validity differs from the adapter's current
            // setting; the comparison uses equals on the adapter's boxed value.
            if (!favoriteAdapter.getLongPressEnabled().equals(guardProperty.isValid())) {
                favoriteAdapter.setLongPressEnabled(guardProperty.isValid());
                guardHintText.setVisibility(guardProperty.isValid()?
                        VISIBLE: INVISIBLE);
            }
        }
    }

    /**
     * A location exists when both x and y match a saved entry exactly, e.g. saved (10, 20) matches
     * a new (10, 20) whatever the index; an empty list matches nothing.
     */
    private boolean isFavoriteExists(PtzLocation location) {
        if (favoriteLocations.isEmpty()) {
            return false;
        }
        for (PtzLocation it : favoriteLocations) {
            if (it.getPositionX() == location.getPositionX() && it.getPositionY() == location.getPositionY()) {
                return true;
            }
        }
        return false;
    }

    private void deleteCruiseLocation(GuardPosition guard, final PtzLocation location) {
        // The location is removed from a copy of the local list, so the path sent below leaves it
        // out while the local list changes only on success.
        final List<PtzLocation> locations = new ArrayList<>(favoriteLocations);
        // The result of remove (whether the location was found in the copy) is only logged.
        AppLog.debug(TAG, "deleteLocation:" + locations.remove(location));
        if (settingsClient != null) {
            // Deleting the current guard location sends the path together with a disabled copy of
            // the guard in one request; the adapter shows the disabled guard at once and gets the
            // old guard back if the request fails.
            boolean wasGuard = guard != null? guard.matchesPosition(location): false;
            JsonPanelCallback callback = new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "response:" + response.toString());
                    if (response.isSuccess()) {
                        //删除成功收藏点位
                        ToastHelper2.showToast(getResources().getString(R.string.delete_success));
                        // Uses the same device-id and x/y key as addFavoriteLocation, so the image
                        // saved for this location is the one deleted.
                        String path = FavoriteManager.buildImagePath(settingsClient.getDeviceId(),
                                location.getPositionX(), location.getPositionY());
                        //删除图片
                        FavoriteManager.deleteImage(path);
                        favoriteLocations.remove(location);
                        favoriteAdapter.removeLocation(location);

                        // 如果没有点位了,退出删除模式
                        if (favoriteAdapter.getItemCount() == 1) {
                            setFavoriteAdapterEditable(false);
                        }
                    } else {
                        ToastHelper2.showToast(getResources().getString(R.string.delete_failed));
                        if (wasGuard) {
                            favoriteAdapter.setGuard(guard);
                        }
                    }
                }
            };
            if (wasGuard) {
                GuardPosition newGuard = new GuardPosition(guard);
                newGuard.setEnable(0);
                settingsClient.setCruisePathWithGuard(
                        locations,
                        new Gson().toJsonTree(newGuard),
                        callback);
                favoriteAdapter.setGuard(newGuard);
            } else {
                settingsClient.setCruisePath(locations, callback);
            }
        } else {
            AppLog.warn(TAG, "deleteLocation iotDevice is null");
        }
    }

    /**
     * Without PTZ capacity and privilege the edit button and grid are GONE and nothing is
     * requested. Otherwise fresh properties are fetched and refreshCruisePath rebuilds the list
     * from them on the main thread; a failed fetch leaves the list as it was.
     */
    private void refreshFavoriteList() {
        if (!hasPtzCapacityAndPrivilege()) {
            AppLog.warn(TAG, "has not ptz privilege or capacity");
            editFavoritesText.setVisibility(GONE);
            favoriteLocationList.setVisibility(GONE);
            return;
        }
        //初始化常用点位列表
        DevicePropertyRequestDispatcher.getInstance()
                .requestWithDeviceListener(playerHelper.getDevice(), new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                        refreshCruisePath();
                    }
                });
    }

    private boolean hasPtzPrivilege() {
        // Without a client there is no device to check, so the privilege is false.
        if (settingsClient != null) {
            CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(settingsClient.getDeviceId());
            // When the account owns the camera, PTZ is allowed whatever the share info
            // says. Otherwise the shared-device entry decides, and no entry means no privilege.
            if (cameraInfo.isOwner()) {
                return true;
            }
            SharedDevice shareInfo = FriendCache.getInstance().getFriend(settingsClient.getDeviceId());
            if (shareInfo != null) {
                return shareInfo.canControlPtz();
            }
        }
        return false;
    }

    /**
     * Logs which of the two conditions failed before returning false.
     */
    private boolean hasPtzCapacityAndPrivilege() {
        String message;
        if (getCapacity() != null && getCapacity().hasPtz()) {
            if (hasPtzPrivilege()) {
                return true;
            }
            message = "has not ptz privilege, don't request preset";
        } else {
            message = "has not ptz capacity, don't request preset";
        }
        AppLog.warn(TAG, message);
        return false;
    }

    /**
     * The capacity is the cloud state of the matching CameraInfo, cast to CommonDeviceCapacity; a
     * missing client or camera gives null, and initCapacityUi then hides all controls.
     */
    private CommonDeviceCapacity getCapacity() {
        String message;
        if (settingsClient == null) {
            message = "getCapacity, device is null";
        } else {
            CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(settingsClient.getDeviceId());
            if (cameraInfo != null) {
                return (CommonDeviceCapacity) cameraInfo.getCloudState();
            }
            message = "getCapacity, cameraInfo is null";
        }
        AppLog.info(TAG, message);
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_entry_switch_to_tallback:
                onIntercomModeChanged();
                break;
            case R.id.view_edit_favorites:
                LivePlayTracker.trackLivePtzEditStoreLocationClick(getContext());
                // Toggles against the adapter's own mode, so the button and the grid cannot
                // disagree.
                setFavoriteAdapterEditable(!favoriteAdapter.isEditMode());
                break;
            case R.id.view_entry_track_moving:
                onMovingTrackingClick();
                break;
            case R.id.view_entry_mark_face:
                onFaceFrameSwitchClick();
                break;
            case R.id.view_entry_back_lighting:
                onWdrSwitchClick();
                break;
            case R.id.view_add_favorite_position:
                addFavoriteLocation();
                break;
            case R.id.view_ptz_calibrate:
                LivePlayTracker.trackLivePtzRestorePositionClick(getContext());
                onPtzCalibrateClick();
                break;
            case R.id.view_entry_cruise:
                onCruiseEntryClick();
                break;
            case R.id.view_entry_active_alarm:
                onActiveAlarmClick();
                break;
            case R.id.view_entry_detect_area:
                // Clicks pass true so that switching off may ask for confirmation; the dialog's
                // confirm path calls again with false.
                onAreaDetectClick2(true);
                break;
            case R.id.view_entry_detect_cross:
                onCrossBorderDetectClick2(true);
                break;
            case R.id.view_entry_human_shape:
                onHumanShapeClick2(true);
                break;
            case R.id.view_entry_track_detect:
                onMotionDetectClick2(true);
                break;
            case R.id.view_entry_face_strengthen:
                // Face enhancement is never sent to the device; a click only shows the
                // unsupported-device toast.
                ToastHelper2.showToast(getContext().getString(R.string.setting_no_support_device));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPause() {
        // Clearing resumed first makes pending switch callbacks drop their replies. Both polls are
        // cancelled and their entries shown as idle; onResume restores them from the device's
        // operation mode.
        resumed = false;
        cancelTask(cruiseTask);
        cancelTask(ptzCalibrateTask);
        cruiseController.onPowerChanged(false);
        ptzCalibrateController.onPowerChanged(false);
    }

    /**
     * 查询云台当前操作模式并恢复状态轮询
     */
    public void subscribeOperationMode() {
        Observable.create(new ObservableOnSubscribe<DeviceProperties>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceProperties> emitter) throws Exception {
                DeviceProperties skyProperty = (DeviceProperties) settingsClient.getPropertiesSync();
                // Emitting only while subscribed avoids delivering to an observer that has already
                // gone.
                if (!emitter.isDisposed()) {
                    emitter.onNext(skyProperty);
                    emitter.onComplete();
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<DeviceProperties>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(DeviceProperties skyProperty) {
                IntProperty operationMode = skyProperty.getPtzOperationMode();
                AppLog.error(TAG, "ptzOperationMode:" + operationMode);
                if (operationMode != null) {
                    int mode = operationMode.getValue();
                    if (mode == 3) {
                        cruiseController.onPowerChanged(true);
                        startCruiseRefresh();
                    } else if (mode == 1) {
                        ptzCalibrateController.onPowerChanged(true);
                        startCalibrationRefresh();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors, including a failed synchronous fetch, are only logged, and the entries
                // stay as they were.
                AppLog.debug(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onTabClick(View view) {
        switch (view.getId()) {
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
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set before cancelling so that start*Refresh calls made after this point
        // return early instead of scheduling on the dead Timer.
        destroyed = true;
        timer.cancel();
    }

    /** 隐藏所有控件 */
    public void hideAllControls() {
        addFavoriteController.onRecordingChanged(false);
        ptzCalibrateController.onRecordingChanged(false);
        cruiseController.onRecordingChanged(false);
        panoramaZoomController.onRecordingChanged(false);
        zoomButtonController.onRecordingChanged(false);
        activeAlarmController.onRecordingChanged(false);
        markFaceController.onRecordingChanged(false);
        humanShapeController.onRecordingChanged(false);
        trackDetectController.onRecordingChanged(false);
        detectAreaController.onRecordingChanged(false);
        detectCrossController.onRecordingChanged(false);
        faceStrengthenController.onRecordingChanged(false);
        backLightingController.onRecordingChanged(false);
        talkbackController.onRecordingChanged(false);
        trackMovingController.onRecordingChanged(false);

        editFavoritesText.setVisibility(View.GONE);
        favoriteLocationList.setVisibility(View.GONE);
    }

    public void setPlayer(AliLivePlayerHelper playerHelper) {
        this.playerHelper = playerHelper;
    }

    /**
     * The order matters: the adapter needs the device id, initCapacityUi needs the client to look
     * up the camera, and the zoom controllers get the client last.
     */
    public void setDevice(final CameraSettingsClient settingsClient) {
        this.settingsClient = settingsClient;
        initFavoriteAdapter();
        initCapacityUi();
        if (zoomFocalController != null) {
            zoomFocalController.setIotDevice(settingsClient);
        } else {
            AppLog.warn(TAG, "setDevice: but jcoZoomControlDelegate is null.");
        }
        if (zoomDoublingController != null) {
            zoomDoublingController.setIotDevice(settingsClient);
        } else {
            AppLog.warn(TAG, "setDevice: but zoomDoublingControlDelegate is null.");
        }
    }

    public void setPlayOperationCallBack(SnapshotSource snapshotSource) {
        this.snapshotSource = snapshotSource;
    }

    /**
     * The rocker view is passed straight to the delegate, which then handles rocker movement; this
     * class keeps no reference to the delegate.
     */
    public void setPtzControlDelegate(RockerListenerAdapter ptzControlDelegate) {
        ptzControlDelegate.onRockerMoved(rockerView);
    }

    public interface RefreshViewStatusListener {
        void onRefresh(boolean enabled);
    }

    public void setRefreshViewStatusListener(RefreshViewStatusListener refreshViewStatusListener) {
        this.refreshViewStatusListener = refreshViewStatusListener;
    }

    /** 刷新每个功能开关 */
    public void refreshAll() {
        refreshMovingTrackingState();
        refreshFaceMarkState();
        refreshWideDynamicState();
        refreshDetectionSwitches();
    }

    /**
     * 初始化侦测开关状态 */
    private void refreshDetectionSwitches() {
        if (!(settingsClient instanceof IpcDetectDevice)) {
            AppLog.error(TAG, "togglePeopleDetectionSwitch() device not skyworth");
            return;
        }

        DeviceProperties skyProperty = (DeviceProperties) playerHelper.getDevice()
                .getDeviceStatus();
        if (skyProperty == null) {
            AppLog.debug(TAG, "skyProperty is null, return");
            return;
        }
        if (skyProperty.getHumanDetect() != null) {
            DetectHumanConfig config = (DetectHumanConfig) skyProperty.getHumanDetect()
                    .getValue();
            humanShapeEntry
                    .setSelected(config.getEnable() == 1);
        } else {
            humanShapeEntry.setSelected(false);
        }
        if (skyProperty.getMotionDetect() != null) {
            DetectMotionConfig config = (DetectMotionConfig) skyProperty.getMotionDetect()
                    .getValue();
            trackDetectEntry.setSelected((config.getEnable() == 1));
        } else {
            trackDetectEntry.setSelected(false);
        }
        if (skyProperty.getVgRectDetect() != null) {
            RegionAlarmConfig config = (RegionAlarmConfig) skyProperty.getVgRectDetect()
                    .getValue();
            detectAreaEntry
                    .setSelected((config.getEnable() == 1));
        } else {
            detectAreaEntry.setSelected(false);
        }
        if (skyProperty.getVgLineDetect() != null) {
            DetectHumanConfig2 config = (DetectHumanConfig2) skyProperty.getVgLineDetect()
                    .getValue();
            detectCrossEntry
                    .setSelected((config.getEnable() == 1));
        } else {
            detectCrossEntry.setSelected(false);
        }
    }

    /**
     * A single Timer thread runs both the cruise and calibration polls; onDestroy cancels it and
     * it cannot be restarted.
     */
    private Timer timer = new Timer();

    /**
     * Callers pass 2 for motion, 3 for human detection, face frame and tracking, 4 for area and 5
     * for line crossing. A running refresh is stopped first, so only the latest change is tracked,
     * and a positive result re-reads all switches and may then turn off face frame and tracking.
     */
    private void refreshAfterSettingChange(int type) {
        if (refreshTask != null) {
            AppLog.debug(TAG, "cancel old refresh task");
            refreshTask.stop();
            refreshTask = null;
        }
        refreshTask = new RefreshPropertyTask(settingsClient.getDeviceId(), type, new RefreshPropertyTask.RefreshListener() {
            @Override
            public void onResult(boolean refresh) {
                AppLog.error(TAG, "refresh:" + refresh);
                if (refresh) {
                    refreshAll();
                    disableHumanMovingAndFaceMark();
                }
            }

            @Override
            public void onError(String message) {
                AppLog.error(TAG, "onError:" + message);
            }

            @Override
            public void onFinish() {
                AppLog.error(TAG, "onFinish:");
            }
        });
        refreshTask.start();
    }

    /**
     * When the human-detect property is valid and its config has enable 0, face frame and tracking
     * are switched off on the device. The reply sets both cached values to 0 and refreshes the two
     * entries whatever the response code.
     */
    private void disableHumanMovingAndFaceMark() {
        if (!(settingsClient instanceof IpcDetectDevice)) {
            AppLog.error(TAG, "disableHumanMovingAndFaceMark() device not skyworth");
            return;
        }
        final DeviceProperties property = (DeviceProperties) playerHelper.getDevice()
                .getDeviceStatus();
        if (property != null && property.getHumanDetect() != null && property.getHumanDetect()
                .getValue() != null) {
            AppLog.error(TAG, "property.getHumanDetect():" + property.getHumanDetect());
            if (property.getHumanDetect().isValid()
                    && ((DetectHumanConfig) property.getHumanDetect().getValue()).getEnable() == 0) {
                settingsClient
                        .closeFaceFrameAndTracking(new JsonPanelCallback() {
                            @Override
                            public boolean runOnUiThread() {
                                return true;
                            }

                            @Override
                            public void dispatchResponse(@NonNull PanelResponse response) {
                                AppLog.error(TAG, "disableHumanMovingAndFaceMark:"
                                        + response);
                                property.getFaceFrameSwitch().setValue(0);
                                property.getMovingObjectTracking().setValue(0);
                                refreshFaceMarkState();
                                refreshMovingTrackingState();
                            }
                        });
            }
        } else {
            AppLog.warn(TAG, "sky property is null, return");
        }
    }

    /**
     * Face-frame value 1 selects the entry; a missing face-frame property leaves it unchanged.
     * Failure paths in the face-frame click use this to show the cached value again.
     */
    private void refreshFaceMarkState() {
        BasePropertyValue baseProperty = playerHelper.getDevice().getDeviceStatus();
        if (baseProperty == null) {
            AppLog.error(TAG, "refreshMovingObjectTrackingUIState, SkyIPCPropertyValue is null");
            return;
        }
        DeviceProperties property = (DeviceProperties) baseProperty;
        if (null != property.getFaceFrameSwitch()) {
            boolean selected = property.getFaceFrameSwitch().getValue() == 1;
            markFaceEntry.setSelected(selected);
        }
    }

    /**
     * 运动跟踪-是/否click
     */
    public void onMovingTrackingClick() {
        BasePropertyValue baseProperty = playerHelper.getDevice().getDeviceStatus();
        if (baseProperty == null) {
            AppLog.error(TAG, "onFaceFrameSwitchClick, property not init");
            return;
        }

        final DeviceProperties property = (DeviceProperties) baseProperty;
        trackMovingEntry.setSelected(!trackMovingEntry.isSelected());
        final int switchState = trackMovingEntry.isSelected() ?
                1 : 0;
        LivePlayTracker.trackLiveQuickSettingMoveTrackClick(getContext());
        settingsClient
                .setMovingObjectTracking(switchState, property.getHumanDetect(), new JsonPanelCallback() {
                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse response) {
                        AppLog.error(TAG, "movingTrackingViewOnClick, response:" +
                                response + ",hasResumed:" + resumed);
                        // 退出了界面则不处理
                        if (!resumed) {
                            return;
                        }
                        if (200 == response.getCode()) {
                            property.getMovingObjectTracking().setValue(switchState);
                            if (switchState == 1) {
                                ToastHelper2.showToast(getResources().getString(R.string.people_track_on));
                                refreshAfterSettingChange(3);
                            } else {
                                ToastHelper2.showToast(getResources().getString(R.string.people_track_off));
                            }
                        } else {
                            ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                            refreshMovingTrackingState();
                        }
                    }
                });
    }
}
