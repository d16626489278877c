/*
 * Edits the white-light alarm settings for one detection type on an ONVIF camera: whether the
 * light fires, and for how many seconds it stays on. launch puts the device and an
 * AlarmSettingInfo into TimedObjectCache and passes their keys and a type number in the intent.
 * onPrepare pops the settings, and across recreation they travel as JSON in the saved state.
 * onResume copies the chosen type's whiteLight and duration into a switch row and a time row. Each
 * user change edits that same response object in place, sends the whole object as a command
 * through requestBooleanResult, and undoes the edit if the result is false or an error arrives.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.detect.HumanDetectRest;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VGLineDetectResp;
import com.zennetra.picamera.bean.detect.VGRectDetectResp;
import com.zennetra.picamera.devicesetting.sky.enhance.TimeListDialog;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.functions.Consumer;

/**
 * The activity is its own click listener for the two setting rows and its own TimeListDialog
 * listener, so a picked duration comes back through onDurationSelected. alarmType decides which of
 * the five response objects inside alarmSettingInfo every read and every write uses.
 */
public class OnvifSettingAlarmLightActivity extends OnvifBaseActivity implements PlayerActions, View.OnClickListener, TimeListDialog.TimeSelectListener {

    /**
     * Per-instance tag for the AppLog warnings written by the refresh helpers and by onClick.
     */
    private String logTag = OnvifSettingAlarmLightActivity.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores alarmSettingInfo as JSON and onCreate
     * reads it back.
     */
    private static final String STATE_ALARM_SETTING_INFO = "stateAlarmSettingInfo";

    /**
     * Holds one response object per detection type, but only the one chosen by alarmType is read
     * or changed here. Edits change that object in place, so both the saved state and the next
     * command carry them.
     */
    private AlarmSettingInfo alarmSettingInfo;
    /**
     * Switch row whose checked state mirrors whiteLight, where 1 means checked.
     */
    private TurnOnOffSettingItemView2 flashSwitchView;
    /**
     * Duration row; refreshSwitchStatusUI and the enable callbacks show it only while whiteLight
     * is 1, and it is labelled with the current seconds.
     */
    private CommonSettingItemView2 flashTimeView;
    /**
     * Shown when a command is sent and hidden again by that command's result or error callback.
     */
    private LoadingView loadingView = null;
    // 0 motion, 1 human, 2 rectangle zone, 3 line crossing, 4 occlusion
    private int alarmType;
    /**
     * Duration of the selected type as this screen knows it. TimeListDialog uses it as the
     * preselected value. It is 0 until refreshStatus reads the model, and it is reverted by
     * setAlarmValue when a request fails.
     */
    private int duration = 0;


    /**
     * Writes whiteLight as the inverse of isChecked into the chosen response and sends it. On
     * success the time row is shown exactly when whiteLight became 1. Example: onClick with the
     * switch checked passes false, so whiteLight is set to 1 and, after a true reply, the time row
     * appears. Any alarmType outside 0 to 4 matches no branch, so no command is sent.
     */
    private void setAlarmEnabled(final boolean isChecked) {
        String command;
        // Shown before the type is checked; each branch's two callbacks hide it again.
        loadingView.setVisibility(View.VISIBLE);
        if (alarmType == 0) {
            MotionDetectResp motionDetectResp = alarmSettingInfo.getMotionDetectResp();
            // The value is stored before the command is built, because the command is made from
            // the whole response object and must already contain the new value.
            motionDetectResp.setWhiteLight(!isChecked ? 1 : 0);
            command = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", motionDetectResp);
            // requestBooleanResult reports the device's yes or no through the first consumer and a
            // thrown failure through the second; both run later, after this method has returned.
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    // A reply that arrives after the activity is destroyed is dropped, so neither
                    // the views nor the model are touched by it.
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    if (isSuccess) {
                        // isChecked is captured from the call, so this uses the value written
                        // above: false gives whiteLight 1 and a visible row.
                        flashTimeView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    } else {
                        // Flips whiteLight back, with 1 becoming 0 and any other value becoming 1.
                        // This undoes the write above, and flipping the switch as well keeps model
                        // and view in step.
                        motionDetectResp.setWhiteLight(motionDetectResp.getWhiteLight() != 1 ? 1 : 0);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    // Same rollback as for a false reply: whiteLight 1 goes to 0, anything else
                    // goes to 1, then the switch flips and a failure toast shows.
                    motionDetectResp.setWhiteLight(motionDetectResp.getWhiteLight() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });

        } else if (alarmType == 1) {
            // Same steps as the motion branch, using the human-detection response and its own
            // command name.
            final HumanDetectRest humanDetectRest = alarmSettingInfo.getHumanDetectResp();
            humanDetectRest.setWhiteLight(!isChecked ? 1 : 0);
            command = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", humanDetectRest);
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    if (isSuccess) {
                        flashTimeView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    } else {
                        humanDetectRest.setWhiteLight(humanDetectRest.getWhiteLight() != 1 ? 1 : 0);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    humanDetectRest.setWhiteLight(humanDetectRest.getWhiteLight() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 2) {
            // Same steps as the motion branch, using the rectangle-zone response.
            final VGRectDetectResp vgRectDetectResp = alarmSettingInfo.getVgRectDetectResp();
            vgRectDetectResp.setWhiteLight(!isChecked ? 1 : 0);
            command = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", vgRectDetectResp);
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    if (isSuccess) {
                        flashTimeView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    } else {
                        vgRectDetectResp.setWhiteLight(vgRectDetectResp.getWhiteLight() != 1 ? 1 : 0);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    vgRectDetectResp.setWhiteLight(vgRectDetectResp.getWhiteLight() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 3) {
            // Same steps as the motion branch, using the line-crossing response.
            final VGLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            vgLineDetectResp.setWhiteLight(!isChecked ? 1 : 0);
            command = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", vgLineDetectResp);
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    if (isSuccess) {
                        flashTimeView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    } else {
                        vgLineDetectResp.setWhiteLight(vgLineDetectResp.getWhiteLight() != 1 ? 1 : 0);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    loadingView.setVisibility(View.GONE);
                    throwable.printStackTrace();
                    vgLineDetectResp.setWhiteLight(vgLineDetectResp.getWhiteLight() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 4) {
            // Same steps as the motion branch, using the occlusion response and the
            // SK_SETTING_SET_OCCLUSION command.
            final ShelterDetectResp shelterDetectResp = alarmSettingInfo.getShelterDetectResp();
            shelterDetectResp.setWhiteLight(!isChecked ? 1 : 0);
            command = CommandBuilder.build("SK_SETTING_SET_OCCLUSION", shelterDetectResp);
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    if (isSuccess) {
                        flashTimeView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    } else {
                        shelterDetectResp.setWhiteLight(shelterDetectResp.getWhiteLight() != 1 ? 1 : 0);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    shelterDetectResp.setWhiteLight(shelterDetectResp.getWhiteLight() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }
    }

    /**
     * Stores selectedValue as the chosen type's duration and sends the whole response. The old
     * value is captured first, so a false reply or an error can restore the object, the duration
     * field and the label together. On success nothing more happens, because onDurationSelected
     * already set the field and the label before calling here.
     */
    private void setAlarmValue(int selectedValue) {
        String command;
        loadingView.setVisibility(View.VISIBLE);
        if (alarmType == 0) {
            final MotionDetectResp motionDetectResp = alarmSettingInfo.getMotionDetectResp();
            // Read before the write below; reading it afterwards would make the rollback restore
            // the new value.
            final int oldValue = motionDetectResp.getDuration();
            motionDetectResp.setDuration(selectedValue);
            command = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", motionDetectResp);
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    // Example: the duration is 10 and the user picks 30. The label already reads
                    // 30; a false reply here sets the object and the field back to 10 and relabels
                    // the row with 10 seconds.
                    if (!isSuccess) {
                        motionDetectResp.setDuration(oldValue);
                        duration = oldValue;
                        refreshDurationUI(oldValue);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    // An error takes the same rollback as a false reply: object, field and label
                    // all go back to oldValue, followed by a failure toast.
                    motionDetectResp.setDuration(oldValue);
                    duration = oldValue;
                    refreshDurationUI(oldValue);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });

        } else if (alarmType == 1) {
            // Same flow as the motion branch, using the human-detection response.
            final HumanDetectRest humanDetectRest = alarmSettingInfo.getHumanDetectResp();
            final int oldValue = humanDetectRest.getDuration();
            humanDetectRest.setDuration(selectedValue);
            command = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", humanDetectRest);
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    if (!isSuccess) {
                        humanDetectRest.setDuration(oldValue);
                        duration = oldValue;
                        refreshDurationUI(oldValue);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    humanDetectRest.setDuration(oldValue);
                    duration = oldValue;
                    refreshDurationUI(oldValue);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 2) {
            // Same flow as the motion branch, using the rectangle-zone response.
            final VGRectDetectResp vgRectDetectResp = alarmSettingInfo.getVgRectDetectResp();
            final int oldValue = vgRectDetectResp.getDuration();
            vgRectDetectResp.setDuration(selectedValue);
            command = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", vgRectDetectResp);
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    if (!isSuccess) {
                        vgRectDetectResp.setDuration(oldValue);
                        duration = oldValue;
                        refreshDurationUI(oldValue);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    vgRectDetectResp.setDuration(oldValue);
                    duration = oldValue;
                    refreshDurationUI(oldValue);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 3) {
            // Same flow as the motion branch, using the line-crossing response.
            final VGLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            final int oldValue = vgLineDetectResp.getDuration();
            vgLineDetectResp.setDuration(selectedValue);
            command = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", vgLineDetectResp);
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    if (!isSuccess) {
                        vgLineDetectResp.setDuration(oldValue);
                        duration = oldValue;
                        refreshDurationUI(oldValue);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    loadingView.setVisibility(View.GONE);
                    throwable.printStackTrace();
                    vgLineDetectResp.setDuration(oldValue);
                    duration = oldValue;
                    refreshDurationUI(oldValue);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 4) {
            // Same flow as the motion branch, using the occlusion response.
            final ShelterDetectResp shelterDetectResp = alarmSettingInfo.getShelterDetectResp();
            final int oldValue = shelterDetectResp.getDuration();
            shelterDetectResp.setDuration(selectedValue);
            command = CommandBuilder.build("SK_SETTING_SET_OCCLUSION", shelterDetectResp);
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if (isDestroyed()) return;

                    loadingView.setVisibility(View.GONE);
                    if (!isSuccess) {
                        shelterDetectResp.setDuration(oldValue);
                        duration = oldValue;
                        refreshDurationUI(oldValue);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    shelterDetectResp.setDuration(oldValue);
                    duration = oldValue;
                    refreshDurationUI(oldValue);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }
    }

    /**
     * Fills a format string with the seconds and puts it on the time row. A value of 0 or less
     * only logs a warning and leaves the previous label, so this method never writes a zero or
     * negative duration into the label.
     */
    private void refreshDurationUI(int duration) {
        if (duration > 0) {
            flashTimeView.setOptionText(getString(R.string.light_delay_second, duration));
        } else {
            AppLog.warn(logTag, "refreshDurationUI: uninitialized whiteLightDuration value is 0");
        }
    }

    /**
     * Maps whiteLight onto both rows: 1 checks the switch and shows the time row, 0 unchecks it
     * and hides the row. Any other value only logs and leaves both rows as they were.
     */
    private void refreshSwitchStatusUI(int whiteLightEnable) {
        if (whiteLightEnable == 1) {
            flashSwitchView.setChecked(true);
            flashTimeView.setVisibility(View.VISIBLE);
        } else if (whiteLightEnable == 0) {
            flashSwitchView.setChecked(false);
            flashTimeView.setVisibility(View.GONE);
        } else {
            AppLog.warn(logTag, "refreshSwitchStatusUI: invalid param whiteLightEnable:" + whiteLightEnable);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The saved JSON is read back before onPrepare runs below, because onPrepare only pops the
        // cache while alarmSettingInfo is still null.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            alarmSettingInfo = new Gson().fromJson(savedInstanceState.getString(STATE_ALARM_SETTING_INFO), AlarmSettingInfo.class);
        }
        // The layout is set before onPrepare, so the rows exist when updateControls looks them up.
        setContentView(R.layout.activity_camera_setting_alarm_flash);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushes the model's current whiteLight and duration into the views each time the screen
        // resumes.
        refreshStatus();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the whole AlarmSettingInfo with every edit made on this screen. After onPrepare
        // has popped the cache key, this JSON is the only way the object can reach a recreated
        // screen.
        outState.putString(STATE_ALARM_SETTING_INFO, new Gson().toJson(alarmSettingInfo));
    }

    /**
     * Only the keys returned by TimedObjectCache.put travel in the intent, with alarmType as a
     * plain int; onPrepare pops the settings under the second key.
     */
    public static void launch(Context context, OnvifDevice device, AlarmSettingInfo alarmSettingInfo, int alarmType) {
        Intent intent = new Intent(context, OnvifSettingAlarmLightActivity.class);
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(device));
        intent.putExtra("extra_data_key_2", TimedObjectCache.getInstance().put(alarmSettingInfo));
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which matches none of the five branches. The setters then
            // send nothing, and refreshStatus leaves the switch off.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            final String alarmSettingInfoKey = intent.getStringExtra("extra_data_key_2");
            // The settings object is taken out of the cache under the key stored by launch. All
            // later reads and edits on this screen go through this reference. A recreated screen
            // already has it from its saved state, as the key was popped then.
            if (alarmSettingInfo == null) {
                alarmSettingInfo = (AlarmSettingInfo) TimedObjectCache.getInstance().pop(alarmSettingInfoKey);
            }
            // In this class showError, refreshUi and initViews have empty bodies, so these three
            // calls change nothing here.
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void onClick(View v) {
        // The switch row passes the negation of its current checked state to setAlarmEnabled. The
        // time row opens TimeListDialog preselected with duration, and the user's choice comes
        // back through onDurationSelected.
        switch (v.getId()) {
            case R.id.view_flash_switch:
                setAlarmEnabled(!flashSwitchView.isChecked());
                break;
            case R.id.view_flash_time:
                TimeListDialog timeListDialog = new TimeListDialog(this);
                timeListDialog.setSelectedDuration(duration);
                timeListDialog.setListener(this);
                timeListDialog.show();
                break;
            default:
                // Only the two rows registered in updateControls have this activity as their
                // listener, so other ids just log.
                AppLog.warn(logTag, "onClick: unHandle click event,please check.");
                break;
        }
    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void onDurationSelected(int v) {
        duration = v;
        refreshDurationUI(v);
        setAlarmValue(v);
    }

    @Override
    public void initViews(){
    }

    /**
     * Copies whiteLight and duration from the response chosen by alarmType into the duration field
     * and both views. Types 0 to 4 need alarmSettingInfo to be set, either popped in onPrepare or
     * restored in onCreate.
     */
    public void refreshStatus() {
        // Starts at 0, so for an unknown type the switch ends up off and the time row hidden,
        // while duration keeps its earlier value.
        int whiteLightEnable = 0;
        if (alarmType == 0) {
            MotionDetectResp vpIntelligent = alarmSettingInfo.getMotionDetectResp();
            whiteLightEnable = vpIntelligent.getWhiteLight();
            duration = vpIntelligent.getDuration();
        } else if (alarmType == 1) {
            HumanDetectRest humanDetectResp = alarmSettingInfo.getHumanDetectResp();
            whiteLightEnable = humanDetectResp.getWhiteLight();
            duration = humanDetectResp.getDuration();
        } else if (alarmType == 2) {
            VGRectDetectResp vgRectDetectResp = alarmSettingInfo.getVgRectDetectResp();
            whiteLightEnable = vgRectDetectResp.getWhiteLight();
            duration = vgRectDetectResp.getDuration();
        } else if (alarmType == 3) {
            VGLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            whiteLightEnable = vgLineDetectResp.getWhiteLight();
            duration = vgLineDetectResp.getDuration();
        } else if (alarmType == 4) {
            ShelterDetectResp shelterDetectResp = alarmSettingInfo.getShelterDetectResp();
            whiteLightEnable = shelterDetectResp.getWhiteLight();
            duration = shelterDetectResp.getDuration();
        }
        refreshSwitchStatusUI(whiteLightEnable);
        // With duration still 0 this only logs a warning and does not write a label.
        refreshDurationUI(duration);
    }

    @Override
    public void updateControls() {
        flashSwitchView = findViewById(R.id.view_flash_switch);
        flashTimeView = findViewById(R.id.view_flash_time);
        loadingView = findViewById(R.id.view_loading);
        flashSwitchView.setOnClickListener(this);
        flashTimeView.setOnClickListener(this);
    }

    @Override
    public void showError() {

    }

    @Override
    public void hideError() {

    }


    @Override
    public void refreshUi() {

    }
}
