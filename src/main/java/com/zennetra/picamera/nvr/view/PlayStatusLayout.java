/*
 * Overlays the player with a status view for the state the player reports through the
 * MediaActionView callbacks: connecting, seek loading or buffering, device offline, failed, or no
 * signal. The constructor inflates the layout, binds the children and registers those five views
 * as state views. Each notify method passes the id of the view it is about to show to
 * hideStateViews and then makes that view visible. The connecting animation starts in
 * notifyConnecting and is stopped in notifyVideoReady, which also hides the state views. While any
 * state view is visible, touch events are not intercepted.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.base.MediaActionView;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.view.CameraRecordStopView;
import com.zennetra.picamera.camera.view.PlayMobileNetworkView;
import com.zennetra.picamera.camera.view.SeekLoadingView;
import com.zennetra.picamera.view.BasePlayerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayStatusLayout extends BasePlayerLayout implements MediaActionView {

    /**
     * Values of the styleable orientation attribute. The constructor checks only for
     * ORIENTATION_LANDSCAPE, so any other value, not just 1, gets the portrait setup.
     */
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;

    private NVRConnectingView connectingView = null;
    private SeekLoadingView seekLoadingView = null;
    private TextView deviceOfflineView = null;
    private NVRFailedView failedView = null;
    private View noSignalView = null;
    private CameraRecordStopView recordStopView = null;
    private PlayMobileNetworkView mobileNetworkView = null;

    public PlayStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads index 0 of the PlayStatusLayout styleable and falls back to landscape when the
        // attribute is absent. The TypedArray is recycled right after the one read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayStatusLayout);
        int orientation = a.getInt(0, ORIENTATION_LANDSCAPE);
        a.recycle();

        // Inflation has to come before initViews, because every findViewById there looks up a
        // child that this layout creates.
        ViewGroup.inflate(context, R.layout.layout_nvr_player_layout, this);

        initViews();
        NVRConnectingView animationView = this.connectingView;
        // For example, a value of 1, or any value other than 2, takes the else branch and puts
        // both the connecting and failed views in portrait mode.
        if (orientation == ORIENTATION_LANDSCAPE) {
            animationView.setOnLandscape(true);
            failedView.setOnLandscape(true);
        } else {
            animationView.setOnLandscape(false);
            failedView.setOnLandscape(false);
        }
    }

    /**
     * Only five views are registered as state views. recordStopView and mobileNetworkView are
     * bound but not registered, so none of the state-view calls in this class act on them.
     */
    private void initViews() {
        connectingView = findViewById(R.id.view_connecting);
        seekLoadingView = findViewById(R.id.view_seek_loading);
        deviceOfflineView = findViewById(R.id.view_device_offline);
        failedView = findViewById(R.id.view_failed);
        noSignalView = findViewById(R.id.view_no_signal);
        recordStopView = findViewById(R.id.view_record_stop);
        mobileNetworkView = findViewById(R.id.view_play_mobile_network);

        registerStateView(connectingView);
        registerStateView(seekLoadingView);
        registerStateView(deviceOfflineView);
        registerStateView(failedView);
        registerStateView(noSignalView);
    }

    @Override
    public void notifyNoNetwork() {
        // Hides only the seek-loading view and leaves the other state views as they are.
        seekLoadingView.setVisibility(INVISIBLE);
    }

    @Override
    public void notifyDeviceOnRebooting() {
    }

    @Override
    public void notifyNoSignal() {
        // Same pattern as the other notify methods: pass the id of the view about to be shown,
        // then make it visible.
        hideStateViews(noSignalView.getId());
        noSignalView.setVisibility(VISIBLE);
    }

    @Override
    public void onChildTouch(View child, int... targetIds) {
        // A child whose id is in targetIds is ignored and does not bring the controllers back.
        if (containsId(targetIds, child.getId())) {
            return;
        }

        boolean isControlChild = false;
        // Compares by identity against the inherited controllerViews list. Touches on any other
        // child do nothing here.
        for (View controlChild : controllerViews) {
            if (controlChild == child) {
                isControlChild = true;
                break;
            }
        }

        if (isControlChild) {
            showControllers();
        }
    }

    @Override
    public void showPvrMessagePicture(CameraInfo cameraInfo, AlarmMessage alarm) {

    }

    @Override
    public void showCloudMessagePicture(CameraInfo cameraInfo, AlarmMessage alarm) {

    }

    @Override
    public void notifyVideoReady() {
        AppLog.debug(tag, "notifyVideoReady");
        // Called with no id, then the animation that notifyConnecting started is stopped.
        hideStateViews();
        connectingView.stopAnimation();
    }

    /**
     * Copies only the left and right margins of child onto the connecting, seek-loading and failed
     * overlays; top and bottom margins are left alone. child must carry MarginLayoutParams and
     * each overlay ConstraintLayout.LayoutParams, or the casts throw.
     */
    public void syncMarginsWith(View child) {
        List<View> subViews = new ArrayList<>();
        subViews.add(connectingView);
        subViews.add(seekLoadingView);
        subViews.add(failedView);

        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        for (View subView : subViews) {
            ConstraintLayout.LayoutParams subParams = (ConstraintLayout.LayoutParams) subView.getLayoutParams();
            subParams.leftMargin = params.leftMargin;
            subParams.rightMargin = params.rightMargin;

            // Setting the params back is what asks the view to lay itself out with the changed
            // margins.
            subView.setLayoutParams(subParams);
        }

    }

    @Override
    public void onEditEnd() {
    }

    @Override
    public void notifyOffline() {
        AppLog.debug(tag, "notifyOffline");
        hideStateViews(deviceOfflineView.getId());
        deviceOfflineView.setVisibility(VISIBLE);
    }

    @Override
    public void showProgress() {
        // Shows the failed view, the same view notifyFailed shows.
        hideStateViews(failedView.getId());
        failedView.setVisibility(VISIBLE);
    }

    @Override
    public void notifySeekLoading() {
        AppLog.debug(tag, "notifySeekLoading");
        // Uses the same view as notifyBuffering, so seeking and buffering look identical.
        hideStateViews(seekLoadingView.getId());
        seekLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void notifyNoVideo() {
        AppLog.debug(tag, "notifyNoVideo");
    }

    @Override
    public void notifyConnecting() {
        AppLog.debug(tag, "notifyConnecting");
        hideStateViews(connectingView.getId());
        connectingView.setVisibility(VISIBLE);
        // The animation is started after the view is visible and is stopped again in
        // notifyVideoReady.
        connectingView.startAnimation();
    }

    @Override
    public void onCancel() {
    }

    public NVRConnectingView getConnectingView() {
        return connectingView;
    }

    public NVRFailedView getFailedView() {
        return failedView;
    }

    public PlayMobileNetworkView getMobileNetworkView() {
        return mobileNetworkView;
    }

    @Override
    public void notifyBuffering() {
        AppLog.debug(tag, "notifyBuffering");
        hideStateViews(seekLoadingView.getId());
        seekLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void notifyFailed() {
        AppLog.debug(tag, "notifyFailed");

        hideStateViews(failedView.getId());
        failedView.setVisibility(VISIBLE);
    }

    @Override
    public void notifyDeviceShutdown() {

    }

    @Override
    public void onSaveFile(CameraInfo camera, File recordFile, boolean isImage) {
        // The record-stop view is not a state view, so it is brought to the front on its own
        // before it gets the saved file's message.
        setChildVisibleOnFront(recordStopView);
        recordStopView.showStopMessage(camera, recordFile, isImage);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Returning false while a status view is up lets the event go to the children.
        // handleInterceptTouchEvent decides only when no state view is visible.
        if (hasVisibleStateViews()) {
            return false;
        }

        return handleInterceptTouchEvent(event);
    }

    @Override
    public void showMobileNetworkTip() {
    }

    public void setCameraInfo(CameraInfo info) {
        // The camera info goes only to the connecting view.
        connectingView.setCameraInfo(info);
    }

}
