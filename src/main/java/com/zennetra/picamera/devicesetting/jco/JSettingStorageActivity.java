/*
 * Shows a camera's memory card settings and lets the user change them: used and total space, card
 * status, recording mode and formatting. While the activity is started, queryStorageStatus and
 * handler messages form a polling loop. Each successful query redraws the views from the camera's
 * DeviceProperties and queues another query after 3 seconds, and each failed one retries after 10
 * seconds. onPause clears all pending messages, which stops the loop. Formatting goes from the
 * confirm dialog to the format request, then to a progress dialog that a later polled status
 * closes; the mode and format handlers read and write the same DeviceProperties object that
 * updateViews renders.
 */
package com.zennetra.picamera.devicesetting.jco;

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
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.TfCardType;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.DoubleProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.dialog.CircleBarDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.ProgressSettingItemView;

public class JSettingStorageActivity extends BaseActivity implements View.OnClickListener, WeakHandler.MessageListener {
	private static final String TAG = JSettingStorageActivity.class.getSimpleName();
	/**
	 * Codes for messages sent to handler and routed by handleMessage; MSG_POLL_STATUS is what
	 * keeps the status query repeating.
	 */
	private static final int MSG_SHOW_PROGRESS = 10001;
	private static final int MSG_UPDATE_PROGRESS = 10002;
	private static final int MSG_POLL_STATUS = 10003;
	public static final int STATE_IDLE = 0;
	public static final int STATE_BUSY = 1;
	public static final int STATE_DONE = 2;
	// ---------- ui components ----------
	private CheckSettingItemView pictureChangeItem, recordAllDayItem;
	private ProgressSettingItemView volumeItem;
	private CommonSettingItemView3 formatItem;
	private ConfirmDialog formatDialog;
	private CircleBarDialog circleBarDialog;

	// ---------- data ----------
	private int lastStatus = 1;
	private CommonDevice commonDevice;
	private CameraInfo device;
	/**
	 * Size class of the card, set from the total capacity in refreshCapacityText; it stays null
	 * until a capacity is known, and MSG_UPDATE_PROGRESS then uses 2000 instead.
	 */
	private TfCardType capacityLevel;
	/**
	 * Built with this activity as its MessageListener, so queued messages arrive in handleMessage.
	 */
	private WeakHandler handler = new WeakHandler(this);

	// ---------- layout life cycle ----------

	public static void launch(Context context, CameraInfo device) {
		Intent intent = new Intent(context, JSettingStorageActivity.class);
		// Only the device id travels in the intent, and onPrepare looks the camera up again from
		// the app state.
		intent.putExtra("extra_iot_id", device.getAliDeviceId());
		context.startActivity(intent);
	}

	@Override
	protected void onPrepare() {
		Intent intent = getIntent();
		String iotId;
		// 获取摄像机iotId
		if (intent != null) {
			iotId = intent.getStringExtra("extra_iot_id");
			this.device = App.getInstance().getAppState().getCameraById(iotId);
			// The cast relies on the factory returning a CommonDevice for this camera; device and
			// commonDevice are left null when there is no intent.
			this.commonDevice = (CommonDevice) DeviceFactory.createDevice(this.device);
		}
	}

	@Override
	protected void initViews2() {
		this.findViewById(R.id.view_sdcard_format).setOnClickListener(this);
		this.findViewById(R.id.view_sdcard_volume).setOnClickListener(this);
		volumeItem = findViewById(R.id.view_sdcard_volume);
		formatItem = findViewById(R.id.view_sdcard_format);
		formatItem.setOnClickListener(this);
		pictureChangeItem = findViewById(R.id.view_picture_change);
		pictureChangeItem.setOnClickListener(this);
		recordAllDayItem = findViewById(R.id.view_record_all_day);
		recordAllDayItem.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jco_camera_setting_storage);
		// Runs after setContentView, so device and commonDevice are set before any click or status
		// query uses them.
		onPrepare();
		formatDialog = new ConfirmDialog();
		formatDialog.setHintText(getString(R.string.hint_format_sdcard));
		formatDialog.setTitle(getString(R.string.reminder));
		formatDialog.setListener(new BaseDialogFragment.DialogListener() {
			@Override
			public void onCancel(BaseDialogFragment dialog) {
				dialog.dismiss();
			}

			@Override
			public void onConfirm(BaseDialogFragment dialog) {
				confirmFormat();
				dialog.dismiss();
			}
		});
		circleBarDialog = new CircleBarDialog();
	}

	@Override
	public void onClick(View v) {
		// Clicks act only when the cached device status is a DeviceProperties; any other value is
		// logged and the click is ignored.
		BasePropertyValue property = device.getDeviceStatus();
		if (!PropertyTypeChecks.isDeviceProperties(property)) {
			ValidationLog.logPropertyMismatch(TAG, property, "onClick");
			return;
		}
		final DeviceProperties properties = (DeviceProperties) property;
		if (v.getId() == R.id.view_sdcard_format) {
			IntProperty status = properties.getStorageStatus();
			// a card is present: normal, not formatted, uninitialized, full or exception
			if (status != null && (status.getValue() == 1 || status.getValue() == 2
					|| status.getValue() >= 81 && status.getValue() <= 83)) {
				// Status 0 (no card) and 3 (formatting) never reach here, so a format cannot start
				// without a card or while one is already running.
				showFormatDialog();
			}
		} else if (v == pictureChangeItem || v == recordAllDayItem) {
			// 1 records on events, 2 all day; the choice shows once the camera has taken it
			final int mode = v == recordAllDayItem ? 2 : 1;
			// The local property changes only after the camera replies with success and code 200,
			// so a failed request leaves the old selection on screen.
			commonDevice.setStorageRecordMode(mode, properties, new JsonPanelCallback() {
				@Override
				public boolean runOnUiThread() {
					return true;
				}

				@Override
				public void dispatchResponse(@NonNull PanelResponse response) {
					if (response.isSuccess() && response.getCode() == 200 && properties.getStorageRecordMode() != null) {
						properties.getStorageRecordMode().setValue(mode);
						updateViews();
					} else {
						ToastHelper2.showToast(getString(R.string.setting_failed));
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.queryStorageStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping every message stops the poll loop and any pending progress step; onResume
		// starts the loop again with a fresh query.
		handler.removeCallbacksAndMessages(null);
	}

	public void queryStorageStatus() {
		DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(device, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
			@Override
			public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
				// Results that arrive after the activity stops are dropped, so no new poll is
				// queued and the loop ends there.
				if (JSettingStorageActivity.this.isStarted()) {
					onStorageInfoLoaded();
				}
			}

			@Override
			public void onFailed() {
				if (JSettingStorageActivity.this.isStarted()) {
					handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 10 * 1000);
				}
			}
		});
	}

	public void onStorageInfoLoaded() {
		// Clearing the title first means that a status code applyStatus does not map leaves the
		// title empty instead of keeping the previous text.
		resetStorageInfo();
		updateViews();
		// Each successful load queues the next query, which repeats the status check every 3
		// seconds.
		handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 3 * 1000);
	}

	/**
	 * Clears the card state shown, so a status the camera no longer reports is not left on screen.
	 */
	public void resetStorageInfo() {
		formatItem.setRightTitle("");
	}

	private void updateViews() {
		BasePropertyValue property = device.getDeviceStatus();
		if (!PropertyTypeChecks.isDeviceProperties(property)) {
			ValidationLog.logPropertyMismatch(TAG, property, "updateViews");
			return;
		}
		DeviceProperties properties = (DeviceProperties) property;
		refreshCapacityText(properties);
		IntProperty status = properties.getStorageStatus();
		if (status != null) {
			applyStatus(status.getValue());
		}
		IntProperty mode = properties.getStorageRecordMode();
		if (mode != null) {
			// Any mode other than 2, unknown values included, shows the event recording item as
			// selected.
			recordAllDayItem.setSelected(mode.getValue() == 2);
			pictureChangeItem.setSelected(mode.getValue() != 2);
		}
	}

	public void refreshCapacityText(DeviceProperties deviceProperties) {
		DoubleProperty totalCap = deviceProperties.getStorageTotalCapacity();
		DoubleProperty remainCap = deviceProperties.getStorageRemainCapacity();
		if (totalCap == null || remainCap == null) {
			return;
		}
		double total = totalCap.getValue();
		// The level is looked up from the total truncated to a whole number, so 30.9 is looked up
		// as 30.
		this.capacityLevel = TfCardType.findByRange((long) total);
		AppLog.debug(TAG, "refreshCapacityText: " + this.capacityLevel.name());
		// Values are multiplied by 1024 before formatting, so a total of 30000 is passed in as
		// 30720000.
		String totalCapText = CommonUtils.formatBytes(total * 1024);
		double usedValue = total - remainCap.getValue();
		String usedCapText = CommonUtils.formatBytes(usedValue * 1024);
		volumeItem.setProgressText(getString(R.string.camera_settings_storage_space_format, usedCapText, totalCapText));
		// The maximum is rounded and the progress rounded up. A total of 100.4 with 40.2 remaining
		// gives a maximum of 100 and a progress of 61, so any used space shows at least 1.
		volumeItem.setMaxValue((int) Math.round(total));
		volumeItem.setProgress((int) Math.ceil(usedValue));
	}

	private void confirmFormat() {
		commonDevice.formatStorageMedium(new JsonPanelCallback() {
			@Override
			public boolean runOnUiThread() {
				return true;
			}

			@Override
			public void dispatchResponse(@NonNull PanelResponse response) {
				if (response.isSuccess() && response.getCode() == 200) {
					// Success only opens the progress dialog; the end of the format is detected
					// later, when the polled status reaches applyStatus.
					handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
				} else {
					ToastHelper2.showToast(getString(R.string.hint_format_failed));
				}
			}
		});
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_SHOW_PROGRESS:
				this.showCircleBarDialog();
				handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
				// Any pending poll is replaced by one due in 1 second, so the status is checked
				// sooner while the card formats.
				handler.removeMessages(MSG_POLL_STATUS);
				handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 1000);
				break;
			case MSG_UPDATE_PROGRESS:
				if (this.capacityLevel != null) {
					// Moves the dialog toward step 99 with the size class's reserve value, or with
					// 2000 when no size class is known yet.
					circleBarDialog.updateStep(99, this.capacityLevel.getReserve());
				} else {
					circleBarDialog.updateStep(99, 2000);
				}
				break;
			case MSG_POLL_STATUS:
				queryStorageStatus();
				break;
		}
	}

	/**
	 * Shows the card status; lastStatus keeps the one shown before, so a format that ends in a
	 * card still not formatted (2) or uninitialized (81) is reported as failed.
	 */
	private void applyStatus(int status) {
		int text;
		switch (status) {
			case 0:
				text = R.string.hint_not_insert_sdcard;
				break;
			case 1:
				text = R.string.sdcard_status_normal;
				break;
			case 2:
				text = R.string.hint_not_format_sdcard;
				break;
			case 3:
				text = R.string.hint_formatting_sdcard;
				break;
			case 81:
				text = R.string.hint_sdcard_uninitialized;
				break;
			case 82:
				text = R.string.hint_sdcard_full;
				break;
			case 83:
				text = R.string.hint_sdcard_exception;
				break;
			default:
				text = 0;
				break;
		}
		// An unmapped code leaves the title as it is; after resetStorageInfo, that means the title
		// stays empty.
		if (text != 0) {
			formatItem.setRightTitle(getString(text));
		}
		// Example: successive polls giving 1, 3, 2 leave lastStatus at 3 when status 2 arrives, so
		// the format is reported as failed; 3 followed by 1 counts as success.
		boolean formatFailed = lastStatus == 3 && (status == 2 || status == 81);
		// Step 101 is sent only while the progress dialog is showing, either on a normal card or
		// on a failed format.
		if ((status == 1 || formatFailed) && circleBarDialog.isVisible()) {
			circleBarDialog.updateStep(101, 500);
		}
		if (formatFailed) {
			ToastHelper2.showToast(getString(R.string.sdcard_format_fail));
		}
		// Stored after the checks, so the next call compares against this status.
		lastStatus = status;
	}

	private void showFormatDialog() {
		formatDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "formatDialog");
	}

	private void showCircleBarDialog() {
		circleBarDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "circleBarDialog");
	}
}
