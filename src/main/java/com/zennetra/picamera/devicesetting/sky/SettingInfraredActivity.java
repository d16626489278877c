/*
 * Shows a camera's day/night mode, fill light mode and light brightness, and sends changes to the
 * auto-light mode and the brightness. onCreate looks up cameraInfo from the "extra_iot_id" extra,
 * builds a CameraSettingsClient and fetches the device capacity on an io thread. On success, back
 * on the main thread, it builds an InfraredController from cameraInfo.getCloudState(). The
 * controller wires the mode items, then fetches properties and redraws the modes, and through
 * refreshLightSettings the light section; onResume repeats the fetch. Every read and write goes
 * through the DeviceProperties cached in cameraInfo.getDeviceStatus(), and light changes are sent
 * with setLight.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.BrightnessConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingInfraredActivity extends BaseActivity
    implements PlayerActions, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
  private final static String TAG = SettingInfraredActivity.class.getSimpleName();

  /**
   * Looked up by id in onPrepare; the cached device properties that every method reads hang off
   * it.
   */
  private CameraInfo cameraInfo;
  /**
   * Built from cameraInfo in onPrepare and cast. It sends the light changes, and its
   * IpcDetectDevice check decides whether the fill light mode is shown.
   */
  private CameraSettingsClient cameraController;

  private LoadingView loadingView = null;
  /**
   * Stays null until a capacity fetch succeeds while the screen is started, so onResume skips the
   * refresh before then.
   */
  private InfraredController infraredController = null;

  private CommonSettingLayout infraredLayout;
  private CommonSettingItemView2 fillLightModeItem, infraredModeItem;

  private TextView lightTitleView;
  private CommonSettingLayout lightSettingLayout;
  private TurnOnOffSettingItemView2 autoLightSwitch;
  private SeekBarSettingItemView brightnessBar;
  /**
   * Holds the code from nextRequestCode that is used when opening the fill light mode screen.
   */
  private int fillLightRequestCode;

  public static void start(Context context, CameraInfo cameraInfo) {
    Intent intent = new Intent(context, SettingInfraredActivity.class);
    intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
    context.startActivity(intent);
  }

  /**
   * Order matters: onFinish2 sets item visibility and click listeners, then onStart4 fetches
   * properties and fills in the texts.
   */
  private void startPresenter(CommonDeviceCapacity capability) {
    infraredController = createPresenter(capability);
    infraredController.onFinish2();
    infraredController.onStart4();
  }

  private InfraredController createPresenter(CommonDeviceCapacity capacity) {
    return new InfraredController(capacity);
  }

  /**
   * The capacity request runs on the io scheduler, and its Boolean result is handled on the main
   * thread. A failure is logged even if the screen has since stopped.
   */
  private void checkDeviceCapacity() {
    loadingView.setVisibility(View.VISIBLE);
    DeviceRx.singleOfDeviceCapacity(cameraInfo)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean succeeded) throws Exception {
            if (!succeeded) {
              AppLog.warn(
                  TAG,
                  "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
            }

            // A stopped screen returns here with the loading view still visible and no controller
            // built, so later resumes refresh nothing.
            if (!isStarted()) {
              return;
            }

            loadingView.setVisibility(View.INVISIBLE);
            if (succeeded) {
              // The cast assumes the cloud state is a CommonDeviceCapacity.
              startPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
            } else {
              ToastHelper2.showToast(getString(R.string.error_request_device_info));
            }
          }
        });
  }

  /**
   * An optimistic toggle: the cached mode flips first (0 becomes 1, any other value becomes 0),
   * the UI redraws, and then the request is sent. A rejected request flips it back. For example,
   * mode 0 becomes 1 in the cache, the switch unchecks and the bar appears; a reply with code 500
   * flips it back to 0 and redraws.
   */
  private void toggleAutoBrightness() {
    DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();
    if (deviceProperties == null || !deviceProperties.getLight().isValid()) {
      AppLog.debug(TAG, "onAutoBrightnessClick, light info is null");
      ToastHelper2.showToast(getString(R.string.fetch_info_failed));
      return;
    }

    BrightnessConfig autoLightInfo = (BrightnessConfig) deviceProperties.getLight().getValue();
    // The config is serialized before the cache changes, but the brightnessmode key is overwritten
    // with newMode next, so the request carries the new mode.
    JsonObject jsonObject = new Gson().toJsonTree(autoLightInfo).getAsJsonObject();
    final int newMode = autoLightInfo.getBrightnessMode() == 0 ? 1 : 0;
    autoLightInfo.setBrightnessMode(newMode);
    jsonObject.addProperty("brightnessmode", newMode);
    // Redraws from the cache, which already holds newMode, so the switch moves before the device
    // answers.
    refreshLightSettings();
    loadingView.setVisibility(View.VISIBLE);
    cameraController.setLight(
        jsonObject,
        new JsonPanelCallback() {
          @Override
          public boolean runOnUiThread() {
            return true;
          }

          @Override
          public void dispatchResponse(@NonNull PanelResponse response) {
            // If the screen is no longer resumed, this hides the loading view and reverts a
            // rejected mode in the cache, then returns before touching other views.
            if (!isResumed()) {
              loadingView.setVisibility(View.GONE);
              if (!response.isSuccess() || response.getCode() != 200) {
                autoLightInfo.setBrightnessMode(autoLightInfo.getBrightnessMode() == 0 ? 1 : 0);
              }
              return; // 界面已经失效
            }
            loadingView.setVisibility(View.GONE);

            if (!response.isSuccess() || response.getCode() != 200) {
              ToastHelper2.showToast(getString(R.string.setting_failed));
              // Reverts the optimistic flip and redraws, so the switch matches the device again.
              autoLightInfo.setBrightnessMode(autoLightInfo.getBrightnessMode() == 0 ? 1 : 0);
              refreshLightSettings();
            } else {
              // The cache already holds newMode from the optimistic update, so this writes the
              // same value again.
              autoLightInfo.setBrightnessMode(newMode);
            }
          }
        });
  }

  /**
   * Unlike the mode toggle, this is not optimistic: the bar stays where the user left it, and the
   * cached brightness changes only on success. A rejected request redraws from the cache, which
   * still holds the old brightness, so the bar snaps back. A response that arrives after the
   * screen has left the resumed state is ignored, and the loading view stays up.
   */
  private void setBrightness(int progress) {
    DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();
    if (deviceProperties == null || !deviceProperties.getLight().isValid()) {
      AppLog.debug(TAG, "onBrightnessChange, light info is null");
      ToastHelper2.showToast(getString(R.string.fetch_info_failed));
      return;
    }

    BrightnessConfig autoLightInfo = (BrightnessConfig) deviceProperties.getLight().getValue();
    JsonObject jsonObject = new Gson().toJsonTree(autoLightInfo).getAsJsonObject();
    // The rest of the cached light config, including the current mode, is sent unchanged.
    jsonObject.addProperty("brightness", progress);
    loadingView.setVisibility(View.VISIBLE);
    cameraController.setLight(
        jsonObject,
        new JsonPanelCallback() {
          @Override
          public boolean runOnUiThread() {
            return true;
          }

          @Override
          public void dispatchResponse(@NonNull PanelResponse response) {
            if (!isResumed()) {
              return; // 界面已经失效
            }
            loadingView.setVisibility(View.GONE);

            if (!response.isSuccess() || response.getCode() != 200) {
              ToastHelper2.showToast(getString(R.string.setting_failed));
              refreshLightSettings();
            } else {
              // progress is captured from the enclosing call; only here does the cache get the new
              // brightness.
              autoLightInfo.setBrightness(progress);
            }
          }
        });
  }

  /**
   * Needs a non-null cached DeviceProperties, since it is used without a check. The light section
   * is shown only for fill light modes 0 and 2; with no fill light value, its visibility is left
   * as it was. Auto mode 0 then checks the switch and hides the bar. Any other mode unchecks the
   * switch and shows the bar at the cached brightness; for example, mode 1 with brightness 80
   * shows the bar at 80.
   */
  private void refreshLightSettings() {
    DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();
    if (deviceProperties.getFillLight() == null || deviceProperties.getFillLight().getValue() == null) {
      AppLog.warn(TAG, "FillLightInfo is null");
    } else {
      int lightMode = ((ModeSetting) deviceProperties.getFillLight().getValue()).getMode();
      if (((deviceProperties.getFillLight() != null)
          && (lightMode == 0 || lightMode == 2))) {
        lightSettingLayout.setVisibility(View.VISIBLE);
      } else {
        lightSettingLayout.setVisibility(View.GONE);
      }
    }

    // Without a valid light config, the switch and the bar keep their previous state.
    if (deviceProperties.getLight() == null || !deviceProperties.getLight().isValid()) {
      AppLog.debug(TAG, "auto light property is null");
      return;
    }

    int autoMode = ((BrightnessConfig) deviceProperties.getLight().getValue()).getBrightnessMode();
    int brightness = ((BrightnessConfig) deviceProperties.getLight().getValue()).getBrightness();
    if (autoMode == 0) {
      autoLightSwitch.setChecked(true);
      brightnessBar.setVisibility(View.GONE);
    } else {
      autoLightSwitch.setChecked(false);
      brightnessBar.setVisibility(View.VISIBLE);
      brightnessBar.setProgress(brightness);
    }
  }

  @Override
  public void showError() {}

  @Override
  public void refreshUi() {}

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  /**
   * Sends once when the finger lifts, not on every progress step.
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    setBrightness(seekBar.getProgress());
  }

  @Override
  public void initViews() {
    // Starts the capacity fetch; the views themselves are bound in initViews2.
    checkDeviceCapacity();
  }

  @Override
  protected void onPrepare() {
    // cameraInfo is looked up in the app state by the id that start puts in the intent.
    if (getIntent() != null) {
      String iotId = getIntent().getStringExtra("extra_iot_id");
      cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
    }

    // The cast assumes DeviceFactory returns a CameraSettingsClient for this camera.
    cameraController = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);

    initViews();
  }

  /**
   * Binds the views. It must run before hideError, because hideError attaches listeners to these
   * fields.
   */
  @Override
  public void updateControls() {
    infraredLayout = findViewById(R.id.layout_infrared_option);
    fillLightModeItem = findViewById(R.id.view_infrared_fill_light_mode);
    infraredModeItem = findViewById(R.id.view_infrared_mode);
    lightTitleView = findViewById(R.id.view_light_setting_title);
    lightSettingLayout = findViewById(R.id.layout_light_setting);
    autoLightSwitch = findViewById(R.id.view_light_auto);
    brightnessBar = findViewById(R.id.view_light_brightness);
    loadingView = findViewById(R.id.view_loading);
  }

  /**
   * Wires the auto-light switch to onClick and the brightness bar to this activity's seek
   * callbacks.
   */
  @Override
  public void hideError() {
    autoLightSwitch.setOnClickListener(this);
    brightnessBar.setOnSeekBarChangeListener(this);
  }

  /**
   * Binding must come before wiring, or hideError would call setters on null fields.
   */
  @Override
  protected void initViews2() {
    updateControls();
    hideError();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.view_light_auto:
        toggleAutoBrightness();
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera_setting_infrared);
    // onPrepare runs directly from onCreate after the layout is set, so the capacity fetch begins
    // on each creation.
    onPrepare();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // infraredController exists only once capacity has been fetched. Each later resume fetches device
    // properties again and redraws the modes.
    if (infraredController != null) {
      infraredController.onStart4();
    }
  }

  /**
   * Holds the device capacity and draws the mode items. activity and owner both refer to the
   * enclosing screen; the controller reaches its views and cameraInfo through activity.
   */
  private class InfraredController implements TaskCallback, View.OnClickListener {
    final SettingInfraredActivity  activity = SettingInfraredActivity.this;
    private TimePeriod autoLightInfo = null;
    private CommonDeviceCapacity capability;
    protected SettingInfraredActivity owner = SettingInfraredActivity.this;

    public InfraredController(CommonDeviceCapacity capacity) {
      this.capability = capacity;
    }

    /**
     * Maps fill light mode 0 to full colour, 1 to infrared and 2 to auto. Any other value is
     * logged and leaves the current text unchanged.
     */
    private void updateNightVisionText(int fillLightMode) {
      int stringID = R.string.night_vision_full_color;
      switch (fillLightMode) {
        case 0:
          stringID = R.string.night_vision_full_color;
          break;
        case 1:
          stringID = R.string.night_vision_infrared;
          break;
        case 2:
          stringID = R.string.night_vision_auto;
          break;
        default:
          AppLog.info(TAG, "refreshUI: unHandle shineMode:" + fillLightMode);
          return;
      }

      activity.fillLightModeItem.setOptionText(
          activity.getString(stringID));
    }

    /**
     * Success and failure both redraw from the cache, so after a failed fetch the screen shows
     * whatever was cached before. Nothing is drawn once the screen has stopped.
     */
    private void fetchPropertiesAndRefresh() {
      DevicePropertyRequestDispatcher.getInstance()
          .requestWithDeviceListener(
              activity.cameraInfo,
              new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                @Override
                public void onFailed() {
                  if (!activity.isStarted()) {
                     return;
                  }

                  refreshModeUI();
                }

                @Override
                public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                  if (!activity.isStarted()) {
                    return;
                  }

                  refreshModeUI();
                }
              });
    }

    /**
     * Without cached properties nothing is redrawn. Day/night modes 0 to 3 map to the day, night,
     * auto and timing model texts, and any other value shows an empty string.
     */
    private void refreshModeUI() {
      DeviceProperties deviceProperties = (DeviceProperties) activity.cameraInfo.getDeviceStatus();
      if (deviceProperties == null) {
        AppLog.debug(TAG, "propertyValue is null");
        return;
      }

      IntProperty infraredProperty = deviceProperties.getDayNightMode();
      if (infraredProperty != null) {
        int infraredMode = infraredProperty.getValue();

        String modeString = "";
        if (0 == infraredMode) {
          activity.infraredModeItem.setOptionText(
              activity.getString(R.string.infrared_day_mode));
        } else if (1 == infraredMode) {
          activity.infraredModeItem.setOptionText(
              activity.getString(R.string.infrared_night_mode));
        } else if (2 == infraredMode) {
          activity.infraredModeItem.setOptionText(
              activity.getString(R.string.infrared_auto_mode));
        } else if (3 == infraredMode) {
          activity.infraredModeItem.setOptionText(
              activity.getString(R.string.timing_model));
        } else {
          activity.infraredModeItem.setOptionText(
              modeString);
        }
      }

      // Fill light mode is read and shown only when the controller is an IpcDetectDevice and the
      // device reports a fill light.
      if (activity.cameraController instanceof IpcDetectDevice
          && deviceProperties.getFillLight() != null
          && deviceProperties.getFillLight().getValue() != null) {
        int fillLightMode = ((ModeSetting) deviceProperties.getFillLight().getValue()).getMode();
        updateNightVisionText(fillLightMode);
      }

      // Without a valid light config, the light section is hidden and the infrared layout draws
      // its divider at the end instead.
      if ((deviceProperties.getLight() == null) || !deviceProperties.getLight().isValid()) {
        activity.lightSettingLayout.setVisibility(View.GONE);
        activity.infraredLayout.setDividerAtEnd(true);
        return;
      }

      activity.lightSettingLayout.setVisibility(View.VISIBLE);
      activity.infraredLayout.setDividerAtEnd(false);
      // refreshLightSettings may hide the section again when the fill light mode is not 0 or 2, so
      // its result decides the final visibility.
      activity.refreshLightSettings();
    }

    /**
     * Called once after setup and again on each resume.
     */
    @Override
    public void onStart4() {
      fetchPropertiesAndRefresh();
    }

    /**
     * The fill light item appears only if the capacity reports both an IR cutter and a fill light.
     * Listeners are attached to both items either way.
     */
    @Override
    public void onFinish2() {
      activity.fillLightModeItem.setVisibility(
          capability.hasIrCutter() && capability.hasFillLight() ? View.VISIBLE : View.GONE);

      activity.infraredModeItem.setOnClickListener(this);
      activity.fillLightModeItem.setOnClickListener(this);
    }

    /**
     * Opens the fill light mode screen with a fresh request code stored on the activity, or the
     * infrared mode screen without one. When the user comes back, onResume fetches again and
     * redraws. Unhandled ids are logged with their resource name.
     */
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.view_infrared_fill_light_mode:
          activity.fillLightRequestCode = activity.nextRequestCode();
          SettingFillLightModeActivity.start(activity, activity.cameraInfo, activity.fillLightRequestCode);
          return;
        case R.id.view_infrared_mode:
          SettingInfraredModeActivity.start(activity, activity.cameraInfo);
          return;
      }

      AppLog.error(
          TAG,
          "onClick not handle view. view id: "
              + ViewUtils.findIdName(R.id.class, v.getId()));
    }
  }
}
