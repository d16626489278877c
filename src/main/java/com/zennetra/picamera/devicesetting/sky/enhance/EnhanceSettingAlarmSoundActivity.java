/*
 * Lets the user pick and switch on or off the alarm sound a camera plays for one detection scene,
 * chosen by an alarm type and, for region and line detection, a trigger direction passed in the
 * launching intent. Once the device's properties load, the switch and the selected row are drawn
 * from the matching detection config, and the list shows built-in sounds from a string array plus,
 * where supported, a section of the account's custom voices with an add row. Built-in choices and
 * the switch are written back through IpcDetectDevice setters that change the config object first
 * and change it back when the response fails. Custom voices are pushed with setCustomVoice and
 * then followed by an AlarmSoundRefreshTask, while listing, renaming, deleting and downloading
 * voices go through RxJava calls whose disposables are registered with addDisposable.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectHumanConfig2;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.DetectSimpleConfig;
import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.bean.alarm.AlarmVoiceSource;
import com.zennetra.picamera.bean.alarm.DetectVoiceConfig;
import com.zennetra.picamera.devicesetting.sky.enhance.area.AlarmSoundAdapter;
import com.zennetra.picamera.dialog.InputDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.AlarmSoundListResponse;
import com.zennetra.picamera.skyhttp.model.AlarmSoundResponse;
import com.zennetra.picamera.skyhttp.model.AlarmVoiceInfo;
import com.zennetra.picamera.panorama.PanoramaConfigUtils;
import com.zennetra.picamera.utils.AlarmSoundRefreshTask;
import com.zennetra.picamera.utils.AudioPlayer;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

//指定情景选择警报音
public class EnhanceSettingAlarmSoundActivity extends BaseActivity implements PlayerActions, View.OnClickListener, AlarmSoundAdapter.OnAlarmSoundActionListener {
    private String logTag = EnhanceSettingAlarmSoundActivity.class.getSimpleName();
    /**
     * Stays -1 until onPrepare reads it from the intent; holds one of the ORIENTATION_* values and
     * decides which enable and sound-type fields of the region or line config are read and
     * written, and which type code getSoundTypeCode returns.
     */
    private int triggerOrientation = -1;    //指定哪个区域人体报警音
    /**
     * Selects the detection config: 0 uses getMotionDetect, 1 getHumanDetect, 2 getVgRectDetect, 3
     * getVgLineDetect and 4 getOcclusionDetect; any other value changes no config, and onStart4
     * and sendAlarmType only log a warning for it.
     */
    private int alarmType; //指定移动侦测、人体侦测、区域侦测等报警音
    /**
     * Built by DeviceFactory from the CameraInfo; detection paths cast it to IpcDetectDevice and
     * applyCustomSound casts it to CameraSettingsClient, so the object the factory returns must
     * fit the cast of whichever path runs or a ClassCastException is thrown.
     */
    private BaseIotDevice settingController = null;

    public static final int ORIENTATION_ENTER = 0;        //进区警报音
    public static final int ORIENTATION_LEAVE = 1;        //出区警报音
    public static final int ORIENTATION_A2B = 2;            //A->B警报音
    public static final int ORIENTATION_B2A = 3;           //B->A警报音
    /**
     * Only changes the title; in getSoundTypeCode it falls into the second code for types 2 and 3,
     * as any value other than ENTER or A2B does.
     */
    public static final int ORIENTATION_SOUND_SETTING = 4;

    /**
     * Key shared by start() when writing the extra and onPrepare when reading it, so both sides
     * stay in step.
     */
    private static final String EXTRA_TRIGGER_ORIENTATION = "extra_trigger_orientation";

    private CommonTitleView titleView;
    private LoadingView loadingView;
    private TurnOnOffSettingItemView2 alarmSoundSwitch;
    private RecyclerView soundList;

    /**
     * Created in hideError; later methods edit the list returned by getItems in place and then
     * call notifyDataSetChanged, so the adapter and the list must stay the same objects.
     */
    private AlarmSoundAdapter soundAdapter;

    /**
     * Runs at the end of onPrepare; onFinish2 has an empty body, so the real work is creating the
     * callback and starting the property request whose success path fills in the switch and
     * selection.
     */
    @Override
    public void initViews() {
        // This must exist before loadDeviceProperties, because the success callback calls
        // propertyCallback.onStart4().
        propertyCallback = new PropertyLoadCallback();
        propertyCallback.onFinish2();
        loadDeviceProperties();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm_sound);
        // The whole setup chain starts from onPrepare here, after the layout has been set as the
        // content view.
        onPrepare();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        // Without an intent nothing is set up: device, controller and scene values keep their
        // defaults and no properties are requested.
        Intent intent = getIntent();
        if (intent != null) {
            intent = getIntent();
            String iotdid = intent.getStringExtra("extra_iot_id");
            AppLog.debug(logTag, "iotId: " + iotdid);
            // This CameraInfo is the source of every config read and written later through
            // getDeviceStatus, and its isOwner flag decides which custom-sound paths are offered.
            device = App.getInstance().getAppState().getCameraById(iotdid);
            settingController = DeviceFactory.createDevice(device);
            // Missing extras fall back to -1, which no branch of the scene switches matches.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            triggerOrientation = intent.getIntExtra(EXTRA_TRIGGER_ORIENTATION, -1);
            // showError sets the screen title from triggerOrientation, so the orientation must be
            // read before it is called.
            showError();
            refreshUi();
            initViews();
        }
    }


    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    /**
     * Matches only the request code this activity passed to CustomAlarmSoundActivity in
     * onAddClick, and only a RESULT_OK result.
     */
    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(activity, requestCode, resultCode, data);
        AppLog.error(logTag, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            AppLog.error(logTag, "onActivityResult, request selected voice");
            // Passing false reloads the custom section without running the check for a deleted
            // selected voice, which only the first load performs.
            loadCustomSoundList(false);
        }
    }

    @Override
    public void refreshUi() {

    }

    /**
     * Sets the title for the scene from triggerOrientation; an unknown value leaves the layout's
     * own title and only logs a warning.
     */
    @Override
    public void showError() {
        switch (triggerOrientation) {
            case ORIENTATION_ENTER:
                titleView.setTitle(getString(R.string.alarm_enter));
                break;
            case ORIENTATION_LEAVE:
                titleView.setTitle(getString(R.string.alarm_leave));
                break;
            case ORIENTATION_A2B:
                titleView.setTitle(getString(R.string.alarm_a2b));
                break;
            case ORIENTATION_B2A:
                titleView.setTitle(getString(R.string.alarm_b2a));
                break;
            case ORIENTATION_SOUND_SETTING:
                titleView.setTitle(getString(R.string.setting_alarm_sound));
                break;
            default:
                AppLog.warn(logTag, String.format("initSkyConfigUI: invalid trigger orientation:%s,please check!!", triggerOrientation));
                break;
        }
    }

    @Override
    public void hideError() {
        // The activity itself handles the switch click in onClick.
        alarmSoundSwitch.setOnClickListener(this);

        String[] soundList = getResources().getStringArray(R.array.alarm_sound_list);
        // Rows are built from the resource array, so the position of each built-in name in that
        // array becomes the sound type code sent to the device.
        List<DeviceMatcher> itemList = buildSoundItems(soundList);
        soundAdapter = new AlarmSoundAdapter(itemList);
        // The field soundList (the RecyclerView) is reached through this because the local array
        // shares its name.
        this.soundList.setAdapter(soundAdapter);
        soundAdapter.setListener(this);
    }

    /**
     * Looks up the views and sets a vertical LinearLayoutManager with a divider decoration; every
     * other method uses these fields, so it has to run before them.
     */
    @Override
    public void updateControls() {
        titleView = findViewById(R.id.view_title);
        alarmSoundSwitch = findViewById(R.id.view_alarm_sound_switch);
        loadingView = findViewById(R.id.view_loading);
        soundList = findViewById(R.id.view_sound_list);

        soundList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        CustomDecoration divider = new CustomDecoration(this, RecyclerView.VERTICAL, R.drawable.inset_recyclerview_divider, 0);
        soundList.addItemDecoration(divider);
    }

    /**
     * Turns the array into a section title row followed by one row per sound; for three names the
     * result is a title plus rows with codes 0, 1 and 2, while a null or empty array gives an
     * empty list with no title.
     */
    private List<DeviceMatcher> buildSoundItems(String[] soundList) {
        List<DeviceMatcher> list = new ArrayList<>();
        if (soundList == null || soundList.length == 0) {
            return list;
        }

        DeviceMatcher title = new DeviceMatcher();
        title.setName(getString(R.string.remind_sound));
        // Row types used in this class: 1 is a section title, 2 a built-in sound, 3 a custom voice
        // and 4 the add row at the bottom of the custom section.
        title.setType(1);
        list.add(title);

        int index = 0;
        for (String sound : soundList) {
            DeviceMatcher item = new DeviceMatcher();
            item.setName(sound);
            item.setType(2);
            // The code is the array index, later passed to changeAlarmType as the sound type and
            // shown as selected through String.valueOf of the same number.
            item.setCode(index);
            list.add(item);

            index++;
        }
        return list;
    }

    /**
     * The popup and its two option views are created once on the first long click and reused
     * afterwards.
     */
    private PopupWindow menuPopup;
    private TextView aliasView;
    private View deleteView;
    /**
     * Created on first use and reused; its listener is replaced on each showing so it acts on the
     * row that was long-clicked.
     */
    private InputDialog renameDialog;
    private CameraInfo device;

    private PropertyLoadCallback propertyCallback;

    /**
     * One code per activity instance, shared by onAddClick and onActivityResult2 to recognise the
     * result of the add-voice screen.
     */
    private int requestCode = nextRequestCode();

    private AlarmSoundRefreshTask refreshTask;

    /**
     * Upper bound on custom voices: onCustomSoundListLoaded and refreshAddBottom show the add row
     * only while fewer than this many custom rows exist.
     */
    private static final int MAX_CUSTOM_SOUND_COUNT = 10;
    /**
     * Marker used by applyCustomSound to split a voice file URL into a header part and a file name
     * part.
     */
    private static final String VOICE_DIR_PREFIX = "IPC/voice/";

    /**
     * Handles built-in sound rows; a row whose view is already selected is ignored so the same
     * sound is not sent again.
     */
    @Override
    public void onItemClick(View view, int position, DeviceMatcher item) {
        if (view.isSelected()) {
            AppLog.error(logTag, "position is selected:" + position);
            return;
        }

        // The selection is shown before the device answers; on failure sendAlarmType reselects the
        // previous type through restoreSoundSelection.
        soundAdapter.setSelectedId(item.getKey());
        changeAlarmType(item.getCode());
    }

    @Override
    public void onNormalItemClick(View view, int position, DeviceMatcher item) {
        // Handles custom voice rows; an already selected row is ignored in the same way as
        // built-in rows.
        AppLog.error(logTag, "onCustomItemClick:" + position);
        if (view.isSelected()) {
            AppLog.error(logTag, "position is selected:" + position);
            return;
        }

        // Owned devices get the voice pushed directly and play a local preview. Other
        // devices go through the server's selectVoice call, which returns the voice to apply.
        if (device.isOwner()) {
            applyCustomSound(item.getVoice());

            // The preview file is cached as the voice id plus ".pcm" under the record folder, so a
            // second click plays the local copy without downloading it again.
            String path = getRecordFilePath(item.getVoice().getId() + ".pcm");
            if (new File(path).exists()) {
                AudioPlayer.getInstance().play(path, null);
            } else {
                downloadSoundFile(path, item.getVoice().getFileUrl());
            }
        } else {
            selectVoiceById(item.getVoice().getId());
        }
    }

    @Override
    public void onItemLongClick(View view, int position, DeviceMatcher item) {
        // The rename/delete menu is only offered on owned devices, matching the custom list
        // loaded in loadCustomSoundList.
        if (device.isOwner()) {
            // Passes whether the row is selected so the menu can refuse to delete the voice
            // currently in use.
            showCustomSoundMenu(view, item, view.isSelected());
        }
    }

    @Override
    public void onAddClick() {
        // The new voice is not added here; onActivityResult2 reloads the list when this request
        // returns RESULT_OK.
        CustomAlarmSoundActivity.launchForResult(this, device, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_alarm_sound_switch) {
            // The requested state is the inverse of the switch's current checked state, and on
            // failure the callbacks flip the switch back.
            changeSwitchStatus(!alarmSoundSwitch.isChecked());
        } else {
            AppLog.warn(logTag, "onClick: unHandle click event,please check!");
        }
    }

    /**
     * Writes the alarm enable flag for the current scene with value 0 when disabled is true and 1
     * otherwise, then sends the whole config through the matching IpcDetectDevice setter. The
     * loading view stays visible until the response, which is delivered on the UI thread because
     * runOnUiThread returns true; on failure the flag and the switch are turned back and a toast
     * is shown, and on success the list is hidden when disabled and shown otherwise.
     */
    private void changeSwitchStatus(boolean disabled) {
        loadingView.setVisibility(View.VISIBLE);

        // Region detection keeps separate enter and leave flags, so only the flag for the current
        // direction changes; other directions send the config unchanged.
        if (alarmType == 2) {
            RegionAlarmConfig config = (RegionAlarmConfig) ((DeviceProperties) device.getDeviceStatus()).getVgRectDetect().getValue();
            if (triggerOrientation == ORIENTATION_ENTER) {
                if (disabled) {
                    config.setEnterAlarmEnable(0);//关闭时
                } else {
                    config.setEnterAlarmEnable(1);//打开时
                }
            } else if (triggerOrientation == ORIENTATION_LEAVE) {
                if (disabled) {
                    config.setLeaveAlarmEnable(0);//关闭时
                } else {
                    config.setLeaveAlarmEnable(1);//打开时
                }
            }

            IpcDetectDevice detectDevice = (IpcDetectDevice) settingController;
            detectDevice.setVGRectDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // A response counts as success only when isSuccess is true and the code is
                    // 200; either check failing takes the rollback path.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        // Rollback writes the opposite of the value written above, so the cached
                        // config goes back to its state before the click.
                        if (triggerOrientation == ORIENTATION_ENTER) {
                            if (disabled) {
                                config.setEnterAlarmEnable(1);
                            } else {
                                config.setEnterAlarmEnable(0);
                            }
                        } else if (triggerOrientation == ORIENTATION_LEAVE) {
                            if (disabled) {
                                config.setLeaveAlarmEnable(1);
                            } else {
                                config.setLeaveAlarmEnable(0);
                            }
                        }

                        // Flips the switch rather than setting a fixed value, bringing it back to
                        // the state it had before the request.
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    } else {
                        // The sound list is only useful while the alarm sound is on, so it is
                        // hidden after a successful disable.
                        soundList.setVisibility(disabled ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 3) {
            // Line detection keeps separate A-to-B and B-to-A flags; only the one for the current
            // direction changes.
            DetectHumanConfig2 config = (DetectHumanConfig2) ((DeviceProperties) device.getDeviceStatus()).getVgLineDetect().getValue();
            if (triggerOrientation == ORIENTATION_A2B) {
                if (disabled) {
                    config.setAtoBAlarmEnable(0);//关闭
                } else {
                    config.setAtoBAlarmEnable(1);//开启
                }
            } else if (triggerOrientation == ORIENTATION_B2A) {
                if (disabled) {
                    config.setBtoAAlarmEnable(0);//关闭
                } else {
                    config.setBtoAAlarmEnable(1);//开启
                }
            }

            IpcDetectDevice detectDevice = (IpcDetectDevice) settingController;
            detectDevice.setVGLineDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        if (triggerOrientation == ORIENTATION_A2B) {
                            // Here rollback inverts the current field value instead of using the
                            // disabled flag; since the field was just set by this method, the
                            // result is the same for values 0 and 1.
                            if (config.getAtoBAlarmEnable() == 1) {
                                config.setAtoBAlarmEnable(0);
                            } else {
                                config.setAtoBAlarmEnable(1);
                            }
                        } else if (triggerOrientation == ORIENTATION_B2A) {
                            if (config.getBtoAAlarmEnable() == 1) {
                                config.setBtoAAlarmEnable(0);
                            } else {
                                config.setBtoAAlarmEnable(1);
                            }
                        }

                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(disabled ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 1) {
            // Human detection has a single enable flag for the scene, so direction plays no part.
            DetectHumanConfig config = (DetectHumanConfig) ((DeviceProperties) device.getDeviceStatus()).getHumanDetect().getValue();
            int oldType = config.getAlarmEnable();
            config.setAlarmEnable(disabled ? 0 : 1);
            IpcDetectDevice detectDevice = (IpcDetectDevice) settingController;
            detectDevice.setHumanDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        // Inverts the value written above, so a failed change from 0 to 1 leaves
                        // the field at 0 again.
                        config.setAlarmEnable(config.getAlarmEnable() != 1 ? 1 : 0);
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(disabled ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 0) {
            // Motion detection uses the same single-flag pattern as human detection, with rollback
            // by inverting the current value.
            DetectMotionConfig config = (DetectMotionConfig) ((DeviceProperties) device.getDeviceStatus()).getMotionDetect().getValue();
            config.setAlarmEnable(disabled ? 0 : 1);
            IpcDetectDevice detectDevice = (IpcDetectDevice) settingController;
            detectDevice.setMotionDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setAlarmEnable(config.getAlarmEnable() != 1 ? 1 : 0);
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(disabled ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 4) {
            // Occlusion detection follows the same single-flag pattern through
            // setOcclusionDetectSimple.
            DetectSimpleConfig config = (DetectSimpleConfig) ((DeviceProperties) device.getDeviceStatus()).getOcclusionDetect().getValue();
            config.setAlarmEnable(disabled ? 0 : 1);
            IpcDetectDevice detectDevice = (IpcDetectDevice) settingController;
            detectDevice.setOcclusionDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setAlarmEnable(config.getAlarmEnable() != 1 ? 1 : 0);
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(disabled ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Built-in sounds have no voice info, so the device gets only the new type index.
     */
    private void changeAlarmType(int soundTypeIndex) {
        sendAlarmType(soundTypeIndex, null);
    }

    /**
     * Writes soundTypeIndex into the sound-type field for the current scene and sends the config,
     * together with an optional DetectVoiceConfig, through the full IpcDetectDevice setter. The
     * old values are captured first so a failed response can put the field back and reselect the
     * previous row; a successful response only hides the loading view, since the row was already
     * selected by the caller. In this class it is only called from changeAlarmType, with voiceInfo
     * null.
     */
    private void sendAlarmType(int soundTypeIndex, AlarmVoiceInfo voiceInfo) {
        loadingView.setVisibility(View.VISIBLE);
        if (alarmType == 2) {
            RegionAlarmConfig config = (RegionAlarmConfig) ((DeviceProperties) device.getDeviceStatus()).getVgRectDetect().getValue();
            // Both old values are captured even though only one field changes, so the restore path
            // below can pick the one for the current direction.
            int oldEnterType = config.getEnterAlarmType();
            int oldLeaveType = config.getLeaveAlarmType();
            if (triggerOrientation == ORIENTATION_ENTER) {
                config.setEnterAlarmType(soundTypeIndex);
            } else if (triggerOrientation == ORIENTATION_LEAVE) {
                config.setLeaveAlarmType(soundTypeIndex);
            }

            // The voice wrapper is only built when voice info is passed; otherwise null goes to
            // the device call.
            DetectVoiceConfig detectVoiceInfo = null;
            if (voiceInfo != null) {
                detectVoiceInfo = new DetectVoiceConfig(voiceInfo);
            }
            IpcDetectDevice detectDevice = (IpcDetectDevice) settingController;
            detectDevice.setVGRectDetect(config, detectVoiceInfo, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        if (triggerOrientation == ORIENTATION_ENTER) {
                            config.setEnterAlarmType(oldEnterType);
                        } else if (triggerOrientation == ORIENTATION_LEAVE) {
                            config.setLeaveAlarmType(oldLeaveType);
                        }

                        // Restores the selection from the old type of the current direction: the
                        // leave value for LEAVE and the enter value for anything else.
                        restoreSoundSelection(triggerOrientation == ORIENTATION_LEAVE ? oldLeaveType : oldEnterType);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 3) {
            DetectHumanConfig2 config = (DetectHumanConfig2) ((DeviceProperties) device.getDeviceStatus()).getVgLineDetect().getValue();
            int oldEnterType = config.getAtoBAlarmType();
            int oldLeaveType = config.getBtoAAlarmType();
            if (triggerOrientation == ORIENTATION_A2B) {
                config.setAtoBAlarmType(soundTypeIndex);
            } else {
                config.setBtoAAlarmType(soundTypeIndex);
            }
            DetectVoiceConfig detectVoiceInfo = null;
            if (voiceInfo != null) {
                detectVoiceInfo = new DetectVoiceConfig(voiceInfo);
            }

            // Captured as a final local so the callback restores exactly the value of the field
            // that was changed.
            final int previousValue = (triggerOrientation == ORIENTATION_A2B) ? oldEnterType : oldLeaveType;
            IpcDetectDevice detectDevice = (IpcDetectDevice) settingController;
            detectDevice.setVGLineDetect(config, detectVoiceInfo, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        if (triggerOrientation == ORIENTATION_A2B) {
                            config.setAtoBAlarmType(previousValue);
                        } else {
                            config.setBtoAAlarmType(previousValue);
                        }
                        restoreSoundSelection(previousValue);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 1) {
            DetectHumanConfig config = (DetectHumanConfig) ((DeviceProperties) device.getDeviceStatus()).getHumanDetect().getValue();
            int oldType = config.getAlarmType();
            config.setAlarmType(soundTypeIndex);
            DetectVoiceConfig detectVoiceInfo = null;
            if (voiceInfo != null) {
                detectVoiceInfo = new DetectVoiceConfig(voiceInfo);
            }

            IpcDetectDevice detectDevice = (IpcDetectDevice) settingController;
            detectDevice.setHumanDetect(config, detectVoiceInfo, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        // Puts the old type back into the config and reselects that built-in row,
                        // skipping any custom-voice check.
                        config.setAlarmType(oldType);
                        restoreSoundSelection(oldType);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 0) {
            DetectMotionConfig config = (DetectMotionConfig) ((DeviceProperties) device.getDeviceStatus()).getMotionDetect().getValue();
            int oldType = config.getAlarmType();
            config.setAlarmType(soundTypeIndex);
            DetectVoiceConfig detectVoiceInfo = null;
            if (voiceInfo != null) {
                detectVoiceInfo = new DetectVoiceConfig(voiceInfo);
            }

            IpcDetectDevice detectDevice = (IpcDetectDevice) settingController;
            detectDevice.setMotionDetect(config, detectVoiceInfo, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setAlarmType(oldType);
                        restoreSoundSelection(oldType);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 4) {
            DetectSimpleConfig config = (DetectSimpleConfig) ((DeviceProperties) device.getDeviceStatus()).getOcclusionDetect().getValue();
            int oldType = config.getAlarmType();
            config.setAlarmType(soundTypeIndex);
            DetectVoiceConfig detectVoiceInfo = null;
            if (voiceInfo != null) {
                detectVoiceInfo = new DetectVoiceConfig(voiceInfo);
            }

            IpcDetectDevice detectDevice = (IpcDetectDevice) settingController;
            detectDevice.setOcclusionDetect(config, detectVoiceInfo, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setAlarmType(oldType);
                        restoreSoundSelection(oldType);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else {
            // An unknown alarm type sends nothing and only logs.
            AppLog.warn(logTag, String.format("changeAlarmType: invalid alarmType:%s,please check!", alarmType));
        }
    }

    /**
     * Bridges the property request to the UI: onStart4 runs from loadDeviceProperties once
     * properties arrive and reads the enable flag and sound type for the scene to set the switch
     * and the selected row. It then builds the custom section when custom rows are allowed;
     * onFinish2 has an empty body.
     */
    private class PropertyLoadCallback implements TaskCallback {
        @Override
        public void onStart4() {
            // Every branch below casts the property values to the config classes that
            // changeSwitchStatus and sendAlarmType use for the same alarm type, so both sides read
            // and write the same fields.
            DeviceProperties properties = (DeviceProperties) device.getDeviceStatus();
            if (alarmType == 2) {
                if (triggerOrientation == ORIENTATION_ENTER) {
                    // Passing false lets refreshSelectedSound prefer an active custom voice over
                    // the built-in index.
                    refreshSwitchStatusUI(((RegionAlarmConfig) properties.getVgRectDetect().getValue()).getEnterAlarmEnable());
                    refreshSelectedSound(((RegionAlarmConfig) properties.getVgRectDetect().getValue()).getEnterAlarmType(), false);
                } else if (triggerOrientation == ORIENTATION_LEAVE) {
                    refreshSwitchStatusUI(((RegionAlarmConfig) properties.getVgRectDetect().getValue()).getLeaveAlarmEnable());
                    refreshSelectedSound(((RegionAlarmConfig) properties.getVgRectDetect().getValue()).getLeaveAlarmType(), false);
                } else {
                    AppLog.warn(logTag, String.format("initPropertyUI: invalid alarm trigger orientation:%s,please check!!", triggerOrientation));
                }
            } else if (alarmType == 3) {
                if (triggerOrientation == ORIENTATION_A2B) {
                    refreshSwitchStatusUI(((DetectHumanConfig2) properties.getVgLineDetect().getValue()).getAtoBAlarmEnable());
                    refreshSelectedSound(((DetectHumanConfig2) properties.getVgLineDetect().getValue()).getAtoBAlarmType(), false);
                } else if (triggerOrientation == ORIENTATION_B2A) {
                    refreshSwitchStatusUI(((DetectHumanConfig2) properties.getVgLineDetect().getValue()).getBtoAAlarmEnable());
                    refreshSelectedSound(((DetectHumanConfig2) properties.getVgLineDetect().getValue()).getBtoAAlarmType(), false);
                } else {
                    AppLog.warn(logTag, String.format("initPropertyUI: invalid alarm trigger orientation:%s,please check!!", triggerOrientation));
                }
            } else if (alarmType == 1) {
                refreshSwitchStatusUI(((DetectHumanConfig) properties.getHumanDetect().getValue()).getAlarmEnable());
                refreshSelectedSound(((DetectHumanConfig) properties.getHumanDetect().getValue()).getAlarmType(), false);
            } else if (alarmType == 0) {
                refreshSwitchStatusUI(((DetectMotionConfig) properties.getMotionDetect().getValue()).getAlarmEnable());
                refreshSelectedSound(((DetectMotionConfig) properties.getMotionDetect().getValue()).getAlarmType(), false);
            } else if (alarmType == 4) {
                refreshSwitchStatusUI(((DetectSimpleConfig) properties.getOcclusionDetect().getValue()).getAlarmEnable());
                refreshSelectedSound(((DetectSimpleConfig) properties.getOcclusionDetect().getValue()).getAlarmType(), false);
            } else {
                AppLog.warn(logTag, String.format("initPropertyUI: invalid alarm type:%s, please check!!", alarmType));
            }

            // Custom sound rows are added only when CommonUtils.isEnabled() returns false.
            if (!CommonUtils.isEnabled()) {
                // Owners fetch their full voice list from the server, with the deletion check
                // turned on for this first load.
                if (device.isOwner()) {
                    loadCustomSoundList(true);
                } else {
                    // Devices the account does not own only show the currently selected custom
                    // voice, with no add button.
                    addCustomSoundItem(properties);
                }
            }
        }

        @Override
        public void onFinish2() {

        }
    }

    /**
     * Only 0 and 1 are treated as valid: 0 unchecks the switch and hides the list, 1 checks it and
     * shows the list, and any other value leaves the UI as it was and logs a warning.
     */
    private void refreshSwitchStatusUI(int onoff) {
        if (onoff == 0) {
            alarmSoundSwitch.setChecked(false);
            soundList.setVisibility(View.GONE);
        } else if (onoff == 1) {
            alarmSoundSwitch.setChecked(true);
            soundList.setVisibility(View.VISIBLE);
        } else {
            AppLog.warn(logTag, "refreshSwitchStatusUI: invalid param enable:" + onoff);
        }
    }

    /**
     * Chooses the row to show as selected. When restore is false and the device reports a custom
     * voice for this scene whose status is not 0, that voice id is selected and the built-in index
     * is ignored; otherwise a non-negative index selects the built-in row with the same code, for
     * example 2 selects the third sound in the array. A negative index selects nothing and logs.
     */
    private void refreshSelectedSound(int soundTypeIndex, boolean restore) {
        if (!restore) {
            DeviceProperties properties = (DeviceProperties) device.getDeviceStatus();
            AlarmVoiceSource detectSoundInfo = findSelectedSoundConfig(properties);
            AppLog.error(logTag, "refreshSelectedSound:" + detectSoundInfo);
            if (detectSoundInfo != null && detectSoundInfo.getStatus() != 0) {
                soundAdapter.setSelectedId(detectSoundInfo.getId());
                return;
            }
        }

        if (soundTypeIndex >= 0) {
            soundAdapter.setSelectedId(String.valueOf(soundTypeIndex));
        } else {
            AppLog.warn(logTag, "refreshSelectedSound: soundTypeIndex value is less than 0");
        }
    }

    /**
     * Used after failed writes: with restore set to true the custom voice check is skipped, so the
     * old built-in index is selected even if a custom voice is active.
     */
    private void restoreSoundSelection(int soundTypeIndex) {
        refreshSelectedSound(soundTypeIndex, true);
    }


    /**
     * Used for devices the account does not own: appends a custom title and one custom row built
     * from the device's current voice for this scene. Nothing is added when no voice matches the
     * scene or its status is 0, and there is no add row in this case.
     */
    private void addCustomSoundItem(DeviceProperties properties) {
        AlarmVoiceSource detectSoundInfo = findSelectedSoundConfig(properties);
        if (detectSoundInfo == null || detectSoundInfo.getStatus() == 0) {
            return;
        }

        // Rows are appended to the adapter's own list, so the built-in section stays above the
        // custom one.
        List<DeviceMatcher> itemList = soundAdapter.getItems();

        DeviceMatcher customTitle = new DeviceMatcher();
        customTitle.setType(1);
        customTitle.setName(getString(R.string.custom_alarm_sound));
        itemList.add(customTitle);

        DeviceMatcher customItem = new DeviceMatcher();
        customItem.setType(3);
        customItem.setVoice(new AlarmVoiceInfo(detectSoundInfo));

        itemList.add(customItem);
        soundAdapter.notifyDataSetChanged();
    }

    /**
     * Removes every custom voice row, every add row and the custom section title, found by
     * comparing the title text with the custom_alarm_sound string; built-in rows and their title
     * are kept. Matches are collected first and removed in one removeAll call, so the list is not
     * changed while it is being walked. It does not notify the adapter; both callers do that after
     * adding the new rows.
     */
    private void removeCustomItems() {
        List<DeviceMatcher> list = new ArrayList<>();
        List<DeviceMatcher> itemList = soundAdapter.getItems();
        for (DeviceMatcher item : itemList) {
            if (item.getType() == 3 || item.getType() == 4) {
                list.add(item);
            }

            if (item.getType() == 1 && TextUtils.equals(item.getName(), getString(R.string.custom_alarm_sound))) {
                list.add(item);
            }
        }

        if (!list.isEmpty()) {
            itemList.removeAll(list);
        }
    }

    /**
     * Returns the first entry in the device's custom voice array whose type equals the code for
     * the current scene, or null when the properties, the custom voice property or any match is
     * missing.
     */
    private AlarmVoiceSource findSelectedSoundConfig(DeviceProperties properties) {
        if (properties == null || properties.getCustomedVoice() == null) {
            return null;
        }

        AlarmVoiceSource[] array = (AlarmVoiceSource[]) properties.getCustomedVoice().getValue();
        // For example, region detection with the LEAVE direction looks for the entry with type
        // "VGRO".
        String code = getSoundTypeCode(alarmType, triggerOrientation);
        for (AlarmVoiceSource source : array) {
            if (TextUtils.equals(source.getType(), code)) {
                return source;
            }
        }
        return null;
    }

    /**
     * Custom sounds count as supported only when the device reports the custom voice property and
     * one of its entries has the type code of the current scene.
     */
    private boolean isCustomSoundSupported() {
        DeviceProperties properties = (DeviceProperties) device.getDeviceStatus();
        if (properties == null || properties.getCustomedVoice() == null) {
            return false;
        }

        AlarmVoiceSource[] array = (AlarmVoiceSource[]) properties.getCustomedVoice().getValue();
        String code = getSoundTypeCode(alarmType, triggerOrientation);
        for (AlarmVoiceSource source : array) {
            if (TextUtils.equals(source.getType(), code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps an alarm type and direction to the voice type code the device uses: 2 gives "VGR" for
     * ENTER and "VGRO" otherwise, 3 gives "VGL" for A2B and "VGLO" otherwise, 0 gives "MD", 4
     * gives "OD", and 1 or any other type keeps the default "HD". It is public and static, so it
     * can be used without an instance.
     */
    public static String getSoundTypeCode(int alarmType, int order) {
        String code = "HD";
        if (alarmType == 2) {
            code = (order == ORIENTATION_ENTER) ? "VGR" : "VGRO";
        } else if (alarmType == 3) {
            code = (order == ORIENTATION_A2B) ? "VGL" : "VGLO";
        } else if (alarmType == 0) {
            code = "MD";
        } else if (alarmType == 4) {
            code = "OD";
        }
        return code;
    }

    /**
     * Fetches the account's custom voices and rebuilds the custom section. It returns silently
     * when custom sounds are not supported or the account does not own the device.
     */
    private void loadCustomSoundList(boolean updateUI) {
        if (!isCustomSoundSupported()) {
            AppLog.error(logTag, "this version not support set custom alarm sound");
            return;
        }

        if (!device.isOwner()) {
            return;
        }

        // The request runs on the io scheduler and the result is handled on the main thread, where
        // the adapter list can be changed; the disposable is handed to addDisposable.
        addDisposable(RetrofitClients.getMainApi().selectVoice()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlarmSoundListResponse>() {
                               @Override
                               public void accept(AlarmSoundListResponse listResp) throws Exception {
                                   AppLog.error(logTag, "listResp" + ":" + listResp);
                                   // Both isSuccess and a code of 200 are required; any other
                                   // response only shows a request-failure toast and leaves the
                                   // current rows in place.
                                   if (listResp.isSuccess() && listResp.getCode() == 200) {
                                       onCustomSoundListLoaded(listResp.getVoiceInfoList());
                                       // The deletion check runs after the rows are rebuilt,
                                       // because it searches the adapter rows for the device's
                                       // selected voice.
                                       if (updateUI) {
                                           checkSelectedSoundDeleted();
                                       }
                                   } else {
                                       ToastHelper2.showToast(getString(R.string.request_fail));
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                AppLog.error(logTag, "getSelectedVoice error:" + throwable);
                                ToastHelper2.showToast(getString(R.string.request_fail));
                            }
                        }));
    }

    /**
     * Warns the user when the voice the device uses for this scene is no longer in the account's
     * list, for example after it was deleted elsewhere.
     */
    private void checkSelectedSoundDeleted() {
        DeviceProperties properties = (DeviceProperties) device.getDeviceStatus();
        AlarmVoiceSource detectSoundInfo = findSelectedSoundConfig(properties);
        AppLog.error(logTag, "refreshSelectedSound:" + detectSoundInfo);
        boolean yes = isSelectedSoundListed(detectSoundInfo);
        if (!yes) {
            showHintDialog(getString(R.string.selected_custom_alarm_sound_deleted));
        }
    }

    /**
     * Returns true, meaning nothing to warn about, when there is no selected voice, its id is
     * empty or the adapter has no rows; otherwise true only if some row's voice id equals the
     * selected id. Rows without a voice, such as titles, built-in sounds and the add row, are
     * skipped.
     */
    private boolean isSelectedSoundListed(AlarmVoiceSource detectSoundInfo) {
        if (detectSoundInfo == null || TextUtils.isEmpty(detectSoundInfo.getId())) {
            return true;
        }

        List<DeviceMatcher> itemList = soundAdapter.getItems();
        if (itemList == null || itemList.isEmpty()) {
            return true;
        }

        for (DeviceMatcher item : itemList) {
            if (item == null || item.getVoice() == null) {
                continue;
            }

            if (TextUtils.equals(detectSoundInfo.getId(), item.getVoice().getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the custom section from a server list after removing the previous one. An empty or
     * null list leaves only an add row, with no custom title; a non-empty list adds the title, one
     * row per voice and an add row while the count is under MAX_CUSTOM_SOUND_COUNT. For example, 4
     * voices give a title, 4 rows and an add row, while 10 voices give no add row.
     */
    public void onCustomSoundListLoaded(List<AlarmVoiceInfo> list) {
        if (list == null || list.isEmpty()) {
            removeCustomItems();

            List<DeviceMatcher> itemList = soundAdapter.getItems();
            DeviceMatcher customAdd = new DeviceMatcher();
            customAdd.setType(4);
            itemList.add(customAdd);
        } else {
            removeCustomItems();
            List<DeviceMatcher> itemList = soundAdapter.getItems();
            DeviceMatcher customTitle = new DeviceMatcher();
            customTitle.setType(1);
            customTitle.setName(getString(R.string.custom_alarm_sound));
            itemList.add(customTitle);

            for (AlarmVoiceInfo item : list) {
                DeviceMatcher customItem = new DeviceMatcher();
                customItem.setType(3);
                customItem.setCode(0x3FF);
                customItem.setVoice(item);
                itemList.add(customItem);
            }

            if (list.size() < MAX_CUSTOM_SOUND_COUNT) {
                DeviceMatcher customAdd = new DeviceMatcher();
                customAdd.setType(4);
                itemList.add(customAdd);
            }
        }
        soundAdapter.notifyDataSetChanged();
    }

    /**
     * Uses a "record" folder under the app's external cache dir, creating it if needed, and
     * returns null when the folder still does not exist afterwards.
     */
    private String getRecordDir() {
        File parent = new File(App.getInstance().getExternalCacheDir(), "record");
        if (!parent.exists()) {
            parent.mkdirs();
        }

        return parent.exists() ? parent.getAbsolutePath() : null;
    }

    private String getRecordFilePath(String name) {
        return getRecordDir() + "/" + name;
    }

    /**
     * Shows the rename and delete menu under a custom row. The popup is built once, but the
     * dismiss and click listeners are set again on every call because they capture the current
     * anchor, row and selected flag. The anchor gets a pressed background while the menu is open,
     * and the dismiss listener puts back a transparent one.
     */
    private void showCustomSoundMenu(View anchor, DeviceMatcher item, boolean selected) {
        if (menuPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_custom_alarm_sound_menu, null);
            menuPopup = new PopupWindow(contentView, getResources().getDimensionPixelSize(R.dimen.lazydimen_300),
                    getResources().getDimensionPixelSize(R.dimen.lazydimen_340));
            menuPopup.setOutsideTouchable(true);
            // The popup is not focusable but can be closed by a touch outside it.
            menuPopup.setFocusable(false);
            menuPopup.setBackgroundDrawable(new ColorDrawable(0));

            aliasView = contentView.findViewById(R.id.view_add_alias);
            deleteView = contentView.findViewById(R.id.view_delete);
        }
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setBackgroundResource(R.drawable.transparent);
            }
        });

        aliasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                showRenameDialog(item);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice in use for this scene cannot be deleted; a hint dialog is shown
                // instead and no request is sent.
                if (selected) {
                    showHintDialog(getString(R.string.selected_not_allow_delete));
                } else {
                    deleteCustomSound(item);
                }
                menuPopup.dismiss();
            }
        });

        // The offset is computed before the anchor background changes; showAtLocation with
        // NO_GRAVITY treats it as a position in the window.
        int[] offset = calcPopupOffset(anchor);
        anchor.setBackgroundResource(R.drawable.camera_setting_shape_press);
        menuPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, offset[0], offset[1]);
    }

    /**
     * Places the menu horizontally centred on the anchor for a width given by lazydimen_210 and
     * just below the anchor's bottom edge, raised by lazydimen_15. For example, an anchor 1000 px
     * wide at window y 400 and 150 px high, with those dimensions resolving to 600 px and 40 px,
     * gives x = (1000 - 600) / 2 = 200 and y = 400 + 150 - 40 = 510.
     */
    private int[] calcPopupOffset(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = (anchor.getWidth() - getResources().getDimensionPixelSize(R.dimen.lazydimen_210)) / 2;
        int y = (location[1] + anchor.getHeight()
                - getResources().getDimensionPixelSize(R.dimen.lazydimen_15));
        AppLog.debug(logTag, "location[1]: " + location[1] + ", addDevicesView.getHeight: " + anchor.getHeight());
        return new int[]{x, y};
    }

    private void showRenameDialog(DeviceMatcher item) {
        if (renameDialog == null) {
            renameDialog = new InputDialog();
            renameDialog.setRightText(getString(R.string.save), true);
            renameDialog.setLeftText(getString(R.string.cancel), false);
            renameDialog.setTitle(getString(R.string.voice_name));
        }
        // The hint is set on every showing, outside the one-time setup block above.
        renameDialog.setHint(getString(R.string.alarm_voice_name_length_limit));
        renameDialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(InputDialog dialog, String content) {
                dialog.dismiss();
                // A name equal to the row's current name sends no request; any other value,
                // including an empty one, is passed to renameCustomSound.
                if (!TextUtils.equals(item.getName(), content)) {
                    renameCustomSound(item, content);
                }
            }

            @Override
            public void onCancel(InputDialog dialog, String content) {
                dialog.dismiss();
            }
        });

        // Shown with the tag "renameDialog" through the FragmentUtils helper.
        FragmentUtils.showFragment(getSupportFragmentManager(), renameDialog, "renameDialog");
    }

    /**
     * Shows a one-button message dialog whose only button closes it; a new dialog is built for
     * every call.
     */
    private void showHintDialog(String hint) {
        SingleButtonDialog.ButtonClickListener clickListener = new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        };

        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.setMessage(hint).setGravity(Gravity.CENTER).setButton(getString(R.string.confirm), true);
        dialog.setListener(clickListener);

        dialog.show(getSupportFragmentManager(), "alarmSoundHintDialog");
    }


    /**
     * Renames a voice on the server only, sending its id and new name as a JSON body; the row's
     * local name is changed only after a successful response.
     */
    private void renameCustomSound(DeviceMatcher item, String content) {
        JsonObject json = new JsonObject();
        json.addProperty("id", item.getVoice().getId());
        json.addProperty("voiceName", content);
        RequestBody requestBody = RequestBodyUtils.jsonObjectBody(json);
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(RetrofitClients.getMainApi().updateVoice(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                               @Override
                               public void accept(BaseResponse response) throws Exception {
                                   // Results that arrive after the activity is destroyed are
                                   // dropped before any view is touched.
                                   if (isDestroyed()) {
                                       return;
                                   }
                                   loadingView.setVisibility(View.GONE);
                                   if (response.isSuccess() && response.getCode() == 200) {
                                       // The voice object inside the row is changed in place, and
                                       // a full notify redraws the list with the new name.
                                       item.getVoice().setVoiceName(content);
                                       soundAdapter.notifyDataSetChanged();
                                   } else {
                                       ToastHelper2.showToast(getString(R.string.rename_failed));
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                AppLog.info(logTag, "modifyVoiceName error:" + throwable);
                                if (isDestroyed()) {
                                    return;
                                }
                                // A transport error only hides the loading view; unlike a failed
                                // response, it shows no toast.
                                loadingView.setVisibility(View.GONE);
                            }
                        }));
    }

    /**
     * Deletes the voice on the server by id; the row is removed only after a successful response.
     */
    private void deleteCustomSound(final DeviceMatcher item) {
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(RetrofitClients.getMainApi().deleteVoice(item.getVoice().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                               @Override
                               public void accept(BaseResponse response) throws Exception {
                                   if (isDestroyed()) {
                                       return;
                                   }
                                   loadingView.setVisibility(View.GONE);
                                   if (response.isSuccess() && response.getCode() == 200) {
                                       soundAdapter.removeItem(item);
                                       // After a removal the custom count may have dropped below
                                       // the limit, so refreshAddBottom puts back the add row if
                                       // needed.
                                       refreshAddBottom();
                                   } else {
                                       ToastHelper2.showToast(getString(R.string.delete_failed));
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                AppLog.info(logTag, "deleteCustomAlarmSound error:" + throwable);
                                if (isDestroyed()) {
                                    return;
                                }
                                loadingView.setVisibility(View.GONE);
                                ToastHelper2.showToast(getString(R.string.delete_failed));
                            }
                        }));
    }

    /**
     * Keeps the add row in step with the number of custom rows, looking only at the last row to
     * decide whether an add row exists. At 10 or more custom rows a trailing add row is removed;
     * below that one is appended if the last row is not already an add row. For example, deleting
     * one of 10 voices leaves 9 rows and appends the add row.
     */
    private void refreshAddBottom() {
        List<DeviceMatcher> list = soundAdapter.getItems();
        if (list == null || list.isEmpty()) {
            AppLog.error(logTag, "refreshAddBottom, list is empty");
            return;
        }

        int customCount = 0;
        for (DeviceMatcher item : list) {
            if (item.getType() == 3) {
                customCount++;
            }
        }
        boolean hasAddBottom = false;
        DeviceMatcher lastItem = list.get(list.size() - 1);
        if (lastItem != null && lastItem.getType() == 4) {
            hasAddBottom = true;
        }

        if (customCount >= MAX_CUSTOM_SOUND_COUNT) {
            if (hasAddBottom) {
                list.remove(lastItem);
            }
        } else {
            if (!hasAddBottom) {
                DeviceMatcher addBottom = new DeviceMatcher();
                addBottom.setType(4);
                list.add(addBottom);
            }
        }
        soundAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads a voice file to filePath and plays it on success; an empty URL returns at once
     * without a request.
     */
    private void downloadSoundFile(String filePath, String getUrl) {
        if (TextUtils.isEmpty(getUrl)) {
            AppLog.error(logTag, "file download url is empty");
            return;
        }
        addDisposable(Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> singleEmitter) throws Exception {
                // execute() blocks, which is why the Single is subscribed on the io scheduler.
                retrofit2.Response<ResponseBody> response = RetrofitClients.createBucketApi().downloadStream(getUrl).execute();

                boolean success = false;
                if (!response.isSuccessful()) {
                    AppLog.warn(logTag, "download failed:" + response);
                    singleEmitter.onSuccess(false);
                } else {
                    // The body is written to the same cache path that onNormalItemClick checks, so
                    // later clicks play the local file.
                    success = PanoramaConfigUtils.writeResponseBodyToDisk(response.body(), filePath);
                }

                singleEmitter.onSuccess(success);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean res) throws Exception {
                                   AppLog.error(logTag, "download result:" + res);
                                   // Playback starts only when the file was written; failures are
                                   // only logged.
                                   if (res) {
                                       AudioPlayer.getInstance().play(filePath, null);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                AppLog.info(logTag, "download error:" + throwable);
                            }
                        }));
    }

    /**
     * Asks the server to select a voice for this device by voice id and device id; the server's
     * answer carries the voice info that is then pushed to the camera.
     */
    private void selectVoiceById(String id) {
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(RetrofitClients.getMainApi().selectVoiceById(id, device.getAliDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlarmSoundResponse>() {
                               @Override
                               public void accept(AlarmSoundResponse soundResponse) throws Exception {
                                   if (isDestroyed()) {
                                       return;
                                   }
                                   AppLog.error(logTag, "selectVoiceById:" + soundResponse);
                                   if (soundResponse.isSuccess() && soundResponse.getCode() == 200) {
                                       // The loading view stays visible here because
                                       // applyCustomSound shows it again and hides it when the
                                       // device answers.
                                       applyCustomSound(soundResponse.getSoundInfo());
                                   } else {
                                       loadingView.setVisibility(View.GONE);
                                       // A failed response shows the server's own message rather
                                       // than a fixed string.
                                       ToastHelper2.showToast(soundResponse.getMsg());
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                if (isDestroyed()) {
                                    return;
                                }
                                loadingView.setVisibility(View.GONE);
                                ToastHelper2.showToast(getString(R.string.setting_failed));
                            }
                        }));
    }

    /**
     * Pushes one custom voice to the camera as JSON: a url_header string and a voice array holding
     * a single entry with the scene's type code, name, id, file name, md5 and enable set to 1. On
     * a successful response startRefreshTask follows the change; otherwise a setting-failed toast
     * is shown.
     */
    private void applyCustomSound(AlarmVoiceInfo item) {
        loadingView.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        String url = item.getFileUrl();
        String urlHeader;
        // If the file URL contains "IPC/voice/", the header is everything up to and including that
        // marker and the file name is the rest, so for a URL of the form P + "IPC/voice/" + F the
        // header is P + "IPC/voice/" and the file name is F; without the marker the header is
        // empty and the whole URL is sent as the file name.
        int index = url.indexOf(VOICE_DIR_PREFIX);
        if (index < 0) {
            urlHeader = "";
        } else {
            index += VOICE_DIR_PREFIX.length();
            urlHeader = url.substring(0, index);
            url = url.substring(index);
        }
        json.addProperty("url_header", urlHeader);
        JsonArray voiceArray = new JsonArray();

        JsonObject voiceInfo = new JsonObject();
        // The type code ties the voice to the scene of this screen, the same code
        // findSelectedSoundConfig later uses to find it.
        voiceInfo.addProperty("type", getSoundTypeCode(alarmType, triggerOrientation));
        voiceInfo.addProperty("name", item.getVoiceName());
        voiceInfo.addProperty("id", item.getId());
        voiceInfo.addProperty("file_name", url);
        voiceInfo.addProperty("md5", item.getMd5());
        voiceInfo.addProperty("enable", 1);

        voiceArray.add(voiceInfo);

        json.add("voice", voiceArray);

        AppLog.error(logTag, "result:" + json.toString());
        CameraSettingsClient settingsClient = (CameraSettingsClient) settingController;
        settingsClient.setCustomVoice(json.toString(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(logTag, "setCustomedVoice response:" + response);
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (response.isSuccess() && response.getCode() == 200) {
                    startRefreshTask(item.getId());
                } else {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        });
    }

    /**
     * Starts the task that follows a newly pushed voice until it finishes, with the loading view
     * visible meanwhile.
     */
    private void startRefreshTask(String voiceId) {
        //开启刷新任务
        if (refreshTask != null) {
            AppLog.debug(logTag, "cancel old refresh task");
            // Any earlier task is disposed first, so at most one is running and older results
            // cannot change the selection.
            refreshTask.dispose();
            refreshTask = null;
        }

        loadingView.setVisibility(View.VISIBLE);
        refreshTask = new AlarmSoundRefreshTask(settingController.getDeviceId(), alarmType, voiceId, triggerOrientation, new AlarmSoundRefreshTask.AlarmSoundRefreshListener() {
            @Override
            public void onChanged(boolean locallySelected) {
                AppLog.error(logTag, "refresh:" + locallySelected);
                // Only a true result selects the new voice's row; the voice id doubles as the
                // adapter's selection id for custom rows.
                if (locallySelected) {
                    soundAdapter.setSelectedId(voiceId);
                    soundAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDone(boolean locallySelected) {
                AppLog.error(logTag, "onFinish:");
                loadingView.setVisibility(View.GONE);
                // The task ends with a setting-failed toast when the voice was not reported as
                // selected.
                if (!locallySelected) {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }

            @Override
            public void onError(String reason) {
                AppLog.error(logTag, "onError:" + reason);
                loadingView.setVisibility(View.GONE);
            }
        });
        refreshTask.start();
    }

    /**
     * Requests the device's properties through the shared dispatcher and, once they arrive on the
     * main thread, hides the loading view and fills the UI through propertyCallback.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(device, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                // Callbacks that arrive while isStarted() is false do nothing.
                if (!isStarted()) {
                    return;
                }
                ToastHelper2.showToast(EnhanceSettingAlarmSoundActivity.this.getString(R.string.request_fail));
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue value) {
                if (!isStarted()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                propertyCallback.onStart4();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The refresh task is disposed so its listener no longer updates views once the activity
        // is destroyed.
        if (refreshTask != null) {
            refreshTask.dispose();
            refreshTask = null;
        }
        super.onDestroy();
    }

    /**
     * Launches this screen for one camera and scene; the extras written here are the ones
     * onPrepare reads, and the camera is later looked up again by getAliDeviceId.
     */
    public static void start(Context context, CameraInfo device, int triggerOrientation, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingAlarmSoundActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        intent.putExtra("extra_alarm_type", alarmType);
        intent.putExtra(EXTRA_TRIGGER_ORIENTATION, triggerOrientation);
        context.startActivity(intent);
    }
}
