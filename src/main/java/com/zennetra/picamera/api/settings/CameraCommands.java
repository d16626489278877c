/*
 * Collects the string constants used to talk to the camera: parameter key names and command lines
 * of the form "<name> -act list" or "<name> -act set ...". Templates that contain %d or %s are
 * meant for String.format, and the argument order follows the placeholder order. The two audio
 * "-enable " strings end in a space and take their flag by concatenation. The *_MODULE names and
 * SD_INTERRUPT are bare tokens with no "-act" part. The class has only static fields and no
 * methods, and PRODUCT_KEY is its only field that is not final.
 */
package com.zennetra.picamera.api.settings;

/**
 * 摄像头命令及参数键常量。
 */
public class CameraCommands {

    /**
     * The 0 and 1 flag values are ints, so they fit %d slots such as the -enable of
     * XPT_REBOOT_PLAN_SET_CMD and XPT_TRACKER_SET_ENABLE_CMD, and the three enable slots of
     * OSD_SET_CMD.
     */
    public static final int VALUE_DISABLED = 0;
    public static final int VALUE_ENABLED = 1;

    // ===== Parameter keys =====
    public static final String ENABLE_KEY = "enable";
    /**
     * These keys are plain lowercase tokens. Any lookup in the map from JcpResult.getParams must
     * match them exactly, because that parser trims keys but never changes their case.
     */
    public static final String THRESHOLD_KEY = "thresh";
    public static final String LEVEL_KEY = "level";

    public static final String OUT_VOLUME_KEY = "outvolume";
    public static final String IN_VOLUME_KEY = "involume";
    public static final String MIC_KEY = "mic";

    public static final String SCREEN_ENABLE_KEY = "screenenable";
    public static final String STRENGTH_KEY = "stren";

    public static final String VIEW_ANGLE_KEY = "view_angle";

    public static final String SPEAKER_KEY = "speaker";

    // not final: may be reassigned at runtime
    public static String PRODUCT_KEY = "product";
    public static final String OTA_KEY = "ota";
    public static final String VERSION_KEY = "version";
    public static final String DUPLEX_KEY = "duplex";

    public static final String LIGHT_CONTROL_KEY = "lightcontrol";
    public static final String IR_SWITCH_MODE_KEY = "irswitchmode";
    public static final String WEB_TURN_ON_LUX_KEY = "webturnonlux";

    public static final String BEGIN_HOUR_KEY = "beginhour";
    public static final String BEGIN_MIN_KEY = "beginmin";
    public static final String END_HOUR_KEY = "endhour";
    public static final String END_MIN_KEY = "endmin";

    public static final String SOUND_ENABLE_KEY = "sounden";

    public static final String ALARM_TYPE_KEY = "alarm_type";
    public static final String HUMAN_DISTANCE_KEY = "humandistance";

    // ===== CLI commands =====

    // version/product
    public static final String VERSION_LIST_CMD = "version -act list";
    /**
     * Each "-act list" command takes no argument and can be sent as the string stands. Only the
     * templates that hold %d or %s need String.format first.
     */
    public static final String DEVICE_INFO_LIST_CMD = "device_info -act list";
    public static final String DEV_VE_LIST_CMD = "devvecfg -act list";
    @Deprecated
    public static final String DEV_APP_OPT_LIST_CMD =
            "devappopt -act list"; // use DEV_APP_OPT_LIST_ALT_CMD
    /**
     * Holds the same text as DEV_APP_OPT_LIST_CMD, so either constant sends an identical command.
     */
    public static final String DEV_APP_OPT_LIST_ALT_CMD = "devappopt -act list";

    // ota
    public static final String OTA_INFO_LIST_CMD = "otainfocfg -act list";
    /**
     * The single %s takes the whole URL text, and String.format inserts it as given, with no
     * quoting or escaping.
     */
    public static final String OTA_UPGRADE_URL_SET_CMD = "otaUpgradeUrl -act set -url %s";

    // reboot
    public static final String FACTORY_DEFAULT_CMD = "do_factory_def -cmd 64";
    public static final String POWER_CMD = "power -cmd 1";
    public static final String XPT_REBOOT_PLAN_LIST_CMD = "xptrebootplan -act list";
    /**
     * There are three slots in this order: enable and time take integers through %d, and repeat
     * takes text through %s. Passing a String to a %d slot makes String.format throw
     * IllegalFormatConversionException.
     */
    public static final String XPT_REBOOT_PLAN_SET_CMD =
            "xptrebootplan -act set -enable %d -time %d -repeat %s";

    // network
    public static final String ETH_LIST_CMD = "ethcfg -act list";

    // mdmb
    public static final String MDMB_LIST_CMD = "mdmbcfg -act list";
    /**
     * The %s after "set" receives the entire option text, so everything after "set" comes from the
     * argument. VI_SET_CMD, VGRECT_SET_CMD, VGLINE_SET_CMD and HUMAN_DETECT_SET_CMD share this
     * shape.
     */
    public static final String MDMB_SET_CMD = "mdmbcfg -act set %s";

    // time
    public static final String TIME_LIST_CMD = "timecfg -act list";
    public static final String TIME_LIST_ALT_CMD =
            "timecfg -act list"; // same value as TIME_LIST_CMD
    /**
     * %d accepts an int or a long, so epoch seconds held in a long format directly.
     * TIME_SET_TZ_EPOCH_CMD takes the time zone first and the epoch seconds second, matching the
     * order of its two %d slots.
     */
    public static final String TIME_SET_EPOCH_CMD = "timecfg -act set -epoch_secs %d";
    public static final String TIME_SET_TZ_CMD = "timecfg -act set -tz %d";
    public static final String TIME_SET_TZ_EPOCH_CMD =
            "timecfg -act set -tz %d -epoch_secs %d";

    // audio/xpt audio
    public static final String XPT_AUDIO_OUT_LIST_CMD = "xptaudioout -act list";
    /**
     * Unlike the other set commands, these two end with "-enable " and carry no placeholder, so
     * the flag is appended by concatenation. For example, XPT_AUDIO_OUT_SET_ENABLE_CMD +
     * VALUE_DISABLED gives "xptaudioout -act set -enable 0".
     */
    public static final String XPT_AUDIO_OUT_SET_ENABLE_CMD =
            "xptaudioout -act set -enable ";
    public static final String XPT_AUDIO_IN_LIST_CMD = "xptaudioin -act list";
    public static final String XPT_AUDIO_IN_SET_ENABLE_CMD =
            "xptaudioin -act set -enable ";
    public static final String AUDIO_LIST_CMD = "audiocfg -act list";
    public static final String SYS_CTRL_LIST_CMD = "sysctrl -act list";
    public static final String SYS_CTRL_APP_LIST_CMD = "sysctrlapp -act list";

    // pelco
    public static final String PELCO_TYPE2_CMD2 = "pelcod20ctrl -type 2 -cmd 2 -data2 %d";
    public static final String PELCO_TYPE2_CMD3 = "pelcod20ctrl -type 2 -cmd 3 -data2 %d";

    /**
     * The type 1 commands below carry fixed argument values, or none for commands 9 to 15, and are
     * sent unformatted. Only the type 2 templates need an integer for -data2.
     */
    public static final String PELCO_TYPE1_CMD1_DATA2_50 =
            "pelcod20ctrl -type 1 -cmd 1 -data2 50";
    public static final String PELCO_TYPE1_CMD2_DATA2_50 =
            "pelcod20ctrl -type 1 -cmd 2 -data2 50";
    public static final String PELCO_TYPE1_CMD3_DATA1_50 =
            "pelcod20ctrl -type 1 -cmd 3 -data1 50";
    public static final String PELCO_TYPE1_CMD4_DATA1_50 =
            "pelcod20ctrl -type 1 -cmd 4 -data1 50";
    public static final String PELCO_TYPE1_CMD9 = "pelcod20ctrl -type 1 -cmd 9";
    public static final String PELCO_TYPE1_CMD10 = "pelcod20ctrl -type 1 -cmd 10";
    public static final String PELCO_TYPE1_CMD11 = "pelcod20ctrl -type 1 -cmd 11";
    public static final String PELCO_TYPE1_CMD12 = "pelcod20ctrl -type 1 -cmd 12";
    public static final String PELCO_TYPE1_CMD13 = "pelcod20ctrl -type 1 -cmd 13";
    public static final String PELCO_TYPE1_CMD14 = "pelcod20ctrl -type 1 -cmd 14";
    public static final String PELCO_TYPE1_CMD15 = "pelcod20ctrl -type 1 -cmd 15";

    /**
     * Takes an integer for -data2 and then a text packet for -packet, in that order.
     */
    public static final String PELCO_TYPE2_CMD1_PACKET =
            "pelcod20ctrl -type 2 -cmd 1 -data2 %d -packet %s";

    // ptz
    public static final String PTZ_MODULE = "ptz";
    public static final String PRESET_LIST_CMD = "presetcfg -act list";
    public static final String FOLLOW_AUTO_CMD = "followcfg -act auto";

    // osd
    public static final String OSD_LIST_CMD = "osdcfg -act list";
    /**
     * There are four slots in order: three integer flags for name, time and bps, then the name
     * text. VALUE_ENABLED and VALUE_DISABLED fit the three flag slots.
     */
    public static final String OSD_SET_CMD = "osdcfg -act set -nameen %d -timeen %d -bpsen %d -name  %s";

    // image
    public static final String VI_LIST_CMD = "vicfg -act list";
    public static final String VI_SET_CMD = "vicfg -act set %s";
    /**
     * Each of these two sets a single option from one integer, whereas VI_SET_CMD takes the whole
     * option list as text.
     */
    public static final String VI_SET_REVERSE_CMD = "vicfg -act set -reverse %d";
    public static final String VI_SET_STREN_CMD = "vicfg -act set -stren %d";

    // basic setting
    public static final String AUTO_REBOOT_LIST_CMD = "autoreboot -act list";
    public static final String BOOTARGS_LIST_CMD = "bootargs -act list";

    // SD
    public static final String SD_MODULE = "sd";
    public static final String DISK_COUNT_LIST_CMD = "diskcount -act list";
    /**
     * The disk index is a %s slot, so an int argument also formats, because %s accepts any object
     * through its string form.
     */
    public static final String DISK_INFO_CMD = "diskinfo -act list -index %s";
    public static final String DISK_FORMAT_CMD = "diskformat -act list -index %s";
    /**
     * Like SD_MODULE, HD_MODULE and the other *_MODULE names, this is a bare token with no "-act"
     * part, unlike the command strings around it.
     */
    public static final String SD_INTERRUPT = "sd_interrupt";
    public static final String HD_MODULE = "hd";

    // ir / light
    public static final String IR_MODULE = "ir";
    @Deprecated
    public static final String IR_CFG_LIST_CMD = "ircfg -act list";
    public static final String LIGHT_EXT_LIST_CMD = "lightextcfg -act list";
    public static final String WHITE_MODULE = "white";
    public static final String AWB_LIST_CMD = "aeawbblccfg -act list";
    /**
     * Takes one integer for -nightfacemode, which is formatted through %d like the other
     * single-value set templates.
     */
    public static final String AWB_SET_NIGHT_FACE_MODE_CMD = "aeawbblccfg -act set -nightfacemode %d";

    // vgrect / vgline
    public static final String VGRECT_LIST_CMD = "vgrect -act list";
    public static final String VGRECT_SET_CMD = "vgrect -act set %s";
    public static final String VGLINE_LIST_CMD = "vgline -act list";
    public static final String VGLINE_SET_CMD = "vgline -act set %s";

    // human detection
    public static final String HUMAN_DETECT_LIST_CMD = "humandetectcfg -act list";
    public static final String HUMAN_DETECT_SET_CMD = "humandetectcfg -act set %s";

    // alarm / record / tracker
    public static final String ALARM_MANAGE_LIST_CMD = "alarmmanage -act list";
    public static final String ALARM_AUDIO_LIST_CMD = "alarmaudio -act list";
    public static final String DEV_RECORD_LIST_CMD = "devrecordcfg -act list";
    public static final String XPT_TRACKER_LIST_CMD = "xpttracker -act list";
    /**
     * Takes one integer flag. For example, String.format(XPT_TRACKER_SET_ENABLE_CMD,
     * VALUE_DISABLED) gives "xpttracker -act set -enable 0".
     */
    public static final String XPT_TRACKER_SET_ENABLE_CMD =
            "xpttracker -act set -enable %d";

    // ca2
    public static final String CA2_VGRECT_LIST_CMD = "ca2vgrectcfg -act list";
    /**
     * Each ca2 list command names its own config, separate from the vgrect, vgline and
     * humandetectcfg commands above, and this class has no set template for them.
     */
    public static final String CA2_VGLINE_LIST_CMD = "ca2vglinecfg -act list";
    public static final String CA2_HUMAN_DETECT_LIST_CMD = "ca2humandetectcfg -act list";
    public static final String CA2_MD_LIST_CMD = "ca2mdcfg -act list";
}
