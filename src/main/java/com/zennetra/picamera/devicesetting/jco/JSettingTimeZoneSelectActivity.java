/*
 * Lets the user pick a camera's time zone from a list parsed from a bundled JSON asset, then sends
 * the choice to the camera. onPrepare reads the camera id and current zone index from the intent,
 * creates the device and starts loadTimeZones. That method parses the asset on an IO thread, then
 * fills the ListView on the main thread with the current zone scrolled to and marked. Tapping a
 * row sends that row's position as the zone id and shows a loading view, and the screen closes
 * once the camera confirms.
 */
package com.zennetra.picamera.devicesetting.jco;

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
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.settings.device.TimeZoneInfo;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class JSettingTimeZoneSelectActivity extends BaseActivity {
	private static final String TAG = JSettingTimeZoneSelectActivity.class.getSimpleName();
	/**
	 * Adapter over the parsed zones that marks one row, chosen by position, with a selected right
	 * icon.
	 */
	private static class TimeZoneAdapter extends BaseAdapter {

		private List<TimeZoneInfo> timeZones;
		private int selectedPosition = 0;

		public TimeZoneAdapter(List<TimeZoneInfo> timeZones) {
			this.timeZones = timeZones;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, and the ListView only asks getView for positions below
			// this count.
			return timeZones != null ? timeZones.size() : 0;
		}

		@Override
		public TimeZoneInfo getItem(int position) {
			return timeZones != null ? timeZones.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 首先判断convertview是否存在
			// 如果不存在，则加载模板
			// 如果存在进行缓存
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered; a recycled row has both
				// its text and its icon state reset below, so it never keeps another row's mark.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timezone_select, parent, false);
			}
			TextView textView = convertView.findViewById(R.id.view_timezone);
			ImageView icon = convertView.findViewById(R.id.view_right_icon);
			textView.setText(timeZones.get(position).getName());
			if (selectedPosition == position) {
				icon.setSelected(true);
			} else {
				icon.setSelected(false);
			}
			return convertView;
		}

	}

	private ListView timeZoneList;
	private LoadingView loadingView;

	// data
	private TimeZoneAdapter adapter;
	private CameraInfo device = null;
	private BaseIotDevice iotDevice;
	/**
	 * Position in the list of the camera's current zone, 0 when the intent carries none.
	 */
	private int timeZoneId = 0;

	private void loadTimeZones() {
		Single.create(new SingleOnSubscribe<List<TimeZoneInfo>>() {
			@Override
			public void subscribe(SingleEmitter<List<TimeZoneInfo>> emitter) throws Exception {
				// Both streams are closed by try-with-resources whether parsing ends or fails.
				try (InputStream jsonStream = getAssets().open("timezone/JGTimeZone.json");
					 InputStreamReader jsonReader = new InputStreamReader(jsonStream, StandardCharsets.UTF_8)) {
					List<TimeZoneInfo> timeZoneList = new Gson().fromJson(jsonReader, new TypeToken<List<TimeZoneInfo>>() {
					}.getType());
					emitter.onSuccess(timeZoneList);
				} catch (IOException e) {
					e.printStackTrace();
					// A missing or unreadable asset yields an empty list, which onSuccess skips. A
					// parse error is not an IOException, so Single.create routes it to onError,
					// where it is only printed.
					emitter.onSuccess(Collections.emptyList());
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<List<TimeZoneInfo>>() {
					@Override
					public void onSubscribe(Disposable disposable) {

					}

					@Override
					public void onSuccess(List<TimeZoneInfo> timeZones) {
						// The load runs off the main thread, so the activity may already be
						// destroyed when the list arrives.
						if (JSettingTimeZoneSelectActivity.this.isDestroyed()) {
							AppLog.error(TAG,"onSuccess: activity has been destroyed");
							return;
						}
						if (timeZones.isEmpty()) {
							AppLog.warn(TAG,"onSuccess: timezone list is empty");
							return;
						}
						adapter = new TimeZoneAdapter(timeZones);
						timeZoneList.setAdapter(adapter);
						// timeZoneId is used as a row position, so it has to match the order of
						// entries in the asset.
						timeZoneList.setSelection(timeZoneId);
						adapter.setSelectedPosition(timeZoneId);
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}
				});
	}

	private void setTimeZone(int position) {
		// The list position is sent as the zone id, so the list order and the camera's ids must
		// agree; the cast relies on the factory having made a CommonDevice.
		loadingView.setVisibility(View.VISIBLE);
		((CommonDevice) iotDevice).setTimeZone(position, new ResultBeanBase() {
			@Override
			public boolean runOnUiThread() {
				return true;
			}

			@Override
			public void onResult(TypedPanelResponse<JcpResult> response) {
				// A reply that arrives after the activity is destroyed is ignored, so no view is
				// touched.
				if(isDestroyed()){
					return;
				}
				AppLog.error(TAG,"setTimeZone, isSuccess:" + response.isSuccess() + ",code:" + response.getCode());
				loadingView.setVisibility(View.GONE);
				// Success also needs a non-null data body; the screen then closes without updating
				// the adapter's mark.
				if (response.isSuccess() && response.getData() != null) {
					JSettingTimeZoneSelectActivity.this.finish();
				} else {
					ToastHelper2.showToast(getString(R.string.setting_failed));
				}
			}
		});
	}

	public static void start(Context context, CameraInfo device, int timeZoneId) {
		Intent intent = new Intent(context, JSettingTimeZoneSelectActivity.class);
		intent.putExtra("extra_iot_id", device.getAliDeviceId());
		intent.putExtra("extra_timezone_id", timeZoneId);
		context.startActivity(intent);
	}

	@Override
	protected void onPrepare() {
		if (getIntent() != null) {
			Intent intent = getIntent();
			String iotId = intent.getStringExtra("extra_iot_id");
			// A missing extra defaults to 0, the first zone in the list.
			this.timeZoneId = intent.getIntExtra("extra_timezone_id", 0);
			this.device = App.getInstance().getAppState().getCameraById(iotId);
		}
		// Runs even when there is no intent, with device still null.
		iotDevice = DeviceFactory.createDevice(this.device);
		// Loading starts here, called from onCreate after setContentView.
		loadTimeZones();
	}

	@Override
	protected void initViews2() {
		timeZoneList = findViewById(R.id.view_timezone_list);
		loadingView = findViewById(R.id.view_loading);
		timeZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap sends a request at once; nothing compares the tapped row with the
				// current zone first.
				setTimeZone(position);
				// analytics
				UmengEventReporter.reportIpcSettingTimezoneClick(JSettingTimeZoneSelectActivity.this);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jco_camera_setting_time_zone_select);
		onPrepare();
	}

}
