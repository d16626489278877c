/*
 * Shows and edits a camera's timed-shutdown schedule and lets the user power the camera on or off.
 * The camera is resolved from the intent id, capability data is loaded through DeviceRx, and a
 * DeviceController then starts a property sync. refreshUI redraws the period list, the switch and
 * the power button from the cached DeviceProperties in cameraInfo. Period edits come back from
 * SelectTimePeriodActivity in onActivityResult2, are checked against the adapter, and the whole
 * list is sent with setShutdownPlan. Toggle, plan and power requests all go through a
 * CameraSettingsClient, update the cached status on success and then redraw.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

// Setting of shutdown time.
public class SettingShutdownActivity extends BaseActivity implements PlayerActions, View.OnClickListener {

	private final static String TAG = SettingShutdownActivity.class.getSimpleName();

	/**
	 * View fields are bound in updateControls and stay null until it runs; refreshUI, the click
	 * handlers and the loading spinner all dereference them.
	 */
	private ImageView addPeriodButton;
	private TextView shutdownButton;
	private TurnOnOffSettingItemView2 timingShutdownSwitch;
	private RecyclerView periodsList;
	private TimePeriodsAdapter periodsAdapter;
	private LoadingView loadingView = null;
	private TextView cyclePeriodTitle = null;

	/**
	 * Resolved in onPrepare from the extra_iot_id extra. Its cached device status is what
	 * refreshUI reads and what the device response callbacks write back into.
	 */
	private CameraInfo cameraInfo;
	/**
	 * Both dialogs are built once in hideError; showShutdownDialog picks one of them into
	 * currentDialog.
	 */
	private SingleButtonDialog upgradeDialog;
	private CenterDialog centerDialog;
	/**
	 * Replaced by a new controller each time capability loading succeeds.
	 */
	private DeviceController deviceController = null;
	/**
	 * Last dialog shown; onBackPressed and the cancel button dismiss it.
	 */
	private DialogFragment currentDialog;

	/**
	 * Shared by hideError and showShutdownDialog, so the confirm dialog always reports to this one
	 * instance.
	 */
	public ShutdownDialogListener dialogListener = new ShutdownDialogListener();

	/**
	 * Handles the two-button confirm dialog; confirmed is reset to false each time
	 * showShutdownDialog prepares that dialog.
	 */
	private class ShutdownDialogListener implements CenterDialog.ButtonListener {
		boolean confirmed;

		@Override
		public void onLeftClick(CenterDialog dialog) {
			Log.d(TAG, "onLeftButtonClick: cancel");
			// Cancel only dismisses the current dialog, so no power command is sent.
			currentDialog.dismiss();
		}

		@Override
		public void onRightClick(CenterDialog dialog) {

			// A fresh client is built from cameraInfo on each confirm; only a CameraSettingsClient
			// can send power commands, so any other device type is logged and the click does
			// nothing.
			BaseIotDevice device = DeviceFactory.createDevice(cameraInfo);
			if (!(device instanceof CameraSettingsClient)) {
				AppLog.error(TAG, "onImageFlipClick() device not northwind");
				return;
			}
			((CameraSettingsClient) device).setPowerControl(0, 0, new JsonPanelCallback() {
				@Override
				public boolean runOnUiThread() {
					return true;
				}

				@Override
				public void dispatchResponse(final @NonNull PanelResponse panelResponse) {
					if (panelResponse.isSuccess()) {
						ToastHelper2.showToast(getString(R.string.shutdown_success));
						ToastUtils.logOperation(String.format(getString(R.string.log_device_off), cameraInfo.getDisplayName()));
						// On success the operation is logged with the camera's display name and
						// the app goes to HomeActivity; on failure the user stays on this screen.
						HomeActivity.startHome(SettingShutdownActivity.this,true);
					} else {
						ToastHelper2.showToast(getString(R.string.shutdown_failed));
					}
				}
			});
		}
	}

	/**
	 * While OTA status is 1, only the single-button upgrade notice is shown, so no shutdown can be
	 * confirmed. Otherwise the confirm dialog gets fresh texts and the listener whose right button
	 * powers the camera off.
	 */
	private void showShutdownDialog() {
		// The caller keeps this non-null: shutdownDevice returns early when the cached status is
		// null.
		DeviceProperties skyDevicePropertyValue = (DeviceProperties) cameraInfo.getDeviceStatus();
		IntProperty otaState = skyDevicePropertyValue.getOtaStatus();

		skyDevicePropertyValue.getShutdownSwitch();

		if (otaState != null && otaState.getValue() == 1) {
			currentDialog = upgradeDialog;
		} else {
			centerDialog.setTitle(getString(R.string.remind))
					.setHintText(getString(R.string.confirm_shutdown_device_status_normal_hint))
					.setRightText(getString(R.string.confirm),false)
					.setLeftText(getString(R.string.cancel),false)
					.setListener(dialogListener);
			dialogListener.confirmed = false;
			currentDialog = centerDialog;
		}

		// The dialog is put into the R.id.dialog_fragment container only when it is not yet added;
		// later calls reuse the added fragment and just show it.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!currentDialog.isAdded()) {
			transaction.replace(R.id.dialog_fragment, currentDialog);
		}
		transaction.show(currentDialog);
		transaction.commit();
	}

	@Override
	public void onClick(View view) {
		// Handles the three views registered in hideError; any other id is logged by its resource
		// name.
		switch (view.getId()) {
			case R.id.view_timing_shutdown:
				toggleTimingShutdown();
				break;
			case R.id.view_shutdown:
				shutdownDevice();
				break;
			case R.id.add_time_period_button:
				// A new request code is taken for each launch. isOperate false marks a new period,
				// unlike a list-item click, which passes true with the index and the existing
				// period.
				requestCode = nextRequestCode();
				SelectTimePeriodActivity.SelectTimePeriodParams params = new SelectTimePeriodActivity.SelectTimePeriodParams();
				params.isOperate = false;
				params.isShutdownSettings = true;
				params.title = getString(R.string.setting_shutdown_time);
				SelectTimePeriodActivity.start(this, params, requestCode);
				break;
			default:
				AppLog.error(TAG, "onClick no handle view: " + ViewUtils.findIdName(R.id.class, view.getId()));
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes a visible dialog and leaves the screen only when no dialog is showing.
		Fragment dialog = this.currentDialog;
		if (dialog != null && dialog.isVisible()) {
			this.currentDialog.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	private int requestCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated before onPrepare so later view lookups find their ids.
		setContentView(R.layout.activity_camera_setting_shutdown);
		onPrepare();
	}
	@Override
	protected void onPrepare() {
		// Looks up the camera in app state by the id that start() puts in the intent; refreshUi
		// then begins the capability load.
		if (getIntent() != null) {
			String iotId = getIntent().getStringExtra("extra_iot_id");
			cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
		}
		refreshUi();
		initViews();
	}

	@Override
	public void updateControls() {
		// Must run before hideError, which registers listeners on these views; initViews2 calls
		// the two in that order.
		addPeriodButton = findViewById(R.id.add_time_period_button);
		timingShutdownSwitch = findViewById(R.id.view_timing_shutdown);
		periodsList = findViewById(R.id.view_time_periods);
		cyclePeriodTitle = findViewById(R.id.view_cycle_period_title);
		loadingView = findViewById(R.id.view_loading);
		shutdownButton = findViewById(R.id.view_shutdown);
	}

	@Override
	public void showError() {

	}

	@Override
	public void initViews() {

	}

	@Override
	public void hideError() {
		// Builds the period list, makes this activity the click listener for the three controls,
		// and creates both dialogs once; showShutdownDialog only reconfigures them later.
		initTimePeriodList();
		addPeriodButton.setOnClickListener(this);
		shutdownButton.setOnClickListener(this);
		timingShutdownSwitch.setOnClickListener(this);

		upgradeDialog = new SingleButtonDialog();
		upgradeDialog.setTitle(getString(R.string.reminder))
				.setButton(getString(R.string.confirm), true)
				.setGravity(Gravity.CENTER)
				.setMessage(getString(R.string.confirm_shutdown_device_status_upgrade_hint));

		centerDialog = new CenterDialog();
		centerDialog.setListener(dialogListener);
	}
	@Override
	protected void initViews2() {

		updateControls();
		hideError();
	}
	@Override
	public void refreshUi() {
		// Starts the capability load, which leads to a sync; the view redraw itself is done by
		// refreshUI.
		loadCameraCapacity();
	}

	/**
	 * 定时关机 时段列表
	 */
	private void initTimePeriodList() {
		periodsAdapter = new TimePeriodsAdapter();
		periodsList.setAdapter(periodsAdapter);
		// Clicking an item opens SelectTimePeriodActivity in edit mode with its position and
		// period; they come back as EXTRA_INDEX and EXTRA_PERIOD in onActivityResult2.
		periodsAdapter.setOnItemClickListener(new TimePeriodsAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int pos, TimePeriod item) {
				requestCode = nextRequestCode();
				SelectTimePeriodActivity.SelectTimePeriodParams params = new SelectTimePeriodActivity.SelectTimePeriodParams();
				params.isOperate = true;
				params.index = pos;
				params.period = item;
				params.isShutdownSettings = true;
				params.title = getString(R.string.setting_shutdown_time);
				SelectTimePeriodActivity.start(SettingShutdownActivity.this, params, requestCode);
			}
		});

		// Vertical list with an inset divider drawn between the rows.
		periodsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		divider.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
		periodsList.addItemDecoration(divider);
	}


	/**
	 * 加载摄像机功能，以便给出正确的设置 UI。
	 */
	private void loadCameraCapacity(){

		loadingView.setVisibility(View.VISIBLE);

		// The request runs on the io scheduler and delivers a success flag on the main thread. The
		// loaded data itself is read back from cameraInfo.getCloudState().
		DeviceRx.singleOfDeviceCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean success) throws Exception {
				if (!success) {
					AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
				}
				// Failure is logged even after the screen stops, but views and toasts are touched
				// only while it is started.
				if (!isStarted()) {
					return;
				}
				loadingView.setVisibility(View.INVISIBLE);
				if (success) {
					bindDeviceInfo((CommonDeviceCapacity) cameraInfo.getCloudState());
				} else {
					ToastHelper2.showToast(getString(R.string.error_request_device_info));
				}
			}
		});
	}

	/**
	 * 更新设备信息
	 */
	private  void bindDeviceInfo(CommonDeviceCapacity deviceInfo) {

		// A new controller is made for each successful load. onFinish2 runs before onStart4, and
		// onStart4 starts the property sync.
		deviceController = createDeviceController(deviceInfo);
		deviceController.onFinish2();
		deviceController.onStart4();
	}


	/**
	 * 监听 界面上的控件
	 */
	private class DeviceController implements TaskCallback, View.OnClickListener {

		protected SettingShutdownActivity activity = SettingShutdownActivity.this;
		final SettingShutdownActivity ownerActivity = SettingShutdownActivity.this;

		private CommonDeviceCapacity deviceInfo;
		private CameraSettingsClient camera = null;

		public DeviceController(CommonDeviceCapacity deviceInfo) {
			this.deviceInfo = deviceInfo;
			camera = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);
		}

		@Override
		public void onStart4() {
			ownerActivity.syncDeviceSettings();
		}

		@Override
		public void onFinish2() {

		}

		@Override
		public void onClick(View v) {
		}

		/**
		 * Observable.create is subscribed without a scheduler, so camera.reboot() runs
		 * synchronously on the calling thread. A result is emitted only when cameraInfo and its
		 * DeviceEntity exist; the result drives a success or failure toast.
		 */
		private void checkRebootResult() {

			Observable.create(new ObservableOnSubscribe<Boolean>() {
				@Override
				public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

					if (ownerActivity.cameraInfo != null) {
						DeviceEntity aliDeviceInfo = ownerActivity.cameraInfo.getAliDevice();
						AppLog.debug(TAG, "subscribe : " + aliDeviceInfo);
						if (aliDeviceInfo != null) {
							boolean ret =  false;
							if (camera != null) {
								ret = camera.reboot();
							}
							// Emits false when no client was built, which produces the failure
							// toast.
							emitter.onNext(ret);
						} else {
							AppLog.debug(TAG, "subscribe: aliDeviceInfo = null");
						}
					} else {
						AppLog.debug(TAG, "subscribe: cameraInfo = null");
					}
					// Completes in every branch, so when nothing was emitted no toast appears.
					emitter.onComplete();
				}
			}).subscribe(new Observer<Boolean>() {
				@Override
				public void onSubscribe(Disposable d) {
				}

				@Override
				public void onNext(Boolean success) {
					AppLog.debug(TAG, "success:" + success);

					if (success) {
						ToastHelper2.showToastWithDuration(ownerActivity.getString(R.string.reboot_success), Toast.LENGTH_LONG);
					} else {
						ToastHelper2.showToast(ownerActivity.getString(R.string.setting_failed));
					}
				}

				@Override
				public void onError(Throwable e) {
					AppLog.debug(TAG, "onError = " + e.getMessage());
				}

				@Override
				public void onComplete() {
					AppLog.debug(TAG, "onComplete: ");
				}
			});

		}

	}

	/**
	 *使能 定时关机
	 */
	private void toggleTimingShutdown() {

		// Sends the switch's current checked state as 1 or 0; the spinner is hidden again when the
		// response arrives, whatever its result.
		BaseIotDevice device = DeviceFactory.createDevice(cameraInfo);
		if (!(device instanceof CameraSettingsClient)) {
			AppLog.error(TAG, "onImageFlipClick() device not northwind");
			return;
		}
		loadingView.setVisibility(View.VISIBLE);

		int enable = timingShutdownSwitch.isChecked() ? 1 : 0;

		((CameraSettingsClient) device).setShutdownSwitch(enable, new JsonPanelCallback() {
			@Override
			public boolean runOnUiThread() {
				return true;
			}

			@Override
			public void dispatchResponse(final @NonNull PanelResponse panelResponse) {

				loadingView.setVisibility(View.INVISIBLE);
				// Success needs both isSuccess and code 200; anything else shows a failure toast.
				if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
					DeviceProperties skyDevicePropertyValue = (DeviceProperties) cameraInfo.getDeviceStatus();
					if (skyDevicePropertyValue == null) {
						return;
					}
					// Updates or creates the cached switch property so refreshUI shows the new
					// state without another sync.
					if (skyDevicePropertyValue.getShutdownSwitch() != null) {
						skyDevicePropertyValue.getShutdownSwitch().setValue(enable);
					} else {
						IntProperty intProperty = new IntProperty();
						intProperty.setValue(enable);
						skyDevicePropertyValue.setShutdownSwitch(intProperty);
					}
				} else {
					ToastHelper2.showToast(getString(R.string.setting_failed));
				}
				// Runs on both paths; after a failure it resets the switch from the unchanged
				// cached value, undoing the visual toggle.
				refreshUI();
			}
		});
	}
	/**
	 * 同步设备设置
	 */
	private void syncDeviceSettings(){

		// Both outcomes hide the spinner and redraw from the cached status, and both are skipped
		// once the activity is no longer started.
		loadingView.setVisibility(View.VISIBLE);
		DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
			@Override
			public void onFailed() {
				if (!isStarted()) {
					return;
				}
				loadingView.setVisibility(View.INVISIBLE);
				refreshUI();
			}

			@Override
			public void onSucceeded(@NonNull BasePropertyValue value) {
				if (!isStarted()) {
					return;
				}
				loadingView.setVisibility(View.INVISIBLE);
				refreshUI();
			}
		});
	}

	// update time periods data to adapter
	private void addEnabledPeriods(TimePeriod[] data) {
		// Null or empty arrays add nothing. Otherwise only non-null entries whose enable equals
		// TimePeriod.ENABLED are appended, in order; for [A enabled, null, B disabled] only A is
		// added.
		if (data == null || data.length == 0) {
			return;
		}
		for (int i = 0; i < data.length; i ++) {
			if (data[i] != null && data[i].getEnable() == TimePeriod.ENABLED) {
				periodsAdapter.addPeriod(data[i]);
			}
		}
	}

	/**
	 * Rebuilds the screen from cached status. The list is cleared first so repeated calls do not
	 * duplicate rows; with no status it stays empty and the other controls keep their state.
	 */
	private void refreshUI() {
		// initialize
		periodsAdapter.clearPeriods();
		DeviceProperties skyDevicePropertyValue = (DeviceProperties) cameraInfo.getDeviceStatus();
		if (skyDevicePropertyValue == null) {
			AppLog.debug(TAG, "refreshUI, SkyIPCPropertyValue is null");
			return;
		}

		// update time periods data to adapter
		GenericProperty property = skyDevicePropertyValue.getShutdownPlan();
		if (property != null) {
			// The plan's generic value is expected to hold a TimePeriod array.
			TimePeriod[] data = (TimePeriod[])property.getValue();
			AppLog.error(TAG, "refreshUI, data:" + Arrays.toString(data));
			addEnabledPeriods(data);
			periodsAdapter.notifyDataSetChanged();
		}
		
		IntProperty shutdownSwitchProperty = skyDevicePropertyValue.getShutdownSwitch();
		// A value of 1 shows the schedule section with the switch on; any other value hides it;
		// without the property these controls are left unchanged.
		if (shutdownSwitchProperty != null) {
			int enableValue = shutdownSwitchProperty.getValue();
			if (enableValue == 1) {
				timingShutdownSwitch.setChecked(true);
				cyclePeriodTitle.setVisibility(View.VISIBLE);
				addPeriodButton.setVisibility(View.VISIBLE);
				periodsList.setVisibility(View.VISIBLE);
			} else {
				timingShutdownSwitch.setChecked(false);
				cyclePeriodTitle.setVisibility(View.GONE);
				addPeriodButton.setVisibility(View.GONE);
				periodsList.setVisibility(View.GONE);
			}
		}

		IntProperty CameraStateProperty = skyDevicePropertyValue.getDeviceStatus();
		if (CameraStateProperty != null) {
			// Status 2 offers start-up, status 1 offers shutdown, and any other or missing status
			// hides the button; shutdownDevice branches on the same values.
			if (CameraStateProperty.getValue() == 2) {
				shutdownButton.setVisibility(View.VISIBLE);
				shutdownButton.setText(R.string.one_key_start_up);	
			} else if (CameraStateProperty.getValue() == 1) {
				shutdownButton.setVisibility(View.VISIBLE);
				shutdownButton.setText(R.string.one_key_shutdown);	
			} else {
				shutdownButton.setVisibility(View.INVISIBLE);
			}
		} else {
				shutdownButton.setVisibility(View.INVISIBLE);
		}
		
	}

	// shutdown device
	public void shutdownDevice() {

		// OTA status 1 blocks with a toast. Status 2 powers on at once with no confirmation. Any
		// other non-null status opens showShutdownDialog. A null status does nothing.
		BaseIotDevice device = DeviceFactory.createDevice(cameraInfo);
		if (!(device instanceof CameraSettingsClient)) {
			AppLog.error(TAG, "onImageFlipClick() device not northwind");
			return;
		}

		DeviceProperties deviceProperties = (DeviceProperties) this.cameraInfo.getDeviceStatus();
		if (deviceProperties == null) {
			return;
		}

		IntProperty CameraState = deviceProperties.getDeviceStatus();
		IntProperty otaState = deviceProperties.getOtaStatus();
		if (otaState != null && otaState.getValue() == 1) {
			ToastHelper2.showToast(getString(R.string.device_is_upgrading_hint));
			return;
		}	

		if (CameraState != null) {
			if (CameraState.getValue() == 2) {
				((CameraSettingsClient) device).setPowerControl(1, 0, new JsonPanelCallback() {
					@Override
					public boolean runOnUiThread() {
						return true;
					}

					@Override
					public void dispatchResponse(final @NonNull PanelResponse panelResponse) {
						if (panelResponse.isSuccess()) {
							ToastHelper2.showToast(getString(R.string.startup_success));
							ToastUtils.logOperation(String.format(
									getString(R.string.log_device_on), cameraInfo
											.getDisplayName()));
							HomeActivity.startHome(SettingShutdownActivity.this,true);
						} else {
							ToastHelper2.showToast(getString(R.string.startup_failed));
						}
					}
				});
			} else {
				showShutdownDialog();
			}
		}
	}

	/**
	 * 确定 增加，删除，修改 时间段
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 回传数据
	 */
	@Override
	public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
		// The picked period is applied to the adapter, then the whole list is saved; a rejected
		// period returns early, so nothing is sent. Cancel redraws from the cache.
		if (resultCode == RESULT_OK) {
			TimePeriod period = data.getParcelableExtra("EXTRA_PERIOD");
			int operate = data.getIntExtra("EXTRA_OPERATE", 0);
			int index = data.getIntExtra("EXTRA_INDEX", -1);
			switch (operate) {
				case SelectTimePeriodActivity.MODE_CREATE: // 增加
					// A new period is refused if it overlaps any existing one, then if
					// isConflicting, with -1 as the index and 600 as the third argument, reports a
					// conflict.
					if (periodsAdapter.isOverlappingAny(period)) {
						ToastHelper2.showToast(getString(R.string.add_plan_failed_conflict));
						return;
					}

					if (periodsAdapter.isConflicting(-1, period, 600)) {
						ToastHelper2.showToast(getString(R.string.add_plan_failed_too_close));
						return;
					}

					periodsAdapter.addPeriod(period);
					break;
				case SelectTimePeriodActivity.MODE_EDIT: // 修改
					// Edit runs the same two checks but passes its own index, so the entry being
					// changed is given to both checks.
					if (periodsAdapter.isOverlapping(index, period)) {
						ToastHelper2.showToast(getString(R.string.modify_plan_failed_conflict));
						return;
					}

					if (periodsAdapter.isConflicting(index, period, 600)) {
						ToastHelper2.showToast(getString(R.string.modify_plan_failed_too_close));
						return;
					}

					// When EXTRA_INDEX is missing (-1) no entry is replaced, yet the unchanged
					// list is still saved.
					if (index != -1) {
						periodsAdapter.replacePeriod(index, period);
					}
					break;
				// Any operate value other than the two modes removes the entry at index.
				default: // 删除
					periodsAdapter.removePeriod(index);
					break;
			}
			// The adapter is already changed before the device confirms; saveTimePeriods handles
			// the outcome.
			saveTimePeriods();
		} else if (resultCode == RESULT_CANCELED) {
			refreshUI();
		}
	}

	/**
	 *增加，删除，修改 之后，保存时段
	 */
	private void saveTimePeriods() {
		// On success the cached plan is set from the adapter's array. refreshUI runs on both
		// paths, so a failed save drops the local edit by rebuilding the list from the old cached
		// plan.
		JsonPanelCallback callback = new JsonPanelCallback() {
			@Override
			public boolean runOnUiThread() {
				return true;
			}

			@Override
			public void dispatchResponse(final @NonNull PanelResponse panelResponse) {
				if (panelResponse.isSuccess() && panelResponse.getCode() == 200)
				{
					DeviceProperties skyDevicePropertyValue = (DeviceProperties) cameraInfo.getDeviceStatus();
					GenericProperty property = skyDevicePropertyValue.getShutdownPlan();
					if (property != null) {
						property.setValue(periodsAdapter.getPeriodsArray());
					} else {
						property = new GenericProperty<>();
						property.setValue(periodsAdapter.getPeriodsArray());
						skyDevicePropertyValue.setShutdownPlan(property);
					}


				} else {
					ToastHelper2.showToast(getString(R.string.setting_failed));
				}
				refreshUI();
			}
		};

		BaseIotDevice device = DeviceFactory.createDevice(cameraInfo);
		if (!(device instanceof CameraSettingsClient)) {
			AppLog.error(TAG, "onImageFlipClick() device not northwind");
			return;
		}

		if (device != null) {
			((CameraSettingsClient) device).setShutdownPlan(periodsAdapter.getPeriods(), callback);
		}
	}

	/**
	 *创造 设备控制器
	 */
	private DeviceController createDeviceController(CommonDeviceCapacity deviceInfo) {
		// Each call creates a separate controller with its own client.
		return new DeviceController(deviceInfo);
	}

	/**
	 * Only the device id travels in the intent; onPrepare gets the full CameraInfo from app state,
	 * so the camera must already be registered there.
	 */
	public static void start(Context context, CameraInfo cameraInfo) {
		Intent intent = new Intent(context, SettingShutdownActivity.class);
		intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
		context.startActivity(intent);
	}

}
