/*
 * Lets the user pick a fill-light delay for a device and sends it as a command. `start` puts the
 * current `DayNightConfig` into `TimedObjectCache` and passes only the returned key and the device
 * id in the intent. `onPrepare` uses the id to find the device and build a request sender, gets
 * the config back by key, and highlights the matching row. A tap highlights the row, writes the
 * new duration into that shared config and sends it. When the device answers, a failure restores
 * the old duration, and either way the highlight is redrawn from the config.
 */
package com.zennetra.picamera.nvrsetting.sky;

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
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.DayNightConfig;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SkyNvrLightDelaySettingActivity extends BaseActivity {
    private static final String TAG = SkyNvrLightDelaySettingActivity.class.getSimpleName();

    private ListView delayTimeList;
    private DelayTimeAdapter adapter;

    /**
     * Selectable delays in seconds, 10 to 60 in steps of 5. A list position is also the adapter
     * row index, so reordering this list changes which value each row sends.
     */
    private final List<Integer> delayOptions = Arrays.asList(
            10, 15, 20, 25, 30, 35, 40, 45, 50,55,60);

    private CameraInfo iotDevice;
    private LoadingView loadingView;
    /**
     * Shared by `onPrepare`, `onSaveInstanceState` and `setDelayTime`. It is changed in place when
     * a new delay is sent and rolled back if the device rejects it.
     */
    private DayNightConfig fillLightConfig;
    private BaseIotDevice requestSender;

    /**
     * The config object travels through `TimedObjectCache`. The intent carries only the key that
     * `put` returns, next to the device id.
     */
    public static void start(Context context, CameraInfo iotDevice, DayNightConfig response) {
        Intent intent = new Intent(context, SkyNvrLightDelaySettingActivity.class);
        intent.putExtra("extra_iot_id", iotDevice.getAliDeviceId());
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(response));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sky_nvr_light_delay_setting);

        // On recreation, the key written by `onSaveInstanceState` replaces the intent's key, so
        // `onPrepare` looks up the saved config instead of the one from launch.
        if (savedInstanceState != null && savedInstanceState.getString("extra_data_key") != null) {
            getIntent().putExtra("extra_data_key", savedInstanceState.getString("extra_data_key"));
        }
        onPrepare();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fillLightConfig != null) {
            // Stores the current config, including any duration already changed, under a new key
            // so a recreated activity can find it.
            outState.putString("extra_data_key", TimedObjectCache.getInstance().put(fillLightConfig));
        }
    }

    @Override
    protected void onPrepare() {
        if(getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            iotDevice = App.getInstance().getAppState().getCameraById(iotId);
            requestSender = DeviceFactory.createDevice(iotDevice);
            String responseKey = intent.getStringExtra("extra_data_key");
            fillLightConfig = (DayNightConfig) TimedObjectCache.getInstance().pop(responseKey);
            // If no config comes back for the key, no row is highlighted and `setDelayTime` only
            // logs a warning.
            if (fillLightConfig != null) {
                // `selectDelayOption` reads the adapter from `delayTimeList`, so the views and
                // adapter from `initViews2` must already exist when this runs.
                selectDelayOption(fillLightConfig.getDuration());
            }
        }
    }

    @Override
    protected void initViews2(){
        delayTimeList = findViewById(R.id.view_light_delay_time_list);
        loadingView = findViewById(R.id.view_loading);
        delayTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is highlighted before the device replies. The response handler in
                // `setDelayTime` then redraws the highlight from the config.
                Integer delayTime = delayOptions.get(position);
                adapter.setSelectedPosition(position);
                setDelayTime(delayTime);
            }
        });
        adapter = new DelayTimeAdapter(delayOptions);
        delayTimeList.setAdapter(adapter);
    }


    /**
     * Finds the value with a linear search and falls back to index 0 when it is absent. For
     * example, 25 gives index 3, while 33 gives index 0 and highlights the 10-second row.
     */
    private void selectDelayOption(int option){
        int currentDelayedIndex = 0;
        for (int i = 0; i < delayOptions.size(); i++){
            int op = delayOptions.get(i);
            if (op == option){
                currentDelayedIndex = i;
                break;
            }
        }
        DelayTimeAdapter adapter = (DelayTimeAdapter) delayTimeList.getAdapter();
        adapter.setSelectedPosition(currentDelayedIndex);
    }

    private static class DelayTimeAdapter extends BaseAdapter {

        private List<Integer> delayValues;
        /**
         * -1 means no row is highlighted. It stays that way until `onPrepare` or a tap sets a
         * position.
         */
        private int selectedPosition = -1;

        public DelayTimeAdapter(List<Integer> delayValues){
            if (delayValues == null){
                delayValues = new ArrayList<>();
            }
            this.delayValues = delayValues;
        }

        @Override
        public int getCount() {
            return delayValues.size();
        }

        public Integer getItem(int position){
            return delayValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DelayTimeViewHolder vh;
            // A recycled row is reused only when it carries a view holder in its tag; otherwise a
            // new row is inflated and tagged.
            if(convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_light_delay_time, parent, false);
                vh = new DelayTimeViewHolder(convertView);
                convertView.setTag(vh);
            }
            else {
                vh = (DelayTimeViewHolder) convertView.getTag();
            }
            vh.iconView.setSelected(selectedPosition == position);
            // The label comes from a formatted string resource, with the row's seconds value
            // filled in, for example 30 for the fifth row.
            vh.titleText.setText(parent.getResources().getString(R.string.light_delay_second, delayValues.get(position)));

            return convertView;
        }

        private static class DelayTimeViewHolder {
            private TextView titleText;
            private ImageView iconView;

            DelayTimeViewHolder(View convertView) {
                titleText = convertView.findViewById(R.id.view_main_title);
                iconView = convertView.findViewById(R.id.view_right_icon);
            }
        }

    }

    protected void setDelayTime(int time){
        // Without a sender or a config there is nothing to send, so the request is skipped.
        if (requestSender == null || fillLightConfig == null){
            AppLog.warn(TAG,"setDelayTime: iotDevice:" + requestSender + ", fillLightResponse:" + fillLightConfig);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The previous duration is kept so the shared config can be restored if the request fails.
        int old = fillLightConfig.getDuration();
        fillLightConfig.setDuration(time);
        // The whole config is serialized, so its other fill-light fields are sent unchanged along
        // with the new duration.
        String cmd = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT",fillLightConfig);
        requestSender.invokeSkCommand(cmd, new ObjectPanelCallback<BaseResponse>() {
            @Override
            public Class<?> getType() {
                return BaseResponse.class;
            }

            @Override
            public boolean runOnUiThread() {
                // The result is delivered on the UI thread because the handler touches views.
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<BaseResponse> response) {
                // Once the activity is destroyed, the result is ignored and no view is touched.
                if (isDestroyed()){
                    return;
                }
                loadingView.setVisibility(View.GONE);
                BaseResponse baseResponse;
                // Any of these counts as a failure: the transport failed, parsing failed, there
                // was no body, or the body reports failure. In each case the old duration goes
                // back into the config.
                if (!response.isSuccess() || !response.isParseSuccess() || (baseResponse = response.getData()) == null || !baseResponse.isSuccess()){
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    fillLightConfig.setDuration(old);
                }
                // Runs after both success and failure. For example, if a tap on 40 replaces 20 and
                // the request fails, the highlight returns to the 20 row.
                selectDelayOption(fillLightConfig.getDuration());
            }

        });
    }
}
