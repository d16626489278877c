/*
 * Shows and edits the alarm sound for one camera detection feature: a switch turns the alarm on or
 * off, and a list picks which sound plays. The caller uses start() to put the device and an
 * AlarmSettingInfo into TimedObjectCache. onPrepare pops the settings back out, then uses
 * alarmType to pick the detection bean and triggerOrientation to pick the direction, and fills the
 * title, switch and selected row from that bean. The switch and the list both edit the chosen bean
 * in place and send the whole bean as a command through requestBooleanResult. On a false result or
 * an error they put back the old value and restore the UI. Across recreation the settings are kept
 * in the saved state as Gson JSON, together with any in-place edits.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.detect.HumanDetectRest;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VGLineDetectResp;
import com.zennetra.picamera.bean.detect.VGRectDetectResp;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 【报警声音】功能实现类
 */
public class OnvifSettingAlarmSoundActivity extends OnvifBaseActivity implements PlayerActions, View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Intent extra key for the trigger direction. onPrepare reads it back with -1 as the default,
     * and -1 falls into the warning branches.
     */
    private static final String EXTRA_TRIGGER_ORIENTATION = "extra_trigger_orientation";
    /**
     * Bundle key used to hold alarmSettingInfo as JSON. onSaveInstanceState writes it and onCreate
     * reads it before onPrepare runs.
     */
    private static final String STATE_ALARM_SETTING_INFO = "stateAlarmSettingInfo";
    /**
     * Log tag passed to every warning this screen writes.
     */
    private String tag = OnvifSettingAlarmSoundActivity.class.getSimpleName();
    /**
     * 报警触发方向：进入/离开
     */
    public final static int ORIENTATION_ENTER = 0;
    /**
     * With alarmType ORIENTATION_A2B, ENTER and LEAVE pick the enter or leave fields of
     * VGRectDetectResp. showError also uses them to pick the title.
     */
    public final static int ORIENTATION_LEAVE = 1;

    /**
     * A->B 触发方向类型
     */
    public final static int ORIENTATION_A2B = 2;
    /**
     * The values 2 and 3 do two jobs. They are direction values for VGLineDetectResp, and they are
     * also compared against alarmType, where 2 selects the VGRectDetectResp bean and 3 selects the
     * VGLineDetectResp bean.
     */
    public final static int ORIENTATION_B2A = 3;

    /**
     * 声音的触发方式
     */
    public final static int ORIENTATION_ALARM_SOUND = 4;

    /**
     * 标题栏
     */
    private CommonTitleView titleView;

    /**
     * 报警声音开关
     */
    private TurnOnOffSettingItemView2 soundSwitch;

    /**
     * 声音列表
     */
    private ListView soundListView;

    /**
     * 声音类型列表布局
     */
    private LinearLayout soundTypeListLayout;

    /**
     * 告警类型
     */
    private int alarmType;

    /**
     * 告警设置项
     */
    private AlarmSettingInfo alarmSettingInfo;

    /**
     * 触发告警方向
     */
    private int triggerOrientation = -1;

    /**
     * loadingView
     */
    private LoadingView loadingView = null;


    /**
     * Passes the device and settings to the new screen through TimedObjectCache, so only the
     * returned string keys go into the Intent. alarmType picks the bean, as the branches below
     * test: 0 motion, 1 human, 2 rectangle, 3 line, 4 shelter. triggerOrientation picks the
     * direction and the title.
     */
    public static void start(Context c, OnvifDevice device,AlarmSettingInfo info,int triggerOrientation, int alarmType) {
        Intent intent = new Intent(c, OnvifSettingAlarmSoundActivity.class);
        String deviceKey = TimedObjectCache.getInstance().put(device);
        intent.putExtra("extra_data_key", deviceKey);
        // The settings key goes under extra_data_key_2, which onPrepare pops. The device key goes
        // under extra_data_key.
        String infoKey = TimedObjectCache.getInstance().put(info);
        intent.putExtra("extra_data_key_2", infoKey);

        intent.putExtra("extra_alarm_type", alarmType);
        intent.putExtra(EXTRA_TRIGGER_ORIENTATION, triggerOrientation);
        c.startActivity(intent);
    }

    /**
     * 初始化ProperUI
     */
    public void initPropertyUI() {
        // Reads the enable flag and sound index of the bean that alarmType and triggerOrientation
        // select. The flag sets the switch and the list visibility, and the index picks the
        // highlighted row. Before this runs, alarmSettingInfo must be non-null, the views from
        // updateControls must be found, and the adapter from hideError must be set. For example,
        // alarmType 3 with triggerOrientation 3 reads getBtoAAlarmEnable and getBtoAAlarmType.
        int orientationType;
        // Rectangle detection picks its direction by ENTER (0) and LEAVE (1).
        if (alarmType == ORIENTATION_A2B) {
            if (triggerOrientation == 0) {
                refreshSwitchStatusUI(alarmSettingInfo.getVgRectDetectResp().getEnterAlarmEnable());
                orientationType = alarmSettingInfo.getVgRectDetectResp().getEnterAlarmType();
            }
            else if (triggerOrientation == 1) {
                refreshSwitchStatusUI(alarmSettingInfo.getVgRectDetectResp().getLeaveAlarmEnable());
                orientationType = alarmSettingInfo.getVgRectDetectResp().getLeaveAlarmType();
            }
            else {
                AppLog.warn(tag, String.format("initPropertyUI: invalid alarm trigger orientation:%s,please check!!", triggerOrientation));
                // An unknown direction returns before the switch or list is touched, so both keep
                // whatever state the layout gave them.
                return;
            }
        }
        else if (alarmType == ORIENTATION_B2A) {
            // Line detection picks its direction by ORIENTATION_A2B (2) and ORIENTATION_B2A (3),
            // not by 0 and 1.
            if (triggerOrientation == ORIENTATION_A2B) {
                refreshSwitchStatusUI(alarmSettingInfo.getVgLineDetectResp().getAtoBAlarmEnable());
                orientationType = alarmSettingInfo.getVgLineDetectResp().getAtoBAlarmType();
            }
            else if (triggerOrientation == ORIENTATION_B2A) {
                refreshSwitchStatusUI(alarmSettingInfo.getVgLineDetectResp().getBtoAAlarmEnable());
                orientationType = alarmSettingInfo.getVgLineDetectResp().getBtoAAlarmType();
            }
            else {
                AppLog.warn(tag, String.format("initPropertyUI: invalid alarm trigger orientation:%s,please check!!", triggerOrientation));
                return;
            }
        }
        else if (alarmType == 1) {
            refreshSwitchStatusUI(alarmSettingInfo.getHumanDetectResp().getAlarmEnable());
            orientationType = alarmSettingInfo.getHumanDetectResp().getAlarmType();
        }
        else if (alarmType == 0) {
            refreshSwitchStatusUI(alarmSettingInfo.getMotionDetectResp().getAlarmEnable());
            orientationType = alarmSettingInfo.getMotionDetectResp().getAlarmType();
        }
        else if (alarmType == ORIENTATION_ALARM_SOUND) {
            refreshSwitchStatusUI(alarmSettingInfo.getShelterDetectResp().getAlarmEnable());
            orientationType = alarmSettingInfo.getShelterDetectResp().getAlarmType();
        }
        else {
            AppLog.warn(tag, String.format("initPropertyUI: invalid alarm type:%s, please check!!", alarmType));
            return;
        }
        // The stored sound value is used directly as a row position in the list. A negative value
        // only logs inside refreshSelectedSound.
        refreshSelectedSound(orientationType);
    }


    @Override
    public void initViews() {
        // Only syncs the switch and selected row from the settings. The views and adapter it uses
        // come from initViews2.
        initPropertyUI();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        Intent startIntent = getIntent();
        // Without a start Intent nothing is read, and the title, switch and list keep their layout
        // defaults.
        if (startIntent != null) {
            //接收告警设置项
            String infokey = startIntent.getStringExtra("extra_data_key_2");
            // Every branch uses alarmSettingInfo without a null check, so the key stored by
            // start() must still resolve here on first creation; a recreated screen already has
            // the settings from its saved state, as the key was popped then. Missing int extras
            // fall back to -1, which lands in the warning branches.
            if (alarmSettingInfo == null) {
                alarmSettingInfo = (AlarmSettingInfo) TimedObjectCache.getInstance().pop(infokey);
            }
            //报警类型
            alarmType = startIntent.getIntExtra("extra_alarm_type", -1);
            //报警触发方向类型
            triggerOrientation = startIntent.getIntExtra(EXTRA_TRIGGER_ORIENTATION, -1);
            // Runs after both ints are read, because the title branches on triggerOrientation.
            showError();
            // refreshUi has an empty body in this class, so this call changes nothing here.
            refreshUi();
            // Fills the switch state, list visibility and highlighted row from alarmSettingInfo.
            initViews();
        }
    }

    /**
     * Picks the title string from triggerOrientation alone. For example, alarmType 0 with
     * triggerOrientation 4 gets the setting_alarm_sound title. Any value outside 0 to 4 leaves the
     * layout's title in place and only logs.
     */
    @Override
    public void showError() {
        //根据不同的类型设置标题
        if (triggerOrientation == ORIENTATION_ENTER)
            titleView.setTitle(getString(R.string.alarm_enter));
        else if (triggerOrientation == ORIENTATION_LEAVE)
            titleView.setTitle(getString(R.string.alarm_leave));
        else if (triggerOrientation == ORIENTATION_A2B)
            titleView.setTitle(getString(R.string.alarm_a2b));
        else if (triggerOrientation == ORIENTATION_B2A)
            titleView.setTitle(getString(R.string.alarm_b2a));
        else if (triggerOrientation == ORIENTATION_ALARM_SOUND)
            titleView.setTitle(getString(R.string.setting_alarm_sound));
        else {
            AppLog.warn(tag, String.format("initSkyConfigUI: invalid trigger orientation:%s,please check!!", triggerOrientation));
        }
    }

    /**
     * Binds the view fields first, because hideError calls methods on soundSwitch and
     * soundListView, and they stay null until updateControls runs.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    /**
     * Wires the switch click and fills the list from the alarm_sound_list string array, one row
     * per entry in array order. A row position is therefore the sound index that gets written to
     * the bean. refreshSelectedSound and onItemClick cast the list's adapter to SoundAdapter, so
     * this must run before either of them.
     */
    @Override
    public void hideError() {
        //点击事件，切换或选中
        soundSwitch.setOnClickListener(this);
        String[] soundTypes = getResources().getStringArray(R.array.alarm_sound_list);
        soundListView.setAdapter(new SoundAdapter(buildSoundItems(soundTypes)));
        //列表点击
        soundListView.setOnItemClickListener(this);
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_alarm_sound_switch:
                // Passes the negation of the switch's state at click time. setAlarmEnabled stores
                // 1 when given false and 0 when given true. So a switch that reads checked leads
                // to a stored flag of 1, which matches refreshSwitchStatusUI, where 1 means
                // checked.
                setAlarmEnabled(!soundSwitch.isChecked());
                break;
            default:
                AppLog.warn(tag, "onClick: unHandle click event,please check!");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved JSON is restored before onPrepare runs. onPrepare pops the cached settings
        // only while alarmSettingInfo is still null, so after recreation the saved copy takes
        // priority.
        if (savedInstanceState != null) {
            alarmSettingInfo = new Gson().fromJson(savedInstanceState.getString(STATE_ALARM_SETTING_INFO), AlarmSettingInfo.class);
        }

        // The layout must be in place before updateControls looks up any view in it.
        setContentView(R.layout.activity_onvif_setting_alarm_sound);

        //初始化UI
        onPrepare();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialises the whole settings object, including edits the switch and list made in place.
        // Failed edits have already been rolled back by then, so a recreated screen resumes from
        // the values last kept in memory.
        outState.putString(STATE_ALARM_SETTING_INFO, new Gson().toJson(alarmSettingInfo));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Highlights the tapped row before the request is sent, so the new choice shows at once.
        // applyAlarmValue moves the highlight back if the device rejects it.
        SoundAdapter adapter = (SoundAdapter) soundListView.getAdapter();
        adapter.setSelectedIndex(position);

        // The row position is sent as the sound index as is. For example, tapping the third row
        // stores and sends 2.
        applyAlarmValue(position);

    }

    @Override
    public void updateControls() {
        // Caches the views of the layout set in onCreate. Every other method reads these fields,
        // so this must run before them.
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        soundSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_alarm_sound_switch);
        soundListView = (ListView) findViewById(R.id.view_alarm_sound_list);
        soundTypeListLayout = (LinearLayout) findViewById(R.id.view_sound_type_list_layout);
        // The loading overlay is shown while a request is pending, and each callback below hides
        // it again.
        loadingView = (LoadingView)findViewById(R.id.view_loading);

    }

    /**
     * 同步报警声音设置
     */
    private void applyAlarmValue(int soundTypeIndex) {
        // The bean is changed in place before the command is built, because CommandBuilder.build
        // uses the bean as it stands. The old values are captured first so the callbacks can put
        // them back.
        loadingView.setVisibility(View.VISIBLE);
        // Rectangle detection keeps separate enter and leave sounds. Both are captured even though
        // only one is changed.
        if (alarmType == ORIENTATION_A2B) {
            final VGRectDetectResp vgRectDetectResp = alarmSettingInfo.getVgRectDetectResp();
            final int currentEnterSound = vgRectDetectResp.getEnterAlarmType();
            final int currentLeaveSound = vgRectDetectResp.getLeaveAlarmType();
            // Only ENTER and LEAVE change a sound. Any other direction sends the bean unchanged.
            if (triggerOrientation == ORIENTATION_ENTER) {
                vgRectDetectResp.setEnterAlarmType(soundTypeIndex);
            }
            else if (triggerOrientation == ORIENTATION_LEAVE) {
                vgRectDetectResp.setLeaveAlarmType(soundTypeIndex);
            }

            final String action = CommandBuilder.build(
                    "SK_SETTING_SET_VGRECTDETECT",
                    vgRectDetectResp);
            // A true result keeps the new value. A false result and an error both restore the
            // captured sound, move the highlight back and show setting_failed.
            requestBooleanResult(onvifDevice, action, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    // After the screen is destroyed, the result is dropped here so no views or
                    // toasts are touched.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);

                    /**
                     * 如果设置失败，则根据当前设置的类型判断，什么时候恢复ui上次设置时的状态：
                     * 进入还原进入动作，
                     * 离开还原离开动作，
                     */
                    if (success) {
                        return;
                    }

                    if (triggerOrientation == ORIENTATION_ENTER) {
                        vgRectDetectResp.setEnterAlarmType(currentEnterSound);
                    }
                    else if (triggerOrientation == ORIENTATION_LEAVE) {
                        vgRectDetectResp.setLeaveAlarmType(currentLeaveSound);
                    }

                    // Any direction other than LEAVE restores the highlight to the enter sound.
                    // For example, with a previous enter sound of 1, a leave sound of 3 and
                    // direction ENTER, row 1 is highlighted again.
                    refreshSelectedSound(triggerOrientation == ORIENTATION_LEAVE ? currentLeaveSound : currentEnterSound);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    if (triggerOrientation == ORIENTATION_ENTER) {
                        vgRectDetectResp.setEnterAlarmType(currentEnterSound);
                    }
                    else if (triggerOrientation == ORIENTATION_LEAVE) {
                        vgRectDetectResp.setLeaveAlarmType(currentLeaveSound);
                    }

                    refreshSelectedSound(triggerOrientation == ORIENTATION_LEAVE ? currentLeaveSound : currentEnterSound);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }
        else if (alarmType == ORIENTATION_B2A) {
            // Line detection keeps the A-to-B and B-to-A sounds in separate fields, and both are
            // captured before the change.
            final VGLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            final int currentA2BSound = vgLineDetectResp.getAtoBAlarmType();
            final int currentB2ASound = vgLineDetectResp.getBtoAAlarmType();
            // Unlike the rectangle branch, every direction other than ORIENTATION_A2B writes the
            // B-to-A sound.
            if (triggerOrientation == ORIENTATION_A2B) {
                vgLineDetectResp.setAtoBAlarmType(soundTypeIndex);

            }
            else {
                vgLineDetectResp.setBtoAAlarmType(soundTypeIndex);
            }

            final String action = CommandBuilder.build(
                    "SK_SETTING_SET_VGLINEDETECT",
                    vgLineDetectResp);
            requestBooleanResult(onvifDevice, action, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    /**
                     * 如果设置失败，则根据当前设置的类型判断，什么时候恢复ui上次设置时的状态：
                     * A2B还原A2B动作，
                     * B2A还原B2A动作，
                     */
                    if (success) {
                        return;
                    }
                    // targetValue is the sound to highlight again. Example: the previous A2B sound
                    // is 0, the previous B2A sound is 2, and the direction is B2A; the bean gets 2
                    // back and row 2 is highlighted.
                    int targetValue = currentA2BSound;
                    if (triggerOrientation == ORIENTATION_A2B) {
                        vgLineDetectResp.setAtoBAlarmType(currentA2BSound);
                        targetValue = currentA2BSound;
                    }
                    else {
                        vgLineDetectResp.setBtoAAlarmType(currentB2ASound);
                        targetValue = currentB2ASound;
                    }
                    refreshSelectedSound(targetValue);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();

                    loadingView.setVisibility(View.GONE);
                    int targetValue = currentA2BSound;
                    if (triggerOrientation == ORIENTATION_A2B) {
                        vgLineDetectResp.setAtoBAlarmType(currentA2BSound);
                        targetValue = currentA2BSound;
                    }
                    else {
                        vgLineDetectResp.setBtoAAlarmType(currentB2ASound);
                        targetValue = currentB2ASound;
                    }

                    refreshSelectedSound(targetValue);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }
        else if (alarmType == 1) {
            // The human bean holds one sound, so the direction plays no part and rollback only
            // restores currentSound.
            final HumanDetectRest humanDetectRest = alarmSettingInfo.getHumanDetectResp();
            final int currentSound = humanDetectRest.getAlarmType();
            humanDetectRest.setAlarmType(soundTypeIndex);
            final String action = CommandBuilder.build(
                    "SK_SETTING_SET_HUMANDETECT",
                    humanDetectRest);
            requestBooleanResult(onvifDevice, action, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    //设置失败则还原上次的声音设置
                    if (success) {
                        return;
                    }
                    humanDetectRest.setAlarmType(currentSound);

                    refreshSelectedSound(currentSound);
                    ToastHelper2.showToast(getString(R.string.setting_failed));

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    humanDetectRest.setAlarmType(currentSound);

                    refreshSelectedSound(currentSound);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }
        else if (alarmType == 0) {
            // Motion detection follows the same single-sound flow as the human branch.
            final MotionDetectResp motionDetectResp = alarmSettingInfo.getMotionDetectResp();
            final int currentSound = motionDetectResp.getAlarmType();
            motionDetectResp.setAlarmType(soundTypeIndex);

            final String action = CommandBuilder.build(
                    "SK_SETTING_SET_MOTIONDETECT",
                    motionDetectResp);
            requestBooleanResult(onvifDevice, action, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    //设置失败则还原上次的声音设置
                    if (success) {
                        return;
                    }
                    motionDetectResp.setAlarmType(currentSound);

                    refreshSelectedSound(currentSound);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    motionDetectResp.setAlarmType(currentSound);

                    refreshSelectedSound(currentSound);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }
        else if (alarmType == ORIENTATION_ALARM_SOUND) {
            // Shelter settings are selected by alarmType 4 and follow the same single-sound flow.
            final ShelterDetectResp shelterDetectResp = alarmSettingInfo.getShelterDetectResp();
            final int currentSound = shelterDetectResp.getAlarmType();
            shelterDetectResp.setAlarmType(soundTypeIndex);

            final String action = CommandBuilder.build(
                    "SK_SETTING_SET_OCCLUSION",
                    shelterDetectResp);
            requestBooleanResult(onvifDevice, action, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    //设置失败则还原上次的声音设置
                    if (success) {
                        return;
                    }
                    shelterDetectResp.setAlarmType(currentSound);

                    refreshSelectedSound(currentSound);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    shelterDetectResp.setAlarmType(currentSound);

                    refreshSelectedSound(currentSound);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });

        }
        else {
            // An unknown alarmType sends no command and only logs.
            AppLog.warn(tag, String.format("changeAlarmType: invalid alarmType:%s,please check!", alarmType));
        }
    }

    /**
     * 开启/关闭报警
     */
    private void setAlarmEnabled(final boolean currEnabled) {
        // The stored flag is the inverse of the argument: false stores 1 (on) and true stores 0
        // (off). On success the sound list is shown for false and hidden for true, in step with
        // the stored flag. On a false result or an error, the flag is set back and the switch is
        // flipped back.
        loadingView.setVisibility(View.VISIBLE);
        if (alarmType == ORIENTATION_A2B) {
            final VGRectDetectResp vgRectDetectResp = alarmSettingInfo.getVgRectDetectResp();
            if (triggerOrientation == ORIENTATION_ENTER) {
                // For rectangle detection only ENTER and LEAVE pick a flag. Other directions
                // resend the bean unchanged.
                vgRectDetectResp.setEnterAlarmEnable(currEnabled ? 0 : 1);
            }
            else if (triggerOrientation == ORIENTATION_LEAVE) {
                vgRectDetectResp.setLeaveAlarmEnable(currEnabled ? 0 : 1);
            }

            final String action = CommandBuilder.build(
                    "SK_SETTING_SET_VGRECTDETECT",
                    vgRectDetectResp);
            requestBooleanResult(onvifDevice, action, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (success) {
                        // Shown for a stored 1 and hidden for a stored 0, the same pairing
                        // refreshSwitchStatusUI uses.
                        soundTypeListLayout.setVisibility(currEnabled ? View.GONE : View.VISIBLE);
                        return;
                    }
                    if (triggerOrientation == ORIENTATION_ENTER) {
                        // Writes the opposite of what was just stored. For example, currEnabled
                        // false stored 1, and this puts 0 back.
                        vgRectDetectResp.setEnterAlarmEnable(currEnabled ? 1 : 0);
                    }
                    else if (triggerOrientation == ORIENTATION_LEAVE) {
                        vgRectDetectResp.setLeaveAlarmEnable(currEnabled ? 1 : 0);
                    }
                    // Flips the switch back from its current state, not from the bean's value.
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    if (triggerOrientation == ORIENTATION_ENTER) {
                        vgRectDetectResp.setEnterAlarmEnable(currEnabled ? 1 : 0);
                    }
                    else if (triggerOrientation == ORIENTATION_LEAVE) {
                        vgRectDetectResp.setLeaveAlarmEnable(currEnabled ? 1 : 0);
                    }
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }
        else if (alarmType == ORIENTATION_B2A) {
            final VGLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            // Line detection picks its flag by ORIENTATION_A2B and ORIENTATION_B2A.
            if (triggerOrientation == ORIENTATION_A2B) {
                vgLineDetectResp.setAtoBAlarmEnable(currEnabled ? 0 : 1);
            }
            else if (triggerOrientation == ORIENTATION_B2A) {
                vgLineDetectResp.setBtoAAlarmEnable(currEnabled ? 0 : 1);
            }

            final String action = CommandBuilder.build(
                    "SK_SETTING_SET_VGLINEDETECT",
                    vgLineDetectResp);
            requestBooleanResult(onvifDevice, action, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (success) {
                        soundTypeListLayout.setVisibility(currEnabled ? View.GONE : View.VISIBLE);
                        return;
                    }
                    if (triggerOrientation == ORIENTATION_A2B) {
                        // Toggling the current value undoes the write above, since the flag holds
                        // the 0 or 1 just stored. A stored 1 becomes 0 again.
                        vgLineDetectResp.setAtoBAlarmEnable(vgLineDetectResp.getAtoBAlarmEnable() == 1 ? 0 : 1);
                    }
                    else if (triggerOrientation == ORIENTATION_B2A) {
                        vgLineDetectResp.setBtoAAlarmEnable(vgLineDetectResp.getBtoAAlarmEnable() == 1 ? 0 : 1);
                    }
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();

                    loadingView.setVisibility(View.GONE);
                    if (triggerOrientation == ORIENTATION_A2B) {
                        vgLineDetectResp.setAtoBAlarmEnable(vgLineDetectResp.getAtoBAlarmEnable() == 1 ? 0 : 1);
                    }
                    else if (triggerOrientation == ORIENTATION_B2A) {
                        vgLineDetectResp.setBtoAAlarmEnable(vgLineDetectResp.getBtoAAlarmEnable() == 1 ? 0 : 1);
                    }
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }
        else if (alarmType == 1) {
            final HumanDetectRest humanDetectRest = alarmSettingInfo.getHumanDetectResp();
            humanDetectRest.setAlarmEnable(currEnabled ? 0 : 1);
            final String action = CommandBuilder.build(
                    "SK_SETTING_SET_HUMANDETECT",
                    humanDetectRest);

            requestBooleanResult(onvifDevice, action, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (success) {
                        soundTypeListLayout.setVisibility(currEnabled ? View.GONE : View.VISIBLE);
                        return;
                    }
                    // Toggles back the flag stored above. The single-flag beans take no direction.
                    humanDetectRest.setAlarmEnable(humanDetectRest.getAlarmEnable() == 1 ? 0 : 1);
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    humanDetectRest.setAlarmEnable(humanDetectRest.getAlarmEnable() == 1 ? 0 : 1);
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }
        else if (alarmType == 0) {
            // Motion detection follows the same single-flag flow as the human branch.
            final MotionDetectResp motionDetectResp = alarmSettingInfo.getMotionDetectResp();
            motionDetectResp.setAlarmEnable(currEnabled ? 0 : 1);
            final String action = CommandBuilder.build(
                    "SK_SETTING_SET_MOTIONDETECT",
                    motionDetectResp);

            requestBooleanResult(onvifDevice, action, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (success) {
                        soundTypeListLayout.setVisibility(currEnabled ? View.GONE : View.VISIBLE);
                        return;
                    }
                    motionDetectResp.setAlarmEnable(motionDetectResp.getAlarmEnable() == 1 ? 0 : 1);
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    motionDetectResp.setAlarmEnable(motionDetectResp.getAlarmEnable() == 1 ? 0 : 1);
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }
        else if (alarmType == ORIENTATION_ALARM_SOUND) {
            // Shelter settings follow the same single-flag flow as the human and motion branches.
            final ShelterDetectResp shelterDetectResp = alarmSettingInfo.getShelterDetectResp();
            shelterDetectResp.setAlarmEnable(currEnabled ? 0 : 1);
            final String action = CommandBuilder.build(
                    "SK_SETTING_SET_OCCLUSION",
                    shelterDetectResp);

            requestBooleanResult(onvifDevice, action, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (success) {
                        soundTypeListLayout.setVisibility(currEnabled ? View.GONE : View.VISIBLE);
                        return;
                    }
                    shelterDetectResp.setAlarmEnable(shelterDetectResp.getAlarmEnable() == 1 ? 0 : 1);
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    shelterDetectResp.setAlarmEnable(shelterDetectResp.getAlarmEnable() == 1 ? 0 : 1);
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });

        }
    }

    /**
     * 选中对应的声音
     */
    private void refreshSelectedSound(int soundTypeIndex) {
        // A negative index only logs. A non-negative index past the end of the list is still
        // stored, but no row matches it in getView. For example, 5 with a three-row list leaves no
        // row highlighted.
        if(soundTypeIndex >= 0){
            SoundAdapter adapter = (SoundAdapter) soundListView.getAdapter();
            adapter.setSelectedIndex(soundTypeIndex);
        }else
            AppLog.warn(tag, "refreshSelectedSound: soundTypeIndex value is less than 0");

    }

    /**
     * 刷新开关UI状态
     * enable  0:关闭，声音列表隐藏
     * enable  1:开启，声音列表展示
     */
    private void refreshSwitchStatusUI(int enable) {
        // Any value other than 0 or 1 leaves the switch and the list visibility unchanged and only
        // logs.
        if (enable == 0) {
            soundSwitch.setChecked(false);
            soundTypeListLayout.setVisibility(View.GONE);
        }
        else if (enable == 1) {
            soundSwitch.setChecked(true);
            soundTypeListLayout.setVisibility(View.VISIBLE);
        }
        else {
            AppLog.warn(tag, "refreshSwitchStatusUI: invalid param enable:" + enable);
        }
    }

    /**
     * Turns each string into one SoundItem in the same order, so an item's position equals its
     * array index. A null or empty array gives an empty list, so the sound list shows no rows.
     */
    private List<SoundItem> buildSoundItems(String[] sounds) {
        List<SoundItem> list = new ArrayList<>();
        if (sounds == null || sounds.length == 0) {
            return list;
        }
        for (String sound : sounds) {
            SoundItem item = new SoundItem();
            item.setText(sound);

            list.add(item);
        }
        return list;
    }

    /**
     * SoundAdapter
     */
    private static class SoundAdapter extends BaseAdapter {
        /**
         * Rows in display order. A row's position is the sound index sent to the device.
         */
        private List<SoundItem> items;
        /**
         * -1 matches no position, so no row is highlighted. Any other value highlights the row at
         * that position, if there is one.
         */
        private int selectedIndex = -1;

        public SoundAdapter(List<SoundItem> l) {
            // A null list is replaced by an empty one, so getCount and getItem never read a null
            // list.
            items = l == null ? new ArrayList<SoundItem>() : l;
        }

        @Override
        public SoundItem getItem(int position) {
            return items.get(position);
        }

        public void clearSelection() {
            // Clears the highlight by storing -1, which no position matches.
            setSelectedIndex(-1);
        }

        public void setSelectedIndex(int selectedIndex) {
            // notifyDataSetChanged makes the list rebind its rows, so each icon's selected state
            // follows the new index.
            this.selectedIndex = selectedIndex;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The position is also the id, since a row has nothing else that identifies it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row without a tag is inflated fresh, so the ViewHolder cast below only
            // ever sees rows built here.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_setting_alarm_sound, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bound row sets its icon's selected state, so a recycled row drops the state it
            // had at an earlier position.
            holder.iconView.setSelected(selectedIndex == position);
            SoundItem item = getItem(position);
            holder.titleText.setText(item.getText());
            return convertView;
        }
    }

    private static class SoundItem {
        /**
         * Label for one row, taken from the string array.
         */
        private String text;


        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        private TextView titleText;
        private ImageView iconView;

        /**
         * Finds both child views once per inflated row, so getView can reuse them when rows are
         * recycled.
         */
        ViewHolder(View v) {
            titleText = (TextView) v.findViewById(R.id.view_main_title);
            iconView = (ImageView) v.findViewById(R.id.view_right_icon);
        }
    }
}
