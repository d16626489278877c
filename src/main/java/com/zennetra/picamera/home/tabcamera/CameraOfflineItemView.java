/*
 * Shows the overlay that covers a camera tile when the device is powered off, starting up or
 * offline. changeViewStatus sets the texts, spinner and visibility from the CameraInfo.
 * queryFlowInfo starts a FlowQuery that fetches SIM card details on a background thread and
 * handles the result on the main thread. When the remaining package value is zero or less, the
 * query rewrites the texts and sets the controllable flag. The stored cameraInfo field is shared,
 * and a query result only touches the view if its device name still matches it. onWatchHelpClick
 * reads the controllable flag to choose between the package market and the offline help screen.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.SimInfo;
import com.zennetra.picamera.skyhttp.model.SimInfoResponse;
import com.zennetra.picamera.utils.AppConstants;
import com.zennetra.picamera.utils.BitmapUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CameraOfflineItemView extends ConstraintLayout {
    private static final String TAG = "CameraOfflineItemView";
    private ImageView coverImage;
    private TextView timeText;
    private TextView watchHelpText;
    private TextView descriptionText;
    private ImageView refreshIcon;
    /**
     * Built once in initViews and reused for every starting-up state, so every other state calls
     * clearAnimation on the icon to stop the endless spin.
     */
    private Animation refreshAnimation;
    /**
     * Holds the last camera passed to changeViewStatus or queryFlowInfo. FlowQuery callbacks
     * compare against it so that a result for a device this view no longer shows is dropped.
     */
    private CameraInfo cameraInfo;
    /**
     * Wraps one SIM data request for one device. The outer flowQuery field holds at most one of
     * these, and a new instance is created for each query instead of restarting an old one.
     */
    private class FlowQuery {
        private String deviceId;
        private String iccid;

        public FlowQuery(CameraInfo cameraInfo, String iccid) {
            // Only the device name is kept, so a result is matched against whatever camera the
            // view holds when the result arrives.
            deviceId = cameraInfo.getDeviceName();
            this.iccid = iccid;
        }

        /**
         * Set true by startQuery and cleared by error, completion or cancel. queryFlowInfo reads
         * it to skip a duplicate request for the same device.
         */
        private boolean querying = false;
        private Disposable disposable;

        /**
         * Disposing prevents onNext from running later, so a stale response cannot rewrite the
         * texts of a newer camera.
         */
        public void cancelQuery() {
            if (disposable != null && !disposable.isDisposed()) {
                AppLog.error(TAG, "dispose");
                disposable.dispose();
            }
            querying = false;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public boolean isQuerying() {
            return querying;
        }

        public synchronized void startQuery() {
            querying = true;
            AppLog.error(TAG, "query flow:" + deviceId + ", iccid:" + iccid);
            // The request runs on the IO scheduler and every callback comes back on the main
            // thread, which the view updates below require.
            RetrofitClients.getMainApi().getCardDetail(deviceId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SimInfoResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored as soon as the subscription begins, so cancelQuery can
                            // dispose of it before any result arrives.
                            disposable = d;
                        }

                        @Override
                        public void onNext(SimInfoResponse simInfoResponse) {
                            // A result for a device other than the one currently stored is only
                            // logged.
                            if(cameraInfo != null && TextUtils.equals(deviceId, cameraInfo.getDeviceName())) {
                                // Both code 200 and the success flag must hold. Any other response
                                // leaves the texts and the controllable flag as they were.
                                if (simInfoResponse.getCode() == 200 && simInfoResponse.isSuccess()) {
                                    SimInfo simInfo = simInfoResponse.getData();
                                    // Starts from the plain offline texts with controllable set to
                                    // false, and switches below only when the data is used up.
                                    descriptionText.setText(R.string.camera_offline_already);
                                    watchHelpText.setText(R.string.watch_help);
                                    cameraInfo.setControllable(false);
                                    if (simInfo != null) {
                                        // If reading the value throws, the error is printed and
                                        // the default offline texts set above stay in place.
                                        try {
                                            // A remaining value of 0 or less, for example 0 or -5,
                                            // shows the no-data texts and sets controllable to
                                            // true, which onWatchHelpClick turns into the package
                                            // purchase path. A positive value such as 12 keeps the
                                            // offline texts.
                                            if (simInfo.getSetMealSurplusValue() <= 0) {
                                                descriptionText.setText(R.string.no_4g_data);
                                                watchHelpText.setText(R.string.expansion_4g_data);
                                                cameraInfo.setControllable(true);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                AppLog.debug(TAG, "device not match:" + deviceId + ", camera:" + (cameraInfo != null ? cameraInfo.getDeviceName() : ""));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clearing the flag lets the next queryFlowInfo call for the same
                            // device start a new request.
                            querying = false;
                            e.printStackTrace();
                            AppLog.warn(TAG, "query:" + e.toString());
                        }

                        @Override
                        public void onComplete() {
                            querying = false;
                        }
                    });
        }
    }
    private FlowQuery flowQuery;
    public CameraOfflineItemView(Context context) {
        super(context);
        initViews(context);
    }

    public CameraOfflineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CameraOfflineItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Picks the cover source in this order: a bitmap the camera already holds, then its URI, then
     * a bundled asset image. Every loaded image passes through BitmapUtils.processBitmap before it
     * is shown.
     */
    private void loadCover(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return;
        }
        Uri porterUri = null;
        Bitmap posterBitmap = null;
        // Both values are read under the camera's lock, so the URI and bitmap come from the same
        // moment.
        synchronized (cameraInfo) {
            porterUri = cameraInfo.getUri();
            posterBitmap = cameraInfo.getBitmap();
        }
        RequestBuilder<Bitmap> requestBuilder = Glide.with(coverImage).asBitmap();
        if (posterBitmap != null) {
            requestBuilder
                    .load(BitmapUtils.processBitmap(getContext(), posterBitmap))
                    .into(coverImage);
        } else if (porterUri != null) {
            requestBuilder
                    .load(porterUri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            coverImage.setImageBitmap(BitmapUtils.processBitmap(getContext(), resource));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            String defaultUri = "file:///android_asset/cover/home_indow_photos02.jpg";
            requestBuilder.load(Uri.parse(defaultUri))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            coverImage.setImageBitmap(BitmapUtils.processBitmap(getContext(), resource));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    private void setOfflineTime(String time) {
        timeText.setText(time);
    }

    private void initViews(Context context) {
        ViewGroup.inflate(context, R.layout.view_camera_item_offline, this);
        coverImage = findViewById(R.id.view_offline_mask_picture);
        timeText = findViewById(R.id.view_offline_time);
        // Starts hidden. setOfflineTime changes only the text and never makes the view visible.
        timeText.setVisibility(View.GONE);
        watchHelpText = findViewById(R.id.view_offline_watch_help);
        descriptionText = findViewById(R.id.view_offline_description);
        refreshIcon = findViewById(R.id.view_refreshing);
        // Rotates around the icon's own centre (0.5 of its width and height), completing one turn
        // every 2000 ms and repeating until clearAnimation is called.
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setDuration(2000);
        refreshAnimation.setInterpolator(AppConstants.LINEAR_INTERPOLATOR);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
    }

    private boolean isFlowEnabled(CameraInfo cameraInfo) {
        // Only a device whose kind reports network type "1" gets a SIM data query. A null camera
        // or a null kind returns false.
        return cameraInfo != null && cameraInfo.getDeviceKind() != null && TextUtils.equals(cameraInfo.getDeviceKind().getNetworkType(), "1");
    }

    public void setOnWatchHelpButtonClick(OnClickListener listener) {
        watchHelpText.setOnClickListener(listener);
    }

    /**
     * cameraInfo must be non-null. Online devices follow their IPC status. Any other status is
     * logged and leaves the view as it was.
     */
    public void changeViewStatus(CameraInfo cameraInfo) {
        AppLog.error(TAG, "changeViewStatus:" + cameraInfo);
        this.cameraInfo = cameraInfo;
        // The overlay's visibility depends on the status: online status 1 hides the whole overlay,
        // statuses 2 and 3 show it, and the offline branch always shows it.
        if (cameraInfo.isOnline()) {
            switch(cameraInfo.getIpcDeviceStatus()) {
                case 2:
                    // powered off
                    watchHelpText.setVisibility(View.VISIBLE);
                    refreshIcon.clearAnimation();
                    refreshIcon.setVisibility(View.GONE);
                    descriptionText.setText(R.string.device_is_powered_off);
                    watchHelpText.setText(R.string.power_on);
                    setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // powered on
                    refreshIcon.clearAnimation();
                    setVisibility(View.GONE);
                    break;
                case 3:
                    // starting up
                    setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the button's space in the layout while the
                    // spinner runs.
                    watchHelpText.setVisibility(View.INVISIBLE);
                    refreshIcon.setVisibility(View.VISIBLE);
                    refreshIcon.startAnimation(refreshAnimation);
                    descriptionText.setText(R.string.device_starting_up);
                    break;
                default:
                    AppLog.warn(TAG, "changeViewStatus, Unexpected value: " + cameraInfo.getIpcDeviceStatus());
                    break;
            }
        } else {
            // Offline devices are always shown. The texts follow the controllable flag that
            // FlowQuery sets.
            watchHelpText.setVisibility(VISIBLE);
            refreshIcon.clearAnimation();
            refreshIcon.setVisibility(GONE);
            if(cameraInfo.isControllable()) {
                descriptionText.setText(R.string.no_4g_data);
                watchHelpText.setText(R.string.expansion_4g_data);
            } else {
                descriptionText.setText(R.string.camera_offline_already);
                watchHelpText.setText(R.string.watch_help);
            }
            setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the SIM ICCID only when the device status is a DeviceProperties. Any exception on
     * the way, such as a missing SIM card value, and every other case return an empty string.
     */
    public String getIccid(CameraInfo cameraInfo) {
        if (cameraInfo != null && cameraInfo.getDeviceStatus() != null
                && (cameraInfo.getDeviceStatus() instanceof DeviceProperties)) {
            DeviceProperties property = (DeviceProperties) cameraInfo.getDeviceStatus();
            try {
                com.zennetra.picamera.bean.SimInfo simCardInfo = property.getSimCard().getValue();
                return simCardInfo.getIccId();
            } catch (Exception ignored) {

            }
        }
        return "";
    }

    /**
     * A controllable camera, which is marked so when its SIM data is used up, opens the package
     * market for that device. Every other case, including a null camera, logs an analytics event
     * and opens the offline help screen.
     */
    public void onWatchHelpClick(CameraInfo cameraInfo) {
        if (cameraInfo != null && cameraInfo.isControllable()) {
            CloudMarketActivity.startPackages(getContext(), cameraInfo.getAliDeviceId(), cameraInfo.getDeviceName());
        } else {
            UmengEventReporter.onHomeDeviceListWatchHelpClick(getContext());
            CameraOfflineHelpActivity.start(getContext(), cameraInfo);
        }
    }

    /**
     * Online devices and null are ignored. cameraInfo is stored before the duplicate check so an
     * in-flight query for the same device still updates this view.
     */
    public void queryFlowInfo(CameraInfo cameraInfo) {
        AppLog.error(TAG, "queryFlowInfo:" + cameraInfo);
        if (cameraInfo == null || cameraInfo.isOnline()) {
            return;
        }
        this.cameraInfo = cameraInfo;
        // A query that is still running for the same device name is left alone. An idle query, or
        // one for another device, is cancelled below and replaced.
        if (flowQuery != null && TextUtils.equals(cameraInfo.getDeviceName(), flowQuery.getDeviceId()) && flowQuery.isQuerying()) {
            AppLog.error(TAG, "same device, don't need query, is querying:" + flowQuery.getDeviceId());
            return;
        }

        // The old query is cancelled even when the new camera is not eligible for a data query, so
        // an old result cannot overwrite this camera's texts.
        if (flowQuery != null) {
            flowQuery.cancelQuery();
        }
        if (!isFlowEnabled(cameraInfo)) {
            return;
        }
        // For example, switching from camera A in the middle of its query to camera B cancels A's
        // request and starts one for B. Calling again with B while its query runs returns early
        // above.
        flowQuery = new FlowQuery(cameraInfo, getIccid(cameraInfo));
        flowQuery.startQuery();

    }
}
