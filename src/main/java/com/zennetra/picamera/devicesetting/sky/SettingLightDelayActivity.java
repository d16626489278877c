/*
 * Lets the user choose how long the camera's fill light stays on, from fixed options of 10 to 60
 * seconds in steps of five. On creation the camera is looked up by the id passed to start and a
 * settings client is built. Once the device capacity loads, the presenter wires the list's clicks
 * and marks the duration found in the camera's cached fill-light setting. A tap writes the new
 * duration into that cached setting and sends it. The row is marked only after the device accepts,
 * and the old duration is put back on failure.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingLightDelayActivity extends BaseActivity implements PlayerActions {
    private static final String       TAG          = SettingLightDelayActivity.class.getSimpleName();
    private              LoadingView  loadingView;
    private              ListView     delayListView;
    private              CameraInfo   iotDevice;
    private              IpcDetectDevice deviceSetting;
    /**
     * Option values in seconds; a list position is used directly as an index here, both when
     * sending a value and when marking the current one.
     */
    private final        List<Integer> delayOptions = Arrays.asList(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60);

    private LightDelayPresenter presenter = null;

    private LightDelayPresenter createPresenter(CommonDeviceCapacity device) {
        return new LightDelayPresenter(device);
    }

    /**
     * Only the device id travels in the intent; onPrepare resolves it through the app state.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent starter = new Intent(context, SettingLightDelayActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(starter);
    }

    /**
     * Clicks are wired by onFinish2 before onStart4 marks the current duration.
     */
    private void bindPresenter(CommonDeviceCapacity device) {
        presenter = createPresenter(device);
        presenter.onFinish2();
        presenter.onStart4();
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Resolves device capacity on an IO thread and handles the result on the main thread;
     * loadingView must already have been found by updateControls. On failure only a toast is
     * shown, so no presenter exists and list taps do nothing.
     */
    @Override
    public void initViews() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(iotDevice)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean res) throws Exception {
                    if (res == false) {
                        AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + iotDevice.toDebugString());
                    }

                    //如果activity已经退出，不在处理UI相关的刷新
                    if (!isStarted()) {
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (res) {
                        bindPresenter((CommonDeviceCapacity)iotDevice.getCloudState());
                    } else {
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));
                    }
                }
            });
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Without an intent nothing is looked up, built or requested.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            iotDevice = App.getInstance().getAppState().getCameraById(iotId);
            // The cast requires the factory to return an IpcDetectDevice for this camera.
            deviceSetting = (IpcDetectDevice) DeviceFactory.createDevice(iotDevice);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // The adapter is installed here, from initViews2 after the views are found; selectPosition
        // and setDelayTime cast getAdapter() to DelayAdapter and rely on it being present.
        delayListView.setAdapter(new DelayAdapter(delayOptions));
    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_light_delay);
        onPrepare();
    }

    @Override
    public void updateControls() {
        delayListView = findViewById(R.id.view_light_delay_time_list);
        loadingView = findViewById(R.id.view_loading);
    }

    private class LightDelayPresenter implements TaskCallback, AdapterView.OnItemClickListener {

        private CommonDeviceCapacity device;

        public LightDelayPresenter(CommonDeviceCapacity device) {
            this.device = device;
        }

        /**
         * Finds the index of a duration by linear search; the Integer is unboxed, so values are
         * compared. A duration of 25 marks index 3, and a duration not in the list, such as 12,
         * falls back to index 0, the 10-second row.
         */
        private void selectPosition(int time) {
            int position = 0;
            for (int i = 0; i < delayOptions.size(); ++i) {
                if (delayOptions.get(i) == time) {
                    position = i;
                    break;
                }
            }
            ((DelayAdapter) delayListView.getAdapter()).setSelectedIndex(position);
        }

        @Override
        public void onStart4() {
            DeviceProperties properties = (DeviceProperties)iotDevice.getDeviceStatus();
            ModeSetting setting = (ModeSetting) properties.getFillLight().getValue();
            // Reads the cached status, not the device; a null setting leaves the list with no row
            // marked.
            if (setting != null) {
                selectPosition(setting.getDuration());
            }
        }

        @Override
        public void onFinish2() {
            delayListView.setOnItemClickListener(this);
        }

        /**
         * The cached setting object is changed in place before sending; for example, position 2
         * sets its duration to 20.
         */
        protected void setDelayTime(final int position) {
            if (deviceSetting == null) {
                AppLog.warn(TAG, "setDelayTime: iotDevice is null");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            DeviceProperties properties = (DeviceProperties)iotDevice.getDeviceStatus();
            final ModeSetting setting = (ModeSetting) properties.getFillLight().getValue();
            if (setting == null) {
                loadingView.setVisibility(View.INVISIBLE);
                AppLog.warn(TAG, "setDelayTime: fill light setting is null");
                ToastHelper2.showToast(getString(R.string.setting_failed));
                return;
            }
            // The previous duration is saved so a failed response can write it back into the
            // cached setting; in that case the marked row stays unchanged.
            int duration = setting.getDuration();
            setting.setDuration(delayOptions.get(position));
            deviceSetting.setFillLight(setting, new JsonPanelCallback() {
                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse response) {
                        AppLog.debug(TAG, "setDelayTime:" + response);
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess() && response.getCode() == 200) {
                            ((DelayAdapter) delayListView.getAdapter()).setSelectedIndex(position);
                        } else {
                            setting.setDuration(duration);
                            AppLog.warn(TAG, "setDelayTime onResponse: " + response);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    }
                });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setDelayTime(position);
        }
    }

    /**
     * Holds the title and icon views of one row so recycled rows skip the lookups.
     */
    private static class DelayViewHolder {
        private TextView titleView;
        private ImageView iconView;

        DelayViewHolder(View rootView) {
            titleView = rootView.findViewById(R.id.view_main_title);
            iconView = rootView.findViewById(R.id.view_right_icon);
        }
    }

    /**
     * Shows each option as a localized seconds label and marks the selected row through its icon's
     * selected state. selectedIndex starts at -1, so no row is marked until setSelectedIndex is
     * called. A null list becomes an empty one.
     */
    private static class DelayAdapter extends BaseAdapter {
        private List<Integer> items;
        private int selectedIndex = -1;
        public DelayAdapter(List<Integer> listItems) {
            if (listItems == null) {
                items = new ArrayList<>();
            } else {
                items = listItems;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Integer getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Redraws all visible rows so the mark moves off the previous row.
         */
        public void setSelectedIndex(int idx) {
            selectedIndex = idx;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DelayViewHolder holder;
            // A recycled view is reused only when it carries a holder tag; otherwise a fresh row
            // is inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holder = (DelayViewHolder)convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_light_delay_time, parent, false);
                holder = new DelayViewHolder(convertView);
                convertView.setTag(holder);
            }

            holder.iconView.setSelected(selectedIndex == position);
            holder.titleView.setText(parent.getResources().getString(R.string.light_delay_second, items.get(position)));
            return convertView;
        }
    }
}
