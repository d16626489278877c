/*
 * Base screen for settings that belong to one channel of a multi-channel device. onPrepare reads
 * the device id and the starting channel from the intent, looks the device up in app state and
 * fetches its channel map off the main thread. On success the map is cached, the picker list is
 * built and the starting channel is selected; subclasses are then told through onSubDeviceSelected
 * and next onSubDeviceLoaded, while any failure goes to onSubDeviceLoadFailed. A picker overlay
 * opened from the channel row is closed by tapping the overlay, picking a row or pressing back.
 * The views bound in initViews2 must exist before the load succeeds, since setupChannelList uses
 * them.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.nvrsetting.DeviceListAdapter;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/*
 * 还有子通道的通道设置基类，如NVR
 * */

public abstract class BaseNvrChannelSettingActivity extends BaseActivity {

    private ConstraintLayout subDeviceLayout;
    private ListView subDeviceList;
    private CommonSettingItemView2 channelItem;
    private DeviceListAdapter adapter;
    private CameraInfo nvrDevice;
    private CameraInfo selectedDevice;
    /**
     * Channel number used as a key into subDevices, 1-based; it starts at 1, is replaced by the
     * intent value and then by each pick.
     */
    private int selectedChannel = 1;

    // 缓存获取到的子通道列表
    private SparseArray<CameraInfo> subDevices = new SparseArray<>();

    // 每次进入界面/选中子通道，都需要重新初始化子通道相关配置
    protected abstract void onSubDeviceSelected(CameraInfo subDevice);

    protected abstract void onSubDeviceLoaded();

    protected abstract void onSubDeviceLoadFailed();


    // 获取子通道列表
    private void loadSubDevices() {
        //请求子设备信息
        DeviceRx.syncNvrChannels(nvrDevice).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<SparseArray<CameraInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The request joins the screen's disposables along with its other
                        // subscriptions.
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(ApiResult<SparseArray<CameraInfo>> value) {
                        AppLog.error(tag, "initSubDeviceInfo, accept：" + value.isSuccess());
                        if (value.isSuccess()) {
                            // The cached map is replaced wholesale; the success path expects
                            // getData() to be non-null, since setupChannelList reads from it.
                            subDevices = value.getData();

                            // Order matters: setupChannelList calls onSubDeviceSelected for the
                            // starting channel, so a subclass sees the selection before
                            // onSubDeviceLoaded.
                            setupChannelList();
                            onSubDeviceLoaded();
                        } else {
                            // 上层处理异常情况
                            AppLog.warn(tag, "get sub device info failed");
                            onSubDeviceLoadFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.warn(tag, "onError, get sub device info failed:" + e.toString());
                        // 上层处理异常情况
                        onSubDeviceLoadFailed();
                    }
                });
    }

    private void setupChannelList() {
        adapter = new DeviceListAdapter(this, subDevices);
        subDeviceList.setAdapter(adapter);

        channelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subDeviceLayout.setVisibility(View.VISIBLE);
                subDeviceList.requestFocus();
            }
        });

        // Lookup is by key, not index; if the requested channel has no entry, selectedDevice is
        // null and null is what the subclass receives.
        selectedDevice = subDevices.get(selectedChannel);
        onSubDeviceSelected(selectedDevice);

        // Adapter positions are 0-based while channels are 1-based, so channel 3 highlights
        // position 2; this holds only while channel keys run contiguously from 1.
        adapter.setSelectedPosition(selectedChannel - 1);
        String channelText = adapter.getChannelLabel(selectedChannel);
        channelItem.setOptionText(channelText);
        subDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row position 0 is fetched with 1, the same one-off shift used when highlighting.
                CameraInfo subDevice = adapter.getItem(position + 1);

                // SparseArray.indexOfValue matches by reference, so only the instance held in
                // subDevices is found; on -1 the previous selectedChannel is kept.
                int index = subDevices.indexOfValue(subDevice);
                if (index >= 0 && index < subDevices.size()) {
                    selectedChannel = subDevices.keyAt(index);
                }

                String channelText = adapter.getChannelLabel(selectedChannel);
                channelItem.setOptionText(channelText);
                subDeviceLayout.setVisibility(View.GONE);

                adapter.setSelectedPosition(position);
                // The device handed to the subclass is looked up again in app state by id rather
                // than taken from the list, so it can be null if app state lacks that id.
                selectedDevice = App.getInstance().getAppState().getCameraById(subDevice.getAliDeviceId());

                onSubDeviceSelected(selectedDevice);
            }
        });
    }

    public CameraInfo getSelectedDevice() {
        return selectedDevice;
    }

    @Override
    protected void onPrepare() {
        // Without an intent nothing is loaded and none of the subclass hooks are ever called.
        if (getIntent() != null) {
            Intent intent = getIntent();
            String nvrAliDeviceId = intent.getStringExtra("extra_iot_id");
            selectedChannel = intent.getIntExtra("extra_nvr_selected_channel", 1);

            nvrDevice = App.getInstance().getAppState().getCameraById(nvrAliDeviceId);

            loadSubDevices();
        }
    }

    @Override
    protected void initViews2() {
        channelItem = findViewById(R.id.view_setting_nvr_channel);
        subDeviceLayout = findViewById(R.id.layout_sub_device_list);
        subDeviceList = findViewById(R.id.listview_sub_device);

        subDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subDeviceLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void setupTitleBar(@IdRes int titleId) {
        View titleView = findViewById(titleId);

        // Only a CommonTitleView title gets the listener, so a title tap goes through
        // onBackPressed and closes an open picker first.
        if (titleView instanceof CommonTitleView) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // 隐藏子通道弹窗
        if (subDeviceLayout.getVisibility() == View.VISIBLE) {
            subDeviceLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
