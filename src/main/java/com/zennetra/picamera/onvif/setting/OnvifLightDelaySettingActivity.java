/*
 * Lets the user pick the fill light delay from a fixed list of 10 to 60 seconds. The caller passes
 * the device and the current DayNightConfig through TimedObjectCache keys; onPrepare pops the
 * config and highlights its duration. Tapping a row highlights it at once, writes the new duration
 * into the config and sends the whole config with the set command. A refused or failed request
 * restores the old duration and highlights it again.
 */
package com.zennetra.picamera.onvif.setting;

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

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.DayNightConfig;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnvifLightDelaySettingActivity extends OnvifBaseActivity {
    private static final String TAG = OnvifLightDelaySettingActivity.class.getSimpleName();
    private ListView delayListView;
    private DelayTimeAdapter adapter;
    /**
     * Eleven choices in seconds, in 5-second steps. Arrays.asList gives a fixed-size list, so
     * entries cannot be added or removed at run time.
     */
    private final List<Integer> delayTimes = Arrays.asList(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60);
    /**
     * Config popped from the cache in onPrepare; while it is null, setDelayTime sends nothing.
     */
    private DayNightConfig fillLightResponse;
    private LoadingView loadingView;

    public static void start(Context context, OnvifDevice device, DayNightConfig fillLightResponse) {
        Intent starter = new Intent(context, OnvifLightDelaySettingActivity.class);

        // Each object gets its own cache entry, and each key goes under its own extra.
        String key1 = TimedObjectCache.getInstance().put(device);
        starter.putExtra("extra_data_key", key1);

        String key2 = TimedObjectCache.getInstance().put(fillLightResponse);
        starter.putExtra("extra_data_key_2", key2);

        context.startActivity(starter);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (getIntent() != null) {
            String key2 = getIntent().getStringExtra("extra_data_key_2");
            fillLightResponse = (DayNightConfig) TimedObjectCache.getInstance().pop(key2);
            if (fillLightResponse != null) {
                // selectDelayTime reads the list view's adapter, so initViews2 must have set it
                // before this point.
                selectDelayTime(fillLightResponse.getDuration());
            }
        }
    }


    @Override
    protected void initViews2() {
        delayListView = (ListView) findViewById(R.id.view_light_delay_time_list);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        delayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is highlighted before the request so the choice shows at once;
                // setDelayTime moves the highlight back if the device refuses.
                int second = delayTimes.get(position);
                // 更新状态
                adapter.setSelectedPosition(position);

                setDelayTime(second);
            }
        });

        adapter = new DelayTimeAdapter(delayTimes);
        delayListView.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_light_delay_setting);
        onPrepare();
    }

    /**
     * Does nothing unless both the device and the config are present.
     */
    protected void setDelayTime(int second) {
        if (onvifDevice == null || fillLightResponse == null) {
            AppLog.warn(TAG, "setDelayTime: iotDevice:" + onvifDevice + ", fillLightResponse:" + fillLightResponse);
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // Saved so a failure can roll back; for example, a change from 30 to 45 that fails returns
        // the config and highlight to 30.
        final int originalDelay = fillLightResponse.getDuration();
        fillLightResponse.setDuration(second);

        final String params = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        Disposable disposable = Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                String json = OnvifUtils.callSkySystemData(onvifDevice, params);
                BaseResponse bean = new Gson().fromJson(json, BaseResponse.class);
                emitter.onSuccess(bean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        // The success path stops here if the activity is gone, before touching its
                        // views.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);

                        if (response == null || !response.isSuccess()) {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                            fillLightResponse.setDuration(originalDelay);
                        }
                        // update ui
                        selectDelayTime(fillLightResponse.getDuration());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        fillLightResponse.setDuration(originalDelay);

                        // update ui
                        selectDelayTime(fillLightResponse.getDuration());
                    }
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }


    /**
     * Finds the row whose value equals delayTime. A value not in the list, such as 12, falls back
     * to index 0, the 10-second row.
     */
    private void selectDelayTime(int delayTime) {
        int index = 0;
        for (int i = 0; i < delayTimes.size(); i++) {
            int t = delayTimes.get(i);
            if (t == delayTime) {
                index = i;
                break;
            }
        }

        DelayTimeAdapter adapterTmp = (DelayTimeAdapter) delayListView.getAdapter();
        adapterTmp.setSelectedPosition(index);
    }

    private static class DelayTimeAdapter extends BaseAdapter {

        /**
         * -1 highlights no row until a selection is set.
         */
        private int selectedPosition = -1;
        private List<Integer> items;

        public DelayTimeAdapter(List<Integer> items) {
            this.items = items == null ? new ArrayList<Integer>() : items;
        }
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            // notifyDataSetChanged makes the list redraw, so only the new position shows as
            // selected.
            notifyDataSetChanged();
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A recycled row is reused only when it carries a ViewHolder tag; otherwise a new row
            // is inflated and given one.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_light_delay_time, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.icon.setSelected(selectedPosition == position);
            // The icon's selected state marks the chosen row, and the title formats the seconds
            // value into the light_delay_second string.
            holder.title.setText(parent.getResources().getString(R.string.light_delay_second, items.get(position)));
            return convertView;
        }
    }

    /**
     * Holds a row's two child views so getView does not look them up again on reuse.
     */
    private static class ViewHolder {
        private TextView title;
        private ImageView icon;

        ViewHolder(View v) {
            title = (TextView) v.findViewById(R.id.view_main_title);
            icon = (ImageView) v.findViewById(R.id.view_right_icon);
        }
    }
}
