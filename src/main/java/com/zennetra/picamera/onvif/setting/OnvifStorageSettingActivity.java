/*
 * Runs an ONVIF camera's storage settings screen: it shows the card's status and capacity, lets
 * the user choose a record mode and starts a card format. onResume calls loadStorageInfo, which
 * sends SK_SETTING_GET_STORAGE on an IO thread, keeps the first storage entry in storageInfo and
 * calls refreshUi on the main thread. refreshUi redraws, then schedules another load after 3000 ms
 * through the WeakHandler, so the screen polls while visible; onPause clears the handler and so
 * stops that chain. A confirmed format sends SK_SETTING_SET_STORAGE, opens the progress dialog and
 * moves the next poll to 500 ms. Later polls compare the new status with lastSdcardStatus to end
 * the progress or report a failure.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.TfCardType;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.StorageResponse;
import com.zennetra.picamera.dialog.CircleBarDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.ProgressSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class OnvifStorageSettingActivity extends OnvifBaseActivity implements View.OnClickListener, WeakHandler.MessageListener {

    private static final String TAG = OnvifStorageSettingActivity.class.getSimpleName();


    /**
     * Codes handled in handleMessage: MSG_SHOW_PROGRESS opens the format progress,
     * MSG_UPDATE_PROGRESS advances it, MSG_REFRESH_STORAGE reloads storage data.
     */
    private static final int MSG_SHOW_PROGRESS = 10001;
    private static final int MSG_UPDATE_PROGRESS = 10002;
    private static final int MSG_REFRESH_STORAGE = 10003;
    /**
     * Sent to the device as "recordmode" and compared with getRecordMode(); clicks here only send
     * 1 or 2, and mode 0 is displayed as picture mode.
     */
    public static final int RECORD_MODE_CLOSE = 0;
    public static final int RECORD_MODE_PICTURE = 1;
    public static final int RECORD_MODE_ALL_DAY = 2;

    private ProgressSettingItemView storageVolumeView;
    private CheckSettingItemView pictureChangeItem;
    private CheckSettingItemView recordAllDayItem;
    private CommonSettingItemView3 sdcardFormatItem;

    private ConfirmDialog formatConfirmDialog;
    private CircleBarDialog circleBarDialog;
    /**
     * Set from the total capacity on each successful load and read when stepping the format
     * progress; null until the first successful load.
     */
    private TfCardType storageLevel;

    /**
     * First storage entry of the last successful load; while it is null onClick ignores every
     * click.
     */
    private StorageResponse.StorageDevice storageInfo;

    /**
     * Messages posted here come back to handleMessage on this activity.
     */
    private WeakHandler messageHandler = new WeakHandler(this);

    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifStorageSettingActivity.class);
        // The intent carries only the key returned by TimedObjectCache.put, not the device object.
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(onvifDevice));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_storage);
        onPrepare();

        formatConfirmDialog = new ConfirmDialog();
        formatConfirmDialog.setHintText(getString(R.string.hint_format_sdcard));
        formatConfirmDialog.setTitle(getString(R.string.format_sdcard));
        formatConfirmDialog.setCancelText(getString(R.string.confirm));
        formatConfirmDialog.setConfirmText(getString(R.string.cancel));
        formatConfirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                // The texts are swapped above: the cancel-side view is labelled confirm and formats.
                formatSdcard();
                dialog.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                // The button labelled cancel only closes the dialog.
                dialog.dismiss();
            }
        });

        circleBarDialog = new CircleBarDialog();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
    }

    @Override
    protected void initViews2() {
        findViewById(R.id.view_sdcard_format).setOnClickListener(this);
        // A click on the volume item reaches onClick, but no case matches its id, so it does
        // nothing.
        findViewById(R.id.view_sdcard_volume).setOnClickListener(this);

        storageVolumeView = findViewById(R.id.view_sdcard_volume);
        sdcardFormatItem = findViewById(R.id.view_sdcard_format);
        sdcardFormatItem.setOnClickListener(this);
        pictureChangeItem = findViewById(R.id.view_picture_change);
        pictureChangeItem.setOnClickListener(this);
        recordAllDayItem = findViewById(R.id.view_record_all_day);
        recordAllDayItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Status and record mode both come from storageInfo, so no click is handled before a load
        // succeeds.
        if (storageInfo == null) {
            AppLog.error(TAG, "refreshSdcardInfo property: null");
            return;
        }
        switch (v.getId()) {
            case R.id.view_sdcard_format:
                // Example: status 0 or 80 is not in the list below, so no confirm dialog opens.
                int sdcardStatus = storageInfo.getStatus();
                // statuses that mean a card is present in the slot
                final boolean isTfCardInserted = sdcardStatus == 1
                        || sdcardStatus == 2
                        || sdcardStatus == 83
                        || sdcardStatus == 82
                        || sdcardStatus == 81;
                if (isTfCardInserted) {
                    showConfirmDialog();
                } else {
                    AppLog.debug(TAG, "onClick: isTfCardInserted false");
                }
                break;
            case R.id.view_picture_change:
                // Selected before the device answers; on failure refreshUi redraws from
                // storageInfo, which still holds the previous mode.
                pictureChangeItem.setSelected(true);
                setRecordMode(RECORD_MODE_PICTURE);
                break;
            case R.id.view_record_all_day:
                recordAllDayItem.setSelected(true);
                setRecordMode(RECORD_MODE_ALL_DAY);
                break;
        }
    }

    private void showConfirmDialog() {
        formatConfirmDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "confirmDialog");
    }

    private void showCircleBarDialog() {
        circleBarDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "circleBarDialog");
    }

    private void formatSdcard() {
        // The sent command is the built command plus "storage": [{"format": 1}].
        final JsonObject command = CommandBuilder.build("SK_SETTING_SET_STORAGE");
        JsonArray jsonArray = new JsonArray(1);
        JsonObject jo = new JsonObject();
        jo.addProperty("format", 1);
        jsonArray.add(jo);
        command.add("storage", jsonArray);

        Single<BaseResponse> single = Single.create((SingleOnSubscribe<BaseResponse>) emitter -> {
            String result = OnvifUtils.callSkySystemData(onvifDevice, command.toString());
            // If Gson yields null, for example for an empty reply, RxJava 2 turns onSuccess(null)
            // into a NullPointerException error, so the failure toast comes from the error
            // callback.
            BaseResponse baseResponse = new Gson().fromJson(result, BaseResponse.class);
            emitter.onSuccess(baseResponse);
        });

        Disposable disposable = single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    if (baseResponse != null && baseResponse.isSuccess()) {
                        // Success only means the device accepted the command; progress and outcome
                        // are read from later status polls.
                        messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                    } else {
                        ToastHelper2.showToast(getString(R.string.hint_format_failed));
                    }
                }, throwable -> {
                    ToastHelper2.showToast(getString(R.string.hint_format_failed));
                });
        if (disposable != null) {
            // Kept in the inherited disposables collection with the other requests of this screen.
            disposables.add(disposable);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a fresh load and, if it succeeds, a new 3000 ms poll chain.
        loadStorageInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops every pending message, including the next poll and any queued progress step.
        messageHandler.removeCallbacksAndMessages(null);
    }

    public void loadStorageInfo() {
        Single<StorageResponse> single = Single.create((SingleOnSubscribe<StorageResponse>) emitter -> {
            final JsonElement command = CommandBuilder.build("SK_SETTING_GET_STORAGE");
            String result = OnvifUtils.callSkySystemData(onvifDevice, command.toString());
            StorageResponse storageResponse = new Gson().fromJson(result, StorageResponse.class);
            if (storageResponse == null) {
                // A null parse becomes an empty response, so it reaches the subscriber's checks
                // and the failure toast instead of the error path.
                storageResponse = new StorageResponse();
            }
            emitter.onSuccess(storageResponse);
        });

        Disposable disposable = single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(storageResponse -> {
                    if (storageResponse != null && storageResponse.isSuccess()
                            && storageResponse.getStorages() != null && !storageResponse.getStorages().isEmpty()) {
                        // Only the first storage device is shown and polled; any others in the
                        // reply are ignored.
                        storageInfo = storageResponse.getStorages().get(0);
                        refreshUi();
                    } else {
                        // No next poll is scheduled on failure, so polling stops until the next
                        // resume or format start.
                        ToastHelper2.showToast(getString(R.string.get_info_failed));
                    }
                }, throwable -> {
                    ToastHelper2.showToast(getString(R.string.get_info_failed));
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    public void refreshUi() {
        refreshSdcardInfo();
        refreshRecordModeUi();
        refreshCapacityText(storageInfo);
        messageHandler.removeMessages(MSG_REFRESH_STORAGE);
        // Removing first keeps a single pending poll, so loads started from several places don't
        // build parallel chains.
        messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STORAGE, 3000);
    }

    private void refreshRecordModeUi() {
        if (storageInfo == null) {
            AppLog.error(TAG, "refreshStorageRecordModeUI storage is null");
            return;
        }
        final int recordMode = storageInfo.getRecordMode();
        if (recordMode == RECORD_MODE_PICTURE) {
            pictureChangeItem.setSelected(true);
        } else if (recordMode == RECORD_MODE_ALL_DAY) {
            recordAllDayItem.setSelected(true);
        } else {
            // Mode 0 and any unknown mode are shown as picture mode.
            pictureChangeItem.setSelected(true);
            AppLog.debug(TAG, "refreshUI: RECORD_MODE_CLOSE");
        }
    }

    private void setRecordMode(final int mode) {
        final JsonObject command = CommandBuilder.build("SK_SETTING_SET_STORAGE");
        JsonArray jsonArray = new JsonArray(1);
        JsonObject jo = new JsonObject();
        jo.addProperty("recordmode", mode);
        jsonArray.add(jo);
        command.add("storage", jsonArray);

        Single<BaseResponse> single = Single.create((SingleOnSubscribe<BaseResponse>) emitter -> {
            String result = OnvifUtils.callSkySystemData(onvifDevice, command.toString());
            BaseResponse baseResponse = new Gson().fromJson(result, BaseResponse.class);
            emitter.onSuccess(baseResponse);
        });

        Disposable disposable = single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    if (baseResponse != null && baseResponse.isSuccess()) {
                        // Only the local copy is updated; the item was already selected in
                        // onClick, so no redraw is needed.
                        storageInfo.setRecordMode(mode);
                    } else {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        refreshUi();
                    }
                }, throwable -> {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    refreshUi();
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }


    public void refreshCapacityText(StorageResponse.StorageDevice storage) {
        if (storage == null) {
            AppLog.error(TAG, "refreshCapacityText storage is null");
            return;
        }
        /**
         * 获取的值单位是kb
         */
        final long totalStorage = storage.getTotalCapacity();
        final long remainStorage = storage.getRemainCapacity();
        // Example in kb: total 31,000,000 and remain 1,000,000 give used 30,000,000; the text
        // below multiplies by 1024 because formatBytes takes bytes.
        final long usedStorage = totalStorage - remainStorage;

        storageLevel = TfCardType.findByRange(totalStorage);
        AppLog.debug(TAG, "refreshCapacityText: " + storageLevel.name());

        final String totalText = CommonUtils.formatBytes(totalStorage * 1024);
        final String userText = CommonUtils.formatBytes(usedStorage * 1024);

        storageVolumeView.setProgressText(getString(R.string.camera_settings_storage_space_format, userText, totalText));
        // The long total widens to float and Math.round returns an int; values stay in kb, so a 64
        // GiB card gives about 67,108,864, within int range.
        storageVolumeView.setMaxValue(Math.round(totalStorage));
        // Progress uses the same kb unit as the max value, so the bar shows the used share of the
        // card.
        storageVolumeView.setProgress((int) Math.ceil(usedStorage));
    }

    /**
     * Milliseconds used both as the duration of the final progress step and as the poll delay
     * right after a format starts.
     */
    final static int SDCARD_FORMATING_SPEED = 500;

    public void refreshSdcardInfo() {
        if (storageInfo == null) {
            AppLog.error(TAG, "storage is null");
            return;
        }
        refreshCapacityText(storageInfo);
        final int sdcardStatus = storageInfo.getStatus();
        AppLog.debug(TAG, "refreshSdcardInfo: " + sdcardStatus);
        // Each status code sets the title string of its case; codes 2 and 81 also check the
        // previous status to detect a failed format.
        switch (sdcardStatus) {
            case 0:
                sdcardFormatItem.setRightTitle(getString(R.string.hint_not_insert_sdcard));
                break;
            case 1:
                sdcardFormatItem.setRightTitle(getString(R.string.sdcard_status_normal));
                if (circleBarDialog.isVisible()) {
                    // Whenever the progress dialog is visible, status 1 pushes it to step 101 over
                    // 500 ms, ending a format run.
                    circleBarDialog.updateStep(101, SDCARD_FORMATING_SPEED);
                }
                break;
            case 2:
                sdcardFormatItem.setRightTitle(getString(R.string.hint_not_format_sdcard));

                // a formatting run that ends in this state has failed
                if (lastSdcardStatus == 3) {
                    if (circleBarDialog.isVisible()) {
                        // Example: one poll reads 3, the next reads 2; the dialog is pushed to 101
                        // and the failure toast shows.
                        circleBarDialog.updateStep(101, SDCARD_FORMATING_SPEED);
                    }
                    ToastHelper2.showToast(getString(R.string.sdcard_format_fail));
                }
                break;
            case 82:
                sdcardFormatItem.setRightTitle(getString(R.string.hint_sdcard_full));
                break;
            case 3:
                sdcardFormatItem.setRightTitle(getString(R.string.hint_formatting_sdcard));
                break;
            case 83:
                sdcardFormatItem.setRightTitle(getString(R.string.hint_sdcard_exception));
                break;
            case 81:
                sdcardFormatItem.setRightTitle(getString(R.string.hint_sdcard_uninitialized));
                // Same failure handling as status 2: going from 3 straight to 81 counts as a
                // failed format.
                if (lastSdcardStatus == 3) {
                    if (circleBarDialog.isVisible()) {
                        circleBarDialog.updateStep(101, SDCARD_FORMATING_SPEED);
                    }
                    ToastHelper2.showToast(getString(R.string.sdcard_format_fail));
                }
                break;
            case 80:
                // only the status is recorded, the title is left unchanged
                lastSdcardStatus = sdcardStatus;
                break;
            default:
                sdcardFormatItem.setRightTitle("");
                break;
        }
        // Saved after every case so the next poll can compare with it, as the 3-to-2 and 3-to-81
        // checks need.
        lastSdcardStatus = sdcardStatus;
    }

    /**
     * Starts at 1, so the first load never shows a format failure toast, even if the card reports
     * 2 or 81.
     */
    private int lastSdcardStatus = 1;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESS:
                showCircleBarDialog();
                // Starts the progress climb toward step 99 right after the dialog opens.
                messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                messageHandler.removeMessages(MSG_REFRESH_STORAGE);
                // Replaces the pending 3000 ms poll with one after 500 ms, so the formatting
                // status shows soon; the refreshUi after that load goes back to 3000 ms.
                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STORAGE, SDCARD_FORMATING_SPEED);
                break;
            case MSG_UPDATE_PROGRESS:
                if (storageLevel != null) {
                    // The time for the climb to 99 comes from the card's size class, so larger
                    // cards advance more slowly.
                    circleBarDialog.updateStep(99, storageLevel.getReserve());
                } else {
                    // 2000 ms is used when no capacity has been read yet.
                    circleBarDialog.updateStep(99, 2000);
                }
                break;
            case MSG_REFRESH_STORAGE:
                // Each reload that succeeds calls refreshUi, which schedules the next one, so this
                // case keeps the poll chain going.
                loadStorageInfo();
                break;
        }
    }
}
