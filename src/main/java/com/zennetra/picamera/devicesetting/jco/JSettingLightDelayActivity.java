/*
 * Lets the user pick how long the white fill light stays on, from 10 to 60 seconds in steps of
 * five. The activity finds the camera from the intent, loads device capacity off the main thread,
 * then builds a LightDelayPresenter. The presenter reads the current white-light time to highlight
 * a row and sends a new value when a row is tapped. A DelayAdapter renders the fixed option list
 * and marks one index, which moves only after the device answers. If the capacity result arrives
 * while the activity is not started, onResume repeats the load.
 */
package com.zennetra.picamera.devicesetting.jco;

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

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.LightConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.base.BasePresenter;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 补光时间选择界面
 */
public class JSettingLightDelayActivity extends BaseActivity implements PlayerActions {
    private final static String TAG = JSettingLightDelayActivity.class.getSimpleName();

    private LoadingView loadingView;

    /**
     * Null until the capacity load succeeds and bindPresenter creates it.
     */
    private LightDelayPresenter presenter = null;
    /**
     * Raised when the capacity result lands while the activity is not started; onResume clears it
     * and reloads.
     */
    private boolean capacityRequestPending = false;

    //补光持续时间
    private ListView delayListView;

    /**
     * Option values in seconds; a list position is used both as the adapter position and as the
     * selection index.
     */
    private final List<Integer> delayOptions = Arrays.asList(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60);
    private CameraInfo cameraInfo;
    private CommonDevice commonDevice;

    /**
     * Caches a row's two child views so getView looks them up only when the row is first inflated.
     */
    private static class ItemHolder {
        private TextView titleView;
        private ImageView rightIconView;

        ItemHolder(View itemView) {
            titleView = itemView.findViewById(R.id.view_main_title);
            rightIconView = itemView.findViewById(R.id.view_right_icon);
        }
    }

    /**
     * Lists the delay options and marks at most one row through its right icon; a selectedIndex of
     * -1 marks none.
     */
    private static class DelayAdapter extends BaseAdapter {
        private List<Integer> options;
        private int selectedIndex = -1;

        public DelayAdapter(List<Integer> options) {
            this.options = options;
            if (this.options == null) {
                // 避免空指针
                this.options = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Integer getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Stores the index and redraws the list so the right icon moves to the new row.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // A recycled row without a holder tag is inflated again rather than reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_light_delay_time, parent, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.rightIconView.setSelected(selectedIndex == position);
            // Each value is formatted into the light_delay_second string, so option 25 yields the
            // label for 25 seconds.
            holder.titleView.setText(parent.getResources().getString(R.string.light_delay_second, options.get(position)));
            return convertView;
        }
    }

    private class LightDelayPresenter implements BasePresenter, AdapterView.OnItemClickListener {
        private CommonDeviceCapacity capacity;

        public LightDelayPresenter(CommonDeviceCapacity iotDeviceCapacity) {
            capacity = iotDeviceCapacity;
        }

        /**
         * Sends the delay at the given list position as the white-light time, e.g. position 3
         * sends 25. The row is marked only when the reply parses to non-null data; otherwise a
         * failure toast appears and the old mark stays.
         */
        protected void applyDelayIndex(final int index) {
            if (commonDevice == null) {
                AppLog.e(TAG, "setDelayTime: iotDevice is null");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            commonDevice.setLightWhiteTime(delayOptions.get(index), new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getType() {
                    return JcpResult.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isParseSuccess() || response.getData() == null) {
                        AppLog.e(TAG, "setFillLightDelay onResponse: " + response);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    } else {
                        ((DelayAdapter) delayListView.getAdapter()).setSelectedIndex(index);
                    }
                }
            });
        }

        /**
         * Marks the row whose value equals the device's white time. When no option matches, e.g.
         * 12, the first row (10 s) is marked.
         */
        private void highlightDelay(int second) {
            int targetIndex = 0;
            for (int index = 0; index < delayOptions.size(); ++index) {
                if (delayOptions.get(index) == second) {
                    targetIndex = index;
                    break;
                }
            }

            ((DelayAdapter) delayListView.getAdapter()).setSelectedIndex(targetIndex);
        }

        /**
         * Reads the light config and highlights its white time. A failed read is only logged and
         * leaves the current mark unchanged.
         */
        @Override
        public void onStart4() {
            commonDevice.getLightExtCfg(new ObjectPanelCallback<LightConfig>() {
                @Override
                public Class<LightConfig> getType() {
                    return LightConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<LightConfig> response) {
                    if (response.isParseSuccess() && response.getData() != null) {
                        highlightDelay(response.getData().getWhiteTime());
                    } else {
                        AppLog.e(TAG, "getLightConfig onResponse: " + response);
                    }
                }
            });
        }

        /**
         * A tap on any row reaches onItemClick, whose position is the index into delayOptions.
         */
        @Override
        public void onFinish2() {
            delayListView.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            applyDelayIndex(position);
        }
    }

    private LightDelayPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new LightDelayPresenter(capacity);
    }


    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingLightDelayActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());

        context.startActivity(intent);
    }

    /**
     * The loading view is hidden as soon as the config request starts, so that read runs with no
     * loading indicator.
     */
    private void bindPresenter(CommonDeviceCapacity capacity) {
        presenter = createPresenter(capacity);
        presenter.onFinish2();
        presenter.onStart4();
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads device capacity on an io thread and returns to the main thread. On success it binds
     * the presenter with the capacity cached in cameraInfo; on failure it shows a toast.
     */
    @Override
    public void initViews() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean loadSuccess) throws Exception {
                        if (!loadSuccess) {
                            AppLog.e(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // While the activity is not started, the loading view stays up and the
                        // load is retried from onResume.
                        if (!isStarted()) {
                            capacityRequestPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (loadSuccess) {
                            bindPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    protected void onPrepare() {
        // Everything below runs only when an intent is present. The camera is looked up by its id
        // and the device built before the capacity load starts.
        super.onPrepare();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            commonDevice = (CommonDevice) DeviceFactory.createDevice(cameraInfo);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    /**
     * The list must be bound by updateControls before hideError installs its adapter.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // The presenter casts the list's adapter to DelayAdapter, so this must run before any
        // config or set reply arrives.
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
    protected void onResume() {
        super.onResume();
        // Repeats a capacity load whose result was dropped while the activity was not started.
        if (capacityRequestPending) {
            capacityRequestPending = false;
            initViews();
        }
    }

    /**
     * Binds the list and loading view used by the capacity load and the presenter; both stay null
     * until this runs.
     */
    @Override
    public void updateControls() {
        //补光持续时间
        delayListView = findViewById(R.id.view_light_delay_time_list);
        //正在加载
        loadingView = findViewById(R.id.view_loading);
    }
}
