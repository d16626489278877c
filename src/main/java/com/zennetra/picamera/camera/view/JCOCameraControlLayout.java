/*
 * Builds a camera control panel with three tabbed sections: pan-tilt control (rocker, zoom
 * buttons, calibration, add-favorite), quick settings toggles, and a two-column grid of saved
 * preset positions. setDevice binds the CommonDevice and pushes capability flags from the app's
 * cached CameraInfo into the toggle controllers kept in delegationList, and applyUserPrivilege
 * pushes sharing permissions into the same controllers. Until a device is bound, nearly every
 * action logs a warning and returns. Each view's selected flag is the only local record of a
 * setting's state. Some clicks flip it before the device answers and roll it back on failure,
 * while the detect toggles wait and re-read the device configuration after success.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.LivePlayTracker;
import com.zennetra.picamera.api.encoder.DetectConfig;
import com.zennetra.picamera.api.encoder.ImageConfig;
import com.zennetra.picamera.api.encoder.MaskRegion;
import com.zennetra.picamera.settings.device.MotionDetectConfig;
import com.zennetra.picamera.settings.device.MovingTracker;
import com.zennetra.picamera.settings.device.NightFaceModeConfig;
import com.zennetra.picamera.api.settings.CommandArgs;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.bean.CameraInfo;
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
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.nvr.ZoomController;
import com.zennetra.picamera.nvr.ZoomFocalController;
import com.zennetra.picamera.nvr.PresetAdapter;
import com.zennetra.picamera.utils.FavoriteManager;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.ZoomButton;

import java.util.ArrayList;
import java.util.List;

public class JCOCameraControlLayout extends ConstraintLayout implements View.OnClickListener, BezierTabView.OnTabClickListener {

    private static final String TAG = "JCOCameraControlPanel";

    private ViewGroup rootView = null;
    private View platformControlLayout = null;
    private ZoomButton zoomFocalButton = null;
    private ZoomButton zoomDoublingButton = null;

    private RockerView rockerView = null;
    private View ptzCalibrateView = null;

    private View addFavoriteView = null;

    private View commonSettingLayout = null;
    private View cruiseEntryView = null;
    private EntryView talkbackEntry = null;

    private View trackMovingView = null;
    private View markFaceView = null;
    private View humanShapeView = null;
    private View trackDetectView = null;
    private EntryView detectAreaEntry = null;
    private EntryView detectCrossEntry = null;
    private EntryView faceStrengthenEntry = null;
    private View backLightingView = null;
    private View cryDetectionView = null;

    private View favoriteLayout = null;
    private TextView editFavoritesView = null;
    private TextView notSupportCollectView = null;

    private RecyclerView favoriteListView = null;
    private PresetAdapter presetAdapter = null;

    private View navigationLayout = null;
    private BezierTabView commonTab = null;
    private BezierTabView controlTab = null;
    private BezierTabView locationTab = null;
    /**
     * Filled once, in detectTrackToggleInit, with all fifteen toggle controllers in the order they
     * are built there; getDelegationList hands out this same list object, not a copy.
     */
    private List<BaseListener> delegationList = new ArrayList<>();

    /**
     * Wraps the whole inflated root; it gets the PTZ capability flag from initCapacityUI and the
     * PTZ permission from applyUserPrivilege.
     */
    private AddFavoriteController ptzControlToggle = null;

    private PanoramaZoomButtonController zoomFocalToggle = null;

    private ZoomButtonController zoomDoublingToggle = null;

    private EnabledCapacitySelectedState cruiseToggle = null;
    private ViewEnableController talkbackToggle = null;
    private EnabledOwnerState movingTrackToggle = null;
    private EnabledOwnerState faceMarkToggle = null;
    private EnabledOwnerState humanShapeToggle = null;
    private EnabledOwnerState trackDetectToggle = null;
    private EnabledOwnerState detectAreaToggle = null;
    private EnabledOwnerState detectCrossToggle = null;
    private EnabledOwnerState faceStrengthenToggle = null;
    /**
     * Selected when getViCfg reports a strength above 1; onWideDynamicClick writes it with
     * setViStrength.
     */
    private EnabledOwnerState backLightingToggle = null; //宽动态
    private EnabledOwnerState cryDetectionToggle = null;

    /**
     * Both zoom delegates are created in initControlViews without a device and only receive one
     * when setDevice runs, so zoom clicks before that have no device to act on.
     */
    private ZoomFocalController zoomFocalDelegate;
    private ZoomController zoomDoublingDelegate;

    /**
     * Null until setDevice is called; every device command and query in this class checks it first
     * and returns after logging when it is null.
     */
    private CommonDevice device = null;
    /**
     * Optional source set by setPlayOperationCallBack; supplies the snapshot bitmap saved with a
     * new favorite and the status that decides the talkback entry's label. When it is null, a
     * favorite is saved with a null bitmap and the talkback click only logs.
     */
    private SnapshotSource playOperationCallback;

    /**
     * Its selected flag doubles as a busy marker for calibration: onPtzCalibrateClick ignores
     * clicks while it is set.
     */
    private SelectedPtzState ptzCalibrateToggle;
    /**
     * Posted 30 seconds after a successful calibration start to clear the busy flag; setDevice
     * removes any pending post so a timer from the previous device cannot touch the new one.
     */
    private Runnable calibrateResetTask = new Runnable() {
        @Override
        public void run() {
            ptzCalibrateView.setSelected(false);
        }
    };

    /**
     * The only constructor takes an AttributeSet, so the layout is built from XML; all child
     * lookup and controller setup happens in init.
     */
    public JCOCameraControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Reads the tracker config back after a successful set and compares its enable value with the
     * requested one. onMovingTrackingViewClick has already flipped the view, so a mismatch or
     * missing data flips it back and shows setting_failed, while a match shows the on or off toast
     * for the requested state. A failed query changes nothing and shows no toast.
     */
    private void verifyMovingTracker(final int enable) {
        if (device == null) {
            AppLog.warn(TAG, "refreshFaceStrengthenUIState, device is null");
            return;
        }
        AppLog.error(TAG, "checkSetTrackerResult, target:" + enable);
        device.getXptTracker(new ObjectPanelCallback<MovingTracker>() {
            @Override
            public Class<?> getType() {
                return MovingTracker.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<MovingTracker> response) {
                if (response.isSuccess()) {
                    MovingTracker data = response.getData();
                    if (data == null || data.getEnable() != enable) {
                        // Undoes the early flip made in onMovingTrackingViewClick, so the entry
                        // again shows the state it had before the click.
                        trackMovingView.setSelected(!trackMovingView.isSelected());
                        ToastHelper2.showToast(getResources().getString(R.string.setting_failed));
                    } else {
                        ToastHelper2.showToast(getResources().getString(enable == 1
                                ? R.string.people_track_on : R.string.people_track_off));
                    }
                }
            }
        });
    }

    /**
     * Deletes a saved position by sending its mask id with sendPelcoCmd3. Only on success are the
     * cached snapshot file and the adapter entry removed, so a failed delete leaves both the
     * device and the list unchanged.
     */
    private void deletePreset(final MaskRegion preset) {
        if (device == null) {
            AppLog.warn(TAG, "deletePreset, device is null");
            return;
        }
        device.sendPelcoCmd3(preset.getMaskId(), new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                // All three checks must hold: transport success, a parsed body, and a JcpResult
                // that reports success; any other outcome shows delete_failed.
                if ((response.isSuccess() && response.isParseSuccess()) && response.getData().isSuccess()) {
                    //删除图片
                    String path = FavoriteManager.buildImagePath(device.getDeviceId(), preset.getMaskId(), preset.getMaskId());
                    FavoriteManager.deleteImage(path);
                    presetAdapter.removePreset(preset);
                    ToastHelper2.showToast(getResources().getString(R.string.delete_success));
                    // When the adapter reports a single item after removal, edit mode is switched
                    // off and the button label returns to edit.
                    if (presetAdapter.getItemCount() == 1) {
                        setFavoriteAdapterEditable(false);
                    }
                } else {
                    ToastHelper2.showToast(getResources().getString(R.string.delete_failed));
                }
            }
        });
    }

    /**
     * Returns the smallest id from 1 to 6 not already used as a mask id. For example, presets with
     * ids 1, 2 and 4 give 3, and a null or empty list gives 1 at once. If all six ids are taken
     * the loop finds none and falls through to 1; addFavoritePosition rejects lists of six or more
     * before calling this.
     */
    private int findFreePresetId(List<MaskRegion> presets) {
        if (presets == null || presets.isEmpty()) {
            AppLog.error(TAG, "preset list is empty, return the min presetId：" + 1);
            return 1;
        }

        int result = 1;
        for (int j = 1; j <= 6; j++) {
            boolean exists = false;
            for (MaskRegion pre : presets) {
                //需要收藏的index对应的收藏列表中不存在，直接使用当前数值
                if (pre.getMaskId() == j) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                result = j;
                AppLog.debug(TAG, "return:" + j);
                return result;
            }
        }
        return result;
    }

    /**
     * Cameras the account owns always allow PTZ. A camera with a parent takes the parent's share
     * rights; otherwise the device's own share entry decides. No device, or no share entry, gives
     * false.
     */
    private boolean hasPtzPrivilege() {
        if(device != null) {
            CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(device.getDeviceId());
            if (cameraInfo != null && cameraInfo.isOwner()) {
                return true;
            }

            // A child camera's PTZ right is decided solely by its parent's share entry, looked up
            // by the parent's getAliDeviceId, and the child's own entry is not consulted.
            CameraInfo parentCamera = cameraInfo != null ? cameraInfo.getWeakParent() : null;
            if(parentCamera != null) {
                AppLog.error(TAG, "hasPtzControlPrivilege(), get parent privilege");
                //child's privilege is the same as parent
                SharedDevice parentSharedDevice = FriendCache.getInstance().getFriend(parentCamera.getAliDeviceId());
                return parentSharedDevice.canControlPtz();
            }

            // This local shadows the device field, which is why the id is read through
            // this.device.
            SharedDevice device = FriendCache.getInstance().getFriend(this.device.getDeviceId());
            if(device != null) {
                return device.canControlPtz();
            }
        }
        return false;
    }

    /**
     * Checks the device's PTZ capability first and the account's PTZ privilege second; both must
     * hold. getCapacity is called twice and reads app state again each time. refreshPresetLocation
     * uses the result to hide the favorites list.
     */
    private boolean hasPtzPrivilegeAndCapacity() {
        if (getCapacity() == null || !getCapacity().hasPtz()) {
            AppLog.warn(TAG, "hasPtzPrivilegeAndCapacity, has not ptz capacity");
            return false;
        }

        if (!hasPtzPrivilege()) {
            AppLog.warn(TAG, "hasPtzPrivilegeAndCapacity, has not ptz privilege");
            return false;
        }

        return true;
    }

    /**
     * Starts with the control tab marked selected and the other two cleared; all three report
     * clicks to onTabClick, which switches the visible section.
     */
    private void initTabs() {
        navigationLayout = rootView.findViewById(R.id.layout_camera_navigation);
        commonTab = (BezierTabView) rootView.findViewById(R.id.view_camera_detail_tab_common);
        controlTab = (BezierTabView) rootView.findViewById(R.id.view_camera_detail_tab_control);
        locationTab = (BezierTabView) rootView.findViewById(R.id.view_camera_detail_tab_location);

        commonTab.setTabSelected(false);
        controlTab.setTabSelected(true);
        locationTab.setTabSelected(false);

        controlTab.setOnTabClickListener(this);
        locationTab.setOnTabClickListener(this);
        commonTab.setOnTabClickListener(this);
    }

    /**
     * Sets up the favorites grid with two columns. The adapter's delete action opens a
     * confirmation dialog, its add action calls addFavoritePosition(true) so the new preset is
     * appended to this list, and tapping a preset moves the camera there.
     */
    private void initFavoriteList() {
        favoriteLayout = rootView.findViewById(R.id.layout_favorite_location);
        editFavoritesView = (TextView) rootView.findViewById(R.id.view_edit_favorites);
        notSupportCollectView = (TextView) rootView.findViewById(R.id.view_not_support_collect);
        favoriteListView = (RecyclerView) rootView.findViewById(R.id.view_favorite_location_list);

        editFavoritesView.setOnClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        favoriteListView.setLayoutManager(layoutManager);

        presetAdapter = new PresetAdapter();
        presetAdapter.setActionListener(new PresetAdapter.OnPresetActionListener() {
            @Override
            public void onDeleteClick(View view, MaskRegion preset) {
                showDeleteDialog(preset);
            }

            @Override
            public void onAddClick(View view, MaskRegion preset) {
                // Passes true because the list is on screen; the control tab's add button passes
                // false and relies on refreshPresetLocation to reload the list when the location
                // tab is next shown.
                addFavoritePosition(true);
            }

            @Override
            public void onPresetClick(View view, MaskRegion preset) {
                moveToPreset(preset);
                LivePlayTracker.trackLivePtzMoveToStoreLocationClick(getContext());
            }
        });

        favoriteListView.setAdapter(presetAdapter);

        // Horizontal and vertical spacing between grid cells, taken from dimension resources and
        // applied through GridItemDecoration.
        int offsetLeft = getResources().getDimensionPixelOffset(R.dimen.lazydimen_7);
        int offsetTopAndBottom = getResources().getDimensionPixelOffset(R.dimen.lazydimen_13);
        favoriteListView.addItemDecoration(new GridItemDecoration(offsetLeft, offsetTopAndBottom));
    }

    /**
     * Looks up every control and setting view and routes their clicks to onClick. This must run
     * before detectTrackToggleInit, which wraps these same views in controllers. The zoom buttons
     * get their own delegates instead of onClick.
     */
    private void initControlViews() {
        platformControlLayout = rootView.findViewById(R.id.layout_platform_control);

        rockerView = (RockerView) rootView.findViewById(R.id.view_rocker);
        ptzCalibrateView = rootView.findViewById(R.id.view_ptz_calibrate);
        addFavoriteView = (View) rootView.findViewById(R.id.view_add_favorite_position);
        zoomFocalButton = (ZoomButton) rootView.findViewById(R.id.view_zoom_focal);
        zoomDoublingButton = (ZoomButton) rootView.findViewById(R.id.view_zoom_doubling);

        commonSettingLayout = rootView.findViewById(R.id.layout_common_setting);
        cruiseEntryView = rootView.findViewById(R.id.view_entry_cruise);
        talkbackEntry = (EntryView) rootView.findViewById(R.id.view_entry_switch_to_tallback);
        trackMovingView = (View) rootView.findViewById(R.id.view_entry_track_moving);
        markFaceView = (View) rootView.findViewById(R.id.view_entry_mark_face);
        humanShapeView = (View) rootView.findViewById(R.id.view_entry_human_shape);
        trackDetectView = (View) rootView.findViewById(R.id.view_entry_track_detect);
        detectAreaEntry = (EntryView) rootView.findViewById(R.id.view_entry_detect_area);
        detectCrossEntry = (EntryView) rootView.findViewById(R.id.view_entry_detect_cross);
        faceStrengthenEntry = (EntryView) rootView.findViewById(R.id.view_entry_face_strengthen);
        backLightingView = (View) rootView.findViewById(R.id.view_entry_back_lighting);
        cryDetectionView = rootView.findViewById(R.id.view_entry_cry_detection);

        cruiseEntryView.setOnClickListener(this);
        talkbackEntry.setOnClickListener(this);
        trackMovingView.setOnClickListener(this);
        markFaceView.setOnClickListener(this);
        humanShapeView.setOnClickListener(this);
        trackDetectView.setOnClickListener(this);
        detectAreaEntry.setOnClickListener(this);
        detectCrossEntry.setOnClickListener(this);
        faceStrengthenEntry.setOnClickListener(this);
        backLightingView.setOnClickListener(this);
        cryDetectionView.setOnClickListener(this);
        ptzCalibrateView.setOnClickListener(this);
        addFavoriteView.setOnClickListener(this);

        zoomFocalDelegate = new ZoomFocalController();
        zoomFocalButton.setOnZoomClickListener(zoomFocalDelegate);

        zoomDoublingDelegate = new ZoomController();
        zoomDoublingButton.setOnZoomClickListener(zoomDoublingDelegate);
    }

    //相机云台联动设备方法调用总线
    private void initCameraControlDelegates() {
        detectTrackToggleInit();
    }

    /**
     * Wraps each view in the controller type that decides its enabled state and registers it in
     * delegationList. The feature entries use EnabledOwnerState, except talkback, which uses
     * ViewEnableController, and cruise, which uses EnabledCapacitySelectedState. The zoom,
     * add-favorite and calibrate controllers follow. initCapacityUI, applyUserPrivilege and
     * disableAllCapabilities all assume every field set here is non-null.
     */
    private void detectTrackToggleInit() {
        trackDetectToggle = new EnabledOwnerState(trackDetectView);
        faceMarkToggle = new EnabledOwnerState(markFaceView);
        talkbackToggle = new ViewEnableController(talkbackEntry);
        movingTrackToggle = new EnabledOwnerState(trackMovingView);
        humanShapeToggle = new EnabledOwnerState(humanShapeView);
        cruiseToggle = new EnabledCapacitySelectedState(cruiseEntryView);
        backLightingToggle = new EnabledOwnerState(backLightingView);
        cryDetectionToggle = new EnabledOwnerState(cryDetectionView);
        detectAreaToggle = new EnabledOwnerState(detectAreaEntry);
        detectCrossToggle = new EnabledOwnerState(detectCrossEntry);
        faceStrengthenToggle = new EnabledOwnerState(faceStrengthenEntry);

        delegationList.add(trackDetectToggle);
        delegationList.add(faceMarkToggle);
        delegationList.add(talkbackToggle);
        delegationList.add(movingTrackToggle);
        delegationList.add(humanShapeToggle);
        delegationList.add(cruiseToggle);
        delegationList.add(backLightingToggle);
        delegationList.add(cryDetectionToggle);
        delegationList.add(detectAreaToggle);
        delegationList.add(detectCrossToggle);
        delegationList.add(faceStrengthenToggle);

        zoomFocalToggle = new PanoramaZoomButtonController(zoomFocalButton);
        delegationList.add(zoomFocalToggle);

        zoomDoublingToggle = new ZoomButtonController(zoomDoublingButton);
        delegationList.add(zoomDoublingToggle);

        // Built on rootView rather than a single button, so this controller works on the panel's
        // whole view tree.
        ptzControlToggle = new AddFavoriteController(rootView);
        delegationList.add(ptzControlToggle);

        ptzCalibrateToggle = new SelectedPtzState(ptzCalibrateView);
        delegationList.add(ptzCalibrateToggle);
    }

    /**
     * Gates refreshCommonSettingUIState so device queries are only sent while the settings section
     * is on screen.
     */
    private boolean isCommonSettingVisible() {
        return commonSettingLayout.getVisibility() == VISIBLE;
    }

    /**
     * Order matters: views must exist before their listeners and controllers are attached, and the
     * favorites adapter must exist before anything asks it for its item count.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this layout as the root attaches the children here and returns this
        // layout itself, so rootView is the same object as this.
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_jco_camera_control, this);

        initControlViews();

        initFavoriteList();

        initTabs();

        initCameraControlDelegates();
    }

    /**
     * Sends the preset's mask id with sendPelcoCmd2 to drive the camera to that stored position;
     * nothing happens when no device is bound.
     */
    private void moveToPreset(MaskRegion preset) {
        if (device == null) {
            AppLog.warn(TAG, "moveToPreset, device is null");
            return;
        }
        device.sendPelcoCmd2(preset.getMaskId(), new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {

            }
        });

    }

    /**
     * The requested value is the inverse of the current selection: selected sends 0 and unselected
     * sends 1. The view is not flipped here. DetectSettingCallback re-reads the config on success,
     * and the target state passed to it only picks the toast text.
     */
    private void onAreaDetectClick() {
        if (device == null) {
            AppLog.warn(TAG, "onAreaDetectClick, device is null");
            return;
        }
        int enable = detectAreaEntry.isSelected() ? 0 : 1;
        CommandArgs commandArgs = new CommandArgs();
        commandArgs.putInt("enable", enable);
        device.setVgRectFromMap(commandArgs, new JCOCameraControlLayout.DetectSettingCallback(DetectSettingCallback.TYPE_AREA, !detectAreaEntry.isSelected()));
    }

    /**
     * Same flow as area detection, using setVgLineFromMap and the cross-border toast texts.
     */
    private void onCrossBorderDetectClick() {
        if (device == null) {
            AppLog.warn(TAG, "onCrossBorderDetectClick, device is null");
            return;
        }
        int enable = detectCrossEntry.isSelected() ? 0 : 1;
        CommandArgs commandArgs = new CommandArgs();
        commandArgs.putInt("enable", enable);
        device.setVgLineFromMap(commandArgs, new JCOCameraControlLayout.DetectSettingCallback(DetectSettingCallback.TYPE_CROSS_BORDER, !detectCrossEntry.isSelected()));
    }

    /**
     * The tracking event is recorded even when no device is bound. The view is flipped before
     * sending, so the callback reads the new state when it picks its toast. An unsupported reply
     * forces the entry off, and any other failure flips it back.
     */
    private void onFaceMarkClick() {
        LivePlayTracker.trackLiveQuickSettingMarkFaceClick(getContext());
        if (device == null) {
            AppLog.warn(TAG, "onFaceMarkClick, device is null");
            return;
        }

        int enable = 1;
        if (markFaceView.isSelected()) {
            enable = 0;
        }
        CommandArgs commandArgs = new CommandArgs();
        // Uses the screenenable key, while onHumanShapeClick sends enable through the same
        // setHumanDetectFromMap call.
        commandArgs.putInt("screenenable", enable);

        markFaceView.setSelected(!markFaceView.isSelected());
        device.setHumanDetectFromMap(commandArgs, new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                String message;
                if (response.isSuccess()) {
                    JcpResult data = response.getData();
                    if (data.isSuccess()) {
                        message = getResources().getString(markFaceView.isSelected() ? R.string.mark_face_on : R.string.mark_face_off);
                        ToastHelper2.showToast(message);
                    } else if (data.isNoSuchCommand()) {
                        message = getContext().getString(R.string.setting_no_support_device);
                        ToastHelper2.showToast(message);
                        markFaceView.setSelected(false);
                    } else {
                        message = getContext().getString(R.string.setting_failed);
                        ToastHelper2.showToast(message);
                        markFaceView.setSelected(!markFaceView.isSelected());
                    }
                } else {
                    // A response code of 6300 is handled exactly like a JcpResult that reports no
                    // such command: unsupported toast and entry cleared.
                    if (response.getCode() == 6300) {
                        message = getContext().getString(R.string.setting_no_support_device);
                        ToastHelper2.showToast(message);
                        markFaceView.setSelected(false);
                    } else {
                        message = getResources().getString(R.string.setting_failed);
                        ToastHelper2.showToast(message);
                        markFaceView.setSelected(!markFaceView.isSelected());
                    }
                }
            }
        });
    }

    /**
     * Turning on sends 3 and turning off sends 0. refreshFaceStrengthenUIState treats any mode
     * above 0 as on, so a value of 3 reads back as selected. The result handling follows the same
     * optimistic flip and rollback pattern as onFaceMarkClick.
     */
    private void onFaceStrengthenClick() {
        if (device == null) {
            AppLog.warn(TAG, "onFaceStrengthenClick, device is null");
            return;
        }

        int enable = faceStrengthenEntry.isSelected() ? 0 : 3;

        // Flipped before the request so the success toast, chosen from the current selection,
        // names the new state.
        faceStrengthenEntry.setSelected(!faceStrengthenEntry.isSelected());
        device.setNightFaceMode(enable, new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                String message;
                if (response.isSuccess()) {
                    JcpResult data = response.getData();
                    if (data.isSuccess()) {
                        message = getResources().getString(faceStrengthenEntry.isSelected() ? R.string.face_strengthen_on : R.string.face_strengthen_off);
                        ToastHelper2.showToast(message);
                    } else if (data.isNoSuchCommand()) {
                        message = getContext().getString(R.string.setting_no_support_device);
                        ToastHelper2.showToast(message);
                        faceStrengthenEntry.setSelected(false);
                    } else {
                        message = getResources().getString(R.string.setting_failed);
                        ToastHelper2.showToast(message);
                        faceStrengthenEntry.setSelected(!faceStrengthenEntry.isSelected());
                    }
                } else {
                    if (response.getCode() == 6300) {
                        message = getContext().getString(R.string.setting_no_support_device);
                        ToastHelper2.showToast(message);
                        faceStrengthenEntry.setSelected(false);
                    } else {
                        message = getResources().getString(R.string.setting_failed);
                        ToastHelper2.showToast(message);
                        faceStrengthenEntry.setSelected(!faceStrengthenEntry.isSelected());
                    }
                }
            }
        });
    }

    /**
     * Uses the enable key with setHumanDetectFromMap, unlike onFaceMarkClick, and lets
     * DetectSettingCallback re-read the config on success rather than flipping the view early. The
     * tracking event fires before the device check.
     */
    private void onHumanShapeClick() {
        LivePlayTracker.trackLiveQuickSettingHumanShapeClick(getContext());
        if (device == null) {
            AppLog.warn(TAG, "onHumanShapeClick, device is null");
            return;
        }

        int enable = humanShapeView.isSelected() ? 0 : 1;
        CommandArgs commandArgs = new CommandArgs();
        commandArgs.putInt("enable", enable);
        device.setHumanDetectFromMap(commandArgs, new JCOCameraControlLayout.DetectSettingCallback(DetectSettingCallback.TYPE_HUMAN, !humanShapeView.isSelected()));

    }

    /**
     * Motion detection goes through setMdMbFromMap; the entry's selection changes only after the
     * refresh that follows a successful reply.
     */
    private void onMotionDetectClick() {
        if (device == null) {
            AppLog.warn(TAG, "onMotionDetectClick, device is null");
            return;
        }
        int enable = trackDetectView.isSelected() ? 0 : 1;
        CommandArgs commandArgs = new CommandArgs();
        commandArgs.putInt("enable", enable);
        device.setMdMbFromMap(commandArgs, new JCOCameraControlLayout.DetectSettingCallback(DetectSettingCallback.TYPE_MOTION, !trackDetectView.isSelected()));

    }

    /**
     * Shared result handler for the human, motion, area and cross-border toggles. It is an inner
     * class so it can reach the layout's resources and refreshDetectUIState. On success it
     * re-reads all four detect flags from the device, so the views match what the device reports.
     * On any failure the views are left as they were, with an unsupported or failed toast.
     */
    class DetectSettingCallback extends ResultBeanBase {

        /**
         * The type constants only choose the toast text in showResultToast; each click handler
         * passes its own type.
         */
        public static final int TYPE_HUMAN = 1;

        public static final int TYPE_MOTION = 2;

        public static final int TYPE_AREA = 3;

        public static final int TYPE_CROSS_BORDER = 4;

        private int detectType;

        /**
         * The state the click asked for, captured before the request was sent; it is used only to
         * pick between the on and off message.
         */
        private boolean enabled;

        public DetectSettingCallback(int detectType, boolean enabled) {
            this.detectType = detectType;
            this.enabled = enabled;
        }

        /**
         * Picks the on or off string for the detect type. A type outside 1 to 4 returns without
         * any toast.
         */
        private void showResultToast() {
            String message;
            if (enabled) {
                if (TYPE_HUMAN == detectType) {
                    message = getResources().getString(R.string.human_detection_on_v2);

                } else if (TYPE_MOTION == detectType) {
                    message = getResources().getString(R.string.motion_detect_on);
                } else if (TYPE_AREA == detectType) {
                    message = getResources().getString(R.string.area_detect_on);
                } else if (TYPE_CROSS_BORDER == detectType) {
                    message = getResources().getString(R.string.cross_border_detect_on);
                } else {
                    return;
                }
            } else {
                if (TYPE_HUMAN == detectType) {
                    message = getResources().getString(R.string.human_detection_off_v2);

                } else if (TYPE_MOTION == detectType) {
                    message = getResources().getString(R.string.motion_detect_off);
                } else if (TYPE_AREA == detectType) {
                    message = getResources().getString(R.string.area_detect_off);
                } else if (TYPE_CROSS_BORDER == detectType) {
                    message = getResources().getString(R.string.cross_border_detect_off);
                } else {
                    return;
                }
            }
            ToastHelper2.showToast(message);
        }

        @Override
        public boolean runOnUiThread() {
            return true;
        }

        @Override
        public void onResult(TypedPanelResponse<JcpResult> response) {
            String message;
            AppLog.warn(TAG, "JCPDetectSettingCallBack:" + response);
            if (response.isSuccess()) {
                JcpResult data = response.getData();
                if (data.isSuccess()) {
                    // The refresh runs asynchronously, so the toast appears before the views are
                    // updated from the device's reply.
                    refreshDetectUIState();
                    showResultToast();
                } else if (data.isNoSuchCommand()) {
                    message = getContext().getString(R.string.setting_no_support_device);
                    ToastHelper2.showToast(message);
                } else {
                    message = getResources().getString(R.string.setting_failed);
                    ToastHelper2.showToast(message);
                }
            } else {
                // The 6300 code is treated as unsupported here as well, but no view is changed
                // because nothing was flipped before sending.
                if (response.getCode() == 6300) {
                    message = getContext().getString(R.string.setting_no_support_device);
                    ToastHelper2.showToast(message);
                } else {
                    message = getResources().getString(R.string.setting_failed);
                    ToastHelper2.showToast(message);
                }
            }
        }
    }

    /**
     * Capability flags come from the cached CameraInfo's cloud state, looked up by device id, not
     * from the device object. The result is null when no device is bound or the camera is not in
     * app state, and initCapacityUI then disables every control.
     */
    private com.zennetra.picamera.net.device.CommonDeviceCapacity getCapacity() {
        if (device == null) {
            AppLog.info(TAG, "getCapacity, device is null");
            return null;
        }

        CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(device.getDeviceId());
        if(cameraInfo != null){
            return (CommonDeviceCapacity) cameraInfo.getCloudState();
        } else {
            AppLog.info(TAG, "getCapacity, cameraInfo is null");
            return  null;
        }
    }

    /**
     * While the button is selected, further clicks are ignored. On success it stays selected for
     * 30 seconds before calibrateResetTask clears it. Any failure clears it immediately with a
     * toast.
     */
    private void onPtzCalibrateClick() {
        if (ptzCalibrateView.isSelected()) {
            AppLog.debug(TAG, "onPtzCalibrateClick, on ptz calibrating");
            return;
        }

        if (device == null) {
            AppLog.warn(TAG, "onPtzCalibrateClick, device is null");
            return;
        }

        ptzCalibrateView.setSelected(true);
        device.startAutoFollow(new ObjectPanelCallback<JcpResult>() {
            @Override
            public Class<?> getType() {
                return JcpResult.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                String message;
                if (response.isSuccess()) {
                    JcpResult data = response.getData();
                    if (data.isSuccess()) {
                        // 30 * 1000 = 30000 ms. The early return skips the clearing shared by the
                        // failure paths below.
                        postDelayed(calibrateResetTask, 30 * 1000);
                        return;
                    } else if (data.isNoSuchCommand()) {
                        message = getContext().getString(R.string.setting_no_support_device);
                        ToastHelper2.showToast(message);
                    } else {
                        message = getContext().getString(R.string.setting_failed);
                        ToastHelper2.showToast(message);
                    }
                    ptzCalibrateView.setSelected(false);
                } else {
                    if (response.getCode() == 6300) {
                        message = getContext().getString(R.string.setting_no_support_device);
                        ToastHelper2.showToast(message);
                    } else {
                        message = getResources().getString(R.string.setting_failed);
                        ToastHelper2.showToast(message);
                    }
                    ptzCalibrateView.setSelected(false);
                }
            }
        });
    }


    /**
     * Only the entry's icon and title change here; no device command is sent. A status of 0 from
     * the snapshot source shows the switch-to-phone-call label, and any other value shows
     * switch-to-talkback.
     */
    private void onTalkbackSwitchClick() {
        LivePlayTracker.trackLiveQuickSettingSwitchSpeakingPhonecallClick(getContext());
        if (playOperationCallback != null) {

            if (playOperationCallback.getStatus() == 0) {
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
     * Sends the new on or off state as a boolean; on failure the same rollback rules apply as for
     * face marking. refreshImageFlipAndWideDynamicUIState later reads any strength above 1 as on.
     */
    private void onWideDynamicClick() {
        if (device == null) {
            AppLog.warn(TAG, "onWideDynamicClick, device is null");
            return;
        }

        boolean on = !backLightingView.isSelected();

        backLightingView.setSelected(on);
        device.setViStrength(on, new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                String message;
                if (response.isSuccess()) {
                    JcpResult data = response.getData();
                    if (data.isSuccess()) {
                        message = getResources().getString(backLightingView.isSelected() ? R.string.black_lighting_on : R.string.black_lighting_off);
                        ToastHelper2.showToast(message);
                    } else if (data.isNoSuchCommand()) {
                        message = getContext().getString(R.string.setting_no_support_device);
                        ToastHelper2.showToast(message);
                        backLightingView.setSelected(false);
                    } else {
                        message = getResources().getString(R.string.setting_failed);
                        ToastHelper2.showToast(message);
                        backLightingView.setSelected(!backLightingView.isSelected());
                    }
                } else {
                    if (response.getCode() == 6300) {
                        message = getContext().getString(R.string.setting_no_support_device);
                        ToastHelper2.showToast(message);
                        backLightingView.setSelected(false);
                    } else {
                        message = getResources().getString(R.string.setting_failed);
                        ToastHelper2.showToast(message);
                        backLightingView.setSelected(!backLightingView.isSelected());
                    }
                }
            }
        });

    }

    /**
     * One getAlarmManageCfg query feeds four entries, and each is selected only when its field
     * equals exactly 1. A successful reply with no data clears all four, while a failed query
     * leaves them unchanged.
     */
    private void refreshDetectUIState() {
        if (device == null) {
            AppLog.warn(TAG, "refreshDetectUIState, device is null");
            return;
        }
        device.getAlarmManageCfg(new ObjectPanelCallback<MotionDetectConfig>() {
            @Override
            public Class<?> getType() {
                return MotionDetectConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<MotionDetectConfig> response) {
                if (response.isSuccess()) {
                    MotionDetectConfig config = response.getData();
                    if (config != null) {
                        humanShapeView.setSelected(config.getHumanDetectEnable() == 1);
                        trackDetectView.setSelected(config.getMotionDetectEnable() == 1);
                        detectAreaEntry.setSelected(config.getAreaDetectEnable() == 1);
                        detectCrossEntry.setSelected(config.getCrossBorderEnable() == 1);
                    } else {
                        humanShapeView.setSelected(false);
                        trackDetectView.setSelected(false);
                        detectAreaEntry.setSelected(false);
                        detectCrossEntry.setSelected(false);
                    }
                }

            }
        });
    }

    /**
     * Reads the human-detect config and selects the face-mark entry only when screenEnable equals
     * 1; empty data clears it and a failed query leaves it unchanged.
     */
    private void refreshFaceMarkUIState() {
        if (device == null) {
            AppLog.warn(TAG, "refreshFaceMarkUIState, device is null");
            return;
        }
        device.getHumanDetectCfg(new ObjectPanelCallback<DetectConfig>() {
            @Override
            public Class<?> getType() {
                return DetectConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<DetectConfig> response) {
                if (response.isSuccess()) {
                    DetectConfig config = response.getData();
                    if (config != null) {
                        markFaceView.setSelected(config.getScreenEnable() == 1);
                    } else {
                        markFaceView.setSelected(false);
                    }

                }
            }
        });
    }


    /**
     * Any night-face mode above 0 counts as on, matching the value 3 that onFaceStrengthenClick
     * sends.
     */
    private void refreshFaceStrengthenUIState() {
        if (device == null) {
            AppLog.warn(TAG, "refreshFaceStrengthenUIState, device is null");
            return;
        }
        device.getAeAwbBlcCfg(new ObjectPanelCallback<NightFaceModeConfig>() {
            @Override
            public Class<?> getType() {
                return NightFaceModeConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<NightFaceModeConfig> response) {
                if (response.isSuccess()) {
                    NightFaceModeConfig config = response.getData();
                    if (config != null) {
                        faceStrengthenEntry.setSelected(config.getNightFaceMode() > 0);
                    } else {
                        faceStrengthenEntry.setSelected(false);
                    }

                }
            }
        });
    }


    /**
     * Only the back-lighting entry is updated from the reply: selected when strength is above 1,
     * cleared on empty data, unchanged when the query fails.
     */
    private void refreshImageFlipAndWideDynamicUIState() {
        if (device == null) {
            AppLog.warn(TAG, "refreshImageFlipAndWideDynamicUIState, device is null");
            return;
        }

        device.getViCfg(new ObjectPanelCallback<ImageConfig>() {
            @Override
            public Class<?> getType() {
                return ImageConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<ImageConfig> response) {
                if (response.isSuccess()) {
                    ImageConfig data = response.getData();
                    if (data != null) {
                        backLightingView.setSelected(data.getStrength() > 1);
                    } else {
                        backLightingView.setSelected(false);
                    }
                }

            }
        });
    }

    /**
     * Selected only when the tracker's enable value equals 1. verifyMovingTracker makes the same
     * query but compares against the requested value instead.
     */
    private void refreshMovingTrackUIState() {
        if (device == null) {
            AppLog.warn(TAG, "refreshFaceStrengthenUIState, device is null");
            return;
        }
        device.getXptTracker(new ObjectPanelCallback<MovingTracker>() {
            @Override
            public Class<?> getType() {
                return MovingTracker.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<MovingTracker> response) {
                if (response.isSuccess()) {
                    MovingTracker config = response.getData();
                    if (config != null) {
                        trackMovingView.setSelected(config.getEnable() == 1);
                    } else {
                        trackMovingView.setSelected(false);
                    }
                }
            }
        });
    }

    /**
     * Saves the current camera position as a favorite. The snapshot is taken at click time, before
     * the preset list is fetched, so the image matches the view when the user tapped. The fetched
     * list sets the limit and the free id, the snapshot is written in the background, and
     * collectPreset stores the position on the device. addToList says whether the new preset is
     * appended to the visible grid.
     */
    private void addFavoritePosition(final boolean addToList) {
        LivePlayTracker.trackLivePtzAddStoreLocationClick(getContext());
        if (device == null) {
            AppLog.info(TAG, "iot device is null");
            return;
        }

        Bitmap tmp = null;
        if (playOperationCallback != null) {
            tmp = playOperationCallback.captureBitmap();
        }

        final Bitmap bitmap = tmp;

        device.getPresetList(new ObjectPanelCallback<List<MaskRegion>>() {
            @Override
            public Class<?> getType() {
                return List.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<List<MaskRegion>> response) {
                AppLog.debug(TAG, "response:" + response);
                if (response.isSuccess() && response.isParseSuccess()) {
                    List<MaskRegion> presets = response.getData();
                    // Six is the same ceiling as findFreePresetId's id range, so with fewer than
                    // six presets a free id between 1 and 6 is chosen.
                    if (presets.size() >= 6) {
                        ToastHelper2.showToast(getResources().getString(R.string.favorite_number_limit));
                        return;
                    }
                    int presetId = findFreePresetId(presets);

                    AppLog.debug(TAG, "presetId：" + presetId);

                    // The path uses the chosen id in both slots; deletePreset builds the same path
                    // to remove this file.
                    final String imagePath = FavoriteManager.buildImagePath(device.getDeviceId(), presetId, presetId);
                    //开启新线程去保存图片
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FavoriteManager.saveBitmap(bitmap, imagePath);
                        }
                    }).start();
                    collectPreset(device, presetId, addToList);
                } else {
                    String message;
                    // A failed or unparsed list response is reported as unsupported only when its
                    // parse message is recognised as no-such-command; anything else shows
                    // setting_failed.
                    if(JcpResult.isNoSuchCommandMessage(response.getParseDataMessage())) {
                        message = getContext().getString(R.string.setting_no_support_device);
                    } else {
                        message = getContext().getString(R.string.setting_failed);
                    }
                    ToastHelper2.showToast(message);
                }
            }
        });
    }

    /**
     * Does nothing before the adapter exists; the button reads cancel while editing and edit
     * otherwise.
     */
    private void setFavoriteAdapterEditable(boolean editable) {
        if (presetAdapter != null) {
            presetAdapter.setEditMode(editable);
            editFavoritesView.setText(editable ? R.string.cancel : R.string.edit);
        }
    }

    /**
     * Stores the position under presetId, with the same number as text for the second argument: id
     * 3 is sent as 3 and "3". On success with addToList set, a local entry with that mask id and
     * enable 1 is appended without re-reading the device list. Every other outcome shows a toast
     * and leaves the list unchanged.
     */
    private void collectPreset(CommonDevice device, final int presetId, final boolean addToList) {
        device.sendPelcoPacket(presetId, presetId + "", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                String message;
                if (response.isSuccess()) {
                    JcpResult data = response.getData();
                    if (data != null && data.isSuccess()) {
                        message = getResources().getString(R.string.location_collect_success);
                        ToastHelper2.showToast(message);
                        if (addToList) {
                            MaskRegion preset = new MaskRegion();
                            preset.setMaskId(presetId);
                            preset.setEnable(1);
                            presetAdapter.addPreset(preset);
                        }
                    } else {
                        // A null body counts as failure and gives set_preset_failed, the same as
                        // any error other than an unsupported command.
                        if (data != null && data.isNoSuchCommand()) {
                            message = getContext().getString(R.string.setting_no_support_device);
                        } else {
                            message = getResources().getString(R.string.set_preset_failed);
                        }
                        ToastHelper2.showToast(message);
                    }
                } else {
                    message = getResources().getString(R.string.set_preset_failed);
                    ToastHelper2.showToast(message);
                }

            }
        });

    }


    /**
     * Sections are switched, and settings re-queried, only when the common section is not already
     * showing, so repeated taps do not refetch. Hidden sections use INVISIBLE, so they keep their
     * layout space.
     */
    private void showCommonTab() {
        if (commonSettingLayout.getVisibility() != VISIBLE) {
            platformControlLayout.setVisibility(INVISIBLE);
            favoriteLayout.setVisibility(INVISIBLE);
            commonSettingLayout.setVisibility(VISIBLE);
            refreshCommonSettingUIState();
        }
        commonTab.setSelected(true);
        locationTab.setSelected(false);
        controlTab.setSelected(false);
    }

    /**
     * Deletion happens only through the dialog's right button; the left button just dismisses. The
     * cast needs this layout's context to be a FragmentActivity.
     */
    private void showDeleteDialog(final MaskRegion jcpPreset) {
        AppLog.debug(TAG, "showDeleteDialog, jcpPreset:" + jcpPreset.getMaskId());
        CenterDialog deleteFragment = new CenterDialog();
        deleteFragment.setHintText(getResources().getString(R.string.make_sure_to_delete_preset))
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
                    deletePreset(jcpPreset);
                    LivePlayTracker.trackLivePtzDeleteStoreLocationClick(getContext());
                }
            });
        FragmentUtils.showFragment(((FragmentActivity) getContext()).getSupportFragmentManager(), deleteFragment, "preset_delete");
    }

    private void showFavoriteList() {
        editFavoritesView.setVisibility(VISIBLE);
        favoriteListView.setVisibility(VISIBLE);
    }

    /**
     * Entering this tab always leaves edit mode and reloads presets from the device. The tracking
     * event fires on every tap, even when the tab is already showing.
     */
    private void showLocationTab() {
        LivePlayTracker.trackLivePtzManageStoreLocationClick(getContext());
        if (favoriteLayout.getVisibility() != VISIBLE) {
            platformControlLayout.setVisibility(INVISIBLE);
            commonSettingLayout.setVisibility(INVISIBLE);
            favoriteLayout.setVisibility(VISIBLE);
            setFavoriteAdapterEditable(false);
            refreshPresetLocation();
        }
        locationTab.setSelected(true);
        controlTab.setSelected(false);
        commonTab.setTabSelected(false);
    }

    /**
     * Unlike the other tabs, showing the control section triggers no device query.
     */
    private void showControlTab() {
        if (platformControlLayout.getVisibility() != VISIBLE) {
            favoriteLayout.setVisibility(INVISIBLE);
            commonSettingLayout.setVisibility(INVISIBLE);
            platformControlLayout.setVisibility(VISIBLE);
        }
        commonTab.setSelected(false);
        locationTab.setSelected(false);
        controlTab.setSelected(true);
    }

    /**
     * Pushes capability flags into the controllers. The PTZ flag goes to add-favorite, cruise and
     * calibrate, the zoom flag to both zoom buttons, and each feature flag to its entry. When no
     * capability data is found, every controller is turned off through disableAllCapabilities.
     * setDevice calls this on every bind.
     */
    public void initCapacityUI() {
        AppLog.debug(TAG, "initCapacityUI");
        CommonDeviceCapacity capacityInterface = getCapacity();
        if (null == capacityInterface) {
            AppLog.debug(TAG, "initCapacityUI, camera or capacityInterface is null");
            disableAllCapabilities();
            return;
        }

        if (null != ptzControlToggle) {
            AppLog.debug(TAG, "isSupportPTZControl:" + capacityInterface.hasPtz());
            ptzControlToggle.onRecordingChanged(capacityInterface.hasPtz());
            cruiseToggle.onRecordingChanged(capacityInterface.hasPtz());
            ptzCalibrateToggle.onRecordingChanged(capacityInterface.hasPtz());
        }

        if (null != zoomFocalToggle) {
            zoomFocalToggle.onRecordingChanged(capacityInterface.hasZoom());
        }

        if (null != zoomFocalToggle) {
            zoomDoublingToggle.onRecordingChanged(capacityInterface.hasZoom());
        }

        if (null != faceMarkToggle) {
            faceMarkToggle.onRecordingChanged(capacityInterface.hasMarkFace());
            humanShapeToggle.onRecordingChanged(capacityInterface.hasPersonDetect());
            trackDetectToggle.onRecordingChanged(capacityInterface.hasMotionDetect());
            detectAreaToggle.onRecordingChanged(capacityInterface.hasVgRect());
            detectCrossToggle.onRecordingChanged(capacityInterface.hasVgLine());
            faceStrengthenToggle.onRecordingChanged(capacityInterface.hasFaceEnhancement());
            backLightingToggle.onRecordingChanged(capacityInterface.hasWdr());
            cryDetectionToggle.onRecordingChanged(capacityInterface.hasCryDetect());
            talkbackToggle.onRecordingChanged(capacityInterface.hasIntercom());
            movingTrackToggle.onRecordingChanged(capacityInterface.hasMoveTrack());
        }
    }

    /**
     * Pushes the share permission for deviceId into the controllers. canControlPtz drives the five
     * PTZ and zoom controllers, and canControlDevice drives the ten feature entries. The favorites
     * grid and edit button follow hasPtzPrivilege, which checks the bound device rather than the
     * deviceId argument. The edit button also needs at least one adapter item.
     */
    public void applyUserPrivilege(String deviceId) {
        SharedDevice friend = FriendCache.getInstance().getFriend(deviceId);
        //cruiseToggle is kept in sync with the other Ptz controls
        ptzControlToggle.onZoomChanged(friend.canControlPtz());
        cruiseToggle.onZoomChanged(friend.canControlPtz());
        zoomFocalToggle.onZoomChanged(friend.canControlPtz());
        zoomDoublingToggle.onZoomChanged(friend.canControlPtz());
        ptzCalibrateToggle.onZoomChanged(friend.canControlPtz());

        int visibility = hasPtzPrivilege() ? VISIBLE : INVISIBLE;
        favoriteListView.setVisibility(visibility);
        if(presetAdapter != null && presetAdapter.getItemCount() > 0 && hasPtzPrivilege()) {
            editFavoritesView.setVisibility(VISIBLE);
        } else {
            editFavoritesView.setVisibility(INVISIBLE);
        }

        boolean canControlDevice = friend.canControlDevice();
        faceMarkToggle.onZoomChanged(canControlDevice);
        humanShapeToggle.onZoomChanged(canControlDevice);
        trackDetectToggle.onZoomChanged(canControlDevice);
        movingTrackToggle.onZoomChanged(canControlDevice);
        detectAreaToggle.onZoomChanged(canControlDevice);
        detectCrossToggle.onZoomChanged(canControlDevice);
        faceStrengthenToggle.onZoomChanged(canControlDevice);
        backLightingToggle.onZoomChanged(canControlDevice);
        cryDetectionToggle.onZoomChanged(canControlDevice);
        talkbackToggle.onZoomChanged(canControlDevice);
    }

    /**
     * Flips the entry before sending so the UI responds at once. A successful set is still
     * confirmed by verifyMovingTracker, which reads the value back and undoes the flip on
     * mismatch. An unsupported reply or a 6300 code forces the entry off, and other failures flip
     * it back.
     */
    public void onMovingTrackingViewClick() {
        if (device == null) {
            AppLog.warn(TAG, "onMovingTrackingViewClick, device is null");
            return;
        }

        int enable = trackMovingView.isSelected() ? 0 : 1;
        trackMovingView.setSelected(!trackMovingView.isSelected());

        device.setXptTrackerEnabled(enable, new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                String message;
                if (response.isSuccess()) {
                    JcpResult data = response.getData();
                    if (data.isSuccess()) {
                        AppLog.debug(TAG, "setMovingTracker1:" + Thread.currentThread());
                        verifyMovingTracker(enable);
                    } else if (data.isNoSuchCommand()) {
                        message = getContext().getString(R.string.setting_no_support_device);
                        ToastHelper2.showToast(message);
                        trackMovingView.setSelected(false);
                    } else {
                        message = getContext().getString(R.string.setting_failed);
                        ToastHelper2.showToast(message);
                        trackMovingView.setSelected(!trackMovingView.isSelected());
                    }
                } else {
                    if (response.getCode() == 6300) {
                        message = getContext().getString(R.string.setting_no_support_device);
                        ToastHelper2.showToast(message);
                        trackMovingView.setSelected(false);
                    } else {
                        message = getResources().getString(R.string.setting_failed);
                        ToastHelper2.showToast(message);
                        trackMovingView.setSelected(!trackMovingView.isSelected());
                    }
                }
            }

        });
    }

    /**
     * Returns the live list, so callers iterate the same controllers this layout updates.
     */
    public List<BaseListener> getDelegationList() {
        return delegationList;
    }

    /**
     * Fires five independent device queries, but only while the settings section is visible. Each
     * updates its own views, so replies may arrive in any order.
     */
    public void refreshCommonSettingUIState() {
        boolean visible = isCommonSettingVisible();
        AppLog.error(TAG, "call refreshCommonSettingUIState, common setting visible:" + visible);
        if (visible) {
            refreshMovingTrackUIState();
            refreshImageFlipAndWideDynamicUIState();
            refreshFaceMarkUIState();
            refreshDetectUIState();
            refreshFaceStrengthenUIState();
        }
    }

    /**
     * Cruise and cry detection only show the unsupported toast, with no device command. The
     * control-tab add button passes false, so the hidden favorites grid is not changed until
     * refreshPresetLocation reloads it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_entry_back_lighting:
                onWideDynamicClick();
                break;
            case R.id.view_add_favorite_position:
                addFavoritePosition(false);
                break;
            case R.id.view_edit_favorites:
                setFavoriteAdapterEditable(!presetAdapter.isEditMode());
                break;
            case R.id.view_ptz_calibrate:
                onPtzCalibrateClick();
                break;
            case R.id.view_entry_face_strengthen:
                onFaceStrengthenClick();
                break;
            case R.id.view_entry_track_moving:
                onMovingTrackingViewClick();
                break;
            case R.id.view_entry_mark_face:
                onFaceMarkClick();
                break;
            case R.id.view_entry_human_shape:
                onHumanShapeClick();
                break;
            case R.id.view_entry_track_detect:
                onMotionDetectClick();
                break;
            case R.id.view_entry_detect_area:
                onAreaDetectClick();
                break;
            case R.id.view_entry_detect_cross:
                onCrossBorderDetectClick();
                break;
            case R.id.view_entry_cruise:
                LivePlayTracker.trackLiveQuickSettingPtzOneCruiseClick(getContext());
                ToastHelper2.showToast(getContext().getString(R.string.setting_no_support_device));
                break;
            case R.id.view_entry_switch_to_tallback:
                onTalkbackSwitchClick();
                break;
            case R.id.view_entry_cry_detection:
                ToastHelper2.showToast(getContext().getString(R.string.setting_no_support_device));
                break;
            default:
                break;
        }
    }

    /**
     * Any id other than the three tabs is only logged.
     */
    @Override
    public void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.view_camera_detail_tab_common:
                showCommonTab();
                break;
            case R.id.view_camera_detail_tab_control:
                showControlTab();
                break;
            case R.id.view_camera_detail_tab_location:
                showLocationTab();
                break;
            default:
                AppLog.warn(TAG, "invalid view id,check it please!");
                break;
        }
    }

    /**
     * Reloads the favorites grid, but only while its section is visible. Without PTZ capability or
     * privilege, the list and edit button are hidden with GONE. Otherwise the list is emptied and
     * the edit button hidden before the request, so presets from a previous device never show
     * while the reply is pending. A failed reply leaves the list empty.
     */
    public void refreshPresetLocation() {
        if (favoriteLayout.getVisibility() != VISIBLE) {
            AppLog.error(TAG, "preset is not visible");
            return;
        }

        if (!hasPtzPrivilegeAndCapacity()) {
            AppLog.warn(TAG, "has not ptz privilege or capacity");
            editFavoritesView.setVisibility(GONE);
            favoriteListView.setVisibility(GONE);
            return;
        }

        presetAdapter.setPresets(null);
        editFavoritesView.setVisibility(INVISIBLE);

        if(device == null) {
            AppLog.warn(TAG, "refreshPresetLocation, device is null");
            return;
        }

        device.getPresetList(new ObjectPanelCallback<List<MaskRegion>>() {
            @Override
            public Class<?> getType() {
                return List.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<List<MaskRegion>> response) {
                if (response.isSuccess() && response.isParseSuccess()) {
                    List<MaskRegion> presets = response.getData();
                    showFavoriteList();
                    // The base path is set before the presets so the adapter builds snapshot paths
                    // for this device. The add button is appended after the presets, so it follows
                    // the saved positions.
                    presetAdapter.setBasePath(device.getDeviceId());
                    presetAdapter.setPresets(presets);
                    favoriteListView.setAdapter(presetAdapter);
                    presetAdapter.addAddButton();
                }
            }
        });
    }

    /**
     * Passes false to every one of the fifteen controllers in delegationList. initCapacityUI uses
     * it when no capability data exists.
     */
    public void disableAllCapabilities() {
        ptzControlToggle.onRecordingChanged(false);
        ptzCalibrateToggle.onRecordingChanged(false);
        cruiseToggle.onRecordingChanged(false);
        zoomFocalToggle.onRecordingChanged(false);
        zoomDoublingToggle.onRecordingChanged(false);
        faceMarkToggle.onRecordingChanged(false);
        humanShapeToggle.onRecordingChanged(false);
        trackDetectToggle.onRecordingChanged(false);
        detectAreaToggle.onRecordingChanged(false);
        detectCrossToggle.onRecordingChanged(false);
        faceStrengthenToggle.onRecordingChanged(false);
        backLightingToggle.onRecordingChanged(false);
        cryDetectionToggle.onRecordingChanged(false);
        talkbackToggle.onRecordingChanged(false);
        movingTrackToggle.onRecordingChanged(false);
    }

    /**
     * Binds a new device and redoes the capability state for it. A pending calibration reset is
     * cancelled and the busy flag cleared so the previous device's timer cannot affect the new
     * one. Both zoom delegates receive the device. Settings and presets are not re-read here;
     * refreshCommonSettingUIState and refreshPresetLocation do that.
     */
    public void setDevice(CommonDevice device) {
        this.device = device;
        initCapacityUI();

        removeCallbacks(calibrateResetTask);
        ptzCalibrateView.setSelected(false);

        //zoomHandler
        if (zoomFocalDelegate != null) {
            zoomFocalDelegate.setIotDevice(device);
        } else {
            AppLog.warn(TAG, "setDevice: but jcoZoomControlDelegate is null.");
        }

        //zoomDoublingHandler
        if (zoomDoublingDelegate != null) {
            zoomDoublingDelegate.setIotDevice(device);
        } else {
            AppLog.warn(TAG, "setDevice: but zoomDoublingControlDelegate is null.");
        }
    }

    public void setPlayOperationCallBack(SnapshotSource snapshotSource) {
        this.playOperationCallback = snapshotSource;
    }

    /**
     * Hands the rocker view to the adapter through onRockerMoved; this layout keeps no reference
     * to the adapter afterwards.
     */
    public void setPtzControlDelegate(RockerListenerAdapter rockerListenerAdapter) {
        rockerListenerAdapter.onRockerMoved(rockerView);
    }

}
