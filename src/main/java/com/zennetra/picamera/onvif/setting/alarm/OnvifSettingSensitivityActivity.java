/*
 * Presents a three-choice sensitivity picker (high, medium, low) for one alarm detection kind on
 * an ONVIF camera and sends the chosen level to the device. launch puts the device and the alarm
 * settings into TimedObjectCache and passes only their keys, plus the alarm type, through the
 * Intent; onPrepare takes the settings back out and reads the type. onResume marks the stored
 * level, and a click picks a level that setDetectionLevel routes by alarm type to one of five
 * setters. Each setter writes the new level and a matching threshold into the shared
 * AlarmSettingInfo before sending, then restores the old level and redraws if the device answers
 * false or the request errors.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.functions.Consumer;

/**
 * Implements OnClickListener so that a single onClick handles all three level rows.
 */
public class OnvifSettingSensitivityActivity extends OnvifBaseActivity implements
    View.OnClickListener {

  private static final String TAG = OnvifSettingSensitivityActivity.class.getSimpleName();

  /**
   * Alarm kind code from the Intent, -1 when the extra is absent; codes 0 to 4 follow the list in
   * refreshSensitivity, and any other value makes setDetectionLevel only log a warning.
   */
  private int alarmType;
  /**
   * Settings taken from the cache and changed in place by the setters, so they hold the new level
   * while a request is pending until a failure restores the old one.
   */
  private AlarmSettingInfo alarmSettingInfo;
  private CheckSettingItemView2 highLevelView;
  private CheckSettingItemView2 mediumLevelView;
  private CheckSettingItemView2 lowLevelView;
  private LoadingView loadingView;

  /**
   * Reads the stored level for the current alarm type and selects the matching row: 3 high, 2
   * medium, 1 low. Example: alarmType 2 with a VgRectDetectResp level of 2 selects
   * mediumLevelView.
   */
  private void refreshSensitivity() {
    if (null == alarmSettingInfo) {
      AppLog.warn(TAG, "refreshSensitivity: alarmSettingInfo is null.");
      return;
    }

    // alarm types: 0 motion, 1 human, 2 area, 3 cross border, 4 video shelter
    int level = -1;
    if (alarmType == 1) {
      level = alarmSettingInfo.getHumanDetectResp().getLevel();
    } else if (alarmType == 0) {
      level = alarmSettingInfo.getMotionDetectResp().getLevel();
    } else if (alarmType == 2) {
      level = alarmSettingInfo.getVgRectDetectResp().getLevel();
    } else if (alarmType == 3) {
      level = alarmSettingInfo.getVgLineDetectResp().getLevel();
    } else if (alarmType == 4) {
      level = alarmSettingInfo.getShelterDetectResp().getLevel();
    }

    CheckSettingItemView2 targetView = null;
    if (level == 3) {
      targetView = highLevelView;
    } else if (level == 2) {
      targetView = mediumLevelView;
    } else if (level == 1) {
      targetView = lowLevelView;
    } else {
      // Levels other than 1, 2 or 3, including the -1 left by an unknown alarm type, return
      // without selecting any row.
      return;
    }
    targetView.setSelected(true);
  }

  /**
   * Objects go through TimedObjectCache rather than as Intent extras; only the returned string
   * keys are put in the Intent, the device under extra_data_key and the settings under
   * extra_data_key_2, and the receiver looks them up by those keys.
   */
  public static void launch(final Context context, final OnvifDevice onvifDevice,
      final AlarmSettingInfo alarmSettingInfo, final int alarmType) {
    Intent intent = new Intent(context, OnvifSettingSensitivityActivity.class);

    String key = TimedObjectCache.getInstance().put(onvifDevice);
    intent.putExtra("extra_data_key", key);

    key = TimedObjectCache.getInstance().put(alarmSettingInfo);
    intent.putExtra("extra_data_key_2", key);

    intent.putExtra("extra_alarm_type", alarmType);

    context.startActivity(intent);
  }

  @Override
  protected void onPrepare() {
    super.onPrepare();

    final Intent intent = getIntent();
    if (null == intent) {
      return;
    }

    // The default of -1 matches none of the known alarm types.
    alarmType = intent.getIntExtra("extra_alarm_type", -1);

    String key = intent.getStringExtra("extra_data_key_2");
    // Gets the settings that launch stored under the second key; refreshSensitivity and every
    // setter check this field for null before using it.
    alarmSettingInfo = (AlarmSettingInfo) TimedObjectCache.getInstance().pop(key);
    // Needs loadingView to be assigned before this runs; the overlay starts hidden and is shown
    // only while a setter's request is pending.
    loadingView.setVisibility(View.INVISIBLE);
  }

  /**
   * Finds the three level rows and the loading overlay and sends clicks from all three rows to
   * onClick.
   */
  @Override
  protected void initViews2() {
    highLevelView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_high);
    mediumLevelView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_medium);
    lowLevelView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_low);

    loadingView = (LoadingView) findViewById(R.id.view_loading);

    highLevelView.setOnClickListener(this);
    mediumLevelView.setOnClickListener(this);
    lowLevelView.setOnClickListener(this);
  }

  /**
   * Maps the clicked row to level 3, 2 or 1 and marks that row selected at once, before the device
   * has answered, then sends the level; any other view id returns without sending.
   */
  @Override
  public void onClick(View v) {
    int level = - 1;
    switch (v.getId()) {
      case R.id.view_sensitivity_level_high:
        highLevelView.setSelected(true);
        level = 3;
        break;
      case R.id.view_sensitivity_level_medium:
        mediumLevelView.setSelected(true);
        level = 2;
        break;
      case R.id.view_sensitivity_level_low:
        lowLevelView.setSelected(true);
        level = 1;
        break;
      default:
        return;
    }

    setDetectionLevel(level);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_jco_camera_setting_sensitivity);
    // Runs after the layout is set, so the Intent data is loaded before onResume calls
    // refreshSensitivity.
    onPrepare();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Redraws the selection from alarmSettingInfo each time the screen comes back to the
    // foreground.
    refreshSensitivity();
  }

  /**
   * Area detection setter (alarm type 2). It saves the old level, writes the new one into
   * VgRectDetectResp, derives the threshold, builds the command from that object and sends it;
   * both null checks come first, so the overlay is not shown when nothing can be sent.
   */
  protected void setAreaDetectionLevel(final int newLevel) {
    if (null == alarmSettingInfo) {
      AppLog.warn(TAG, "toggleAreaDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
      return;
    }

    if (null == alarmSettingInfo.getVgRectDetectResp()) {
      AppLog.warn(TAG, "toggleAreaDetectionSwitch: alarmSettingInfo.getVgRectDetectResp() is null, cannot set new value.");
      return;
    }

    loadingView.setVisibility(View.VISIBLE);

    final int oldLevel = alarmSettingInfo.getVgRectDetectResp().getLevel();
    alarmSettingInfo.getVgRectDetectResp().setLevel(newLevel);
    // Threshold mapping: level 3 gives 100, 2 gives 50, and every other value, including 1, gives
    // 1. Example: newLevel 2 sends thresh 50.
    int sensity;
    if (newLevel == 3) {
      sensity = 100;
    } else if (newLevel == 2) {
      sensity = 50;
    } else {
      sensity = 1;
    }
    alarmSettingInfo.getVgRectDetectResp().setThresh(sensity);
    // Built from the already updated response object, so the command carries both the new level
    // and the new threshold.
    final String message = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT",
        alarmSettingInfo.getVgRectDetectResp());

    requestBooleanResult(onvifDevice, message, new Consumer<Boolean>() {
      @Override
      public void accept(Boolean result) throws Exception {
        // Skips the view updates if the activity was destroyed while waiting for the reply.
        if (isDestroyed()) {
          return;
        }

        loadingView.setVisibility(View.GONE);

        // On a false reply only the level is restored; the threshold written above keeps its new
        // value, and refreshSensitivity then selects the row for the old level.
        if (!result) {
          loadingView.setVisibility(View.GONE);
          alarmSettingInfo.getVgRectDetectResp().setLevel(oldLevel);

          ToastHelper2.showToast(getString(R.string.setting_failed));
          refreshSensitivity();
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(Throwable throwable) throws Exception {
        // A request error restores the level the same way as a false reply and also prints the
        // stack trace.
        throwable.printStackTrace();
        loadingView.setVisibility(View.GONE);
        alarmSettingInfo.getVgRectDetectResp().setLevel(oldLevel);

        ToastHelper2.showToast(getString(R.string.setting_failed));
        refreshSensitivity();
      }
    });
  }

  /**
   * Cross border setter (alarm type 3): the same flow as setAreaDetectionLevel, applied to
   * VgLineDetectResp and sent as SK_SETTING_SET_VGLINEDETECT.
   */
  protected void setCrossBorderDetectionLevel(final int newLevel) {
    if (null == alarmSettingInfo) {
      AppLog.warn(TAG, "toggleCrossBorderDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
      return;
    }

    if (null == alarmSettingInfo.getVgLineDetectResp()) {
      AppLog.warn(TAG, "toggleCrossBorderDetectionSwitch: alarmSettingInfo.getVgLineDetectResp() is null, cannot set new value.");
      return;
    }

    loadingView.setVisibility(View.VISIBLE);

    final int oldLevel = alarmSettingInfo.getVgLineDetectResp().getLevel();
    alarmSettingInfo.getVgLineDetectResp().setLevel(newLevel);
    // Same mapping: 3 gives 100, 2 gives 50, anything else gives 1.
    int sensity;
    if (newLevel == 3) {
      sensity = 100;
    } else if (newLevel == 2) {
      sensity = 50;
    } else {
      sensity = 1;
    }
    alarmSettingInfo.getVgLineDetectResp().setThresh(sensity);
    final String message = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT",
        alarmSettingInfo.getVgLineDetectResp());

    requestBooleanResult(onvifDevice, message, new Consumer<Boolean>() {
      @Override
      public void accept(Boolean result) throws Exception {
        if (isDestroyed()) {
          return;
        }

        loadingView.setVisibility(View.GONE);

        // A false reply restores the old level and reselects its row.
        if (!result) {
          loadingView.setVisibility(View.GONE);
          alarmSettingInfo.getVgLineDetectResp().setLevel(oldLevel);

          ToastHelper2.showToast(getString(R.string.setting_failed));
          refreshSensitivity();
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        loadingView.setVisibility(View.GONE);
        alarmSettingInfo.getVgLineDetectResp().setLevel(oldLevel);

        ToastHelper2.showToast(getString(R.string.setting_failed));
        refreshSensitivity();
      }
    });
  }

  /**
   * Sends the level to the setter for the current alarm type; each type from 0 to 4 reaches
   * exactly one setter. For an unknown type it only logs, and the row picked in onClick stays
   * selected.
   */
  protected void setDetectionLevel(int level) {
    // alarm types: 0 motion, 1 human, 2 area, 3 cross border, 4 video shelter
    if (alarmType == 1) {
      setPeopleDetectionLevel(level);
    } else if (alarmType == 2) {
      setAreaDetectionLevel(level);
    } else if (alarmType == 3) {
      setCrossBorderDetectionLevel(level);
    } else if (alarmType == 0) {
      setMotionDetectionLevel(level);
    } else if (alarmType == 4) {
      setVideoShelterLevel(level);
    } else {
      AppLog.warn(TAG, String.format("setDetectionLevel: invalid alarmType:%s,please check!", alarmType));
    }
  }

  /**
   * Human detection setter (alarm type 1) for HumanDetectResp, sent as SK_SETTING_SET_HUMANDETECT;
   * the log texts name other methods, but the code acts on HumanDetectResp.
   */
  protected void setPeopleDetectionLevel(final int newLevel) {
    if (null == alarmSettingInfo) {
      AppLog.warn(TAG, "togglePeopleDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
      return;
    }

    if (null == alarmSettingInfo.getHumanDetectResp()) {
      AppLog.warn(TAG, "togglePeopleDetectionSwitch: alarmSettingInfo.getDetectHumanConfig() is null, cannot set new value.");
      return;
    }

    loadingView.setVisibility(View.VISIBLE);

    final int oldLevel = alarmSettingInfo.getHumanDetectResp().getLevel();
    alarmSettingInfo.getHumanDetectResp().setLevel(newLevel);
    int sensity;
    if (newLevel == 3) {
      sensity = 100;
    } else if (newLevel == 2) {
      sensity = 50;
    } else {
      sensity = 1;
    }
    alarmSettingInfo.getHumanDetectResp().setThresh(sensity);
    final String message = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT",
        alarmSettingInfo.getHumanDetectResp());

    requestBooleanResult(onvifDevice, message, new Consumer<Boolean>() {
      @Override
      public void accept(Boolean result) throws Exception {
        if (isDestroyed()) {
          return;
        }

        loadingView.setVisibility(View.GONE);

        // A false reply restores the old level; the overlay was already hidden just above.
        if (!result) {
          alarmSettingInfo.getHumanDetectResp().setLevel(oldLevel);

          ToastHelper2.showToast(getString(R.string.setting_failed));
          refreshSensitivity();
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        loadingView.setVisibility(View.GONE);
        alarmSettingInfo.getHumanDetectResp().setLevel(oldLevel);

        ToastHelper2.showToast(getString(R.string.setting_failed));
        refreshSensitivity();
      }
    });
  }

  /**
   * Motion detection setter (alarm type 0) for MotionDetectResp, sent as
   * SK_SETTING_SET_MOTIONDETECT, with the same save, update, send and restore steps as the other
   * setters.
   */
  protected void setMotionDetectionLevel(final int newLevel) {
    if (null == alarmSettingInfo) {
      AppLog.warn(TAG, "toggleMotionDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
      return;
    }

    if (null == alarmSettingInfo.getMotionDetectResp()) {
      AppLog.warn(TAG, "toggleMotionDetectionSwitch: alarmSettingInfo.getDetectMotionConfig() is null, cannot set new value.");
      return;
    }

    loadingView.setVisibility(View.VISIBLE);

    final int oldLevel = alarmSettingInfo.getMotionDetectResp().getLevel();
    alarmSettingInfo.getMotionDetectResp().setLevel(newLevel);
    int sensity;
    if (newLevel == 3) {
      sensity = 100;
    } else if (newLevel == 2) {
      sensity = 50;
    } else {
      sensity = 1;
    }
    alarmSettingInfo.getMotionDetectResp().setThresh(sensity);
    final String message = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT",
        alarmSettingInfo.getMotionDetectResp());

    requestBooleanResult(onvifDevice, message, new Consumer<Boolean>() {
      @Override
      public void accept(Boolean result) throws Exception {
        if (isDestroyed()) {
          return;
        }

        loadingView.setVisibility(View.GONE);

        // A false reply restores the old level and redraws the rows.
        if (!result) {
          alarmSettingInfo.getMotionDetectResp().setLevel(oldLevel);

          ToastHelper2.showToast(getString(R.string.setting_failed));
          refreshSensitivity();
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        loadingView.setVisibility(View.GONE);
        alarmSettingInfo.getMotionDetectResp().setLevel(oldLevel);

        ToastHelper2.showToast(getString(R.string.setting_failed));
        refreshSensitivity();
      }
    });
  }

  /**
   * Video shelter setter (alarm type 4) for ShelterDetectResp, sent as SK_SETTING_SET_OCCLUSION.
   */
  protected void setVideoShelterLevel(final int newLevel) {
    if (null == alarmSettingInfo) {
      AppLog.warn(TAG, "toggleVideoShelterSwitch: alarmSettingInfo is null, cannot set new value.");
      return;
    }

    if (null == alarmSettingInfo.getShelterDetectResp()) {
      AppLog.warn(TAG, "toggleVideoShelterSwitch: alarmSettingInfo.getShelterDetectResp() is null, cannot set new value.");
      return;
    }

    loadingView.setVisibility(View.VISIBLE);

    final int oldLevel = alarmSettingInfo.getShelterDetectResp().getLevel();
    alarmSettingInfo.getShelterDetectResp().setLevel(newLevel);
    int sensity;
    if (newLevel == 3) {
      sensity = 100;
    } else if (newLevel == 2) {
      sensity = 50;
    } else {
      sensity = 1;
    }
    // Threshold from the same mapping: 100, 50 or 1.
    alarmSettingInfo.getShelterDetectResp().setThresh(sensity);
    final String message = CommandBuilder.build("SK_SETTING_SET_OCCLUSION",
        alarmSettingInfo.getShelterDetectResp());

    requestBooleanResult(onvifDevice, message, new Consumer<Boolean>() {
      @Override
      public void accept(Boolean result) throws Exception {
        if (isDestroyed()) {
          return;
        }

        loadingView.setVisibility(View.GONE);

        // A false reply restores the old level, shows the failure toast and redraws.
        if (!result) {
          loadingView.setVisibility(View.GONE);
          alarmSettingInfo.getShelterDetectResp().setLevel(oldLevel);

          ToastHelper2.showToast(getString(R.string.setting_failed));
          refreshSensitivity();
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        loadingView.setVisibility(View.GONE);
        alarmSettingInfo.getShelterDetectResp().setLevel(oldLevel);

        ToastHelper2.showToast(getString(R.string.setting_failed));
        refreshSensitivity();
      }
    });
  }
}
