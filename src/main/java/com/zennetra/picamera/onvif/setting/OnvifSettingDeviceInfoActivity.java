/*
 * Shows an ONVIF device's name, model, firmware, IP address and serial number, and offers reboot
 * and factory reset. Each action is confirmed in a bottom dialog. It then shows the loading view,
 * sets a busy flag, starts a 10-second timer and sends the command on an io thread in parallel.
 * When the timer completes, the screen moves to a device screen chosen by extra_type. The
 * command's own answer only raises a toast on failure. An error from the command clears every
 * subscription, including the timer. While a busy flag is set, Back also goes to the device
 * screen. All subscriptions live in disposables, which onDestroy disposes.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.BottomDialog;
import com.zennetra.picamera.onvif.ApDeviceActivity;
import com.zennetra.picamera.onvif.OnvifActivityV2;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifResponse;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnvifSettingDeviceInfoActivity extends OnvifBaseActivity implements View.OnClickListener {

    private static final String TAG = OnvifSettingDeviceInfoActivity.class.getSimpleName();
    private CommonSettingItemView3 modelItem;
    private CommonSettingItemView3 ipAddressItem;
    private CommonSettingItemView3 deviceSnItem;
    private CommonSettingItemView3 firmwareVersionItem;
    private CommonSettingItemView3 settingNameItem;
    private TextView confirmButton, restoreFactoryButton;
    /**
     * A new dialog is built on each tap; these fields only keep the latest one.
     */
    private BottomDialog rebootDialog;
    private BottomDialog restoreFactoryDialog;

    private void openDeviceScreen() {
        // Type 2 opens OnvifActivityV2; any other value, or a missing extra (default 1), opens
        // ApDeviceActivity.
        if (getIntent().getIntExtra("extra_type", 1) == 2) {
            OnvifActivityV2.start(OnvifSettingDeviceInfoActivity.this);
        } else {
            ApDeviceActivity.start(OnvifSettingDeviceInfoActivity.this);
        }
    }

    private void showModel() {
        modelItem.setRightTitle(onvifDevice.getInformation().getModel());
    }


    private void restoreFactory() {
        // While set, onBackPressed sends the user to the device screen instead of the normal back
        // step.
        restoringFactory = true;
        loadingView.setHint(getString(R.string.restore_factory_ing));
        loadingView.setVisibility(View.VISIBLE);

        // leave the screen after 10 seconds, whatever the device answered
        Observable.timer(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    // Kept so that finishing removes just this timer from the shared disposables
                    // and leaves the command request alone.
                    Disposable timerDisposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                        // Registering here lets onDestroy, or the command's onError through clear,
                        // cancel the pending timer.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        disposables.remove(timerDisposable);
                        restoringFactory = false;
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        disposables.remove(timerDisposable);
                        restoringFactory = false;
                        loadingView.setVisibility(View.INVISIBLE);
                        // Reached only if nothing cancelled the timer within the 10 seconds.
                        openDeviceScreen();
                    }
                });

        // The command runs independently of the timer; its result neither shortens nor extends the
        // 10-second wait.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                OnvifResponse response = OnvifUtils.restoreFactory(onvifDevice);
                // A null response counts as failure, the same as a response whose isSuccess is
                // false.
                emitter.onNext(response != null && response.isSuccess());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        AppLog.debug(TAG, "success:" + success);
                        // A false answer only shows a toast; the loading view and timer keep
                        // running, so the screen is still left after 10 seconds.
                        if (!success) {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.debug(TAG, "onError = " + e.getMessage());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        restoringFactory = false;
                        loadingView.setVisibility(View.INVISIBLE);
                        // clear disposes everything in the set, the pending timer included, so
                        // after an error the user stays on this screen with the loading view
                        // hidden; unlike dispose, the set stays usable for a later attempt.
                        disposables.clear();
                    }

                    @Override
                    public void onComplete() {
                        AppLog.debug(TAG, "onComplete: ");
                    }
                });

    }


    private void showRebootDialog() {
        rebootDialog = new BottomDialog();
        rebootDialog.setTitle(getString(R.string.reminder))
                .setContent(getString(R.string.confirm_reboot_device))
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel));

        rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialogFragment) {
                dialogFragment.dismiss();
                rebootDevice();
            }
        });
        // The dialog is placed into the R.id.dialog_fragment container under the tag
        // "rebootDialog".
        rebootDialog.showDialog(getSupportFragmentManager(), R.id.dialog_fragment, "rebootDialog");
    }

    private void showRestoreFactoryDialog() {
        restoreFactoryDialog = new BottomDialog().setTitle(getString(R.string.restore_factory_setting))
                .setConfirmText(getString(R.string.confirm))
                .setContent(getString(R.string.restore_factory_setting_hint))
                .setCancelText(getString(R.string.cancel));
        restoreFactoryDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialogFragment) {
                dialogFragment.dismiss();
                restoreFactory();
            }
        });
        restoreFactoryDialog.showDialog(getSupportFragmentManager(), R.id.dialog_fragment, "restoreDialog");

    }


    public static void launch(Context context, OnvifDevice device, int type) {
        Intent intent = new Intent(context, OnvifSettingDeviceInfoActivity.class);
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(device));
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    private String extractIp(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Pattern pattern = Pattern.compile("(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    public void showAddressAndSerial() {
        if (!TextUtils.isEmpty(onvifDevice.getAddress())) {
            // The stored address can hold more than the IP, such as a scheme and port, so only the
            // dotted part is shown.
            ipAddressItem.setRightTitle(extractIp(onvifDevice.getAddress()));
        } else {
            ipAddressItem.setRightTitle(getString(R.string.unknown));
        }
        // The IP row is made visible whether or not an address was found.
        ipAddressItem.setVisibility(View.VISIBLE);


        if (!TextUtils.isEmpty(onvifDevice.getInformation().getSerialNumber())) {
            deviceSnItem.setRightTitle(onvifDevice.getInformation().getSerialNumber());
        } else {
            deviceSnItem.setRightTitle(getString(R.string.unknown));
        }
    }

    /**
     * Same flow as restoreFactory, but with the rebooting flag, a different loading hint and the
     * reboot command.
     */
    protected void rebootDevice() {
        rebooting = true;
        loadingView.setHint(getString(R.string.rebooting));
        loadingView.setVisibility(View.VISIBLE);
        // leave the screen after 10 seconds, whatever the device answered
        Observable.timer(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    Disposable timerDisposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        disposables.remove(timerDisposable);
                        rebooting = false;
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        disposables.remove(timerDisposable);
                        rebooting = false;
                        loadingView.setVisibility(View.INVISIBLE);
                        openDeviceScreen();
                    }
                });

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Runs on an io thread because the call blocks until the device answers.
                OnvifResponse response = OnvifUtils.reboot(onvifDevice);
                emitter.onNext(response != null && response.isSuccess());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        AppLog.debug(TAG, "success:" + success);
                        if (!success) {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.debug(TAG, "onError = " + e.getMessage());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        rebooting = false;
                        loadingView.setVisibility(View.INVISIBLE);
                        // As with factory reset, this also cancels the pending timer, so a failed
                        // reboot keeps the user here.
                        disposables.clear();
                    }

                    @Override
                    public void onComplete() {
                        AppLog.debug(TAG, "onComplete: ");
                    }
                });
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Both display methods read the device's fields, so they are skipped when no device was
        // resolved.
        if (onvifDevice != null) {
            showBasicInfo();
            showAddressAndSerial();
        }
    }

    @Override
    protected void initViews2() {
        findViews();
    }

    public void showBasicInfo() {
        // Falls back to an empty name when there is no device.
        String name = onvifDevice != null ? onvifDevice.getOsdName() : "";
        settingNameItem.setRightTitle(name);

        firmwareVersionItem.setRightTitle(onvifDevice.getInformation().getFirmwareVersion());
        showModel();
    }



    private boolean rebooting;
    private boolean restoringFactory;

    @Override
    public void onBackPressed() {
        // During a pending reboot or reset, Back leaves for the device screen rather than
        // returning to the previous screen.
        if (rebooting || restoringFactory) {
            openDeviceScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            showRebootDialog();
        } else if (v.getId() == R.id.view_restore_factory) {
            showRestoreFactoryDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_onvif_setting_info);
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy stops timers and requests from touching views after the
        // activity is gone; a disposed set rejects any later additions.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Filled in findViews and shown or hidden by both reboot and factory reset.
     */
    private LoadingView loadingView = null;

    public void findViews() {
        settingNameItem = findViewById(R.id.view_setting_name);
        modelItem = findViewById(R.id.view_model);
        firmwareVersionItem = findViewById(R.id.view_firmware_version);
        ipAddressItem = findViewById(R.id.view_ip_address);
        deviceSnItem = findViewById(R.id.view_device_sn);
        loadingView = findViewById(R.id.view_loading);
        restoreFactoryButton = findViewById(R.id.view_restore_factory);
        settingNameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        confirmButton = findViewById(R.id.view_confirm);
        // Both buttons share this activity's onClick, which tells them apart by view id.
        confirmButton.setOnClickListener(this);
        restoreFactoryButton.setOnClickListener(this);
    }
}
