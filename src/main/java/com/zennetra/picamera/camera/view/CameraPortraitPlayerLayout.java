/*
 * Portrait player overlay that inflates a sub-layout chosen by a styleable attribute, binds its
 * state views and turns player callbacks into visible states. Most notify methods follow one
 * pattern: hideStateViews gets the target view's id, that view is made visible and configured, and
 * the mobile-network tip is hidden. The no-network text, the mobile-network tip and the
 * record-stop message are shown through setChildVisibleOnFront instead. A connectivity listener is
 * added on attach and removed on detach, and it acts only while the hosting BaseActivity is
 * started. The camera stored by setCameraInfo feeds the connecting view and picks the offline
 * variant.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.base.ListRefreshCallback;
import com.zennetra.picamera.base.MediaActionView;
import com.zennetra.picamera.camera.callback.CameraInfoListener;
import com.zennetra.picamera.cloudvideo.CloudVideoPlayerHelper;
import com.zennetra.picamera.network.NetConnectivityHelper;
import com.zennetra.picamera.pvr.AliPvrPlayerHelper;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.BasePlayerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraPortraitPlayerLayout extends BasePlayerLayout implements MediaActionView {
    private CameraReLoadingView reloadingView = null;
    private ConstraintLayout connectingView = null;
    private SeekLoadingView seekLoadingView = null;
    private CameraDeviceStatusView deviceStatusView = null;
    private CameraFailedView failedView = null;
    private CameraNoVideoView noVideoView = null;
    private CameraRecordStopView recordStopView = null;
    private PVRMessagePictureView pvrMessagePictureView = null;
    private CloudMessagePictureView cloudMessagePictureView = null;
    private TextView noNetworkView = null;
    private PlayMobileNetworkView playMobileNetworkView = null;//4g提示弹窗

    /**
     * Last camera passed to setCameraInfo. It is compared by Ali device id to skip repeats, and
     * notifyOffline reads it to choose the offline prompt.
     */
    private CameraInfo cameraInfo = null;

    /**
     * Network manager taken from App in the constructor; the listener is attached to it only
     * between onAttachedToWindow and onDetachedFromWindow.
     */
    private NetConnectivityHelper connectivityMonitor = null;
    /**
     * Network change callback. A true result always hides the no-network text; for moduleId 1 it
     * stops there, otherwise the mobile-network tip is hidden too. A false result leaves the
     * no-network text as it is and hides only the tip. Example: result=true with moduleId=1 keeps
     * the tip; result=true with moduleId=2 hides both.
     */
    private ListRefreshCallback connectivityListener = new ListRefreshCallback() {
        @Override
        public void onItemChanged(int moduleId, boolean result) {
            // Callbacks are dropped when the context is not a BaseActivity, because the isStarted
            // check below needs one.
            if (false == (getContext() instanceof BaseActivity)) {
                Log.w(tag, "onNoConnectivity current activity is not subclass of BaseActivity");
                return;
            }
            if (false == ((BaseActivity) getContext()).isStarted()) {
                //当前activity未被show出来
                return;
            }
            if (result) {
                noNetworkView.setVisibility(View.GONE);
                if (moduleId == 1) {
                    return;
                }
            }

            playMobileNetworkView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onRefresh2() {
        }
    };

    public CameraPortraitPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of the CameraPortraitPlayerLayout styleable holds the sub-layout id; -1 means it
        // was not set, and the default portrait player layout is used.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraPortraitPlayerLayout);
        int subLayoutId = typedArray.getResourceId(0, -1);
        if (-1 == subLayoutId) {
            AppLog.error(tag, "use default layout:R.layout.layout_camera_portrait_player");
            subLayoutId = R.layout.layout_camera_portrait_player;
        }
        // Inflating into this makes the sub-layout's views children of this layout, so bindViews
        // can look them up; typedArray is recycled only after its value has been read.
        inflate(context, subLayoutId, this);
        typedArray.recycle();

        bindViews();

        connectivityMonitor = App.getInstance().getNetworkManager();
    }

    /**
     * Looks up each overlay child by id and casts it, so the sub-layout must supply these ids with
     * matching view classes or a ClassCastException is thrown; a missing id leaves its field null
     * and later calls on it fail. Only eight views go to registerStateView: the record-stop view,
     * the no-network text and the mobile-network tip are left out.
     */
    private void bindViews() {
        reloadingView = (CameraReLoadingView) findViewById(R.id.view_reloading);
        connectingView = (ConstraintLayout) findViewById(R.id.view_connecting);
        seekLoadingView = (SeekLoadingView) findViewById(R.id.view_seek_loading);
        deviceStatusView = (CameraDeviceStatusView) findViewById(R.id.view_device_status);
        failedView = (CameraFailedView) findViewById(R.id.view_failed);
        playMobileNetworkView = (PlayMobileNetworkView) findViewById(R.id.view_play_mobile_network);
        noNetworkView = (TextView) findViewById(R.id.view_no_network);
        noVideoView = (CameraNoVideoView) findViewById(R.id.view_no_video);
        recordStopView = (CameraRecordStopView) findViewById(R.id.view_record_stop);
        pvrMessagePictureView = (PVRMessagePictureView) findViewById(R.id.view_pvr_message_picture);
        cloudMessagePictureView = (CloudMessagePictureView) findViewById(R.id.view_cloud_message_picture);

        registerStateView(reloadingView);
        registerStateView(connectingView);
        registerStateView(seekLoadingView);
        registerStateView(deviceStatusView);
        registerStateView(failedView);
        registerStateView(noVideoView);
        registerStateView(pvrMessagePictureView);
        registerStateView(cloudMessagePictureView);
    }

    @Override
    public void notifyNoSignal() {
    }

    @Override
    public void onSaveFile(CameraInfo camera, File file, boolean success) {
        setChildVisibleOnFront(recordStopView);
        recordStopView.showStopMessage(camera, file, success);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener in onDetachedFromWindow, so each attach adds the same
        // listener instance and each detach removes it.
        connectivityMonitor.addListener(connectivityListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        connectivityMonitor.removeListener(connectivityListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While any state view is showing, touches are never intercepted, so they reach that
        // view's children; otherwise the base class decides.
        if (hasVisibleStateViews()) {
            return false;
        }
        return handleInterceptTouchEvent(ev);
    }

    public CameraDeviceStatusView getDeviceStatusView() {
        return deviceStatusView;
    }

    public CameraFailedView getFailedView() {
        return failedView;
    }

    public CameraNoVideoView getNoVideoView() {
        return noVideoView;
    }

    @Override
    public void onChildTouch(View container, int... actionIds) {
        // Touches on a container whose id is among actionIds are ignored. Other containers show
        // the controllers only when they are one of controllerViews, matched by identity, not by
        // id.
        if (containsId(actionIds, container.getId())) {
            return;
        }

        boolean found = false;
        for (View child : controllerViews) {
            if (child == container) {
                found = true;
                break;
            }
        }

        if (found) {
            showControllers();
        }
    }

    @Override
    public void showMobileNetworkTip() {
        // The tip stays hidden once the user has dismissed it. Otherwise the app-wide tracker flag
        // lets it show only the first time, because the flag is set just before showing and later
        // calls return early.
        AppLog.debug(tag, "isUserClosed: " + playMobileNetworkView.isDismissed());

        if (playMobileNetworkView.isDismissed()) {
            playMobileNetworkView.setVisibility(View.INVISIBLE);
            return;
        }

        AppLog.debug(tag, "hasPlayerTipMobileNetwork: " + App.getInstance().getActivityTracker().hasPlayerTipMobileNetwork());
        if (App.getInstance().getActivityTracker().hasPlayerTipMobileNetwork()) {
            return;
        }
        App.getInstance().getActivityTracker().setPlayerTipMobileNetwork(true);
        setChildVisibleOnFront(playMobileNetworkView);
    }

    @Override
    public void onCancel() {
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    public void setCameraInfo(CameraInfo camera) {
        // A non-null camera with the same Ali device id as the stored one is ignored, so the
        // connecting view is not reset; TextUtils.equals also counts two null ids as equal. A null
        // camera is always stored and passed on. Example: stored id A and new id A returns early,
        // while new id B replaces cameraInfo and updates the connecting view.
        if (null != camera && null != cameraInfo && TextUtils.equals(camera.getAliDeviceId(), cameraInfo.getAliDeviceId())) {
            AppLog.error(tag, "setCameraInfo, " + "camera is same, return");
            return;
        }

        cameraInfo = camera;
        if (connectingView instanceof CameraInfoListener) {
            ((CameraInfoListener) connectingView).setCameraInfo(camera);
        }
    }

    @Override
    public void notifyNoNetwork() {
        // Unlike the other notify methods this uses setChildVisibleOnFront rather than
        // hideStateViews, and the seek loading view is hidden explicitly.
        setChildVisibleOnFront(noNetworkView);
        seekLoadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void notifyDeviceOnRebooting() {
        AppLog.debug(tag, "notifyDeviceOnRebooting");

        // The device-status view shows its starting-up content, and the mobile-network tip is
        // hidden.
        hideStateViews(deviceStatusView.getId());
        deviceStatusView.setVisibility(View.VISIBLE);
        deviceStatusView.showStartingUp();
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showProgress() {
        hideStateViews(reloadingView.getId());
        reloadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifySeekLoading() {
        AppLog.debug(tag, "notifySeekLoading");

        hideStateViews(seekLoadingView.getId());
        seekLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyNoVideo() {
        AppLog.debug(tag, "notifyNoVideo");

        hideStateViews(noVideoView.getId());
        noVideoView.setVisibility(View.VISIBLE);
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void notifyConnecting() {
        AppLog.debug(tag, "notifyConnecting");

        hideStateViews(connectingView.getId());
        connectingView.setVisibility(View.VISIBLE);
        // onResume is called only when the connecting view implements CameraInfoListener;
        // notifyVideoReady pairs it with onPause.
        if (connectingView instanceof CameraInfoListener) {
            ((CameraInfoListener) connectingView).onResume();
        }
    }

    @Override
    public void notifyVideoReady() {
        AppLog.debug(tag, "notifyVideoReady");

        // Called with no id, and no view is made visible afterwards.
        hideStateViews();

        if (connectingView instanceof CameraInfoListener) {
            ((CameraInfoListener) connectingView).onPause();
        }
    }

    @Override
    public void onEditEnd() {
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showPvrMessagePicture(CameraInfo camera, AlarmMessage alarm) {
        // Sub-devices are only logged, and the message picture view is left
        // unchanged. camera must not be null.
        if (camera.isSubDevice()) {
            AppLog.warn(tag, "NVR sub device not support cloud server at present");
            return;
        }

        pvrMessagePictureView.setCameraInfo(camera);
        pvrMessagePictureView.setAlarmMessage(alarm);

        hideStateViews(pvrMessagePictureView.getId());
        pvrMessagePictureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCloudMessagePicture(CameraInfo camera, AlarmMessage alarm) {
        // Unlike showPvrMessagePicture, there is no sub-device check here.
        cloudMessagePictureView.setCameraInfo(camera);
        cloudMessagePictureView.setAlarmMessage(alarm);

        hideStateViews(cloudMessagePictureView.getId());
        cloudMessagePictureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyFailed() {
        AppLog.debug(tag, "notifyFailed");

        hideStateViews(failedView.getId());
        failedView.setVisibility(View.VISIBLE);
        failedView.showReplayPrompt();
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    /**
     * Same as notifyFailed, except the failed view shows its play prompt instead of the replay
     * prompt; it also logs under the notifyFailed tag.
     */
    public void notifyFailedRetry() {
        AppLog.debug(tag, "notifyFailed");
        hideStateViews(failedView.getId());
        failedView.setVisibility(View.VISIBLE);
        failedView.showPlayPrompt();
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the no-video view and hands it the PVR helper for its background; notifyNoVideoHls
     * does the same with the cloud helper.
     */
    public void notifyNoVideoPvr(AliPvrPlayerHelper pvrPlayerHelper) {
        AppLog.debug(tag, "notifyNoVideo(AliPVRPlayerHelper)");
        hideStateViews(noVideoView.getId());
        noVideoView.setVisibility(View.VISIBLE);
        noVideoView.setBackground(pvrPlayerHelper);
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    public void notifyNoVideoHls(CloudVideoPlayerHelper hlsPlayerHelper) {
        AppLog.debug(tag, "notifyNoVideo(AliHLSPlayerHelper)");
        hideStateViews(noVideoView.getId());
        noVideoView.setVisibility(View.VISIBLE);
        noVideoView.setBackground(hlsPlayerHelper);
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    public void notifyBuy4GData() {
        AppLog.debug(tag, "notifyBuy4GData");

        hideStateViews(deviceStatusView.getId());
        deviceStatusView.setVisibility(View.VISIBLE);
        deviceStatusView.showNo4gData();
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void notifyOffline() {
        AppLog.debug(tag, "notifyOffline");

        hideStateViews(deviceStatusView.getId());
        deviceStatusView.setVisibility(View.VISIBLE);
        // Devices that CommonUtils.isSpecialDevice accepts get showOffline(false), and all others
        // get showOffline(true). cameraInfo is whatever setCameraInfo last stored and may be null.
        if (CommonUtils.isSpecialDevice(cameraInfo)) {
            deviceStatusView.showOffline(false);
        } else {
            deviceStatusView.showOffline(true);
        }
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void notifyDeviceShutdown() {
        AppLog.debug(tag, "notifyDeviceShutdown");

        hideStateViews(deviceStatusView.getId());
        deviceStatusView.setVisibility(View.VISIBLE);
        deviceStatusView.showShutdown();
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void notifyBuffering() {
        AppLog.debug(tag, "notifyBuffering");
        // Buffering reuses the seek loading view.
        hideStateViews(seekLoadingView.getId());
        seekLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies only the left and right margins of viewWithMargins onto seven overlay views; the
     * device-status view is not among them, and top and bottom margins are untouched.
     * viewWithMargins must carry MarginLayoutParams and each listed view must be a
     * ConstraintLayout child, or the casts throw. setLayoutParams is called again so that the
     * changed margins request a new layout.
     */
    public void alignMarginsToView(View viewWithMargins) {
        List<View> listViews = new ArrayList();
        listViews.add(reloadingView);
        listViews.add(connectingView);
        listViews.add(seekLoadingView);
        listViews.add(failedView);
        listViews.add(noVideoView);
        listViews.add(pvrMessagePictureView);
        listViews.add(cloudMessagePictureView);
        MarginLayoutParams originLayoutParams = (MarginLayoutParams) viewWithMargins.getLayoutParams();

        for (View item : listViews) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) item.getLayoutParams();
            layoutParams.leftMargin = originLayoutParams.leftMargin;
            layoutParams.rightMargin = originLayoutParams.rightMargin;
            item.setLayoutParams(layoutParams);
        }
    }
}
