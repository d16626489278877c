/*
 * Manages a camera's memory card: shows used and total space and the card status, sets the
 * recording mode, and formats the card. Each resume fetches device properties, and every
 * successful fetch redraws the screen and schedules the next fetch 3 seconds later; a failed fetch
 * retries after 10 seconds. A WeakHandler carries the format sequence, in which a successful
 * format command opens a progress dialog and starts polling. Status polls then close the dialog: a
 * normal status ends it, and a fall from formatting to not formatted or uninitialized ends it with
 * a failure toast. onPause drops every pending message, which stops the loop.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.TfCardType;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.DoubleProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.dialog.CircleBarDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.ProgressSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;

public class SettingStorageActivity extends BaseActivity implements View.OnClickListener, WeakHandler.MessageListener {

    private static final String TAG = SettingStorageActivity.class.getSimpleName();

    private ProgressSettingItemView sdcardVolumeView;
    private CommonSettingItemView3 sdcardFormatItem;
    private CheckSettingItemView pictureChangeItem;
    private CheckSettingItemView recordAllDayItem;

    private CircleBarDialog progressDialog;
    /**
     * Set by refreshCapacityText from the total capacity and left null until a capacity has been
     * read; the progress step falls back to a fixed value while it is null.
     */
    private TfCardType storageUnit;
    /**
     * Delivers the format and polling messages to handleMessage on this activity.
     */
    private WeakHandler handler = new WeakHandler(this);

    // last sdcard status reported by the device, starts as "normal"
    private int lastSdcardStatus = 1;

    /**
     * MSG_FORMAT_SUCCESS starts the format sequence, MSG_SHOW_PROGRESS advances the dialog, and
     * MSG_REFRESH_STATUS triggers one property fetch.
     */
    private static final int MSG_FORMAT_SUCCESS = 10001;
    private static final int MSG_SHOW_PROGRESS = 10002;
    private static final int MSG_REFRESH_STATUS = 10003;

    private CameraInfo cameraInfo;
    private CameraSettingsClient deviceController;

    /**
     * Values sent to the device as the storage record mode; the read-back in refreshRecordMode
     * compares against them.
     */
    public static final int RECORD_MODE_CLOSE = 0x00;
    public static final int RECORD_MODE_EVENT = 0x01;
    public static final int RECORD_MODE_ALL_DAY = 0x02;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingStorageActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceId = intent.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getAppState().getCameraById(deviceId);
            deviceController = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);
        }
    }

    @Override
    protected void initViews2() {
        findViewById(R.id.view_sdcard_format).setOnClickListener(this);
        findViewById(R.id.view_sdcard_volume).setOnClickListener(this);

        sdcardVolumeView = findViewById(R.id.view_sdcard_volume);
        sdcardFormatItem = findViewById(R.id.view_sdcard_format);
        sdcardFormatItem.setOnClickListener(this);
        pictureChangeItem = findViewById(R.id.view_picture_change);
        pictureChangeItem.setOnClickListener(this);
        recordAllDayItem = findViewById(R.id.view_record_all_day);
        recordAllDayItem.setOnClickListener(this);
    }

    /**
     * Runs the format sequence and the polling steps on the handler's thread.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESS:
                if (storageUnit != null) {
                    // Moves the dialog to step 99 with the card type's reserve value, or 2 * 1000
                    // when no card type has been found yet.
                    progressDialog.updateStep(99, storageUnit.getReserve());
                } else {
                    progressDialog.updateStep(99, 2 * 1000);
                }
                break;
            case MSG_REFRESH_STATUS:
                fetchSdcardStatus();
                break;
            case MSG_FORMAT_SUCCESS:
                showProgressDialog();
                // Any pending refresh is removed before the new one is queued, so only one poll is
                // waiting, 500 ms after the dialog opens.
                handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                handler.removeMessages(MSG_REFRESH_STATUS);
                handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS, 500L);
                break;
            default:
                break;
        }
    }

    /**
     * Selects the item matching the cached mode; mode 0 and unknown values select the event item
     * just like mode 1, and no item is selected when the mode property is absent.
     */
    private void refreshRecordMode() {
        BasePropertyValue property = cameraInfo.getDeviceStatus();
        if (null == property) {
            AppLog.error(TAG, "refreshSdcardInfo property: null");
            return;
        } else if (!PropertyTypeChecks.isDeviceProperties(property)) {
            ValidationLog.logPropertyMismatch(TAG, property, "from refreshScardInfo");
            return;
        }

        DeviceProperties deviceProperties = (DeviceProperties) property;
        IntProperty storageRecordMode = deviceProperties.getStorageRecordMode();
        if (null != storageRecordMode) {
            int mode = storageRecordMode.getValue();
            if (mode == RECORD_MODE_EVENT) {
                pictureChangeItem.setSelected(true);
            } else if (mode == RECORD_MODE_ALL_DAY) {
                recordAllDayItem.setSelected(true);
            } else {
                pictureChangeItem.setSelected(true);
                AppLog.debug(TAG, "refreshUI: RECORD_MODE_CLOSE");
            }
        }
    }

    /**
     * deviceProperties is passed as null when the cached status is missing or of another type. The
     * response callback reads the cache again rather than using that local.
     */
    private void setRecordMode(final int mode) {

        DeviceProperties deviceProperties = null;
        if (cameraInfo.getDeviceStatus() != null && cameraInfo.getDeviceStatus() instanceof DeviceProperties) {
            deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();
        }

        deviceController.setStorageRecordMode(mode, deviceProperties, new JsonPanelCallback() {

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                BasePropertyValue property = cameraInfo.getDeviceStatus();
                if (null == property) {
                    AppLog.error(TAG, "refreshSdcardInfo property: null");
                    return;
                }

                if (!PropertyTypeChecks.isDeviceProperties(property)) {
                    ValidationLog.logPropertyMismatch(TAG, property, "from refreshScardInfo");
                    return;
                }

                DeviceProperties deviceProperties = (DeviceProperties) property;

                if (response.isSuccess() && response.getCode() == 200) {
                    // If the cache has no record mode entry, the success is not stored and the
                    // items are not refreshed.
                    if (null == deviceProperties.getStorageRecordMode()) {
                        return;
                    }
                    deviceProperties.getStorageRecordMode().setValue(mode);
                    refreshRecordMode();
                } else {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        });
    }

    /**
     * Creates a new dialog instance each time, replacing the one made in onCreate; later isVisible
     * checks apply to this new instance.
     */
    private void showProgressDialog() {
        progressDialog = new CircleBarDialog();
        progressDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "circleBarDialog");
    }

    private void showFormatConfirm() {
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setHintText(getString(R.string.hint_format_sdcard));
        confirmDialog.setTitle(getString(R.string.format_sdcard));
        confirmDialog.setCancelText(getString(R.string.confirm));
        confirmDialog.setConfirmText(getString(R.string.cancel));
        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                // The texts are swapped above: the cancel-side view is labelled confirm and formats.
                formatSdcard();
                dialog.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                dialog.dismiss();
            }
        });
        confirmDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "confirmDialog");
    }

    /**
     * A successful answer only posts MSG_FORMAT_SUCCESS; the dialog and polling then run from
     * handleMessage.
     */
    private void formatSdcard() {

        deviceController.formatStorageMedium(new JsonPanelCallback() {

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {

                if (response.isSuccess() && response.getCode() == 200) {
                    handler.sendEmptyMessage(MSG_FORMAT_SUCCESS);
                } else {
                    ToastHelper2.showToast(getString(R.string.hint_format_failed));
                }
            }
        });
    }

    /**
     * Every click first needs cached device status of the DeviceProperties type; otherwise even
     * the record mode items do nothing. Ids without a case, such as the volume item, also do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        BasePropertyValue property = cameraInfo.getDeviceStatus();
        if (null == property) {
            AppLog.error(TAG, "refreshSdcardInfo property: null");
            return;
        } else if (!PropertyTypeChecks.isDeviceProperties(property)) {
            ValidationLog.logPropertyMismatch(TAG, property, "from refreshScardInfo");
            return;
        }

        DeviceProperties deviceProperties = (DeviceProperties) property;

        switch (v.getId()) {
            case R.id.view_picture_change:
                UmengEventReporter.reportIpcSettingStorageRecordTypeClick(this, "event");
                setRecordMode(RECORD_MODE_EVENT);
                break;
            case R.id.view_record_all_day:
                UmengEventReporter.reportIpcSettingStorageRecordTypeClick(this, "allday");
                setRecordMode(RECORD_MODE_ALL_DAY);
                break;

            case R.id.view_sdcard_format:
                IntProperty cardStatus = deviceProperties.getStorageStatus();
                if (cardStatus == null) {
                    return;
                }

                int value = cardStatus.getValue();
                // a card is present: normal, not formatted, exception, full or uninitialized
                if (value == 1
                        || value == 2
                        || value == 83
                        || value == 82
                        || value == 81) {
                    showFormatConfirm();
                } else {
                    // Status 0 (no card), 3 (formatting) and any unlisted code end up here, so no
                    // format prompt is shown.
                    AppLog.debug(TAG, "onClick: isTfCardInserted false");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_storage);

        onPrepare();
        // Created up front so the isVisible checks in refreshSdcardStatus have an instance before
        // any format has run.
        progressDialog = new CircleBarDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing every message ends the 3-second poll and any pending retry; onResume starts
        // fetching again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchSdcardStatus();
    }

    /**
     * A fetch that succeeds while the screen is started redraws and reschedules through
     * refreshAll. A failure retries after 10 seconds, but only while the screen is started.
     */
    public void fetchSdcardStatus() {
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {

            @Override
            public void onFailed() {

                if (isStarted()) {
                    handler.removeMessages(MSG_REFRESH_STATUS);
                    // Any queued refresh is replaced, so at most one retry is waiting.
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS, 10 * 1000L);
                }
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {

                if (!isStarted()) {
                    return;
                }

                refreshAll();
            }
        });
    }

    /**
     * Skips the update when either value is missing. For example, a total of 1000.4 and a
     * remainder of 300.2 give used 700.2, a maximum of round(1000.4) = 1000 and a progress of
     * ceil(700.2) = 701; both texts get the value multiplied by 1024 before formatting.
     */
    public void refreshCapacityText(DeviceProperties deviceProperties) {

        DoubleProperty totalVolume = deviceProperties.getStorageTotalCapacity();
        DoubleProperty remainVolume = deviceProperties.getStorageRemainCapacity();
        if (totalVolume != null && remainVolume != null) {

            double totalCapacity = totalVolume.getValue();
            // The total is truncated to a long before the card type lookup, so 1000.9 looks up
            // 1000.
            storageUnit = TfCardType.findByRange((long) totalCapacity);

            AppLog.debug(TAG, "refreshCapacityText: " + storageUnit.name());

            String totalStr = CommonUtils.formatBytes(totalCapacity * 1024.0);
            double usedCapacity = totalCapacity - remainVolume.getValue();
            String usedStr = CommonUtils.formatBytes(usedCapacity * 1024.0);
            sdcardVolumeView.setProgressText(getString(R.string.camera_settings_storage_space_format, usedStr, totalStr));

            sdcardVolumeView.setMaxValue((int) Math.round(totalCapacity));
            sdcardVolumeView.setProgress((int) Math.ceil(usedCapacity));
        }
    }

    /**
     * Redraws capacity and status, using lastSdcardStatus to detect how a format ended. A missing
     * status property clears the title and leaves lastSdcardStatus unchanged.
     */
    public void refreshSdcardStatus() {
        BasePropertyValue property = cameraInfo.getDeviceStatus();
        if (null == property) {
            AppLog.error(TAG, "refreshSdcardInfo property: null");
            return;
        } else if (!PropertyTypeChecks.isDeviceProperties(property)) {
            ValidationLog.logPropertyMismatch(TAG, property, "from refreshScardInfo");
            return;
        }

        DeviceProperties deviceProperties = (DeviceProperties) property;

        refreshCapacityText(deviceProperties);

        IntProperty cardStatus = deviceProperties.getStorageStatus();
        if (cardStatus == null) {
            sdcardFormatItem.setRightTitle("");
            return;
        }

        int status = cardStatus.getValue();
        AppLog.debug(TAG, "refreshSdcardInfo: " + status);
        switch (status) {
            case 2: // not formatted
                // A drop from 3 (formatting) to 2 means the format did not finish, so the dialog
                // is closed and a failure toast is shown.
                if (lastSdcardStatus == 3) {
                    if (progressDialog.isVisible()) {
                        progressDialog.updateStep(101, 500);
                    }
                    ToastHelper2.showToast(getString(R.string.sdcard_format_fail));
                }
                sdcardFormatItem.setRightTitle(getString(R.string.hint_not_format_sdcard));
                break;
            case 0: // no card inserted
                sdcardFormatItem.setRightTitle(getString(R.string.hint_not_insert_sdcard));
                break;
            case 1: // normal
                sdcardFormatItem.setRightTitle(getString(R.string.sdcard_status_normal));
                // A normal status closes a visible dialog whatever the previous status was, which
                // is how a successful format ends.
                if (progressDialog.isVisible()) {
                    progressDialog.updateStep(101, 500);
                }
                break;
            case 82: // full
                sdcardFormatItem.setRightTitle(getString(R.string.hint_sdcard_full));
                break;
            case 83: // exception
                sdcardFormatItem.setRightTitle(getString(R.string.hint_sdcard_exception));
                break;
            case 81: // uninitialized
                // Like status 2, a drop from formatting to uninitialized closes the dialog with a
                // failure toast.
                if (lastSdcardStatus == 3) {
                    if (progressDialog.isVisible()) {
                        progressDialog.updateStep(101, 500);
                    }
                    ToastHelper2.showToast(getString(R.string.sdcard_format_fail));
                }

                sdcardFormatItem.setRightTitle(getString(R.string.hint_sdcard_uninitialized));
                break;
            case 3: // formatting
                sdcardFormatItem.setRightTitle(getString(R.string.hint_formatting_sdcard));
                break;
        }

        // Stored after the switch so the next poll can compare against this status; codes without
        // a case still update it.
        lastSdcardStatus = status;
    }

    /**
     * Each call queues the next status fetch 3 seconds later, replacing any queued one, so polling
     * continues until onPause clears the handler.
     */
    public void refreshAll() {
        refreshSdcardStatus();
        refreshRecordMode();

        handler.removeMessages(MSG_REFRESH_STATUS);
        handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS, 3 * 1000L);
    }
}
