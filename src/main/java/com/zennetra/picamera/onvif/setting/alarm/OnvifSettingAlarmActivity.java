/*
 * Shows and edits the alarm detector settings of one ONVIF camera: motion, human, line crossing,
 * rectangle area and video occlusion, each drawn as a group of setting rows. onPrepare starts
 * loadCapacity, which reads the capability set on an io thread and then, on the main thread,
 * stores capacityInfo, calls loadAlarmSettings and applies capability visibility in bindListeners.
 * loadAlarmSettings queries each supported detector and hands the result to refreshAlarmUi, which
 * fills the groups. Tapping a switch row sends a set command, then startRefresh runs a
 * RefreshAlarmSwitchTask whose finish reloads the settings; other rows open sub-screens with the
 * shared alarmSettingInfo.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.config.JsonCapacityResponse;
import com.zennetra.picamera.bean.detect.HumanDetectRest;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VGLineDetectResp;
import com.zennetra.picamera.bean.detect.VGRectDetectResp;
import com.zennetra.picamera.device.capacity.DeviceAbilityInfo;
import com.zennetra.picamera.device.capacity.SkyAbilityResponseInfo;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgline.OnvifVGLineVideoActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgrect.OnvifVGRectVideoActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.onvif.utils.RefreshAlarmSwitchTask;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The activity is its own click listener for every row, and bindListeners registers it. Taps on
 * ids that onClick does not list are only logged.
 */
public class OnvifSettingAlarmActivity extends OnvifBaseActivity implements View.OnClickListener {
    private static final String TAG = OnvifSettingAlarmActivity.class.getSimpleName();

    /**
     * Switch rows, one per detector. Their selected state mirrors the detector's enable value:
     * updateVisibility sets it on each redraw, and the toggle methods flip it at once on a tap.
     */
    private CheckSettingItemView faceRecognitionSwitch;
    private CheckSettingItemView motionDetectSwitch;
    private CheckSettingItemView crossBorderSwitch;
    private CheckSettingItemView areaDetectSwitch;
    private CheckSettingItemView videoShelterSwitch;

    /**
     * Detail rows of the human detector. Together with faceRecognitionSwitch they form faceGroup
     * in initGroups.
     */
    private CommonSettingItemView2 faceRecognitionSensitivityView;
    private CommonSettingItemView2 faceRecognitionTime;
    private CommonSettingItemView2 faceRecognitionArea;
    private CommonSettingItemView2 faceRecognitionSound;
    private CommonSettingItemView2 faceRecognitionFlash;

    /**
     * Detail rows of the motion detector. Like the human detector, it has a single sound row.
     */
    private CommonSettingItemView2 motionDetectSensitivity;
    private CommonSettingItemView2 motionDetectTime;
    private CommonSettingItemView2 motionDetectArea;
    private CommonSettingItemView2 motionDetectSound;
    private CommonSettingItemView2 motionDetectFlash;

    private CommonSettingItemView2 crossBorderSensitivity;
    private CommonSettingItemView2 crossBorderTime;
    /**
     * findViews fills this field from view_cross_border_detect_area. initGroups passes it as the
     * area row of crossBorderGroup, not of faceGroup.
     */
    private CommonSettingItemView2 faceRecognitionSensitivity;
    private CommonSettingItemView2 crossBorderSoundEnter;
    private CommonSettingItemView2 crossBorderSoundLeave;
    private CommonSettingItemView2 crossBorderFlash;

    /**
     * Area detector rows. This detector and the cross-border one are the only ones with separate
     * enter and leave sound rows.
     */
    private CommonSettingItemView2 areaDetectSensitivity;
    private CommonSettingItemView2 areaDetectTime;
    private CommonSettingItemView2 areaDetectArea;
    private CommonSettingItemView2 areaDetectSoundEnter;
    private CommonSettingItemView2 areaDetectSoundLeave;
    private CommonSettingItemView2 areaDetectFlash;

    /**
     * Occlusion detector rows. There is no area row and only one sound row, so shelterGroup gets
     * null in those slots.
     */
    private CommonSettingItemView2 videoShelterSensitivity;
    private CommonSettingItemView2 videoShelterTime;
    private CommonSettingItemView2 videoShelterSound;
    private CommonSettingItemView2 videoShelterFlash;

    /**
     * Built in onStart by initGroups. Each group wraps one detector's rows so that visibility,
     * enabled state and option text can be set in one call. bindListeners and refreshAlarmUi use
     * these fields without null checks, so initGroups must have run first.
     */
    protected AlarmSwitchGroup faceGroup;
    protected AlarmSwitchGroup motionGroup;
    protected AlarmSwitchGroup crossBorderGroup;
    protected AlarmSwitchGroup areaGroup;
    protected AlarmSwitchGroup shelterGroup;

    /**
     * Assigned in findViews and used at once by loadCapacity, so findViews must run before
     * onPrepare. It is shown while a device request is in flight and hidden by the consumer that
     * handles the outcome.
     */
    private LoadingView loadingView = null;
    /**
     * Null until the first loadAlarmSettings result arrives, after which each load replaces it
     * with a new instance. refreshAlarmUi and every toggle return early while it is null, and
     * onClick hands it to sub-screens as it is.
     */
    private AlarmSettingInfo alarmSettingInfo = null;

    /**
     * Null until loadCapacity succeeds. loadAlarmSettings reads it on the io thread to choose
     * which detectors to query. refreshAlarmUi shows sound and light rows by default while it is
     * null.
     */
    private CommonDeviceCapacity capacityInfo;

    /**
     * Flattens the top-level capability object into a string map and turns that map into ability
     * info on a new CommonDeviceCapacity for this device. Each value goes through getAsString, so
     * a nested object value throws; inside loadCapacity that exception reaches the error consumer.
     * Example: {"a":1,"b":"x"} gives the map a="1", b="x".
     */
    private PanelBase toCapacityInfo(JsonElement element) {
        PanelBase panel = new CommonDeviceCapacity(onvifDevice.getUuid());
        final Map<String, String> map = new ArrayMap<>();
        for (Map.Entry<String, JsonElement> next : element.getAsJsonObject().entrySet()) {
            map.put(next.getKey(), next.getValue().getAsString());
        }
        DeviceAbilityInfo abilityInfo = SkyAbilityResponseInfo.createAbilityInfo(map);
        panel.setProperties(abilityInfo);
        return panel;
    }

    /**
     * 更新数据
     */
    private void loadAlarmSettings() {
        // Shown here and hidden by this load's result or error consumer. Neither consumer touches
        // it if the activity was destroyed first.
        loadingView.setVisibility(View.VISIBLE);
        // Runs on the io scheduler and queries, one after another, only the detectors the capacity
        // reports, into a new instance that replaces alarmSettingInfo on the main thread. A
        // detector whose reply is missing or unsuccessful therefore keeps a null response, which
        // refreshAlarmUi treats as absent. An exception from any call skips the remaining queries
        // and goes to the error consumer.
        addDisposable(Single.create(new SingleOnSubscribe<AlarmSettingInfo>() {
            @Override
            public void subscribe(SingleEmitter<AlarmSettingInfo> emitter) throws Exception {
                // Local instance, filled here and handed to the main thread when complete.
                final AlarmSettingInfo alarmSettingInfo = new AlarmSettingInfo();
                // Holds the last raw reply text; it is read only by the warning logs.
                String response = null;
                final Gson gson = new Gson();
                // Every detector block takes the same steps: build the get command, send it
                // through OnvifUtils.callSkySystemData, parse the JSON reply with Gson, and store
                // it only when isSuccess is true.
                if (capacityInfo != null && capacityInfo.hasVgLine()) {
                    final String action = CommandBuilder.build("SK_SETTING_GET_VGLINEDETECT").toString();
                    response = OnvifUtils.callSkySystemData(onvifDevice, action);
                    VGLineDetectResp vgLineDetect = gson.fromJson(response, VGLineDetectResp.class);
                    // Gson parses a null reply string to null, so both a missing reply and a
                    // failure reported by the device take this logging branch.
                    if (vgLineDetect == null || !vgLineDetect.isSuccess()) {
                        AppLog.warn(TAG, "vgline:" + response + "\nvgLineDetect:" + vgLineDetect);
                    } else {
                        alarmSettingInfo.setVgLineDetectResp(vgLineDetect);
                    }
                }

                if (capacityInfo != null && capacityInfo.hasVgRect()) {
                    final String action = CommandBuilder.build("SK_SETTING_GET_VGRECTDETECT").toString();
                    response = OnvifUtils.callSkySystemData(onvifDevice, action);
                    VGRectDetectResp vgRectDetect = gson.fromJson(response, VGRectDetectResp.class);
                    if (vgRectDetect == null || !vgRectDetect.isSuccess()) {
                        AppLog.warn(TAG, "vgrect:" + response + "\nvgRectDetect:" + vgRectDetect);
                    } else {
                        alarmSettingInfo.setVgRectDetectResp(vgRectDetect);
                    }
                }

                // The motion reply later drives motionGroup, and its fields give the sensitivity
                // level, light flag and single alarm-sound flag.
                if (capacityInfo != null && capacityInfo.hasMotionDetect()) {
                    final String action = CommandBuilder.build("SK_SETTING_GET_MOTIONDETECT").toString();
                    response = OnvifUtils.callSkySystemData(onvifDevice, action);
                    MotionDetectResp motionDetect = gson.fromJson(response, MotionDetectResp.class);
                    if (motionDetect == null || !motionDetect.isSuccess()) {
                        AppLog.warn(TAG, "motion:" + response + "\nmotionDetect:" + motionDetect);
                    } else {
                        alarmSettingInfo.setMotionDetectResp(motionDetect);
                    }
                }

                // This query is gated by hasPersonDetect, and its reply type is HumanDetectRest.
                // The stored result later drives faceGroup.
                if (capacityInfo != null && capacityInfo.hasPersonDetect()) {
                    final String action = CommandBuilder.build("SK_SETTING_GET_HUMANDETECT").toString();
                    response = OnvifUtils.callSkySystemData(onvifDevice, action);
                    HumanDetectRest humanDetect = gson.fromJson(response, HumanDetectRest.class);
                    if (humanDetect == null || !humanDetect.isSuccess()) {
                        AppLog.warn(TAG, "human:" + response + "\nhumanDetect:" + humanDetect);
                    } else {
                        alarmSettingInfo.setHumanDetectResp(humanDetect);
                    }
                }

                // Occlusion is gated by hasVideoBlock and uses the SK_SETTING_GET_OCCLUSION
                // command.
                if (capacityInfo != null && capacityInfo.hasVideoBlock()) {
                    final String action = CommandBuilder.build("SK_SETTING_GET_OCCLUSION").toString();
                    response = OnvifUtils.callSkySystemData(onvifDevice, action);
                    // Parsed with a new default Gson rather than the local gson; both use default
                    // settings.
                    ShelterDetectResp shelterDetect = new Gson().fromJson(response, ShelterDetectResp.class);
                    if (shelterDetect == null || !shelterDetect.isSuccess()) {
                        AppLog.warn(TAG, "shelter:" + response + "\nshelterDetect:" + shelterDetect);
                    } else {
                        alarmSettingInfo.setShelterDetectResp(shelterDetect);
                    }
                }

                // The filled instance is emitted and stored in alarmSettingInfo on the main
                // thread.
                emitter.onSuccess(alarmSettingInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlarmSettingInfo>() {
                               @Override
                               public void accept(final AlarmSettingInfo info) throws Exception {
                                   // The result is posted to the main thread and may arrive after
                                   // the activity is gone, so no view is touched once it is
                                   // destroyed.
                                   if (isDestroyed()) {
                                       return;
                                   }
                                   // The new instance replaces the old one, together with any
                                   // values the toggle methods wrote into it.
                                   alarmSettingInfo = info;
                                   loadingView.setVisibility(View.GONE);
                                   refreshAlarmUi();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The loading view is hidden and the groups are redrawn from the
                                // settings already held.
                                throwable.printStackTrace();
                                AppLog.info(TAG, "getAlarmSettingInfo error:");
                                if (isDestroyed()) {
                                    return;
                                }
                                // The error path runs refreshAlarmUi on the previous
                                // alarmSettingInfo. On the first load that is still null, so the
                                // redraw returns early.
                                loadingView.setVisibility(View.GONE);
                                refreshAlarmUi();
                            }
                        }));
    }

    /**
     * Reads the capability set first, and only then starts the settings load, because
     * loadAlarmSettings needs capacityInfo to choose its queries. A missing or unsuccessful reply
     * falls back to the bundled asset. A capacity element that is not an object, or a null one
     * when the asset cannot be read, yields an empty CommonDeviceCapacity for the device.
     */
    private void loadCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        final String action = CommandBuilder.build("SK_SETTING_GET_CAPACITY").toString();
        addDisposable(Single.create(new SingleOnSubscribe<PanelBase>() {
            @Override
            public void subscribe(SingleEmitter<PanelBase> emitter) throws Exception {
                JsonElement jsonElement = null;
                final String response = OnvifUtils.callSkySystemData(onvifDevice, action);
                JsonCapacityResponse capacityResponse = new Gson().fromJson(response, JsonCapacityResponse.class);
                // Example: when the reply's isSuccess is false,
                // predict_capacity/ipc_default_capacity.json is used instead, so the groups that
                // file enables can still be shown.
                if (capacityResponse == null || !capacityResponse.isSuccess()) {
                    jsonElement = loadDefaultCapacity();
                } else {
                    jsonElement = capacityResponse.getCapacity();
                }

                PanelBase panel = null;
                // isJsonObject is checked because toCapacityInfo calls getAsJsonObject, which
                // throws for arrays, primitives and JSON null.
                if (jsonElement == null || !jsonElement.isJsonObject()) {
                    panel = new CommonDeviceCapacity(onvifDevice.getUuid());
                } else {
                    panel = toCapacityInfo(jsonElement);
                }
                emitter.onSuccess(panel);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PanelBase>() {
                    @Override
                    public void accept(PanelBase panel) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        // INVISIBLE keeps the view's layout space, and loadAlarmSettings makes it
                        // visible again on the next line.
                        loadingView.setVisibility(View.INVISIBLE);
                        // Both branches of subscribe build a CommonDeviceCapacity, so this cast
                        // holds.
                        capacityInfo = (CommonDeviceCapacity) panel;
                        // The settings result comes back in a later main-thread callback. By then
                        // bindListeners below has applied capability visibility, which
                        // updateVisibility reads through the switch row.
                        loadAlarmSettings();
                        bindListeners();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure capacityInfo is left unchanged (null on the first load), so
                        // loadAlarmSettings queries no detector and every group ends up disabled.
                        // bindListeners is called only on the success path. The loading view is
                        // set visible again here and is hidden by loadAlarmSettings when it
                        // finishes.
                        throwable.printStackTrace();
                        if (isDestroyed()) {
                            return;
                        }
                        // Shown again so the failed state stays covered until loadAlarmSettings
                        // hides the view.
                        loadingView.setVisibility(View.VISIBLE);
                        ToastHelper2.showToast(getString(R.string.get_capacity_failed));
                        loadAlarmSettings();
                    }
                }));
    }

    /**
     * At most one refresh task is kept: startRefresh cancels the previous one, and onDestroy
     * cancels the last one.
     */
    private RefreshAlarmSwitchTask refreshTask;

    /**
     * Called after a set command succeeds, with the new enable value and a type code chosen by the
     * caller: 2 motion, 3 human, 4 area, 5 cross border, 6 occlusion. onResult only logs and
     * onError hides the loading view. onFinish reloads all settings, and the load's consumers then
     * hide the loading view.
     */
    private void startRefresh(int switchValue, int refreshType) {
        // A second toggle made before the first task ends cancels the first task here.
        if (refreshTask != null) {
            AppLog.debug(TAG, "cancel old refresh task");
            refreshTask.cancel();
            refreshTask = null;
        }

        // show loading
        loadingView.setVisibility(View.VISIBLE);
        // The listener callbacks use loadingView and loadAlarmSettings directly, so the task must
        // not outlive the activity; onDestroy cancels it.
        refreshTask = new RefreshAlarmSwitchTask(onvifDevice, switchValue, refreshType, new RefreshAlarmSwitchTask.RefreshListener() {
            @Override
            public void onResult(boolean big) {
                AppLog.error(TAG, "refresh:" + big);
            }

            @Override
            public void onError(String errorMsg) {
                AppLog.error(TAG, "onError:" + errorMsg);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                AppLog.error(TAG, "onFinish:");
                loadAlarmSettings();
            }
        });
        refreshTask.start();
    }

    /**
     * Launches this screen for a device. The intent extra holds the value TimedObjectCache.put
     * returns for the device, not the device object.
     */
    public static void start(Context context, OnvifDevice device) {
        Intent intent = new Intent(context, OnvifSettingAlarmActivity.class);
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(device));
        context.startActivity(intent);
    }

    /**
     * Parses the bundled default capability file from the app assets, using the application
     * context so no activity is needed. It returns null when the asset cannot be opened or read. A
     * malformed file makes the parser throw, and inside loadCapacity that reaches the error
     * consumer. loadCapacity calls it on the io thread.
     */
    public JsonElement loadDefaultCapacity() {
        Context context = App.getInstance().getApplicationContext();
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open("predict_capacity/ipc_default_capacity.json"));
            return new JsonParser().parse(reader);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs before either return. closeQuietly accepts the null reader
            // that is left when open fails.
            IOUtils.closeQuietly(reader);
        }
        return null;
    }

    /**
     * Registers this activity as the click listener for every switch and detail row, then shows or
     * hides each group's switch row by capability. It runs only after a successful capacity load,
     * so the activity receives no taps before that, and after a failed load the switch rows keep
     * their layout visibility.
     */
    public void bindListeners() {
        faceRecognitionSwitch.setOnClickListener(this);

        faceRecognitionSensitivityView.setOnClickListener(this);
        faceRecognitionTime.setOnClickListener(this);
        faceRecognitionArea.setOnClickListener(this);
        faceRecognitionSound.setOnClickListener(this);
        faceRecognitionFlash.setOnClickListener(this);

        motionDetectSwitch.setOnClickListener(this);
        motionDetectSensitivity.setOnClickListener(this);
        motionDetectTime.setOnClickListener(this);
        motionDetectArea.setOnClickListener(this);
        motionDetectSound.setOnClickListener(this);
        motionDetectFlash.setOnClickListener(this);

        crossBorderSwitch.setOnClickListener(this);
        crossBorderSensitivity.setOnClickListener(this);
        crossBorderTime.setOnClickListener(this);
        // This field is the cross-border area row and is registered with the other cross-border
        // rows.
        faceRecognitionSensitivity.setOnClickListener(this);
        crossBorderSoundEnter.setOnClickListener(this);
        crossBorderSoundLeave.setOnClickListener(this);
        crossBorderFlash.setOnClickListener(this);

        areaDetectSwitch.setOnClickListener(this);
        areaDetectSensitivity.setOnClickListener(this);
        areaDetectTime.setOnClickListener(this);
        areaDetectArea.setOnClickListener(this);
        areaDetectSoundEnter.setOnClickListener(this);
        areaDetectSoundLeave.setOnClickListener(this);
        areaDetectFlash.setOnClickListener(this);

        videoShelterSwitch.setOnClickListener(this);
        videoShelterSensitivity.setOnClickListener(this);
        videoShelterTime.setOnClickListener(this);
        videoShelterSound.setOnClickListener(this);
        videoShelterFlash.setOnClickListener(this);

        // setGroupVisible(true) shows only the switch row. The detail rows are left for
        // refreshAlarmUi to show when the detector is enabled.
        if (capacityInfo != null) {
            motionGroup.setGroupVisible(capacityInfo.hasMotionDetect());
            faceGroup.setGroupVisible(capacityInfo.hasPersonDetect());
            crossBorderGroup.setGroupVisible(capacityInfo.hasVgLine());
            areaGroup.setGroupVisible(capacityInfo.hasVgRect());
            shelterGroup.setGroupVisible(capacityInfo.hasVideoBlock());
        } else {
            AppLog.error(TAG, "capacity is null");
        }
    }

    /**
     * Wraps each detector's rows into a group. Null marks a row the detector does not have: human
     * and motion have no leave-sound row, and occlusion has neither an area row nor a leave-sound
     * row. Cross border gets faceRecognitionSensitivity as its area row.
     */
    public void initGroups() {
        faceGroup = new AlarmSwitchGroup(faceRecognitionSwitch, faceRecognitionSensitivityView, faceRecognitionTime, faceRecognitionArea, faceRecognitionSound, null, faceRecognitionFlash);
        motionGroup = new AlarmSwitchGroup(motionDetectSwitch, motionDetectSensitivity, motionDetectTime, motionDetectArea, motionDetectSound, null, motionDetectFlash);
        crossBorderGroup = new AlarmSwitchGroup(crossBorderSwitch, crossBorderSensitivity, crossBorderTime, faceRecognitionSensitivity, crossBorderSoundEnter, crossBorderSoundLeave, crossBorderFlash);
        areaGroup = new AlarmSwitchGroup(areaDetectSwitch, areaDetectSensitivity, areaDetectTime, areaDetectArea, areaDetectSoundEnter, areaDetectSoundLeave, areaDetectFlash);
        shelterGroup = new AlarmSwitchGroup(videoShelterSwitch, videoShelterSensitivity, videoShelterTime, null, videoShelterSound, null, videoShelterFlash);
    }

    /**
     * Holds one detector's switch row and its optional detail rows and applies state to all of
     * them together. switchView, sensitivityView and flashView are used without null checks in
     * some methods, and initGroups fills these three slots in every group.
     */
    private class AlarmSwitchGroup {
        private CheckSettingItemView switchView;
        private CommonSettingItemView2 sensitivityView;
        private CommonSettingItemView2 timeView;
        private CommonSettingItemView2 areaView;
        /**
         * For detectors without separate enter and leave variants, soundEnterView is the only
         * sound row.
         */
        private CommonSettingItemView2 soundEnterView;
        private CommonSettingItemView2 soundLeaveView;
        private CommonSettingItemView2 flashView;

        public AlarmSwitchGroup(CheckSettingItemView switchView, CommonSettingItemView2 sensitivityView, CommonSettingItemView2 timeView, CommonSettingItemView2 areaView, CommonSettingItemView2 soundEnterView, CommonSettingItemView2 soundLeaveView, CommonSettingItemView2 flashView) {
            this.switchView = switchView;
            this.sensitivityView = sensitivityView;
            this.timeView = timeView;
            this.areaView = areaView;
            this.soundEnterView = soundEnterView;
            this.soundLeaveView = soundLeaveView;
            this.flashView = flashView;
        }

        /**
         * Maps levels 1, 2 and 3 to low, medium and high. Any other level is logged and leaves the
         * row's previous text; for example, level 0 changes nothing.
         */
        private void setSensitivityLevel(int sensitivityLevel) {
            AppLog.debug(TAG, "refreshAlarmSwitches: sensitivityLevel = " + sensitivityLevel);
            switch (sensitivityLevel) {
                case 1:
                    sensitivityView.setOptionText(getString(R.string.level_low));
                    break;
                case 2:
                    sensitivityView.setOptionText(getString(R.string.level_medium));
                    break;
                case 3:
                    sensitivityView.setOptionText(getString(R.string.level_high));
                    break;
            }
        }

        /**
         * Sets the enter and leave sound rows to on when the value is exactly 1, and to off
         * otherwise. A row the group does not have is skipped, so callers pass 0 as the second
         * value when there is no leave row. Example: (1, 2) shows enter on and leave off.
         */
        private void setSwitchOptions(int switchValue1, int switchValue2) {
            if (soundEnterView != null) {
                soundEnterView.setOptionText(switchValue1 == 1 ? getString(R.string.switch_on) : getString(R.string.switch_off));
            }
            if (soundLeaveView != null) {
                soundLeaveView.setOptionText(switchValue2 == 1 ? getString(R.string.switch_on) : getString(R.string.switch_off));
            }
        }

        /**
         * Writes the light row text: 0 means off and 1 means on. Any other value logs a warning
         * and leaves the text unchanged.
         */
        private void setStatusText(int statusValue) {
            AppLog.debug(TAG, "refreshAlarmSwitches: statusValue = " + statusValue);
            if (statusValue == 0) {
                flashView.setOptionText(getString(R.string.switch_off));
            } else if (statusValue == 1) {
                flashView.setOptionText(getString(R.string.switch_on));
            } else {
                AppLog.warn(TAG, "refreshSwitchStatusUI: invalid param statusValue:" + statusValue);
            }
        }

        /**
         * Sets the switch's selected state to checked and shows the detail rows only when the
         * switch row is visible and checked. Sound rows also need soundVisible, and the light row
         * also needs flushVisible. Example: switch visible, checked true, soundVisible false,
         * flushVisible true gives visible sensitivity, time, area and light rows and hidden sound
         * rows.
         */
        public void updateVisibility(boolean checked, boolean soundVisible, boolean flushVisible) {
            boolean visible = true;
            // The switch row's visibility links this method to setGroupVisible: a group hidden for
            // lack of capability keeps its detail rows hidden too. INVISIBLE counts as hidden
            // here.
            if (switchView.getVisibility() == View.VISIBLE) {
                visible = true;
            } else {
                visible = false;
            }
            // The selected state is set even when the rows stay hidden, so the switch always
            // matches the enable value it was given.
            switchView.setSelected(checked);
            visible = visible && checked;
            if (sensitivityView != null) {
                sensitivityView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            if (timeView != null) {
                timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            if (areaView != null) {
                areaView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            if (soundEnterView != null) {
                soundEnterView.setVisibility((soundVisible && visible) ? View.VISIBLE : View.GONE);
            }
            if (soundLeaveView != null) {
                soundLeaveView.setVisibility((soundVisible && visible) ? View.VISIBLE : View.GONE);
            }
            if (flashView != null) {
                flashView.setVisibility((flushVisible && visible) ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Enables or disables every row the group has. refreshAlarmUi disables a group whose
         * settings could not be read when no detector replied, and enables it again once a reply
         * is present.
         */
        public void setGroupEnabled(boolean enable) {
            switchView.setEnabled(enable);
            if (sensitivityView != null) {
                sensitivityView.setEnabled(enable);
            }
            if (timeView != null) {
                timeView.setEnabled(enable);
            }
            if (areaView != null) {
                areaView.setEnabled(enable);
            }
            if (soundEnterView != null) {
                soundEnterView.setEnabled(enable);
            }
            if (soundLeaveView != null) {
                soundLeaveView.setEnabled(enable);
            }
            if (flashView != null) {
                flashView.setEnabled(enable);
            }
        }

        /**
         * Hiding removes the switch row and every detail row. Showing restores only the switch row
         * and leaves the detail rows for updateVisibility to decide.
         */
        public void setGroupVisible(boolean visible) {
            switchView.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (!visible) {
                if (sensitivityView != null) {
                    sensitivityView.setVisibility(View.GONE);
                }
                if (timeView != null) {
                    timeView.setVisibility(View.GONE);
                }
                if (areaView != null) {
                    areaView.setVisibility(View.GONE);
                }
                if (soundEnterView != null) {
                    soundEnterView.setVisibility(View.GONE);
                }
                if (soundLeaveView != null) {
                    soundLeaveView.setVisibility(View.GONE);
                }
                if (flashView != null) {
                    flashView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Redraws every group from alarmSettingInfo. For each detector with a reply, it sets the
     * sensitivity, light and sound texts, shows the detail rows only when enable is exactly 1, and
     * enables the group. A detector without a reply is hidden when at least one other detector
     * replied, but only disabled when none did, so a total failure still shows the groups greyed
     * out.
     */
    protected void refreshAlarmUi() {
        if (alarmSettingInfo == null) {
            AppLog.warn(TAG, "refreshAlarmGroups but alarmSettingInfo is null");
            return;
        }

        // Example: if motion and human reply but occlusion does not, alarmComplete is true and the
        // occlusion group is hidden. If all five replies are missing, every group stays visible
        // but disabled.
        boolean alarmComplete = false;
        if (alarmSettingInfo.getVgRectDetectResp() != null
                || alarmSettingInfo.getVgLineDetectResp() != null
                || alarmSettingInfo.getMotionDetectResp() != null
                || alarmSettingInfo.getHumanDetectResp() != null
                || alarmSettingInfo.getShelterDetectResp() != null) {
            alarmComplete = true;
        }

        // Without capability info, sound and light rows are shown by default.
        boolean hasSpeaker = true;
        if (capacityInfo != null) {
            hasSpeaker = capacityInfo.hasSpeaker();
        }

        boolean hasLightAlarm = true;
        if (capacityInfo != null) {
            hasLightAlarm = capacityInfo.hasLightAlarm();
        }

        // Motion Detect
        MotionDetectResp motionDetectConfig = alarmSettingInfo.getMotionDetectResp();
        if (motionDetectConfig != null) {
            AppLog.error(TAG,"refreshAlarmGroups: getThresh:" + motionDetectConfig.getThresh());
            int detectSwitchValue = motionDetectConfig.getEnable();
            int sensitivityLevel = motionDetectConfig.getLevel();
            AppLog.debug(TAG, String.format("refreshAlarmGroups: detectMotionConfig.enable = %s, level = %s", detectSwitchValue, sensitivityLevel));

            motionGroup.setSensitivityLevel(sensitivityLevel);
            motionGroup.setStatusText(motionDetectConfig.getWhiteLight());
            // Motion has one sound row, filled from getAlarmEnable. The leave slot gets 0 and is
            // null in this group anyway.
            motionGroup.setSwitchOptions(motionDetectConfig.getAlarmEnable(), 0);
            // Only an enable value of exactly 1 counts as on. A value of 0, or any other value,
            // hides the detail rows.
            if (detectSwitchValue == 1) {
                motionGroup.updateVisibility(true, hasSpeaker, hasLightAlarm);
            } else {
                motionGroup.updateVisibility(false, hasSpeaker, hasLightAlarm);
            }
            motionGroup.setGroupEnabled(true);
        } else {
            AppLog.warn(TAG, "refreshAlarmGroups: motionDetectConfig is null");
            if (alarmComplete) {
                motionGroup.setGroupVisible(false);
            } else {
                motionGroup.setGroupEnabled(false);
            }
        }

        // Human Detect
        HumanDetectRest humanDetectConfig = alarmSettingInfo.getHumanDetectResp();
        if (humanDetectConfig != null) {
            int detectSwitchValue = humanDetectConfig.getEnable();
            int sensitivityLevel = humanDetectConfig.getLevel();
            AppLog.debug(TAG, String.format("refreshAlarmGroups: detectHumanConfig.enable = %s, level = %s", detectSwitchValue, sensitivityLevel));

            faceGroup.setSensitivityLevel(sensitivityLevel);
            faceGroup.setStatusText(humanDetectConfig.getWhiteLight());
            // The human group also has a single sound row, fed from getAlarmEnable.
            faceGroup.setSwitchOptions(humanDetectConfig.getAlarmEnable(), 0);
            if (detectSwitchValue == 1) {
                faceGroup.updateVisibility(true, hasSpeaker, hasLightAlarm);
            } else {
                faceGroup.updateVisibility(false, hasSpeaker, hasLightAlarm);
            }
            faceGroup.setGroupEnabled(true);
        } else {
            if (alarmComplete) {
                faceGroup.setGroupVisible(false);
            } else {
                faceGroup.setGroupEnabled(false);
            }
        }

        // Area Detect -> Vg Rect Detect
        VGRectDetectResp detectAreaConfig = alarmSettingInfo.getVgRectDetectResp();
        if (detectAreaConfig != null) {
            int detectSwitchValue = detectAreaConfig.getEnable();
            int sensitivityLevel = detectAreaConfig.getLevel();
            AppLog.debug(TAG, String.format("refreshAlarmGroups: detectAreaConfig.enable = %s, level = %s", detectSwitchValue, sensitivityLevel));

            areaGroup.setSensitivityLevel(sensitivityLevel);
            areaGroup.setStatusText(detectAreaConfig.getWhiteLight());
            // The area detector uses separate enter and leave alarm flags for its two sound rows.
            areaGroup.setSwitchOptions(detectAreaConfig.getEnterAlarmEnable(), detectAreaConfig.getLeaveAlarmEnable());
            if (detectSwitchValue == 1) {
                areaGroup.updateVisibility(true, hasSpeaker, hasLightAlarm);
            } else {
                areaGroup.updateVisibility(false, hasSpeaker, hasLightAlarm);
            }
            areaGroup.setGroupEnabled(true);
        } else {
            if (alarmComplete) {
                areaGroup.setGroupVisible(false);
            } else {
                areaGroup.setGroupEnabled(false);
            }
        }

        // Cross Border Detect -> Vg Line Detect
        VGLineDetectResp detectCrossBorderConfig = alarmSettingInfo.getVgLineDetectResp();
        if (detectCrossBorderConfig != null) {
            int detectSwitchValue = detectCrossBorderConfig.getEnable();
            int sensitivityLevel = detectCrossBorderConfig.getLevel();
            AppLog.debug(TAG, String.format("refreshAlarmGroups: detectCrossBorderConfig.enable = %s, level = %s", detectSwitchValue, sensitivityLevel));

            crossBorderGroup.setSensitivityLevel(sensitivityLevel);
            crossBorderGroup.setStatusText(detectCrossBorderConfig.getWhiteLight());
            // Line crossing maps the A-to-B flag to the enter sound row and the B-to-A flag to the
            // leave sound row.
            crossBorderGroup.setSwitchOptions(detectCrossBorderConfig.getAtoBAlarmEnable(), detectCrossBorderConfig.getBtoAAlarmEnable());
            if (detectSwitchValue == 1) {
                crossBorderGroup.updateVisibility(true, hasSpeaker, hasLightAlarm);
            } else {
                crossBorderGroup.updateVisibility(false, hasSpeaker, hasLightAlarm);
            }
            crossBorderGroup.setGroupEnabled(true);
        } else {
            if (alarmComplete) {
                crossBorderGroup.setGroupVisible(false);
            } else {
                crossBorderGroup.setGroupEnabled(false);
            }
        }

        // Video Shelter Detect
        ShelterDetectResp detectVideoShelterConfig = alarmSettingInfo.getShelterDetectResp();
        if (detectVideoShelterConfig != null) {
            int detectSwitchValue = detectVideoShelterConfig.getEnable();
            int sensitivityLevel = detectVideoShelterConfig.getLevel();
            AppLog.debug(TAG, String.format("refreshAlarmGroups: detectVideoShelterConfig.enable = %s, level = %s", detectSwitchValue, sensitivityLevel));

            shelterGroup.setSensitivityLevel(sensitivityLevel);
            shelterGroup.setStatusText(detectVideoShelterConfig.getWhiteLight());
            // Occlusion has one sound row; the 0 goes to a leave slot this group does not have.
            shelterGroup.setSwitchOptions(detectVideoShelterConfig.getAlarmEnable(), 0);
            if (detectSwitchValue == 1) {
                shelterGroup.updateVisibility(true, hasSpeaker, hasLightAlarm);
            } else {
                shelterGroup.updateVisibility(false, hasSpeaker, hasLightAlarm);
            }
            shelterGroup.setGroupEnabled(true);
        } else {
            if (alarmComplete) {
                shelterGroup.setGroupVisible(false);
            } else {
                shelterGroup.setGroupEnabled(false);
            }
        }
    }

    /**
     * Flips the area switch at once and sends the matching enable value to the device, with the
     * area reply object as the payload. It needs a loaded area reply; without one it only logs. On
     * success a refresh of type 4 starts. On a false result or an error, the switch, enable value
     * and level are put back and a failure toast is shown.
     */
    protected void toggleAreaDetect() {
        if (alarmSettingInfo == null) {
            AppLog.warn(TAG, "toggleAreaDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
            return;
        }

        if (alarmSettingInfo.getVgRectDetectResp() == null) {
            AppLog.warn(TAG, "toggleAreaDetectionSwitch: alarmSettingInfo.getVgRectDetectResp() is null, cannot set new value.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // The switch is flipped before the request so the tap shows at once, and the new value is
        // read back from it.
        areaDetectSwitch.setSelected(!areaDetectSwitch.isSelected());

        final int newSwitchValue = areaDetectSwitch.isSelected() ? 1 : 0;
        // preLevel is saved so that a failed request can undo the level change below.
        final int preLevel = alarmSettingInfo.getVgRectDetectResp().getLevel();

        alarmSettingInfo.getVgRectDetectResp().setEnable(newSwitchValue);
        // When switching on, a level of 1 or lower is raised to exactly 1. Example: enabling with
        // level 0 sends level 1, and enabling with level 3 keeps 3. Switching off never changes
        // the level.
        if (newSwitchValue != 0 && alarmSettingInfo.getVgRectDetectResp().getLevel() <= 1) {
            alarmSettingInfo.getVgRectDetectResp().setLevel(1);
        }

        // The command takes the whole mutated reply object as its argument.
        String settingAction = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", alarmSettingInfo.getVgRectDetectResp());

        requestBooleanResult(onvifDevice, settingAction, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                // On success the stored object already holds the new values. The refresh reloads
                // the settings from the device when it finishes.
                if (success) {
                    startRefresh(alarmSettingInfo.getVgRectDetectResp().getEnable(), 4);
                } else {
                    // Undo: flip the switch back, restore the saved level, and invert enable,
                    // which was set to the new value above.
                    areaDetectSwitch.setSelected(!areaDetectSwitch.isSelected());
                    alarmSettingInfo.getVgRectDetectResp().setLevel(preLevel);
                    alarmSettingInfo.getVgRectDetectResp().setEnable(alarmSettingInfo.getVgRectDetectResp().getEnable() == 1 ? 0 : 1);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();

                loadingView.setVisibility(View.GONE);

                // A thrown error undoes the change in the same way as a false result.
                areaDetectSwitch.setSelected(!areaDetectSwitch.isSelected());
                alarmSettingInfo.getVgRectDetectResp().setLevel(preLevel);
                alarmSettingInfo.getVgRectDetectResp().setEnable(alarmSettingInfo.getVgRectDetectResp().getEnable() == 1 ? 0 : 1);
                ToastHelper2.showToast(getString(R.string.setting_failed));
            }
        });
    }

    /**
     * Same steps as toggleAreaDetect, applied to the line-crossing reply: an immediate flip, the
     * level raised to 1 when enabling from 1 or lower, the set command, a type 5 refresh on
     * success and an undo on failure.
     */
    protected void toggleCrossBorderDetect() {
        if (alarmSettingInfo == null) {
            AppLog.warn(TAG, "toggleCrossBorderDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
            return;
        }

        if (alarmSettingInfo.getVgLineDetectResp() == null) {
            AppLog.warn(TAG, "toggleCrossBorderDetectionSwitch: alarmSettingInfo.getVgLineDetectResp() is null, cannot set new value.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        crossBorderSwitch.setSelected(!crossBorderSwitch.isSelected());

        final int newSwitchValue = crossBorderSwitch.isSelected() ? 1 : 0;
        final int preLevel = alarmSettingInfo.getVgLineDetectResp().getLevel();

        alarmSettingInfo.getVgLineDetectResp().setEnable(newSwitchValue);
        // Example: a disabled detector stored with level 0 is sent with enable 1 and level 1. If
        // the request then fails, preLevel puts 0 back.
        if (newSwitchValue != 0 && alarmSettingInfo.getVgLineDetectResp().getLevel() <= 1) {
            alarmSettingInfo.getVgLineDetectResp().setLevel(1);
        }

        String settingAction = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", alarmSettingInfo.getVgLineDetectResp());

        requestBooleanResult(onvifDevice, settingAction, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                if (success) {
                    // The type code 5 identifies this detector to RefreshAlarmSwitchTask.
                    startRefresh(alarmSettingInfo.getVgLineDetectResp().getEnable(), 5);
                } else {
                    crossBorderSwitch.setSelected(!crossBorderSwitch.isSelected());
                    alarmSettingInfo.getVgLineDetectResp().setLevel(preLevel);
                    alarmSettingInfo.getVgLineDetectResp().setEnable(alarmSettingInfo.getVgLineDetectResp().getEnable() == 1 ? 0 : 1);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();

                loadingView.setVisibility(View.GONE);

                // The switch, level and enable value are restored together so the next redraw
                // matches the state before the tap.
                crossBorderSwitch.setSelected(!crossBorderSwitch.isSelected());
                alarmSettingInfo.getVgLineDetectResp().setLevel(preLevel);
                alarmSettingInfo.getVgLineDetectResp().setEnable(alarmSettingInfo.getVgLineDetectResp().getEnable() == 1 ? 0 : 1);
                ToastHelper2.showToast(getString(R.string.setting_failed));
            }
        });
    }

    /**
     * Same steps as toggleAreaDetect, applied to the motion reply, with a type 2 refresh on
     * success.
     */
    protected void toggleMotionDetect() {
        if (alarmSettingInfo == null) {
            AppLog.warn(TAG, "toggleMotionDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
            return;
        }

        if (alarmSettingInfo.getMotionDetectResp() == null) {
            AppLog.warn(TAG, "toggleMotionDetectionSwitch: alarmSettingInfo.getDetectMotionConfig() is null, cannot set new value.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        motionDetectSwitch.setSelected(!motionDetectSwitch.isSelected());

        final int newSwitchValue = motionDetectSwitch.isSelected() ? 1 : 0;
        final int preLevel = alarmSettingInfo.getMotionDetectResp().getLevel();

        alarmSettingInfo.getMotionDetectResp().setEnable(newSwitchValue);
        // The same level floor applies: enabling raises a level of 1 or lower to 1, and other
        // levels are kept.
        if (newSwitchValue != 0 && alarmSettingInfo.getMotionDetectResp().getLevel() <= 1) {
            alarmSettingInfo.getMotionDetectResp().setLevel(1);
        }

        String settingAction = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", alarmSettingInfo.getMotionDetectResp());

        requestBooleanResult(onvifDevice, settingAction, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                if (success) {
                    // The enable value read here is the one written before the request, 1 for on
                    // and 0 for off.
                    startRefresh(alarmSettingInfo.getMotionDetectResp().getEnable(), 2);
                } else {
                    motionDetectSwitch.setSelected(!motionDetectSwitch.isSelected());
                    alarmSettingInfo.getMotionDetectResp().setLevel(preLevel);
                    alarmSettingInfo.getMotionDetectResp().setEnable(alarmSettingInfo.getMotionDetectResp().getEnable() == 1 ? 0 : 1);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                // The error path undoes the change just as a false result does, including the
                // switch's selected state.
                motionDetectSwitch.setSelected(!motionDetectSwitch.isSelected());
                alarmSettingInfo.getMotionDetectResp().setLevel(preLevel);
                alarmSettingInfo.getMotionDetectResp().setEnable(alarmSettingInfo.getMotionDetectResp().getEnable() == 1 ? 0 : 1);
                ToastHelper2.showToast(getString(R.string.setting_failed));
            }
        });
    }

    /**
     * Starts the load chain, capability first and then settings. loadingView must already be
     * assigned by findViews, because loadCapacity uses it at once.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();
        loadCapacity();
    }

    /**
     * Same steps as toggleAreaDetect, applied to the human reply, with a type 3 refresh on
     * success.
     */
    protected void toggleFaceDetect() {
        if (alarmSettingInfo == null) {
            AppLog.warn(TAG, "togglePeopleDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
            return;
        }

        if (alarmSettingInfo.getHumanDetectResp() == null) {
            AppLog.warn(TAG, "togglePeopleDetectionSwitch: alarmSettingInfo.getDetectHumanConfig() is null, cannot set new value.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        faceRecognitionSwitch.setSelected(!faceRecognitionSwitch.isSelected());

        final int newSwitchValue = faceRecognitionSwitch.isSelected() ? 1 : 0;
        final int preLevel = alarmSettingInfo.getHumanDetectResp().getLevel();

        alarmSettingInfo.getHumanDetectResp().setEnable(newSwitchValue);
        // Enabling human detection from a level of 1 or lower sends level 1.
        if (newSwitchValue != 0 && alarmSettingInfo.getHumanDetectResp().getLevel() <= 1) {
            alarmSettingInfo.getHumanDetectResp().setLevel(1);
        }

        String settingAction = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", alarmSettingInfo.getHumanDetectResp());
        requestBooleanResult(onvifDevice, settingAction, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                if (success) {
                    startRefresh(alarmSettingInfo.getHumanDetectResp().getEnable(), 3);
                } else {
                    // A false result restores the switch, level and enable value and shows the
                    // failure toast.
                    faceRecognitionSwitch.setSelected(!faceRecognitionSwitch.isSelected());
                    alarmSettingInfo.getHumanDetectResp().setLevel(preLevel);
                    alarmSettingInfo.getHumanDetectResp().setEnable(alarmSettingInfo.getHumanDetectResp().getEnable() == 1 ? 0 : 1);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                faceRecognitionSwitch.setSelected(!faceRecognitionSwitch.isSelected());
                alarmSettingInfo.getHumanDetectResp().setLevel(preLevel);
                alarmSettingInfo.getHumanDetectResp().setEnable(alarmSettingInfo.getHumanDetectResp().getEnable() == 1 ? 0 : 1);
                ToastHelper2.showToast(getString(R.string.setting_failed));
            }
        });
    }

    /**
     * Same steps as toggleAreaDetect, applied to the occlusion reply, with a type 6 refresh on
     * success.
     */
    protected void toggleVideoShelter() {
        if (alarmSettingInfo == null) {
            AppLog.warn(TAG, "toggleVideoShelterSwitch: alarmSettingInfo is null, cannot set new value.");
            return;
        }

        if (alarmSettingInfo.getShelterDetectResp() == null) {
            AppLog.warn(TAG, "toggleVideoShelterSwitch: alarmSettingInfo.getShelterDetectResp() is null, cannot set new value.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        videoShelterSwitch.setSelected(!videoShelterSwitch.isSelected());

        final int newSwitchValue = videoShelterSwitch.isSelected() ? 1 : 0;
        final int preLevel = alarmSettingInfo.getShelterDetectResp().getLevel();

        alarmSettingInfo.getShelterDetectResp().setEnable(newSwitchValue);
        // Enabling occlusion detection from a level of 1 or lower sends level 1; other levels are
        // sent unchanged.
        if (newSwitchValue != 0 && alarmSettingInfo.getShelterDetectResp().getLevel() <= 1) {
            alarmSettingInfo.getShelterDetectResp().setLevel(1);
        }

        String settingAction = CommandBuilder.build("SK_SETTING_SET_OCCLUSION", alarmSettingInfo.getShelterDetectResp());

        requestBooleanResult(onvifDevice, settingAction, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                if (success) {
                    startRefresh(alarmSettingInfo.getShelterDetectResp().getEnable(), 6);
                } else {
                    // A false result restores the switch, level and enable value and shows the
                    // failure toast.
                    videoShelterSwitch.setSelected(!videoShelterSwitch.isSelected());
                    alarmSettingInfo.getShelterDetectResp().setLevel(preLevel);
                    alarmSettingInfo.getShelterDetectResp().setEnable(alarmSettingInfo.getShelterDetectResp().getEnable() == 1 ? 0 : 1);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                videoShelterSwitch.setSelected(!videoShelterSwitch.isSelected());
                alarmSettingInfo.getShelterDetectResp().setLevel(preLevel);
                alarmSettingInfo.getShelterDetectResp().setEnable(alarmSettingInfo.getShelterDetectResp().getEnable() == 1 ? 0 : 1);
                ToastHelper2.showToast(getString(R.string.setting_failed));
            }
        });
    }

    /**
     * Binds the view fields. findViews must have run before onPrepare, initGroups and
     * bindListeners use them.
     */
    @Override
    protected void initViews2() {
        findViews();
    }

    /**
     * Dispatches taps by view id. Switch rows go to the toggle methods; detail rows open
     * sub-screens with the device and alarmSettingInfo, which may still be null before the first
     * load. The trailing int selects the detector: 0 motion, 1 human, 2 area, 3 cross border, 4
     * occlusion.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_motion_detect:
                toggleMotionDetect();
                break;
            case R.id.view_motion_detect_sensitivity:
                OnvifSettingSensitivityActivity.launch(this, onvifDevice, alarmSettingInfo, 0);
                break;
            case R.id.view_motion_detect_time:
                OnvifSettingAlarmTimeActivity.start(this, onvifDevice, alarmSettingInfo, 0);
                break;
            case R.id.view_motion_detect_area:
                // Each detector has its own area screen: motion and human have their own video
                // screens, cross border uses the line screen and area uses the rectangle screen.
                // Occlusion has no area row.
                OnvifMotionVideoActivity.launch(this, onvifDevice, alarmSettingInfo);
                break;
            case R.id.view_motion_detect_sound:
                // The sound screen takes a sound slot before the detector index: 0 and 1 are the
                // area enter and leave sounds, 2 and 3 the cross-border enter and leave sounds,
                // and 4 the single sound row of motion, human and occlusion.
                OnvifSettingAlarmSoundActivity.start(this, onvifDevice, alarmSettingInfo, 4, 0);
                break;
            case R.id.view_motion_detect_flash:
                OnvifSettingAlarmLightActivity.launch(this, onvifDevice, alarmSettingInfo, 0);
                break;

            case R.id.view_face_recognition:
                toggleFaceDetect();
                break;
            case R.id.view_face_recognition_sensitivity:
                OnvifSettingSensitivityActivity.launch(this, onvifDevice, alarmSettingInfo, 1);
                break;
            case R.id.view_face_recognition_time:
                OnvifSettingAlarmTimeActivity.start(this, onvifDevice, alarmSettingInfo, 1);
                break;
            case R.id.view_face_recognition_area:
                OnvifHumanVideoActivity.launch(this, onvifDevice, alarmSettingInfo);
                break;
            case R.id.view_face_recognition_sound:
                OnvifSettingAlarmSoundActivity.start(this, onvifDevice, alarmSettingInfo, 4, 1);
                break;
            case R.id.view_face_recognition_flash:
                OnvifSettingAlarmLightActivity.launch(this, onvifDevice, alarmSettingInfo, 1);
                break;

            case R.id.view_cross_border_detect:
                toggleCrossBorderDetect();
                break;
            case R.id.view_cross_border_detect_sensitivity:
                OnvifSettingSensitivityActivity.launch(this, onvifDevice, alarmSettingInfo, 3);
                break;
            case R.id.view_cross_border_detect_time:
                OnvifSettingAlarmTimeActivity.start(this, onvifDevice, alarmSettingInfo, 3);
                break;
            // This id belongs to the row held in faceRecognitionSensitivity.
            case R.id.view_cross_border_detect_area:
                OnvifVGLineVideoActivity.launch(this, onvifDevice, alarmSettingInfo);
                break;
            case R.id.view_cross_border_detect_sound_enter:
                OnvifSettingAlarmSoundActivity.start(this, onvifDevice, alarmSettingInfo, 2, 3);
                break;
            case R.id.view_cross_border_detect_sound_leave:
                OnvifSettingAlarmSoundActivity.start(this, onvifDevice, alarmSettingInfo, 3, 3);
                break;
            case R.id.view_cross_border_detect_flash:
                OnvifSettingAlarmLightActivity.launch(this, onvifDevice, alarmSettingInfo, 3);
                break;

            case R.id.view_area_detect:
                toggleAreaDetect();
                break;
            case R.id.view_area_detect_sensitivity:
                OnvifSettingSensitivityActivity.launch(this, onvifDevice, alarmSettingInfo, 2);
                break;
            case R.id.view_area_detect_time:
                OnvifSettingAlarmTimeActivity.start(this, onvifDevice, alarmSettingInfo, 2);
                break;
            case R.id.view_area_detect_area:
                OnvifVGRectVideoActivity.start(this, onvifDevice, alarmSettingInfo);
                break;
            case R.id.view_area_detect_sound_enter:
                OnvifSettingAlarmSoundActivity.start(this, onvifDevice, alarmSettingInfo, 0, 2);
                break;
            case R.id.view_area_detect_sound_leave:
                OnvifSettingAlarmSoundActivity.start(this, onvifDevice, alarmSettingInfo, 1, 2);
                break;
            case R.id.view_area_detect_flash:
                OnvifSettingAlarmLightActivity.launch(this, onvifDevice, alarmSettingInfo, 2);
                break;

            case R.id.view_video_shelter:
                toggleVideoShelter();
                break;
            case R.id.view_video_shelter_sensitivity:
                OnvifSettingSensitivityActivity.launch(this, onvifDevice, alarmSettingInfo, 4);
                break;
            case R.id.view_video_shelter_time:
                OnvifSettingAlarmTimeActivity.start(this, onvifDevice, alarmSettingInfo, 4);
                break;
            case R.id.view_video_shelter_sound:
                OnvifSettingAlarmSoundActivity.start(this, onvifDevice, alarmSettingInfo, 4, 4);
                break;
            case R.id.view_video_shelter_flash:
                OnvifSettingAlarmLightActivity.launch(this, onvifDevice, alarmSettingInfo, 4);
                break;

            // Any id not listed above is only logged.
            default:
                AppLog.error(TAG, "onClick: unHandle click event, may handle by inherit presenter");
                break;
        }
    }

    /**
     * setContentView comes first so the rows exist when onPrepare starts the load chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enhance_camera_setting_alarm);
        onPrepare();
    }

    /**
     * Redraws from the held settings without asking the device again, for example on return from a
     * sub-screen. Before the first load finishes it returns early.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshAlarmUi();
    }

    /**
     * Rebuilds the groups each time the activity starts. The groups hold only view references, so
     * no other state is lost, and bindListeners and refreshAlarmUi depend on them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initGroups();
    }

    /**
     * Cancels any pending refresh task before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        super.onDestroy();
    }

    /**
     * Binds every row field and the loading view from the layout set in onCreate. Each cast
     * assumes the id belongs to a view of that type.
     */
    public void findViews() {
        faceRecognitionSwitch = (CheckSettingItemView) findViewById(R.id.view_face_recognition);//man
        motionDetectSwitch = (CheckSettingItemView) findViewById(R.id.view_motion_detect);//dong
        crossBorderSwitch = (CheckSettingItemView) findViewById(R.id.view_cross_border_detect);//yuejie
        areaDetectSwitch = (CheckSettingItemView) findViewById(R.id.view_area_detect);//qu
        videoShelterSwitch = (CheckSettingItemView) findViewById(R.id.view_video_shelter);//zhedang

        faceRecognitionSensitivityView = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_sensitivity);//man
        faceRecognitionTime = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_time);//man
        faceRecognitionArea = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_area);//man
        faceRecognitionSound = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_sound);//man
        faceRecognitionFlash = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_flash);//man

        motionDetectSensitivity = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_sensitivity);//dong
        motionDetectTime = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_time);//dong
        motionDetectArea = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_area);//dong
        motionDetectSound = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_sound);//dong
        motionDetectFlash = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_flash);//dong

        crossBorderSensitivity = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_sensitivity);//yuejie
        crossBorderTime = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_time);//yuejie
        // This field takes the cross-border area row.
        faceRecognitionSensitivity = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_area);//yuejie
        crossBorderSoundEnter = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_sound_enter);//yuejie
        crossBorderSoundLeave = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_sound_leave);//yuejie
        crossBorderFlash = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_flash);//yuejie

        areaDetectSensitivity = (CommonSettingItemView2) findViewById(R.id.view_area_detect_sensitivity);//qu
        areaDetectTime = (CommonSettingItemView2) findViewById(R.id.view_area_detect_time);//qu
        areaDetectArea = (CommonSettingItemView2) findViewById(R.id.view_area_detect_area);//qu
        areaDetectSoundEnter = (CommonSettingItemView2) findViewById(R.id.view_area_detect_sound_enter);//qu
        areaDetectSoundLeave = (CommonSettingItemView2) findViewById(R.id.view_area_detect_sound_leave);//qu
        areaDetectFlash = (CommonSettingItemView2) findViewById(R.id.view_area_detect_flash);//qu

        videoShelterSensitivity = (CommonSettingItemView2) findViewById(R.id.view_video_shelter_sensitivity);//zhedang
        videoShelterTime = (CommonSettingItemView2) findViewById(R.id.view_video_shelter_time);//zhedang
        videoShelterSound = (CommonSettingItemView2) findViewById(R.id.view_video_shelter_sound);//zhedang
        videoShelterFlash = (CommonSettingItemView2) findViewById(R.id.view_video_shelter_flash);//zhedang

        // loadingView is assigned last, and loadCapacity needs it as soon as onPrepare runs.
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }
}
