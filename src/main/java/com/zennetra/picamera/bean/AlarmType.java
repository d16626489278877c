/*
 * Maps numeric alarm codes to a fixed set of alarm kinds, each with a display label and a drawable
 * icon. A SparseArray filled once during class initialization indexes the constants by code, and
 * lookups fall back to OTHER for any code it lacks. Messages carrying code 0 are split further by
 * matching their title against a string-array resource. Labels come from resources at class load
 * and can be re-read through refreshLabels.
 */
package com.zennetra.picamera.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;

import java.util.EnumSet;

/**
 * Each constant reads its label through App.getInstance() while the class initializes, so the
 * application instance must exist before the enum is first used.
 */
public enum  AlarmType {
    MOVE(App.getInstance().getString(R.string.alarm_type_move_detection), 1, R.drawable.news_icon_move),
    BOUNDARY(App.getInstance().getString(R.string.alarm_type_crossing_boarder_detection), 5, R.drawable.news_icon_crossline),
    ZONE(App.getInstance().getString(R.string.alarm_type_area_intrusion_detection), 6, R.drawable.news_icon_area),
    CRY(App.getInstance().getString(R.string.alarm_type_cry_or_abnormal_noise), 11, R.drawable.news_icon_cry),
    HUMAN(App.getInstance().getString(R.string.alarm_type_human_shape_detection), 3, R.drawable.news_icon_activity),
    ACTIVITY(App.getInstance().getString(R.string.alarm_type_some_one_activity), 8, R.drawable.news_icon_activity),
    OCCLUSION(App.getInstance().getString(R.string.occlusion_detect), 12, R.drawable.news_icon_video),
    PHONECALL(App.getInstance().getString(R.string.alarm_phone_call), -1000, R.drawable.news_icon_callme),//need special process,alarm_type is always 0

    OTHER(App.getInstance().getString(R.string.alarm_type_other), 0, R.drawable.news_icon_move);// default show as move;

    private int code;
    private String label;
    private int icon;

    AlarmType(String label, int code, int icon) {
        this.label = label;
        this.code = code;
        this.icon = icon;
    }

    /**
     * The codes are distinct, so each constant has its own slot; a repeated code would overwrite
     * the earlier constant in this map.
     */
    private static final SparseArray<AlarmType> BY_CODE = new SparseArray<AlarmType>();

    static {
        for (AlarmType type : EnumSet.allOf(AlarmType.class)) {
            BY_CODE.put(type.code, type);
        }
    }

    /**
     * Plain code lookup: unknown codes and code 0 both give OTHER, since no title check happens
     * here.
     */
    @Deprecated
    public static AlarmType fromCode(int code) {
        AlarmType type = BY_CODE.get(code);
        return type == null ? OTHER : type;
    }

    /**
     * For example, code 0 with a title listed in phone_call_title gives PHONECALL, code 0 with any
     * other title gives OTHER, code 11 gives CRY, and a code not in the table, such as 7, gives
     * OTHER.
     */
    public static AlarmType fromMessage(AlarmMessage message) {
        if (message.getAlarmType() == 0) {
            if (isPhoneCallTitle(message.getTitle())) {
                return PHONECALL;
            } else {
                return OTHER;
            }
        }

        AlarmType alarmType = BY_CODE.get(message.getAlarmType());
        return alarmType == null ? OTHER : alarmType;
    }

    /**
     * Declared after the static block, so it is filled after BY_CODE, once per class load.
     */
    private static String[] PHONE_CALL_TITLES = App.getInstance().getResources().getStringArray(R.array.phone_call_title);

    /**
     * TextUtils.equals compares content and treats two nulls as equal; an empty array matches
     * nothing and gives false.
     */
    public static boolean isPhoneCallTitle(String alarmTitle) {
        for (String title : PHONE_CALL_TITLES) {
            if (TextUtils.equals(title, alarmTitle)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces each shared constant's label with the string the resources give now; codes and
     * icons stay as they are.
     */
    public static void refreshLabels() {
        AlarmType.MOVE.setLabel(App.getInstance().getString(R.string.alarm_type_move_detection));
        AlarmType.BOUNDARY.setLabel(App.getInstance().getString(R.string.alarm_type_crossing_boarder_detection));
        AlarmType.ZONE.setLabel(App.getInstance().getString(R.string.alarm_type_area_intrusion_detection));
        AlarmType.CRY.setLabel(App.getInstance().getString(R.string.alarm_type_cry_or_abnormal_noise));
        AlarmType.HUMAN.setLabel(App.getInstance().getString(R.string.alarm_type_human_shape_detection));
        AlarmType.ACTIVITY.setLabel(App.getInstance().getString(R.string.alarm_type_some_one_activity));
        AlarmType.OCCLUSION.setLabel(App.getInstance().getString(R.string.occlusion_detect));
        AlarmType.PHONECALL.setLabel(App.getInstance().getString(R.string.alarm_phone_call));
        AlarmType.OTHER.setLabel(App.getInstance().getString(R.string.alarm_type_other));
    }

    public int getCode() {
        return code;
    }

    public int getIcon() {
        return icon;
    }

    public String getLabel() {
        return this.label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
}
