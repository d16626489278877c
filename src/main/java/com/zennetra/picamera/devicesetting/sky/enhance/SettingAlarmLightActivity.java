/*
 * Shows and edits the white-light part of one camera's detection alarm: an on/off switch and a
 * light duration. The camera is looked up from the app state by the id that start puts in the
 * intent, and alarmType, also from the intent, picks which detection config every read and write
 * uses (0 motion, 1 human, 2 rect region, 3 line, 4 occlusion). On each resume StatusRefresher
 * reads the whiteLight flag and duration from the device status and pushes them into the switch
 * and time rows. A switch click or a duration picked in TimeListDialog changes that config and
 * sends it through IpcDetectDevice while a loading view shows, and a failed response puts the
 * config and the UI back and shows a toast.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectHumanConfig2;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.DetectSimpleConfig;
import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

public class SettingAlarmLightActivity extends BaseActivity implements PlayerActions, View.OnClickListener, TimeListDialog.TimeSelectListener {
    private String TAG = SettingAlarmLightActivity.class.getSimpleName();
    private CameraInfo deviceInfo;
    private LoadingView loadingView = null;
    private BaseIotDevice iotDevice = null;
    private StatusRefresher statusRefresher;

    private TurnOnOffSettingItemView2 switchView;
    private CommonSettingItemView2 timeView;

    /**
     * Duration last read from the device or picked by the user; it preselects a row in
     * TimeListDialog and is set back to the old value when a duration write fails.
     */
    private int whiteLightDuration = 0;
    /**
     * Read from the intent with -1 as default; only 0 to 4 match a branch in the read and write
     * methods, so any other value reads nothing and sends nothing.
     */
    private int alarmType;

    /**
     * Only onStart4 does work: onResume calls it to read the config chosen by alarmType, store its
     * duration in whiteLightDuration and refresh both rows.
     */
    private class StatusRefresher implements TaskCallback {
        @Override
        public void onStart4() {

            // Stays 0 when alarmType matches no branch, so the switch then shows off and the time
            // row is hidden.
            int whiteLightEnable = 0;
            DeviceProperties devProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
            if (alarmType == 4) {
                DetectSimpleConfig config = ((DetectSimpleConfig) devProperties.getOcclusionDetect().getValue());
                whiteLightEnable = config.getWhiteLight();
                whiteLightDuration = config.getDuration();
            } else if (alarmType == 2) {
                RegionAlarmConfig config = ((RegionAlarmConfig) devProperties.getVgRectDetect().getValue());
                whiteLightEnable = config.getWhiteLight();
                whiteLightDuration = config.getDuration();
            } else if (alarmType == 3) {
                DetectHumanConfig2 config = ((DetectHumanConfig2) devProperties.getVgLineDetect().getValue());
                whiteLightEnable = config.getWhiteLight();
                whiteLightDuration = config.getDuration();
            } else if (alarmType == 0) {
                DetectMotionConfig config = ((DetectMotionConfig) devProperties.getMotionDetect().getValue());
                whiteLightEnable = config.getWhiteLight();
                whiteLightDuration = config.getDuration();
            } else if (alarmType == 1) {
                DetectHumanConfig config = ((DetectHumanConfig) devProperties.getHumanDetect().getValue());
                whiteLightEnable = config.getWhiteLight();
                whiteLightDuration = config.getDuration();
            }
            // Both refreshes use switchView and timeView, which updateControls assigns, so the
            // views must be bound before the first resume; a duration of 0 or less leaves the time
            // text unchanged.
            refreshSwitchStatusUI(whiteLightEnable);
            refreshDurationUI(whiteLightDuration);
        }

        @Override
        public void onFinish2() {
        }
    }

    /**
     * Passes only the device id and the alarm type; onPrepare reads these same extra keys and
     * finds the camera again in the app state.
     */
    public static void start(Context context, CameraInfo deviceInfo, int alarmType) {
        Intent starter = new Intent(context, SettingAlarmLightActivity.class);
        starter.putExtra("extra_iot_id", deviceInfo.getAliDeviceId());
        starter.putExtra("extra_alarm_type", alarmType);
        context.startActivity(starter);
    }

    @Override
    public void initViews() {
        // onResume refreshes only once statusRefresher exists, so creating it here, at the end of
        // onPrepare inside onCreate, makes the first resume load the current values.
        statusRefresher = new StatusRefresher();
        statusRefresher.onFinish2();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Without an intent, deviceInfo and iotDevice stay null and statusRefresher is never
        // created, so onResume skips the refresh.
        if (getIntent() == null) return;
        Intent intent = getIntent();
        String iotId = intent.getStringExtra("extra_iot_id");
        alarmType = intent.getIntExtra("extra_alarm_type", -1);
        AppLog.debug(TAG, "iotId: " + iotId);
        deviceInfo = App.getInstance().getAppState().getCameraById(iotId);
        // Every request below casts this device to IpcDetectDevice, so the factory's result for
        // this camera decides whether those calls work.
        iotDevice = DeviceFactory.createDevice(deviceInfo);

        showError();
        refreshUi();
        initViews();
    }

    /**
     * Writes the switch choice into the selected config and sends it: whiteLightOpen true stores 0
     * and false stores 1, and on success the time row is hidden for true and shown for false. The
     * five branches differ only in the config type, the status getter and the device setter.
     */
    private void changeSwitchStatus(final boolean whiteLightOpen) {
        loadingView.setVisibility(View.VISIBLE);
        if (alarmType == 4) {
            DeviceProperties devProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
            final DetectSimpleConfig config = ((DetectSimpleConfig) devProperties.getOcclusionDetect().getValue());
            // The config is changed before the request is sent, so the failure path below has to
            // undo this change.
            config.setWhiteLight(whiteLightOpen ? 0 : 1);

            ((IpcDetectDevice) iotDevice).setOcclusionDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // Success needs both isSuccess and a code of 200; any other response takes the
                    // rollback path.
                    if (response.isSuccess() && response.getCode() == 200) {
                        timeView.setVisibility(whiteLightOpen ? View.GONE : View.VISIBLE);
                    } else {
                        // Flips the stored flag back (1 becomes 0, anything else becomes 1) and
                        // flips the switch, then shows the failure toast; for example,
                        // whiteLightOpen true stored 0, so this restores 1.
                        config.setWhiteLight(config.getWhiteLight() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 0) {
            DeviceProperties devProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
            final DetectMotionConfig config = ((DetectMotionConfig) devProperties.getMotionDetect().getValue());
            config.setWhiteLight(whiteLightOpen ? 0 : 1);

            ((IpcDetectDevice) iotDevice).setMotionDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        timeView.setVisibility(whiteLightOpen ? View.GONE : View.VISIBLE);
                    } else {
                        config.setWhiteLight(config.getWhiteLight() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 1) {
            DeviceProperties devProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
            final DetectHumanConfig config = ((DetectHumanConfig) devProperties.getHumanDetect().getValue());
            config.setWhiteLight(whiteLightOpen ? 0 : 1);

            ((IpcDetectDevice) iotDevice).setHumanDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        timeView.setVisibility(whiteLightOpen ? View.GONE : View.VISIBLE);
                    } else {
                        config.setWhiteLight(config.getWhiteLight() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 3) {
            DeviceProperties devProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
            final DetectHumanConfig2 config = ((DetectHumanConfig2) devProperties.getVgLineDetect().getValue());
            config.setWhiteLight(whiteLightOpen ? 0 : 1);

            ((IpcDetectDevice) iotDevice).setVGLineDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        timeView.setVisibility(whiteLightOpen ? View.GONE : View.VISIBLE);
                    } else {
                        config.setWhiteLight(config.getWhiteLight() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 2) {
            DeviceProperties devProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
            final RegionAlarmConfig config = ((RegionAlarmConfig) devProperties.getVgRectDetect().getValue());
            config.setWhiteLight(whiteLightOpen ? 0 : 1);

            ((IpcDetectDevice) iotDevice).setVGRectDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        timeView.setVisibility(whiteLightOpen ? View.GONE : View.VISIBLE);
                    } else {
                        config.setWhiteLight(config.getWhiteLight() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Saves the old duration, writes the new one into the selected config and sends it.
     * onDurationSelected has already updated whiteLightDuration and the time text, so only a
     * failure needs handling here.
     */
    private void changeWhiteLightDuration(int duration) {
        loadingView.setVisibility(View.VISIBLE);
        if (alarmType == 4) {
            DeviceProperties devProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
            final DetectSimpleConfig config = ((DetectSimpleConfig) devProperties.getOcclusionDetect().getValue());
            // Captured before setDuration overwrites it, so the rollback can restore the device's
            // last value.
            final int lastDuration = config.getDuration();
            config.setDuration(duration);

            ((IpcDetectDevice) iotDevice).setOcclusionDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // On failure the config, whiteLightDuration and the time text all go back to
                    // lastDuration; for example, a change from 30 to 45 that fails returns all
                    // three to 30. If lastDuration is 0 the text keeps the rejected value, since
                    // refreshDurationUI ignores values of 0 or less.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setDuration(lastDuration);
                        whiteLightDuration = lastDuration;
                        refreshDurationUI(lastDuration);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 0) {
            DeviceProperties devProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
            final DetectMotionConfig config = ((DetectMotionConfig) devProperties.getMotionDetect().getValue());
            final int lastDuration = config.getDuration();
            config.setDuration(duration);

            ((IpcDetectDevice) iotDevice).setMotionDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setDuration(lastDuration);
                        whiteLightDuration = lastDuration;
                        refreshDurationUI(lastDuration);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 2) {
            DeviceProperties devProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
            final RegionAlarmConfig config = ((RegionAlarmConfig) devProperties.getVgRectDetect().getValue());
            final int lastDuration = config.getDuration();
            config.setDuration(duration);

            ((IpcDetectDevice) iotDevice).setVGRectDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setDuration(lastDuration);
                        whiteLightDuration = lastDuration;
                        refreshDurationUI(lastDuration);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 3) {
            DeviceProperties devProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
            final DetectHumanConfig2 config = ((DetectHumanConfig2) devProperties.getVgLineDetect().getValue());
            final int lastDuration = config.getDuration();
            config.setDuration(duration);

            ((IpcDetectDevice) iotDevice).setVGLineDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setDuration(lastDuration);
                        whiteLightDuration = lastDuration;
                        refreshDurationUI(lastDuration);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 1) {
            DeviceProperties devProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
            final DetectHumanConfig config = ((DetectHumanConfig) devProperties.getHumanDetect().getValue());
            final int lastDuration = config.getDuration();
            config.setDuration(duration);

            ((IpcDetectDevice) iotDevice).setHumanDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setDuration(lastDuration);
                        whiteLightDuration = lastDuration;
                        refreshDurationUI(lastDuration);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Fills the light_delay_second string with the duration, so 30 shows that text with 30; a
     * value of 0 or less only logs a warning and keeps the old text.
     */
    private void refreshDurationUI(int duration) {
        if (duration > 0)
            timeView.setOptionText(getString(R.string.light_delay_second, duration));
        else
            AppLog.warn(TAG, "refreshDurationUI: uninitialized whiteLightDuration value is 0");
    }

    /**
     * 1 checks the switch and shows the time row, 0 unchecks it and hides the row; any other value
     * only logs a warning and leaves both as they were.
     */
    private void refreshSwitchStatusUI(int whiteLightEnable) {
        if (whiteLightEnable == 0) {
            switchView.setChecked(false);
            timeView.setVisibility(View.GONE);
        } else if (whiteLightEnable == 1) {
            switchView.setChecked(true);
            timeView.setVisibility(View.VISIBLE);
        } else
            AppLog.warn(TAG, "refreshSwitchStatusUI: invalid param whiteLightEnable:" + whiteLightEnable);
    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm_flash);
        onPrepare();
    }

    @Override
    public void showError() {
    }

    @Override
    public void hideError() {
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void updateControls() {
        // Assigns the three views that the status refresh, the click handler and every request
        // callback use.
        switchView = findViewById(R.id.view_flash_switch);
        timeView = findViewById(R.id.view_flash_time);
        loadingView = findViewById(R.id.view_loading);

        switchView.setOnClickListener(this);
        timeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.view_flash_switch:
                // Passes the opposite of the switch's current checked state as whiteLightOpen.
                changeSwitchStatus(!switchView.isChecked());
                break;
            case R.id.view_flash_time:
                // A new dialog each time, preselecting whiteLightDuration; the chosen value comes
                // back through onDurationSelected on this activity.
                TimeListDialog timeListDialog = new TimeListDialog(this);
                timeListDialog.setSelectedDuration(whiteLightDuration);
                timeListDialog.setListener(this);
                timeListDialog.show();
                break;
            default:
                AppLog.warn(TAG, "onClick: unHandle click event,please check.");
                break;
        }
    }

    @Override
    public void onDurationSelected(int duration) {
        // Updates the field and the text before sending; changeWhiteLightDuration sets both back
        // if the device rejects the value.
        whiteLightDuration = duration;
        refreshDurationUI(duration);
        changeWhiteLightDuration(whiteLightDuration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null only when onPrepare returned early; otherwise every resume reads the status again
        // and refreshes the rows.
        if (statusRefresher != null) {
            statusRefresher.onStart4();
        }
    }
}
