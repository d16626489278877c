/*
 * Settings menu for one channel of a device, reached with the device id and channel number in the
 * intent. Each row opens a settings screen for that same device and channel, and
 * CommonUtils.isNvrDevice on the device kind chooses between two families of screens. For sound
 * and reboot plan on that family, the channel map is fetched first and the per-camera screen opens
 * for the camera found on the selected channel, or a toast reports failure. onCreate runs
 * onPrepare before setting the layout, so the device and channel are already known when the views
 * are set up.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.devicesetting.sky.SettingRegularRebootActivity;
import com.zennetra.picamera.devicesetting.sky.SettingSoundActivity;
import com.zennetra.picamera.nvrsetting.NVRSubDeviceInfoActivity;
import com.zennetra.picamera.nvrsetting.NvrAudioSettingActivity;
import com.zennetra.picamera.nvrsetting.NvrImageSettingActivity;
import com.zennetra.picamera.nvrsetting.NvrInfraredSettingActivity;
import com.zennetra.picamera.nvrsetting.NvrOSDSettingActivity;
import com.zennetra.picamera.nvrsetting.NvrVideoSettingActivity;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SkyIPCSettingActivity extends BaseActivity implements View.OnClickListener {

    private CameraInfo device = null;

    /**
     * Channel number forwarded to every sub-screen; it defaults to 1 when the intent carries none.
     */
    private int mSelectedChannel;

    public static void start(Context context, CameraInfo device, int selectedChannel) {
        Intent intent = new Intent(context, SkyIPCSettingActivity.class);
        // Only the id is passed, and the receiving screen looks the device up again in app state,
        // so the device must already be registered there.
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        intent.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        if (null != getIntent()) {
            Intent intent = getIntent();
            String aliDeviceId = intent.getStringExtra("extra_iot_id");
            mSelectedChannel = intent.getIntExtra("extra_nvr_selected_channel", 1);

            device = App.getInstance().getAppState().getCameraById(aliDeviceId);
        }
    }

    @Override
    protected void initViews2() {
        findViewById(R.id.view_setting_device_info).setOnClickListener(this);

        findViewById(R.id.view_setting_infrared).setOnClickListener(this);

        findViewById(R.id.view_setting_video).setOnClickListener(this);

        findViewById(R.id.view_setting_image).setOnClickListener(this);

        findViewById(R.id.view_setting_osd).setOnClickListener(this);

        findViewById(R.id.view_setting_sound).setOnClickListener(this);

        findViewById(R.id.view_setting_regular_reboot).setOnClickListener(this);

        // The device info row is forced visible only for this device kind; for others it keeps the
        // visibility from the layout.
        if (CommonUtils.isNvrDevice(device.getDeviceKind())) {
            findViewById(R.id.view_setting_device_info).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a camera screen for the camera on the selected channel once the NVR's channels are
     * read (none may have been yet).
     */
    private void openForChannel(Consumer<CameraInfo> screen) {
        // The fetch runs on the io scheduler and delivers on the main thread, so the consumer can
        // start an activity directly; the subscription joins the screen's disposables.
        disposables.add(DeviceRx.syncNvrChannels(device).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A missing channel counts as failure: with mSelectedChannel 2 and a map
                    // holding keys 1 and 3, get(2) is null and the toast is shown instead of a
                    // screen.
                    if (result.isSuccess() && result.getData().get(mSelectedChannel) != null) {
                        screen.accept(result.getData().get(mSelectedChannel));
                    } else {
                        ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
                }));
    }

    @Override
    public void onClick(View v) {
        // Every entry forwards the same device and the channel this screen was opened with. The
        // channel cameras of a brand ("03") NVR take the brand's commands: its own channel screens,
        // and the brand camera's sound and reboot-plan screens for the channel's camera.
        boolean sky = CommonUtils.isNvrDevice(device.getDeviceKind());
        // The device info and OSD rows open the same screen for both kinds; the other rows branch
        // on the kind.
        switch (v.getId()) {
            case R.id.view_setting_device_info: {
                NVRSubDeviceInfoActivity.start(this, device, mSelectedChannel);
                break;
            }
            case R.id.view_setting_image: {
                if (sky) {
                    SkyNvrImageSettingActivity.launch(this, device, mSelectedChannel);
                } else {
                    NvrImageSettingActivity.start(this, device, mSelectedChannel);
                }
                break;
            }
            case R.id.view_setting_infrared: {
                if (sky) {
                    SkyNvrInfraredSettingActivity.start(this, device, mSelectedChannel);
                } else {
                    NvrInfraredSettingActivity.launch(this, device, mSelectedChannel);
                }
                break;
            }
            case R.id.view_setting_osd: {
                NvrOSDSettingActivity.launch(this, device, mSelectedChannel);
                break;
            }
            case R.id.view_setting_regular_reboot: {
                if (sky) {
                    openForChannel(camera -> SettingRegularRebootActivity.start(this, camera));
                } else {
                    SkySettingRebootPlanActivity.start(this, device, mSelectedChannel);
                }
                break;
            }
            case R.id.view_setting_sound: {
                if (sky) {
                    openForChannel(camera -> SettingSoundActivity.start(this, camera));
                } else {
                    NvrAudioSettingActivity.start(this, device, mSelectedChannel);
                }
                break;
            }
            case R.id.view_setting_video: {
                if (sky) {
                    SkyNvrVideoSettingActivity.start(this, device, mSelectedChannel);
                } else {
                    NvrVideoSettingActivity.start(this, device, mSelectedChannel);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filling device and mSelectedChannel before setContentView means anything run during
        // layout setup can already use them.
        onPrepare();
        setContentView(R.layout.activity_sky_ipc_setting);
    }
}
