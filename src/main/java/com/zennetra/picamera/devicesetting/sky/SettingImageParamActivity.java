/*
 * Lets the user tune a camera's brightness, contrast, saturation and sharpness with four seek
 * bars, and set all four to 125 with one button. On creation it sets the layout and fetches device
 * properties, then draws the bars from the ImageSettings cached in the inherited device's status.
 * Releasing a bar serializes that cached object with Gson, replaces one field and sends the whole
 * object through CameraSettingsClient.setImage. The cache changes only after the device answers
 * with success and code 200. The cached DeviceProperties object is the shared state that every
 * method reads and writes.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ImageSettings;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;

/** 设置图像参数 */
public class SettingImageParamActivity extends JBaseAlarmVideoActivity
    implements View.OnClickListener {
  /**
   * Each bar's progress mirrors one field of the cached ImageSettings. All four are hidden when
   * the cache has no image property.
   */
  private SeekBarSettingItemView brightnessBar;
  private SeekBarSettingItemView contrastBar;
  private SeekBarSettingItemView saturationBar;
  private SeekBarSettingItemView sharpnessBar;
  private View useDefaultButton;
  private LoadingView loadingView;

  /**
   * Shows the loading view and asks the dispatcher to fetch the device's properties. On failure it
   * shows a toast and hides the spinner, leaving the bars as they were. On success the bars are
   * redrawn from device.getDeviceStatus(), not from the propertyValue argument. loadingView must
   * be bound before this runs.
   */
  private void requestDeviceParams() {
    loadingView.setVisibility(View.VISIBLE);
    DevicePropertyRequestDispatcher.getInstance()
        .requestWithDeviceListener(
            device,
            new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
              @Override
              public void onFailed() {
                Log.w(tag, "initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
              }

              @Override
              public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                refreshSeekBars();
                loadingView.setVisibility(View.INVISIBLE);
              }
            });
  }

  /**
   * When no image properties are cached, all four bars are hidden. If ensureFieldInfoList returns
   * null, the bars are shown but keep their current progress.
   */
  private void refreshSeekBars() {
    // The cast assumes the device status is a DeviceProperties; any other type throws
    // ClassCastException.
    DeviceProperties deviceProperties = (DeviceProperties) device.getDeviceStatus();
    if (deviceProperties == null || deviceProperties.getImage() == null) {
      brightnessBar.setVisibility(View.GONE);
      contrastBar.setVisibility(View.GONE);
      saturationBar.setVisibility(View.GONE);
      sharpnessBar.setVisibility(View.GONE);
      return;
    }

    ImageSettings imageSettings = (ImageSettings) deviceProperties.getImage().getValue();
    brightnessBar.setVisibility(View.VISIBLE);
    contrastBar.setVisibility(View.VISIBLE);
    saturationBar.setVisibility(View.VISIBLE);
    sharpnessBar.setVisibility(View.VISIBLE);

    if (imageSettings != null) {
      brightnessBar.setProgress(imageSettings.getBrightness());
      contrastBar.setProgress(imageSettings.getContrast());
      saturationBar.setProgress(imageSettings.getSaturation());
      sharpnessBar.setProgress(imageSettings.getSharpness());
    }
  }

  /**
   * json is a full snapshot of the cached settings with one field replaced, and the flip and
   * whitebalance keys are removed so they are not sent. type and value are not sent either; they
   * are used only after success, to write the new value into the cache.
   */
  private void sendImageParams(
      final ImageParamType type, @Nullable JsonObject json, final int value) {
    if (json != null) {
      json.remove("flip");
      json.remove("whitebalance");
    }

    ((CameraSettingsClient)deviceInterface).setImage(
        json,
        new JsonPanelCallback() {
          // Returning true asks for the response on the UI thread, which dispatchResponse needs
          // because it touches views and shows toasts.
          @Override
          public boolean runOnUiThread() {
            return true;
          }

          @Override
          public void dispatchResponse(@NonNull PanelResponse response) {
            // A response that arrives after the screen has left the resumed state is dropped, even
            // on success, so the cache keeps the old value until the next fetch.
            if (!isResumed()) {
              return; // 界面已经失效
            }

            // Both checks must pass, so isSuccess true with code 500 still counts as failure. The
            // cache still holds the old value, so refreshSeekBars snaps the dragged bar back.
            if (!response.isSuccess() || response.getCode() != 200) {
              ToastHelper2.showToast(getString(R.string.setting_failed));
              refreshSeekBars();
              return;
            }

            // The status is read again rather than captured, so the update goes into whatever
            // object the device holds now. If that object has no image value, nothing is recorded.
            DeviceProperties parsing =
                (DeviceProperties) device.getDeviceStatus();
            if (parsing == null
                || parsing.getImage() == null
                || parsing.getImage().getValue() == null) {
              return;
            }
            ImageSettings imageParams = (ImageSettings) parsing.getImage().getValue();
            // Only the field matching type is written; the other three keep their cached values.
            if (type == ImageParamType.brightness) {
              imageParams.setBrightness(value);
            } else if (type == ImageParamType.contrast) {
              imageParams.setContrast(value);
            } else if (type == ImageParamType.saturation) {
              imageParams.setSaturation(value);
            } else if (type == ImageParamType.sharpness) {
              imageParams.setSharpness(value);
            }
          }
        });
  }

  /**
   * Runs when a bar is released. Without cached image values nothing is sent, and the bar stays
   * where it was dragged. Otherwise it builds the request from the cache, sets the bar and sends;
   * the cache itself is not touched here.
   */
  private void onParamChanged(ImageParamType type, int progress) {
    DeviceProperties deviceProperties = (DeviceProperties) device.getDeviceStatus();

    if (deviceProperties == null
        || deviceProperties.getImage() == null
        || deviceProperties.getImage().getValue() == null) {
      AppLog.debug(tag, "imageParam is null");
      return;
    }

    ImageSettings imageParam = (ImageSettings) deviceProperties.getImage().getValue();
    // addProperty replaces an existing member with the same name, so only the chosen key differs
    // from the cache. For example, brightness 125 dragged to 140 sends the cached object with only
    // brightness changed to 140.
    JsonObject newJson = new Gson().toJsonTree(imageParam).getAsJsonObject();
    if (type == ImageParamType.brightness) {
      newJson.addProperty("brightness", progress);
      brightnessBar.setProgress(progress);
    } else if (type == ImageParamType.contrast) {
      newJson.addProperty("contrast", progress);
      contrastBar.setProgress(progress);
    } else if (type == ImageParamType.saturation) {
      newJson.addProperty("saturation", progress);
      saturationBar.setProgress(progress);
    } else if (type == ImageParamType.sharpness) {
      newJson.addProperty("sharpness", progress);
      sharpnessBar.setProgress(progress);
    }
    sendImageParams(type, newJson, progress);
  }

  /**
   * Follows the same request pattern as sendImageParams, but sets all four fields to 125 in one
   * call and does not remove flip or whitebalance. The cache and the bars change only on success.
   */
  private void resetDefaultParams() {
    DeviceProperties deviceProperties = (DeviceProperties) device.getDeviceStatus();

    if (deviceProperties == null
        || deviceProperties.getImage() == null
        || deviceProperties.getImage().getValue() == null) {
      AppLog.debug(tag, "imageParam is null");
      return;
    }

    ImageSettings imageParam = (ImageSettings) deviceProperties.getImage().getValue();
    JsonObject newJson = new Gson().toJsonTree(imageParam).getAsJsonObject();
    newJson.addProperty("brightness", 125);
    newJson.addProperty("contrast", 125);
    newJson.addProperty("saturation", 125);
    newJson.addProperty("sharpness", 125);
    ((CameraSettingsClient)deviceInterface).setImage(
            newJson,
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

            if (!response.isSuccess() || response.getCode() != 200) {
              ToastHelper2.showToast(getString(R.string.setting_failed));
              // The bars have not moved, so no redraw is needed on failure.
              return;
            }

            DeviceProperties parsing =
                (DeviceProperties) device.getDeviceStatus();
            if (parsing == null
                || parsing.getImage() == null
                || parsing.getImage().getValue() == null) {
              return;
            }
            ImageSettings imageParams = (ImageSettings) parsing.getImage().getValue();
            imageParams.setBrightness(125);
            imageParams.setContrast(125);
            imageParams.setSaturation(125);
            imageParams.setSharpness(125);
            // Redraws so the bars show the 125 values just written to the cache.
            refreshSeekBars();
          }
        });
  }

  /**
   * The device id from getAliDeviceId travels under the "extra_iot_id" key.
   */
  public static void start(Context context, CameraInfo cameraInfo) {
    Intent intent = new Intent(context, SettingImageParamActivity.class);
    intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
    context.startActivity(intent);
  }

  @Override
  protected void onPrepare() {
    super.onPrepare();
    // The fetch starts only after the base preparation has run.
    requestDeviceParams();
  }

  @Override
  protected void initViews2() {
    super.initViews2();
    brightnessBar = findViewById(R.id.view_brightness);
    contrastBar = findViewById(R.id.view_contrast);
    saturationBar = findViewById(R.id.view_saturation);
    sharpnessBar = findViewById(R.id.view_sharpness);
    useDefaultButton = findViewById(R.id.view_use_default_params);
    loadingView = findViewById(R.id.view_loading);

    // Each bar gets its own listener tagged with its type, which tells onParamChanged which field
    // to change.
    useDefaultButton.setOnClickListener(this);
    brightnessBar.setOnSeekBarChangeListener(new ParamSeekListener(ImageParamType.brightness));
    contrastBar.setOnSeekBarChangeListener(new ParamSeekListener(ImageParamType.contrast));
    saturationBar.setOnSeekBarChangeListener(new ParamSeekListener(ImageParamType.saturation));
    sharpnessBar.setOnSeekBarChangeListener(new ParamSeekListener(ImageParamType.sharpness));
  }

  @Override
  public void onClick(View v) {
    // Only the reset button is handled; other ids fall through.
    switch (v.getId()) {
      case R.id.view_use_default_params:
        resetDefaultParams();
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting_image_param);
    // onPrepare is called straight after setContentView, so a property fetch starts on each
    // creation.
    onPrepare();
  }

  private enum ImageParamType {
    brightness,
    contrast,
    saturation,
    sharpness
  };

  /**
   * Acts only when the finger lifts, so one drag sends one request rather than one per progress
   * step.
   */
  private class ParamSeekListener implements SeekBar.OnSeekBarChangeListener {
    private ImageParamType paramType;

    public ParamSeekListener(ImageParamType paramType) {
      this.paramType = paramType;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      onParamChanged(paramType, seekBar.getProgress());
    }
  }
}
