/*
 * Defines numeric state values for detection and alarm settings, and for six of its groups also
 * turns a numeric setting into a localized label. Each label method starts from the
 * R.string.unknow resource and replaces it only when the value matches one of the group's
 * constants. It then reads the string through the given Context's Resources, so an unmatched value
 * yields the unknow label instead of an exception. Three of the label methods log an unmatched
 * value as an error, one logs it as a warning and two do not log at all. The Context must be
 * non-null, because getResources is called on it unconditionally.
 */
package com.zennetra.picamera.constants;

import android.content.Context;
import android.content.res.Resources;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class JcpStateConstants {
    /**
     * This is the log tag for the label methods that report an unmatched value.
     */
    private static final String TAG = "JCPStateConstants";
    /**
     * STATE_ON and STATE_OFF are shorts. Assigning them to an int widens automatically, but
     * storing an int into a short needs a cast.
     */
    public static final short STATE_ON = 1;
    public static final short STATE_OFF = 0;

    public static final class AlarmFlagGroupG {
        public static final int ITEM_0 = 1;
        public static final int ITEM_1 = 2;
    }

    public static final class AlarmFlagGroupJ {
        public static final int ITEM_0 = 0;
        public static final int ITEM_1 = 1;
        public static final int ITEM_2 = 2;
    }

    public static final class AlarmFlagGroupC {
        public static final int ITEM_0 = 1;
        public static final int ITEM_1 = 2;
        public static final int ITEM_2 = 3;
    }

    public static final class AlarmFlagGroupO {
        public static final int ITEM_0 = 0;
        public static final int ITEM_1 = 1;
        public static final int ITEM_2 = 2;
        /**
         * ITEM_99 sits apart from the 0 to 2 run, so this group cannot be treated as a dense
         * range.
         */
        public static final int ITEM_99 = 99;
    }

    public static final class AlarmFlagGroupL {
        public static final short ITEM_0 = 0;
        public static final short ITEM_1 = 1;
        public static final short ITEM_2 = 2;
    }

    public static class AlarmRangeLimits {
        /**
         * Both limits are shorts, and 128 and 255 fit because a short reaches 32767, whereas a
         * byte would turn 128 into -128.
         */
        public static final short ITEM_0 = 128;
        public static final short ITEM_1 = 255;
    }

    public static class DetectLevel {
        public static final int LEVEL_CLOSE = 0;
        public static final int LEVEL_LOW = 1;
        public static final int LEVEL_MEDIUM = 2;
        public static final int LEVEL_HIGH = 3;

        /**
         * Example: level 2 selects level_medium. Level 7 matches no case, and with no default
         * branch and no log call it silently returns the unknow text.
         */
        public static String getLevelText(Context context, int level) {
            int resID = R.string.unknow;
            switch (level) {
                case LEVEL_CLOSE:
                    resID = R.string.level_close;
                    break;
                case LEVEL_LOW:
                    resID = R.string.level_low;
                    break;
                case LEVEL_MEDIUM:
                    resID = R.string.level_medium;
                    break;
                case LEVEL_HIGH:
                    resID = R.string.level_high;
                    break;
            }

            return context.getResources().getString(resID);
        }
    }

    public static class DetectOptionsP {
        public static final int ITEM_0 = 0;
        public static final int ITEM_1 = 1;
        public static final int ITEM_2 = 2;
        public static final int ITEM_3 = 3;

    }

    public static class CrossBorderDirection {
        public static final int DIR_A_TO_B = 0;
        public static final int DIR_B_TO_A = 1;
        public static final int DIR_A_AND_B = 2;

        /**
         * Example: direction 1 returns the alarm_cross_border_dir_b2a text. Direction 3 falls to
         * default, logs an error with the value and returns the unknow text.
         */
        public static String getDirectionText(Context context, int direction) {
            int resId = R.string.unknow;
            switch (direction) {
                case DIR_A_TO_B:
                    resId = R.string.alarm_cross_border_dir_a2b;
                    break;
                case DIR_B_TO_A:
                    resId = R.string.alarm_cross_border_dir_b2a;
                    break;
                case DIR_A_AND_B:
                    resId = R.string.alarm_cross_border_dir_a_and_b;
                    break;
                default:
                    AppLog.error(TAG, "AlarmCrossBorderDetectDirection#getText() not match dir: " + direction);
                    break;
            }

            return context.getResources().getString(resId);
        }
    }

    public static class AreaDetectDirection {
        public static final int DIR_ENTRY =0;
        public static final int DIR_EXIT =1;
        public static final int DIR_ENTRY_AND_EXIT =2;

        /**
         * Unlike most of its neighbours, the default branch here neither logs nor changes resId,
         * so a bad dir shows up only as the unknow label.
         */
        public static String getAreaDirectionText(Context context, int dir) {
            int resId = R.string.unknow;
            switch(dir) {
                case DIR_ENTRY:
                    resId = R.string.alarm_area_detect_dir_entry;
                    break;
                case DIR_EXIT:
                    resId = R.string.alarm_area_detect_dir_exit;
                    break;
                case DIR_ENTRY_AND_EXIT:
                    resId = R.string.alarm_area_detect_dir_entry_and_exit;
                    break;
                default:
                    break;
            }

            return context.getResources().getString(resId);
        }

    }

    public static class HumanDetectOutdoorMode {
        public static final int INDOOR_HUMAN =0;
        public static final int OUTDOOR_HUMAN =1;
        public static final int OUTDOOR_HUMAN_AND_CAR =2;

        /**
         * Values 0 to 2 map to the three human-detection labels, and any other value is logged as
         * an error and falls back to unknow.
         */
        public static String getOutdoorHumanText(Context context, int outdoor) {
            int resId = R.string.unknow;
            switch(outdoor) {
                case INDOOR_HUMAN:
                    resId = R.string.indoor_human;
                    break;
                case OUTDOOR_HUMAN:
                    resId = R.string.outdoor_human;
                    break;
                case OUTDOOR_HUMAN_AND_CAR:
                    resId = R.string.outdoor_human_and_car;
                    break;
                default:
                    AppLog.error(TAG, "AlarmHumanDetectOutDoor#getText() not match outdoor: " + outdoor);
                    break;
            }

            return context.getResources().getString(resId);
        }
    }

    public static class CrossBorderIndoorMode {
        /**
         * OUTDOOR is 0 and INDOOR is 1, the same encoding as AreaDetectIndoorMode below, so in
         * both groups the value reads as an indoor flag.
         */
        public static final int OUTDOOR =0;
        public static final int INDOOR =1;

        public static String getIndoorModeText(Context context, int indoor) {
            int resId = R.string.unknow;
            switch (indoor) {
                case OUTDOOR:
                    resId = R.string.alarm_cross_border_indoor_mode_outdoor;
                    break;
                case INDOOR:
                    resId = R.string.alarm_cross_border_indoor_mode_indoor;
                    break;
                default:
                    AppLog.error(TAG, "AlarmCrossBorderDetectIndoor#getText() not match indoor: " + indoor);
                    break;
            }

            return context.getResources().getString(resId);
        }
    }

    public static class AreaDetectIndoorMode {
        public static final int OUTDOOR =0;
        public static final int INDOOR =1;

        public static String getAreaIndoorText(Context context, int indoor) {
            int resId = R.string.unknow;
            switch (indoor) {
                case OUTDOOR:
                    resId = R.string.alarm_area_dtect_indoor_mode_outdoor;
                    break;
                case INDOOR:
                    resId = R.string.alarm_area_dtect_indoor_mode_indoor;
                    break;
                default:
                    // This method logs its unmatched value at warn level, while the other logging
                    // label methods use error.
                    AppLog.warn(TAG, "AlarmAreaDetectIndoor::getText() not match indoor: " + indoor);
                    break;
            }

            return context.getResources().getString(resId);
        }
    }

    public static final class ToggleStateI {
        /**
         * ITEM_0 is 1 and ITEM_1 is 0, the reverse of ToggleStateH below, so the two groups must
         * not be mixed when comparing or storing a value.
         */
        public static final short ITEM_0 = 1;
        public static final short ITEM_1 = 0;
    }

    public static final class ToggleStateH {
        public static final short ITEM_0 = 0;
        public static final short ITEM_1 = 1;
    }

    public static final class ShortStateN {
        public static final short ITEM_0 = 0;
        public static final short ITEM_1 = 1;
        public static final short ITEM_2 = 2;
    }

    public static final class ShortStateM {
        /**
         * Numbering starts at ITEM_1 = 1 with no ITEM_0, so a value of 0 matches none of these.
         */
        public static final short ITEM_1 = 1;
        public static final short ITEM_2 = 2;
        public static final short ITEM_3 = 3;
    }
}
