/*
 * Shows and edits a camera's MTU. onPrepare resolves the camera from the intent id, creates its
 * device client and loads properties, after which the cached MTU replaces the default in the input
 * field. Saving parses and range-checks the input before sending it. On a 200 answer the same
 * value is written into the cached properties, so the screen and the cache agree.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.view.InputItemView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

public class MtuSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final int DEFAULT_MTU = 1476;
    private static final int MIN_MTU = 1000;
    private static final int MAX_MTU = 1500;
    /**
     * Returned by parseMtu for empty or non-numeric input; since it is below MIN_MTU, it always
     * fails the range check in saveMtu.
     */
    private static final int INVALID_MTU = -9999;

    private CameraInfo device;
    private BaseIotDevice settingService;
    private InputItemView mtuInputView;
    private TextView saveView;
    private LoadingView loadingView;

    /**
     * Turns the input text into an int without letting a parse error escape: the exception is
     * caught and logged, and INVALID_MTU is returned instead. For example, "1400" gives 1400,
     * while "" and "abc" give -9999.
     */
    private int parseMtu(String value) throws NumberFormatException {
        int mtu = INVALID_MTU;

        if (TextUtils.isEmpty(value)) {
            return mtu;
        }

        try {
            mtu = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            AppLog.info(tag, "param is not a number:" + value);
        }

        return mtu;
    }

    /**
     * Writes the cached MTU into the input only when the status is DeviceProperties and the value
     * is at least MIN_MTU. Otherwise the field keeps what it has, such as the default 1476. No
     * upper bound is checked here.
     */
    private void showCurrentMtu() {
        BasePropertyValue value = device.getDeviceStatus();
        if (!(value instanceof DeviceProperties)) {
            return;
        }

        DeviceProperties properties = (DeviceProperties)value;
        if (properties.getMtu() != null && properties.getMtu().getValue() >= MIN_MTU) {
            mtuInputView.setInputText(properties.getMtu().getValue() + "");
        }
    }

    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(device, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                if (!isStarted()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                showCurrentMtu();
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue value) {
                if (!isStarted()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                showCurrentMtu();
            }
        });
    }

    /**
     * Does nothing when no device client was created, which is the case when the camera id was
     * missing or unknown. Input outside 1000 to 1500 inclusive is refused with a toast before any
     * request: 999 and 1600 are refused, while 1500 is sent.
     */
    private void saveMtu() {
        if (settingService == null) {
            return;
        }

        final int mtu = parseMtu(mtuInputView.getInputText());
        if (mtu > MAX_MTU || mtu < MIN_MTU) {
            ToastHelper2.showToast(getString(R.string.mtu_param_error));
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        settingService.setMtu(mtu, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                // The answer may arrive after the screen is destroyed; then the views are left
                // alone and the cache is not updated.
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if (response.getCode() == 200) {
                    storeMtu(mtu);
                    ToastHelper2.showToast(getString(R.string.setting_success));
                } else {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        });
    }

    public static void start(Context context, CameraInfo info) {
        Intent starter = new Intent(context, MtuSettingActivity.class);
        starter.putExtra("extra_iot_id", info.getAliDeviceId());
        context.startActivity(starter);
    }

    /**
     * Updates the cached MTU in place; if the properties carry no MTU entry, the value is dropped.
     */
    private void storeMtu(int mtu) {
        BasePropertyValue value = device.getDeviceStatus();
        if (value instanceof DeviceProperties) {
            DeviceProperties properties = (DeviceProperties)value;
            if (properties.getMtu() == null) {
                return;
            }
            properties.getMtu().setValue(mtu);
        }
    }

    /**
     * Each early return leaves settingService null, which turns save into a no-op.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();

        if (getIntent() == null) {
            return;
        }

        String iotId = getIntent().getStringExtra("extra_iot_id");
        AppLog.debug(tag, "iotId: " + iotId);

        device = App.getInstance().getAppState().getCameraById(iotId);
        if (device == null) {
            return;
        }

        settingService = DeviceFactory.createDevice(device);
        loadDeviceProperties();
    }

    @Override
    protected void initViews2() {
        mtuInputView = findViewById(R.id.view_mtu);
        saveView = findViewById(R.id.view_save);
        loadingView = findViewById(R.id.view_loading);

        // The range hint is built from the same bounds that saveMtu enforces.
        mtuInputView.setRangeText(String.format(getString(R.string.min_max_range), MIN_MTU, MAX_MTU));
        mtuInputView.setInputText(DEFAULT_MTU + "");
        saveView.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_save:
                saveMtu();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mtu_setting);
        onPrepare();
    }
}
