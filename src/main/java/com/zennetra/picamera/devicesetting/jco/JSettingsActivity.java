/*
 * Runs a camera's main settings screen. It resolves the camera from the intent, shows its name,
 * then requests the device capacity and, after that, the device properties. A successful capacity
 * result creates a SettingsPresenter; its onFinish2 wires the alarm, storage, password and
 * tracking items and sets storage and tracking visibility. The property request then starts, and
 * its completion calls onStart4, which disables items of an offline camera and fills in the
 * network text. Taps on the other items are handled by the activity, which opens the matching
 * screen. onResume retries a missed capacity request, refreshes the name, re-runs onStart4 when it
 * can and checks the firmware.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmActivity;
import com.zennetra.picamera.devicesetting.sky.SettingPasswordActivity;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.ota.QueryOtaInfoByUserRequest;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView4;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JSettingsActivity extends BaseActivity implements PlayerActions, View.OnClickListener {
	private static final String TAG = JSettingsActivity.class.getSimpleName();
	private CameraInfo camera = null;
	private CommonSettingItemView alarmItem = null;
	private CommonSettingItemView cloudItem = null;
	private CommonDevice controller;
	private CommonSettingItemView imageItem = null;
	private LoadingView loadingView = null;
	private CommonSettingItemView networkItem = null;
	private CommonSettingItemView nameItem = null;
	private TurnOnOffSettingItemView4 movingTrackSwitch;
	private CommonSettingItemView passwordItem = null;
	private SettingsPresenter presenter = null;
	private CommonSettingLayout settingsLayout = null;
	private CommonSettingItemView storageItem = null;
	private CommonSettingItemView timeZoneItem = null;
	private CommonTitleView titleView = null;
	private CommonSettingItemView advanceItem = null;
	/**
	 * Subscription of the pending property request, kept so that onDestroy can cancel it.
	 */
	private Disposable propertyRequest = null;
	/**
	 * Set when a capacity result lands while the screen is stopped; onResume clears it and asks
	 * again.
	 */
	private boolean capacityRequestPending = false;

	/**
	 * Created once per successful capacity result. It handles the alarm, storage, password and
	 * tracking items and applies enable and visibility rules based on the camera's online state
	 * and capacity.
	 */
	private class SettingsPresenter implements TaskCallback, View.OnClickListener {
		private CommonDeviceCapacity cameraSetting;
		/**
		 * Set to true in onFinish2 and to false from onDestroy through setActive.
		 */
		private boolean isActive = false;
		protected JSettingsActivity hostActivity = JSettingsActivity.this;
		final JSettingsActivity settingsActivity = JSettingsActivity.this;

		public SettingsPresenter(CommonDeviceCapacity cameraSetting) {
			this.cameraSetting = cameraSetting;
		}

		public boolean isActive() {
			return this.isActive;
		}

		@Override
		public void onClick(View view) {
			// Items are matched by identity against the activity's fields. Each navigating branch
			// returns, so one tap opens at most one screen.
			if (this.settingsActivity.alarmItem == view) {
				UmengEventReporter.reportIpcSettingAlarmClick(settingsActivity);
				JSettingAlarmActivity.start(hostActivity, this.settingsActivity.camera);
				return;
			}
			if (this.settingsActivity.passwordItem == view) {
				SettingPasswordActivity.start(hostActivity, this.settingsActivity.camera);
				return;
			}
			if (this.settingsActivity.storageItem == view) {
				UmengEventReporter.reportIpcSettingStorageClick(settingsActivity);
				JSettingStorageActivity.launch(hostActivity, this.settingsActivity.camera);
				return;
			}
			if (this.settingsActivity.movingTrackSwitch == view) {
				// The reported value is the negation of the switch's checked state, read at the
				// moment of the click.
				UmengEventReporter.reportIpcSettingHumanTrackingClick(settingsActivity, !settingsActivity.movingTrackSwitch.isChecked());
				onDataUpdated();
			}
		}

		public void onDataUpdated() {
		}

		@Override
		public void onFinish2() {
			this.isActive = true;
			this.settingsActivity.alarmItem.setOnClickListener(this);
			this.settingsActivity.storageItem.setOnClickListener(this);
			this.settingsActivity.passwordItem.setOnClickListener(this);
			this.settingsActivity.movingTrackSwitch.setOnClickListener(this);
			// Enables the tracking switch that updateControls disabled and disables the network
			// item. onStart4 may disable the switch again later if the camera is offline.
			this.settingsActivity.movingTrackSwitch.setEnabled(true);
			this.settingsActivity.networkItem.setEnabled(false);
			updateItemVisibility();
		}

		@Override
		public void onStart4() {
			// Called after the property request completes and again from onResume; each call reads
			// camera.isOnline() afresh.
			disableItemsIfOffline();
			updateNetworkStatus();
		}

		public void setActive(boolean active) {
			this.isActive = active;
		}

		/**
		 * An online device shows the wired-network text. Any other camera shows the offline text
		 * and gets a clickable network item.
		 */
		private void updateNetworkStatus() {
			CommonSettingItemView item = settingsActivity.networkItem;
			JSettingsActivity activity = settingsActivity;
			int rs;
			if (settingsActivity.camera.isOnline()) {
				rs = R.string.wired_network;
			} else {
				// Only the offline branch makes the item clickable; for an online camera the
				// item's clickability is left as it was.
				settingsActivity.networkItem.setClickable(true);
				rs = R.string.offline;
			}
			item.setValueText(activity.getString(rs));
		}

		/**
		 * Applies to every camera that is not online, whatever its connection. Items are
		 * only disabled here and never re-enabled.
		 */
		protected void disableItemsIfOffline() {
			if (!this.settingsActivity.camera.isOnline()) {
				this.settingsActivity.alarmItem.setEnabled(false);
				this.settingsActivity.storageItem.setEnabled(false);
				this.settingsActivity.imageItem.setEnabled(false);
				this.settingsActivity.timeZoneItem.setEnabled(false);
				this.settingsActivity.passwordItem.setEnabled(false);
				this.settingsActivity.cloudItem.setEnabled(false);
				this.settingsActivity.networkItem.setEnabled(false);
				this.settingsActivity.movingTrackSwitch.setEnabled(false);
			}
		}

		private void updateItemVisibility() {
			// This reads the capacity stored on the camera, not the cameraSetting passed to the
			// constructor. When the camera has no cloud state, both items keep their current
			// visibility.
			CommonDeviceCapacity cameraSetting = (CommonDeviceCapacity) this.settingsActivity.camera.getCloudState();
			if (cameraSetting != null) {
				// Storage is shown if either a TF card or HD is reported; for example, with no TF
				// card but hasHd() true, the item is still shown.
				if (cameraSetting.hasTfCard() || cameraSetting.hasHd()) {
					this.settingsActivity.storageItem.setVisibility(View.VISIBLE);
				} else {
					this.settingsActivity.storageItem.setVisibility(View.GONE);
				}
				if (cameraSetting.hasMoveTrack()) {
					this.settingsActivity.movingTrackSwitch.setVisibility(View.VISIBLE);
				} else {
					this.settingsActivity.movingTrackSwitch.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Wraps the listener-based dispatcher in a Completable so that a 10-second timeout and
	 * main-thread delivery can be added. The spinner stays visible until either outcome runs.
	 */
	private void requestDeviceProperties() {
		this.loadingView.setVisibility(View.VISIBLE);
		Completable.create(new CompletableOnSubscribe() {
			@Override
			public void subscribe(final CompletableEmitter emitter) throws Exception {
				DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(JSettingsActivity.this.camera,
						new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
							@Override
							public void onFailed() {
								Log.w(TAG, "initDevicePropertyValue() onFailed");
								// After a timeout, or after onDestroy disposes the request, the
								// emitter is disposed, so a late failure is only logged and not
								// signalled again.
								if (emitter.isDisposed()) {
									AppLog.error(TAG, "initDevicePropertyValue() onFailed emitter is dispose");
									return;
								}
								emitter.onError(
										new IOException(JSettingsActivity.this.getString(R.string.error_request_device_info)));
							}

							@Override
							public void onSucceeded(@NonNull BasePropertyValue value) {
								// The property value itself is not read here; completion alone is
								// what triggers onStart4.
								emitter.onComplete();
							}
						});
			}
		}).timeout(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new CompletableObserver() {
					@Override
					public void onComplete() {
						// presenter is assigned in startPresenter before this request starts, so
						// it is non-null here.
						JSettingsActivity.this.presenter.onStart4();
						JSettingsActivity.this.loadingView.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onError(Throwable e) {
						int resId = R.string.error_request_device_info;
						// The timeout operator fails with TimeoutException, which selects the
						// request_timeout text. For example, no answer within 10 s gives that
						// toast, while an IOException from onFailed gives
						// error_request_device_info.
						if (e instanceof TimeoutException) {
							resId = R.string.request_timeout;
						}
						ToastHelper2.showToast(JSettingsActivity.this.getString(resId));
						JSettingsActivity.this.loadingView.setVisibility(View.INVISIBLE);
					}

					// The Disposable is kept in its own field, so clearing disposables in onPause
					// does not cancel this request; it is disposed in onDestroy.
					@Override
					public void onSubscribe(Disposable d) {
						JSettingsActivity.this.propertyRequest = d;
					}
				});
	}

	/**
	 * Only cameras the account owns are checked. The red dot on the name item shows when current and
	 * latest firmware differ, for example "1.0" against "1.1". TextUtils.equals treats two nulls
	 * as equal. Non-200 codes and failures leave the dot as it was.
	 */
	private void requestUpgradeInfo() {
		// Cameras the account does not own skip the request entirely.
		if (this.camera.isOwner()) {
			AppLog.error(TAG, "requestUpgradeSoftwareInfo: ");
			RequestSender requestSender = new RequestSender<>();
			QueryOtaInfoByUserRequest request = new QueryOtaInfoByUserRequest();
			request.setIotId(this.camera.getAliDeviceId());
			requestSender.setRequestInfo(request).send(
					new RequestCallback<QueryOtaInfoByUserRequest, FirmwareInfo>() {
						@Override
						public void onFailure(ApiRequest<QueryOtaInfoByUserRequest> apiRequest, Exception e) {
						}

						@Override
						public Class<FirmwareInfo> getDataType() {
							return FirmwareInfo.class;
						}

						@Override
						public void onResponse(ApiRequest<QueryOtaInfoByUserRequest> request,
								IoTResult<FirmwareInfo> response) {
							if (response.getCode() == 200) {
								FirmwareInfo firmwareInfo = response.getData();
								String current = firmwareInfo.getCurrentVersion();
								String version = firmwareInfo.getVersion();
								nameItem.setRedDotVisible(!TextUtils.equals(current, version));
							}
						}

						@Override
						public boolean runOnUiThread() {
							return true;
						}

						@Override
						public void onTimeout(ApiRequest<QueryOtaInfoByUserRequest> request) {
						}
					});
		}
	}

	/**
	 * Only the device id is passed, under the "extra_iot_id" key that onPrepare reads.
	 */
	public static void start(Context context, CameraInfo camera) {
		Intent intent = new Intent(context, JSettingsActivity.class);
		intent.putExtra("extra_iot_id", camera.getAliDeviceId());
		context.startActivity(intent);
	}

	/**
	 * Listeners and visibility are set before properties are requested, so the onStart4 triggered
	 * by the request's completion runs on an already wired presenter.
	 */
	private void startPresenter(CommonDeviceCapacity cameraSetting) {
		this.presenter = createPresenter(cameraSetting);
		this.presenter.onFinish2();
		requestDeviceProperties();
	}

	private SettingsPresenter createPresenter(CommonDeviceCapacity cameraSetting) {
		return new SettingsPresenter(cameraSetting);
	}

	private void openNetworkSettings() {
		JSettingNetworkActivity.launch(this, this.camera);
	}

	@Override
	public void initViews() {
		checkDeviceCapacity();
	}

	/**
	 * Needs loadingView already bound, so updateControls must have run first. Capacity is fetched
	 * on the IO scheduler and handled on the main thread.
	 */
	private void checkDeviceCapacity() {
		this.loadingView.setVisibility(View.VISIBLE);
		DeviceRx.singleOfDeviceCapacity(this.camera).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean result) throws Exception {
						if (!result.booleanValue()) {
							AppLog.warn(JSettingsActivity.TAG, "request device capacity failed. cameraInfo: " + camera.toDebugString());
						}
						// The capacity result can arrive after the screen has stopped; then no
						// view is touched and the request is repeated on resume.
						if (!JSettingsActivity.this.isStarted()) {
							JSettingsActivity.this.capacityRequestPending = true;
						} else {
							JSettingsActivity.this.loadingView.setVisibility(View.INVISIBLE);
							// On success, the capacity stored on the camera goes to
							// startPresenter. A failure on a started screen shows
							// error_request_device_info and creates no presenter.
							if (result.booleanValue()) {
								CommonDeviceCapacity cameraSetting = (CommonDeviceCapacity) JSettingsActivity.this.camera.getCloudState();
								JSettingsActivity.this.startPresenter(cameraSetting);
								return;
							}
							ToastHelper2.showToast(JSettingsActivity.this.getString(R.string.error_request_device_info));
						}
					}
				});
	}

	@Override
	protected void onPrepare() {
		if (getIntent() != null) {
			String deviceId = getIntent().getStringExtra("extra_iot_id");
			// Looks up the camera in the app-wide state by the id that start() put in the intent.
			this.camera = App.getInstance().getAppState().getCameraById(deviceId);
		}
		this.controller = (CommonDevice) DeviceFactory.createDevice(this.camera);
		// These calls touch bound views and the camera, so updateControls must have run and the
		// lookup must have found the camera.
		showError();
		refreshUi();
		initViews();
	}

	/**
	 * The cloud item is hidden for cameras the account does not own, and also whenever
	 * CommonUtils.isEnabled() is true. The network item is always hidden on this screen.
	 */
	@Override
	public void showError() {
		if (!this.camera.isOwner()) {
			this.cloudItem.setVisibility(View.GONE);
		}
		if (CommonUtils.isEnabled()) {
			this.cloudItem.setVisibility(View.GONE);
		}
		this.networkItem.setVisibility(View.GONE);
	}

	@Override
	protected void initViews2() {
		updateControls();
		hideError();
	}

	@Override
	public void hideError() {
		// Attaches the activity as the listener for the six items it handles itself; the presenter
		// attaches itself to the other four later, in onFinish2.
		this.nameItem.setOnClickListener(this);
		this.timeZoneItem.setOnClickListener(this);
		this.cloudItem.setOnClickListener(this);
		this.advanceItem.setOnClickListener(this);
		this.networkItem.setOnClickListener(this);
		this.imageItem.setOnClickListener(this);
	}

	@Override
	public void refreshUi() {
		this.nameItem.setValueText(this.camera.getDisplayName());
	}

	@Override
	public void onClick(View view) {
		if (this.nameItem == view) {
			UmengEventReporter.reportIpcSettingDeviceInfoClick(this);
			JSettingDeviceInfoActivity.start(this, this.camera);
		} else if (this.cloudItem == view) {
			UmengEventReporter.reportIpcSettingCloudClick(this);
			CloudMarketActivity.startDevice(this, this.camera);
		} else if (this.advanceItem == view) {
			UmengEventReporter.reportIpcSettingAdvantageClick(this);
			JAdvanceSettingActivity.start(this, this.camera);
		} else if (this.networkItem == view) {
			UmengEventReporter.reportIpcSettingNetworkClick(this);
			// The network item's title is compared with the wired_network string. A match only
			// shows a toast; anything else opens the network settings screen.
			if (this.getString(R.string.wired_network).equals(this.networkItem.getRightTitle())) {
				ToastHelper2.showToast(this.getString(R.string.already_connect_wired_network));
			} else {
				this.openNetworkSettings();
			}
		} else if (this.imageItem == view) {
			UmengEventReporter.reportIpcSettingImageClick(this);
			JSettingImageActivity.start(this, this.camera);
		} else if (this.timeZoneItem == view) {
			JSettingDeviceTimeActivity.start(this, this.camera);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jco_camera_setting);
		// onPrepare runs right after the layout is set, so the capacity request starts during
		// onCreate.
		onPrepare();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a property request still in flight, so its observer no longer runs on the
		// destroyed screen and a later dispatcher failure finds the emitter disposed.
		if (this.propertyRequest != null) {
			this.propertyRequest.dispose();
		}
		// presenter is still null here if no capacity request ever succeeded.
		if (this.presenter != null) {
			this.presenter.setActive(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.disposables.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before retrying, so a result that again arrives while stopped can
		// set it anew.
		if (this.capacityRequestPending) {
			this.capacityRequestPending = false;
			checkDeviceCapacity();
		}
		// Runs on every resume, so a changed display name is shown when the user returns.
		refreshUi();
		// presenter stays null until a capacity request succeeds, and the device status must also
		// be non-null before the offline and network checks are redone.
		if (!(this.presenter == null || this.camera.getDeviceStatus() == null)) {
			this.presenter.onStart4();
		}
		// The firmware check runs on every resume, but only does anything for owned cameras.
		requestUpgradeInfo();
	}

	@Override
	public void updateControls() {
		this.titleView = (CommonTitleView) findViewById(R.id.layout_title);
		this.settingsLayout = (CommonSettingLayout) findViewById(R.id.layout_settings);
		this.nameItem = (CommonSettingItemView) findViewById(R.id.view_setting_name);
		this.alarmItem = (CommonSettingItemView) findViewById(R.id.view_setting_alarm_switch);
		this.storageItem = (CommonSettingItemView) findViewById(R.id.view_setting_storage);
		this.imageItem = (CommonSettingItemView) findViewById(R.id.view_setting_image);
		this.passwordItem = (CommonSettingItemView) findViewById(R.id.view_setting_password);
		this.timeZoneItem = (CommonSettingItemView) findViewById(R.id.view_setting_time_zone);
		this.cloudItem = (CommonSettingItemView) findViewById(R.id.view_setting_cloud_service);
		this.networkItem = (CommonSettingItemView) findViewById(R.id.view_setting_network);
		this.advanceItem = (CommonSettingItemView) findViewById(R.id.view_setting_advance);
		this.movingTrackSwitch = (TurnOnOffSettingItemView4) findViewById(R.id.view_moving_track);
		this.loadingView = (LoadingView) findViewById(R.id.view_loading);
		// Stays disabled until the presenter's onFinish2 enables it, so the switch cannot be used
		// before a capacity result arrives.
		this.movingTrackSwitch.setEnabled(false);
	}
}
