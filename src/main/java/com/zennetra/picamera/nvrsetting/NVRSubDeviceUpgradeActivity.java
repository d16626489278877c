/*
 * Lists the channels of one NVR so their firmware can be upgraded. The NVR is found again from the
 * id passed in the launching intent. Its channel list is fetched on an IO thread through DeviceRx
 * and, back on the main thread, handed to an ItemDeviceAdapter. The adapter reports upgrade events
 * to this activity through UpgradeManager.UpgradeListener, and the only callback that does
 * anything shows or hides the bulk action view. The view fields used by the load must be assigned
 * in initViews2 before onPrepare starts the request.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.nvrsetting.upgrade.UpgradeManager;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class NVRSubDeviceUpgradeActivity extends BaseActivity implements UpgradeManager.UpgradeListener {
    private CameraInfo device;
    /**
     * Channels keyed as DeviceRx.syncNvrChannels returns them. The whole array is replaced on a
     * successful load, and it is empty until then.
     */
    private SparseArray<CameraInfo> devices = new SparseArray<>();
    private RecyclerView deviceList;
    private LoadingView loadingView;
    private ItemDeviceAdapter adapter;
    private TextView upgradeAllView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_sub_device_upgrade);
        onPrepare();
    }

    /**
     * The request runs on an IO thread and its result is delivered on the main thread, where views
     * can be touched. The subscription is kept in the inherited disposables collection.
     */
    private void loadSubDeviceInfo() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.syncNvrChannels(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<SparseArray<CameraInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(ApiResult<SparseArray<CameraInfo>> result) {
                        AppLog.i(tag, "initSubDeviceInfo, accept：" + result.isSuccess());
                        // A result that arrives after the activity is destroyed is dropped before
                        // any view is touched.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        // Only a successful result replaces devices and builds the list; a failed
                        // one keeps the earlier list and shows a toast.
                        if (result.isSuccess()) {
                            devices = result.getData();
                            showDeviceList();
                        } else {
                            AppLog.e(tag, "get sub device info failed");
                            ToastHelper2.showToast(NVRSubDeviceUpgradeActivity.this.getString(R.string.get_nvr_channel_info_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.e(tag, "onError, get sub device info failed:" + e.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(NVRSubDeviceUpgradeActivity.this.getString(R.string.get_nvr_channel_info_failed));
                    }
                });
    }

    /**
     * Builds a vertical list with dividers and attaches a new adapter over the current devices,
     * with this activity as its upgrade listener. stopAll is called on the adapter once it is
     * attached.
     */
    private void showDeviceList() {
        deviceList.setLayoutManager(new LinearLayoutManager(NVRSubDeviceUpgradeActivity.this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(NVRSubDeviceUpgradeActivity.this,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.color.camera_setting_item_separate_line));
        deviceList.addItemDecoration(dividerItemDecoration);
        adapter = new ItemDeviceAdapter(devices);
        adapter.setListener(this);
        deviceList.setAdapter(adapter);
        adapter.stopAll();
    }

    @Override
    protected void onPrepare() {
        // The id arrives under extra_iot_id, as start puts it there. The load that follows uses
        // loadingView, so initViews2 must already have run.
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            AppLog.d(tag, "deviceId: " + deviceId);
            device = App.getInstance().getAppState().getCameraById(deviceId);
            loadSubDeviceInfo();
        }
    }

    @Override
    protected void initViews2() {
        deviceList = findViewById(R.id.view_device_list);
        loadingView = findViewById(R.id.view_loading);
        upgradeAllView = findViewById(R.id.view_upgrade_all);
        // The adapter stays null until the first successful load, so taps before then do nothing.
        upgradeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.cancelUpgrades();
                }
            }
        });
    }

    // UpgradeListener
    @Override
    public void onReset() {

    }

    @Override
    public void onNewVersionChecked(boolean hasNewVersion, UpgradeManager manager) {
        AppLog.i(tag, "onCheckComplete, hasNew:" + hasNewVersion);
        // Visibility follows whether UpgradeManager reports any device still upgrading;
        // hasNewVersion is only logged.
        boolean hasDeviceForDownload = UpgradeManager.hasUpgradingDevice();
        AppLog.i(tag, "hasDeviceForDownload:" + hasDeviceForDownload);
        upgradeAllView.setVisibility(hasDeviceForDownload ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpgradeFinished() {

    }

    @Override
    public void onDeviceChanged(CameraInfo device) {

    }

    /**
     * device must be non-null. Only its id travels in the intent, and the activity looks the
     * camera up again in the app state.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, NVRSubDeviceUpgradeActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }
}
