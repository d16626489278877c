/*
 * Lists an NVR's disks and formats one that the user picks. onPrepare resolves the camera and
 * creates the DiskManager that the list adapter is built on. hideError builds the list, its
 * spacing and the format dialog, then calls loadDiskList. That method fetches the disk list,
 * parses it into the manager and switches between the empty view and the list. loadDiskDetails
 * then requests each disk's details by index and stores every reply back in the manager. A tap on
 * a row that has details records it and opens the dialog, whose confirm formats that disk.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.settings.device.DiskInfo;
import com.zennetra.picamera.settings.device.DiskManager;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastHelper2;

public class NvrSettingStorageActivity extends BaseActivity implements PlayerActions,
        View.OnClickListener, WeakHandler.MessageListener
{
    public static final int FORMAT_NONE = 0;
    public static final int FORMAT_SUCCESS = 1;
    public static final int FORMAT_FAILED = 2;
    public static final int FORMAT_PENDING = 3;
    private static final String TAG = NvrSettingStorageActivity.class.getSimpleName();

    private ImageView emptyImage;
    private TextView emptyText;
    private RecyclerView diskList;

    /**
     * The adapter is built on this same instance, so after a parse or putDiskInfo,
     * notifyDataSetChanged is what shows the change.
     */
    private DiskManager diskInfoList;
    private DiskInfoListAdapter diskAdapter;

    private CameraInfo device;

    /**
     * Set on each row tap and read only when the format dialog is confirmed; the dialog opens only
     * after it is set.
     */
    private DiskCapacityItemView selectedItem;

    private ConfirmDialog confirmDialog;

    public static void start(Context context, CameraInfo device) {
        Intent intent =
            new Intent(context, NvrSettingStorageActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getAppState().getCameraById(iotId);

        // Created before the views so hideError can give the adapter a non-null manager.
        diskInfoList = new DiskManager();
    }

    @Override
    public void updateControls() {
        diskList = findViewById(R.id.view_disk_info_container);
        emptyImage = findViewById(R.id.view_empty_image);
        emptyText = findViewById(R.id.view_empty);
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
        diskAdapter = new DiskInfoListAdapter(diskInfoList);
        // Same behaviour as the activity's onClick. The tapped row is kept so the dialog callback
        // knows which disk to format; a row whose details never came names no disk, so it offers none.
        diskAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof DiskCapacityItemView && null != ((DiskCapacityItemView) v).getJCPDiskInfo()) {
                    DiskCapacityItemView diskInfoView = (DiskCapacityItemView) v;
                    selectedItem = diskInfoView;
                    showFormatDialog();
                }
            }
        });

        diskList.setAdapter(diskAdapter);
        diskList.setLayoutManager(new LinearLayoutManager(this));
        diskList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                    @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                RecyclerView.Adapter adapter = parent.getAdapter();
                if (null == adapter)
                    return;

                // Adds a bottom gap under every row except the last. For example, with three rows,
                // positions 0 and 1 get the gap and position 2 does not.
                if (parent.getChildAdapterPosition(view) !=
                    adapter.getItemCount() - 1)
                {
                    outRect.bottom = (int) getResources()
                        .getDimension(R.dimen.lazydimen_90);
                }
            }
        });


        // One dialog is built here and reused for every format request.
        confirmDialog = new ConfirmDialog();
        confirmDialog.setHintText(getString(R.string.format_hint));
        confirmDialog.setTitle(getString(R.string.remind));
        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment handler) {
                handler.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment handler) {
                // Uses the row tapped most recently. Its details were checked as non-null at tap
                // time.
                performFormat(selectedItem.getJCPDiskInfo());
                handler.dismiss();
            }
        });

        loadDiskList();

    }


    @Override
    public void onClick(View v) {
        if (v instanceof DiskCapacityItemView && null != ((DiskCapacityItemView) v).getJCPDiskInfo()) {
            DiskCapacityItemView diskInfoView = (DiskCapacityItemView) v;
            selectedItem = diskInfoView;
            showFormatDialog();
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        setContentView(R.layout.activity_nvr_storage_setting);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showFormatDialog() {
        confirmDialog.showDialog(getSupportFragmentManager(),
            R.id.view_dialog,
            "formatDialog");
    }

    private void performFormat(DiskInfo diskInfo) {
        // 执行格式化
        NvrIotDevice controller = (NvrIotDevice)
                DeviceFactory.createDevice(device);
        if (null == controller)
        {
            return;
        }

        // The index is the one loadDiskDetails stored on this DiskInfo. There are three outcomes:
        // the command was not sent, the device refused it, or the disk was formatted. The list is
        // not reloaded afterwards.
        controller.formatDisk(diskInfo.getIndex(), new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true; // delivered on the main thread: the result shows a toast
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> t) {
                AppLog.debug(TAG, "onResponse: " + t);

                if (t.isSuccess())
                {
                    JcpResult result = t.getData();
                    if (result.isSuccess())
                    {
                        ToastHelper2.showToast
                                (getString(R.string.format_success));
                    }
                    else
                    {
                        ToastHelper2.showToast
                                (getString(R.string.format_failed));
                    }

                }
                else
                {
                    ToastHelper2.showToast
                            (getString(R.string.command_send_failed));
                }
            }
        });

    }

    private void loadDiskList() {
        // 获取硬盘信息
        NvrIotDevice controller = (NvrIotDevice)
                DeviceFactory.createDevice(device);
        if (null == controller)
        {
            return;
        }

        // A null reply is only logged. A successful reply whose JcpResult also succeeds is parsed.
        // Any other reply shows fetch_info_failed.
        controller.getDiskCount(new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> t) {
                if (t != null) {
                    if (t.isSuccess()) {
                        JcpResult result = t.getData();
                        if (result.isSuccess()) {
                            String jsonStr = result.getData();
                            diskInfoList.parseDiskList(jsonStr);

                            // With no disks, the empty image and text replace the list and no
                            // detail requests are made.
                            if (diskInfoList.getCount() == 0) {
                                emptyImage.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.VISIBLE);
                                diskList.setVisibility(View.GONE);
                            } else {
                                emptyImage.setVisibility(View.GONE);
                                emptyText.setVisibility(View.GONE);
                                diskList.setVisibility(View.VISIBLE);
                                diskAdapter.notifyDataSetChanged();

                                loadDiskDetails();
                            }
                            // Returns so the failure toast below is shown only for failed replies.
                            return;
                        }
                    }
                    ToastHelper2.showToast(getString(R.string.fetch_info_failed));
                } else {
                    Log.d(TAG, "onResponse: no response");
                }
            }
        });

    }

    private void loadDiskDetails() {
        // 获取硬盘详情
        NvrIotDevice controller = (NvrIotDevice)
                DeviceFactory.createDevice(device);
        if (null == controller)
        {
            return;
        }

        int count = diskInfoList.getCount();

        // 从1开始
        for (int order = 1; order <= count; order++) {
            // Maps a one-based order to the device's disk index. Each callback keeps its own copy
            // of the index because replies can arrive in any order.
            final String index = diskInfoList.getIndexByOrder(order);

            controller.getDiskInfo(index, new ObjectPanelCallback<DiskInfo>() {
                @Override
                public Class<?> getType() {
                    return DiskInfo.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<DiskInfo> t) {
                    if (t.isSuccess()) {
                        if (t.isParseSuccess()) {
                            DiskInfo info = t.getData();
                            info.setIndex(index);
                            // The order is looked up again from the index, so the stored info
                            // matches its row whichever reply comes first.
                            info.setOrder(diskInfoList.getOrderByIndex(index));

                            diskInfoList.putDiskInfo(index, info);
                            AppLog.debug(TAG, "onResponse: " + diskInfoList);
                            // Each reply refreshes the list on its own. For example, two disks
                            // give two requests and two redraws.
                            diskAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            // Failed or unparsed replies are only logged. That row keeps no
                            // details, so taps on it open no dialog.
                            AppLog.debug(TAG, "onResponse: " +
                                    "response is parseDataSuccess = " +
                                    t.isParseSuccess() );
                        }
                    }
                    else {
                        AppLog.debug(TAG, "onResponse: " +
                                "response isSuccess = " +
                                t.isSuccess());
                    }
                }
            });
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 2 repeats the whole load, first the disk list and then each disk's details.
        if (msg.what == 2)
        {
            loadDiskList();
        }
    }
}
