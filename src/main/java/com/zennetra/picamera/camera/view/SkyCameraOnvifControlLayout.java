/*
 * Control panel for an ONVIF camera that inflates a layout holding a joystick, a calibrate button
 * and a tab view. It hands the joystick to an outside PTZ delegate and runs a calibration preset
 * on a background thread. The constructor calls initData, so the children exist before any setter
 * runs. setDevice supplies the device and profile token that calibration uses. Most
 * ActivityLifecycle callbacks only flip the resumed and destroyed flags or do nothing.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ActivityLifecycle;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.RockerListenerAdapter;
import com.zennetra.picamera.camera.callback.SnapshotSource;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SkyCameraOnvifControlLayout extends ConstraintLayout implements
        View.OnClickListener, BezierTabView.OnTabClickListener, ActivityLifecycle {

    public interface OnViewStatusListener {
        void onViewStatusChanged(boolean visible);
    }

    private static final String TAG = "SkyCameraControlLayout";

    private ViewGroup container = null;

    private RockerView rockerView = null;
    private View calibrateView = null;
    private View navigationView = null;

    private BezierTabView tabView = null;


    /**
     * getDelegationList returns this same list object, so callers that add to it change it here as
     * well.
     */
    private List<BaseListener> delegationList = new ArrayList<>();

    private OnvifDevice device = null;


    private OnViewStatusListener refreshListener = null;
    private AliLivePlayerHelper player = null;
    private SnapshotSource playOperationCallback;

    /**
     * Set by onPause and onResume.
     */
    private boolean resumed = true;
    /**
     * Set by onCreate and onDestroy.
     */
    private boolean destroyed = false;


    public SkyCameraOnvifControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Builds the children at construction, so rockerView is ready before setPtzControlDelegate
        // is called.
        initData();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // View.inflate with a root returns that root, so container is this layout after the
        // inflated children are attached.
        container = (ViewGroup) inflate(getContext(), R.layout.layout_sky_camera_onvif_control, this);
        initRockerViews();
        initTabViews();
        initExtras();
    }

    @Override
    public void setupListeners() {

    }

    public List<BaseListener> getDelegationList() {
        return delegationList;
    }

    @Override
    public void refreshUi() {

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The calibrate button is the only view whose clicks are handled here; other ids are
            // only logged, by resource name.
            case R.id.view_ptz_calibrate:
                startPtzCorrect();
                break;
            default:
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, id));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        resumed = true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onTabClick(View view) {
        int id = view.getId();
        if (id == R.id.view_camera_detail_tab_control) {
            selectTab();
        } else {
            AppLog.warn(TAG, "invalid view id,check it please!");
        }
    }

    private String getProfileName() {
        // Returns an empty string when there is no device or no profiles; otherwise it returns the
        // first profile's token.
        if (device == null || device.getProfileList() == null || device.getProfileList().isEmpty()) {
            return "";
        }
        return device.getProfileList().get(0).getToken();
    }

    /**
     * Sends the device to a named preset on an io thread, then shows the result as a toast on the
     * main thread. A thrown error is logged and shown as a failure. device must be set by
     * setDevice beforehand.
     */
    private void startPtzCorrect() {
        Single
                .create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        boolean result = OnvifUtils.gotoPreset(device, getProfileName(), "xpt-correct");
                        emitter.onSuccess(result);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            ToastHelper2.showToast(getResources().getString(R.string.start_correct_success));
                        } else {
                            ToastHelper2.showToast(getResources().getString(R.string.start_correct_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(TAG, throwable.toString());
                        ToastHelper2.showToast(getResources().getString(R.string.start_correct_failed));
                    }
                });
    }

    private void initTabViews() {
        navigationView = container.findViewById(R.id.layout_camera_navigation);
        tabView = (BezierTabView) container.findViewById(R.id.view_camera_detail_tab_control);
        // Clears the tab through setTabSelected and then, in selectTab, marks it through
        // setSelected(true). These are two different calls.
        tabView.setTabSelected(false);
        tabView.setOnTabClickListener(this);
        selectTab();
    }

    private void initRockerViews() {
        rockerView = (RockerView) container.findViewById(R.id.view_rocker);
        calibrateView = container.findViewById(R.id.view_ptz_calibrate);
        calibrateView.setOnClickListener(this);
    }

    private void initExtras() {

    }

    private void selectTab() {
        tabView.setSelected(true);
    }

    private void startPtzMoveToTouch(int[] touchLocation) {
        // A null array or one with fewer than two entries is rejected before x and y are read from
        // index 0 and 1.
        if (touchLocation == null || touchLocation.length < 2) {
            AppLog.warn(TAG, "startPTZMoveToTouchLocation: touchLocation info should not be invalid here, please check.");
            return;
        }
        int x = touchLocation[0];
        int y = touchLocation[1];

    }


    public void setPlayOperationCallBack(SnapshotSource callback) {
        this.playOperationCallback = callback;
    }

    public void setPlayer(AliLivePlayerHelper player) {
        this.player = player;
    }

    public void setPtzControlDelegate(RockerListenerAdapter delegate) {
        // Passes the joystick to the delegate at once. A null delegate throws
        // NullPointerException.
        delegate.onRockerMoved(rockerView);
    }

    public void setRefreshViewStatusListener(OnViewStatusListener listener) {
        this.refreshListener = listener;
    }


    public void initCapacityUi() {
        AppLog.error(TAG, "initCapacityUI");
    }


    public void showMessage(String cameraId) {
        FriendCache.getInstance().getFriend(cameraId);
    }


    public void setDevice(OnvifDevice device) {
        // Stores the device that getProfileName and startPtzCorrect read, then calls
        // initCapacityUi, which only logs.
        this.device = device;
        initCapacityUi();
    }

}
