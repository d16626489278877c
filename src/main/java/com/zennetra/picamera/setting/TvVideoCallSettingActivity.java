/*
 * Settings screen for a TV video-call device, opened with a device id, a name and an optional IoT
 * id as intent extras. Whether the signed-in user owns the device is decided from the local device
 * table. Owners may rename the device, and deleting it unbinds it; other users can only remove it
 * through the video-call API. Delete goes through a confirm dialog, then takes one of three paths:
 * a plain HTTP unbind, an IoT unbind followed by that HTTP unbind when an IoT id exists, or the
 * friend removal. Network calls run on the RxJava io scheduler and report back on the main thread.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.data.LocationInfo;
import com.zennetra.picamera.greendao.database.TbTvDeviceDao;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.bind.UnbindAccountDeviceRequest;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.newcamera.common.TvNamedDeviceActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

public class TvVideoCallSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TvVideoCallSettingActivity";

    private String deviceName, deviceId;
    private String iotId;
    private CommonSettingItemView deviceManagerItem;
    private LoadingView loadingView;
    /**
     * Set only in initViews2; it gates renaming and chooses which delete path runs.
     */
    private boolean isOwner = false;

    /**
     * The extra keys must match those read in initViews2; iotId may be null or empty, which sends
     * owners down the plain unbind path.
     */
    public static void start(Context context, String deviceId, String deviceName, String iotId) {
        Intent intent = new Intent(context, TvVideoCallSettingActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_device_name", deviceName);
        intent.putExtra("extra_iot_id", iotId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_call_settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews2() {
        // Any of the extras may be missing, which leaves its field null; a null deviceId skips the
        // ownership lookup below.
        deviceId = getIntent().getStringExtra("extra_device_id");
        deviceName = getIntent().getStringExtra("extra_device_name");
        iotId = getIntent().getStringExtra("extra_iot_id");

        AppLog.debug(TAG, "deviceName=" + deviceName + "deviceId=" + deviceId + ",monitorDeviceIotId=" + iotId);
        deviceManagerItem = findViewById(R.id.view_device_manager);
        deviceManagerItem.setOnClickListener(this);
        deviceManagerItem.setValueText(deviceName);

        loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.view_delete_button).setOnClickListener(this);
        // Ownership comes from the local LocationInfo row whose Id equals deviceId, with user ids
        // compared case-insensitively. With no deviceId or no matching row, isOwner stays false,
        // which blocks renaming and sends delete through deleteDeviceRequest.
        if (deviceId != null) {
            List<LocationInfo> tbTvDeviceList = App.getInstance().getDaoSession().getTbTvDeviceDao().queryBuilder()
                    .where(TbTvDeviceDao.Properties.Id.eq(deviceId)).list();
            // When several rows share the id, only the first one is used.
            if (tbTvDeviceList != null && tbTvDeviceList.size() >= 1) {
                LocationInfo tbTvDevice = tbTvDeviceList.get(0);
                AppLog.debug(TAG, "App.getInstance().getUserInfo()=" + App.getInstance().getUserInfo().getId());
                AppLog.debug(TAG, "tbTvDevice.getUserId()=" + tbTvDevice.getUserId());
                if (App.getInstance().getUserInfo().getId().equalsIgnoreCase(tbTvDevice.getUserId())) {
                    isOwner = true;
                } else {
                    isOwner = false;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_device_manager:
                // Non-owners get a toast instead of the rename screen; the name picked on that
                // screen comes back through onActivityResult2.
                if (isOwner) {
                    TvNamedDeviceActivity.startForResult(this, 0x02);
                } else {
                    ToastHelper2.showToast(getResources().getString(R.string.rename_failed_1));
                }
                break;
            case R.id.view_delete_button:
                showDeleteConfirm();
                break;
            default:
                // Unexpected view ids are logged by resource name rather than by number.
                AppLog.error(TAG, "onClick unhandle view: " + ViewUtils.findIdName(R.id.class, v.getId()));
                break;
        }
    }

    /**
     * Asks the server to unbind deviceId. On success it removes the matching camera from the
     * in-memory app state and goes home. The loading view shown here is hidden on every outcome
     * except when the activity is destroyed before the reply arrives.
     */
    private void unbindDevice() {
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
                // execute is a blocking Retrofit call. subscribeOn(Schedulers.io()) keeps it off
                // the main thread, and any exception it throws is passed to onError.
                emitter.onNext(RetrofitClients.getBasicAuthApi().unbindDevice(deviceId).execute());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BaseResponse>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastHelper2.showToast(getString(R.string.unbind_failure));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Response<BaseResponse> response) {
                        // The reply can arrive after the activity is gone; views are left
                        // untouched in that case.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        // Success needs a body whose isSuccess is true; Retrofit gives a null body
                        // for a non-2xx reply, so that counts as failure.
                        if (response != null && response.body() != null && response.body().isSuccess()) {
                            if (!TextUtils.isEmpty(iotId)) {
                                // The camera is looked up by iotId, not by deviceId, so only
                                // devices that carry an IoT id are removed from the app state.
                                CameraInfo dev = App.getInstance().getAppState().getCameraById(iotId);
                                if (dev != null) {
                                    App.getInstance().getAppState().removeCamera(dev);
                                    dev.getWeakParent().setParent(null);
                                }
                            }

                            HomeActivity.startHome(TvVideoCallSettingActivity.this, true);
                        } else {
                            ToastHelper2.showToast(getString(R.string.unbind_failure));
                        }
                    }
                });
    }

    /**
     * Builds, but does not start, the video-call removal of deviceId; the HTTP call runs only when
     * subscribed, on whatever scheduler the caller chooses.
     */
    public Observable<Response<BaseResponse>> deleteDeviceRequest() {
        return Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
                emitter.onNext(RetrofitClients.getVideoCallApi().removeFriend(deviceId).execute());
            }
        });
    }

    /**
     * Like deleteDeviceRequest, this is lazy: the rename call with the given name runs only when
     * subscribed.
     */
    public Observable<Response<BaseResponse>> renameDeviceRequest(String name) {
        return Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
                emitter.onNext(RetrofitClients.getBasicAuthApi().renameDevice(deviceId, name).execute());
            }
        });
    }

    public void showDeleteConfirm() {
        CenterDialog dialog = new CenterDialog();
        String deleteText = getString(R.string.confirm_delete);
        // Each button handler below dismisses the dialog itself before acting.
        dialog.setTitle(getString(R.string.reminder)).setHintText(deleteText)
                .setLeftText(getString(R.string.give_up), false)
                .setRightText(getString(R.string.confirm), false)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        // Owner with an IoT id: IoT unbind first, then unbindDevice on success.
                        // Owner without one: unbindDevice directly. Non-owner: friend removal.
                        if (isOwner) {
                            if (TextUtils.isEmpty(iotId)) {
                                unbindDevice();
                            } else {
                                unbindMonitorDevice(iotId);
                            }
                        } else {
                            // This path shows no loading view and no failure toast; errors are
                            // only printed, and a failed reply leaves the screen as it is.
                            deleteDeviceRequest()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Response<BaseResponse>>() {
                                        @Override
                                        public void onSubscribe(Disposable disposable) {
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onNext(Response<BaseResponse> baseResponseResponse) {
                                            if (baseResponseResponse != null && baseResponseResponse.body() != null
                                                    && baseResponseResponse.body().isSuccess()) {
                                                HomeActivity.startHome(TvVideoCallSettingActivity.this, true);
                                            }
                                        }
                                    });
                        }
                    }
                });
        FragmentUtils.showFragment(getSupportFragmentManager(), dialog, "tv_delete_confirm");
    }

    /**
     * Removes the IoT binding with a 10 s timeout. Only a result code of 200 goes on to
     * unbindDevice, which then controls the loading view. A timeout, a failure or any other code
     * hides the loading view and shows a toast.
     */
    public void unbindMonitorDevice(String iotId) {
        loadingView.setVisibility(View.VISIBLE);
        RequestSender sender = new RequestSender<>();
        UnbindAccountDeviceRequest unbindRequest = new UnbindAccountDeviceRequest();
        unbindRequest.setIotId(iotId);
        sender.setRequestInfo(unbindRequest)
                .setTimeout(10 * 1000L)
                .send(new RequestCallback<UnbindAccountDeviceRequest, Object>() {
                    @Override
                    public void onTimeout(ApiRequest<UnbindAccountDeviceRequest> request) {
                        ToastHelper2.showToast(getString(R.string.connect_failed));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(ApiRequest<UnbindAccountDeviceRequest> request, IoTResult<Object> result) {
                        if (result.getCode() == 200) {
                            unbindDevice();
                        } else {
                            ToastHelper2.showToast(getString(R.string.unbind_failure));
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(ApiRequest<UnbindAccountDeviceRequest> request, Exception e) {
                        ToastHelper2.showToast(getString(R.string.unbind_failure));
                        loadingView.setVisibility(View.GONE);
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

    @Override
    public void onActivityResult2(BaseActivity requester, int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(requester, requestCode, resultCode, data);
        // Any returned intent that carries a device_name extra is treated as a rename, whatever
        // requestCode and resultCode are.
        if (null == data || !data.hasExtra("device_name")) {
            return;
        }
        // getExtras() is non-null here because hasExtra has just succeeded.
        deviceName = data.getExtras().getString("device_name");
        AppLog.debug(TAG, "onActivityResult deviceName=" + deviceName);
        // The label changes before the server replies and is not reverted; the rename reply is
        // ignored, and an error only prints its stack trace.
        deviceManagerItem.setValueText(deviceName);
        renameDeviceRequest(deviceName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BaseResponse>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Response<BaseResponse> baseResponseResponse) {
                    }
                });
    }
}
