/*
 * Lets the user pick one channel of an NVR and set that channel camera's infrared mode. onCreate
 * resolves the NVR from the id in the intent. hideError then builds a channel spinner from the
 * NVR's child cameras; if none are held yet, it runs a channel sync first and calls itself again
 * on success. Choosing a channel reads that camera's infrared config, and updateSwitches shows it
 * on three items where only one is selected. Tapping an item sends a light level through
 * setInfraredMode, and the device's reply goes back through updateSwitches.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.SpinnerSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.api.encoder.IrSwitchConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NvrSettingInfraredActivity extends BaseActivity implements View.OnClickListener,
        PlayerActions, AdapterView.OnItemSelectedListener
{

    private static final String TAG = NvrSettingInfraredActivity.class.getSimpleName();

    private CheckSettingItemView infraredSwitch;
    private CheckSettingItemView infraredAuto;
    private CheckSettingItemView infraredOnSwitch;

    private SpinnerSettingItemView channelSpinner;
    private String[] channelLabels;
    private ArrayAdapter<String> channelAdapter;

    /**
     * Holds a channel number taken from a spinner label, not a spinner position. Its initial 1 is
     * replaced on the first selection, and fetchInfraredConfig looks the camera up by it.
     */
    private int selectedChannel = 1;

    /**
     * Keyed by channel number. The spinner labels are built from the count alone, so lookups by
     * label only find cameras when the keys run from 1 to size().
     */
    private SparseArray<CameraInfo> devicesByChannel;
    /**
     * Set together with selectedChannel in onItemSelected. Until then it is null and
     * setInfraredMode sends nothing.
     */
    private CameraInfo selectedDevice;

    public static void start(Context context, CameraInfo device) {
        Intent intent =
            new Intent(context, NvrSettingInfraredActivity.class);
        // Only the id travels in the intent; the started screen looks the camera up again in the
        // app state.
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    private CameraInfo device;

    @Override
    protected void onPrepare() {
        if (null != getIntent()) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            // device stays null when there is no intent, and hideError dereferences it without a
            // check.
            device = App.getInstance().getAppState().getCameraById(iotId);
        }
    }

    @Override
    public void updateControls() {
        channelSpinner = findViewById(R.id.view_setting_nvr_channel);
        infraredSwitch = findViewById(R.id.view_infrared_switch);
        infraredAuto = findViewById(R.id.view_infrared_auto);
        infraredOnSwitch = findViewById(R.id.view_infrared_on_switch);
    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void showError() {

    }

    @Override
    public void hideError() {
        infraredSwitch.setOnClickListener(this);
        infraredAuto.setOnClickListener(this);
        infraredOnSwitch.setOnClickListener(this);

        devicesByChannel = device.getChildCameras();
        if (devicesByChannel == null) {
            // The channel cameras are held once a channel sync has run (live page, Devices tab,
            // channel screens); none may have yet, so this screen runs it as its siblings do.
            disposables.add(DeviceRx.syncNvrChannels(device).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // On success hideError runs again, rereads the child cameras and builds
                        // the spinner. On failure the screen only shows a toast and keeps an empty
                        // spinner.
                        if (result.isSuccess()) {
                            hideError();
                        } else {
                            ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
                    }));
            // Returns so the spinner is not built from a null map; the sync callback builds it
            // later.
            return;
        }
        // One label per held camera. For example, three cameras give the labels "1", "2" and "3".
        channelLabels = new String[devicesByChannel.size()];

        for (int i = 1; i <= channelLabels.length; i++) {
            channelLabels[i - 1] = String.valueOf(i);
        }

        channelAdapter = new ArrayAdapter<>(this,
            android.R.layout.simple_list_item_1,
            channelLabels);

        channelSpinner.setAdapter(channelAdapter);
        channelSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onClick(View v) {
        // The switch and auto cases fall through to the shared clear of infraredOnSwitch below.
        // The on-switch case returns early because it has just selected itself. Each sends its
        // mode to the channel's camera as the light level getInfraredMode reads back.
        switch (v.getId()) {
            case R.id.view_infrared_switch:
                infraredAuto.setSelected(false);
                infraredSwitch.setSelected(true);
                setInfraredMode(1);
                break;
            case R.id.view_infrared_auto:
                infraredAuto.setSelected(true);
                infraredSwitch.setSelected(false);
                // 50 is neither 1 nor 100, so getInfraredMode reads it back as mode 2 (automatic).
                setInfraredMode(50);
                break;
            case R.id.view_infrared_on_switch:
                infraredAuto.setSelected(false);
                infraredSwitch.setSelected(false);
                infraredOnSwitch.setSelected(true);
                setInfraredMode(100);
                return;
            default:
                return;
        }
        infraredOnSwitch.setSelected(false);
    }

    /**
     * Sets the selected channel's infrared switch-on light level (1: day, 100: night, any other:
     * automatic) and shows the mode the channel then holds; on failure it reads the channel again.
     */
    private void setInfraredMode(int lux) {
        // A tap before any channel is chosen changes only the local selection and sends nothing.
        if (selectedDevice == null) {
            return;
        }
        ((CommonDevice) DeviceFactory.createDevice(selectedDevice)).setIrSwitchLux(lux, new ObjectPanelCallback<IrSwitchConfig>() {
            @Override
            public Class<?> getType() {
                return IrSwitchConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<IrSwitchConfig> result) {
                // The reply's config redraws the items, so they show what the camera holds rather
                // than what was tapped. A failure rereads the config instead, which undoes the
                // selection onClick already made.
                if (result.isSuccess() && result.getData() != null) {
                    updateSwitches(result.getData());
                } else {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    fetchInfraredConfig();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so device is resolved before the layout is set; hideError
        // needs it non-null.
        onPrepare();
        setContentView(R.layout.activity_nvr_setting_infrared);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void updateSwitches(IrSwitchConfig switchConfig) {
        // Reached when a config read fails. Disabling all three items stops the user from sending
        // a mode to a channel that gave no config.
        if (switchConfig == null) {
            infraredSwitch.setEnabled(false);
            infraredAuto.setEnabled(false);
            infraredOnSwitch.setEnabled(false);
            infraredSwitch.setSelected(false);
            infraredAuto.setSelected(false);
            infraredOnSwitch.setSelected(false);
        } else {
            infraredSwitch.setEnabled(true);
            infraredAuto.setEnabled(true);
            infraredOnSwitch.setEnabled(true);

            int mode = getInfraredMode(switchConfig);
            // Mode 1 returns early so the on switch stays selected. Modes 0 and 2 fall through to
            // clear it, and getInfraredMode returns only 0, 1 or 2.
            switch (mode) {
                case 1:
                    infraredSwitch.setSelected(false);
                    infraredAuto.setSelected(false);
                    infraredOnSwitch.setSelected(true);
                    return;
                case 0:
                    infraredSwitch.setSelected(true);
                    infraredAuto.setSelected(false);
                    break;
                case 2:
                    infraredSwitch.setSelected(false);
                    infraredAuto.setSelected(true);
                    break;
            }
            infraredOnSwitch.setSelected(false);
        }
    }

    private int getInfraredMode(IrSwitchConfig switchConfig) {
        // For example, switch mode 1 with lux 1 gives 0, and lux 100 gives 1. Switch mode 1 with
        // lux 50, or any lux under another switch mode, gives 2.
        if (switchConfig.getIrSwitchMode() == 1) {
            if (switchConfig.getWebTurnOnLux() == 1) {
                return 0;
            } else if (switchConfig.getWebTurnOnLux() == 100) {
                return 1;
            }
        }
        return 2;
    }


    private void fetchInfraredConfig() {

        // Looks the camera up again by selectedChannel instead of reusing selectedDevice;
        // onItemSelected sets both from the same key.
        CommonDevice rawDevice = (CommonDevice) DeviceFactory
                .createDevice(devicesByChannel.get(selectedChannel));

        // When the factory returns null, no request is made and the items keep their current
        // state.
        if (null != rawDevice) {
            rawDevice.getIrCfg(new ObjectPanelCallback<IrSwitchConfig>() {
                @Override
                public Class<?> getType() {
                    return IrSwitchConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<IrSwitchConfig> result) {
                    if (result.isSuccess() && result.getData() != null) {
                        updateSwitches(result.getData());
                    } else {
                        ToastHelper2.showToast(getString(R.string.there_is_not_any_device_in_channel));
                        // Disables and clears all three items so a channel with no readable config
                        // accepts no taps.
                        updateSwitches(null);
                    }
                }
            });
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Maps a spinner position to a channel key through its label. For example, position 0
        // gives label "1", which gives channel 1.
        selectedChannel = Integer.parseInt(channelLabels[position]);
        selectedDevice = devicesByChannel.get(selectedChannel);
        fetchInfraredConfig();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
