/*
 * Maps each capability question about a device to one named key in the property values held by
 * PanelBase, and turns that key into a boolean, an int or a parsed list. Most members are one-line
 * lookups through getBooleanProperty or getIntProperty, while hasStatusLed and getVideoQualityList
 * derive their answers from other values. Subclasses override single members to replace a lookup
 * with a fixed answer. The key strings here must match the names in the device's capability map.
 */
package com.zennetra.picamera.net.device;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.net.PanelBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own beyond a log tag; each answer comes from the values PanelBase holds at
 * call time.
 */
public class CommonDeviceCapacity extends PanelBase {

    private static final String TAG = "CommonDeviceCapacityV2";

    public CommonDeviceCapacity(String deviceId) {
        super(deviceId);
    }

    /**
     * Turns null or empty into "" and trims the rest, so getVideoQualityList can parse padded
     * entries such as " 1 : HD " without passing null to Integer.valueOf.
     */
    private String trimOrEmpty(String src) {
        if (TextUtils.isEmpty(src))
            return "";

        return src.trim();
    }

    /**
     * Each has or get method reads the key in its string literal, and several keys differ from the
     * method name: hasMotionDetect reads "md", hasPersonDetect reads "pd" and hasPtz reads
     * "ptz_type". Search by key when tracing a value.
     */
    public boolean hasBluetooth() {
        return getBooleanProperty("bt");
    }

    public boolean hasCarTrack() {
        return getBooleanProperty("car_track");
    }

    public boolean hasBuzzer() {
        return getBooleanProperty("buzzer");
    }

    public boolean hasTamper() {
        return getBooleanProperty("tamper");
    }

    public boolean hasCellular() {
        return getBooleanProperty("cell");
    }

    public boolean hasTfCard() {
        return getBooleanProperty("tf");
    }

    public boolean hasCloudRecord() {
        return getBooleanProperty("cloud_rec");
    }

    public boolean hasVgLine() {
        return getBooleanProperty("vgline");
    }

    public boolean hasCryDetect() {
        return getBooleanProperty("cry_detect");
    }

    public boolean hasVgRect() {
        return getBooleanProperty("vgrect");
    }

    public boolean hasDhProtocol() {
        return getBooleanProperty("dh_protocol");
    }

    public boolean hasVideoBlock() {
        return getBooleanProperty("video_block");
    }

    public boolean hasEthernet() {
        return getBooleanProperty("ethernet");
    }

    public boolean hasP2pVideoBufferSetting() {
        return getBooleanProperty("p2p_video_buffer_setting");
    }

    public boolean hasFaceEnhancement() {
        return getBooleanProperty("face_enhancement");
    }

    public boolean hasWdr() {
        return getBooleanProperty("wdr");
    }

    public boolean hasFaceDetect() {
        return getBooleanProperty("fd");
    }

    public boolean hasWifi24G() {
        return getBooleanProperty("wifi_2.4G");
    }

    public boolean hasFillLight() {
        return getBooleanProperty("fill_light");
    }

    public boolean hasWifi5G() {
        return getBooleanProperty("wifi_5G");
    }

    public boolean hasFisheye() {
        return getBooleanProperty("fisheye");
    }

    public boolean hasXmProtocol() {
        return getBooleanProperty("xm_protocol");
    }

    public boolean hasFocus() {
        return getBooleanProperty("focus");
    }

    public boolean hasZoom() {
        return getBooleanProperty("zoom");
    }

    public boolean hasHd() {
        return getBooleanProperty("hd");
    }

    public boolean hasHkProtocol() {
        return getBooleanProperty("hk_protocol");
    }

    public boolean hasImageFlip() {
        return getBooleanProperty("img_flip");
    }

    public boolean hasIntercom() {
        return getBooleanProperty("intercom");
    }

    public boolean hasIrCutter() {
        return getBooleanProperty("ir_cutter");
    }

    public boolean hasIris() {
        return getBooleanProperty("iris");
    }

    public boolean hasJcoOta() {
        return getBooleanProperty("jco_ota");
    }

    // 镜头盖
    public boolean hasLensCover() {
        return getBooleanProperty("lenscover");
    }

    public boolean hasLightAlarm() {
        return getBooleanProperty("light_alarm");
    }

    public boolean hasMarkFace() {
        return getBooleanProperty("mark_face");
    }

    public boolean hasMotionDetect() {
        return getBooleanProperty("md");
    }

    public boolean hasMicrophone() {
        return getBooleanProperty("mic");
    }

    public boolean hasMicIn() {
        return getBooleanProperty("mic_in");
    }

    public boolean hasMotor() {
        return getBooleanProperty("mot");
    }

    public boolean hasMoveTrack() {
        return getBooleanProperty("move_track");
    }

    public boolean hasOnvif() {
        return getBooleanProperty("onvif");
    }

    public boolean hasP2pAudioSetting() {
        return getBooleanProperty("p2p_audio_setting");
    }

    public boolean hasP2pCallKey() {
        return getBooleanProperty("p2p_call_key");
    }

    public boolean hasP2pIpSetting() {
        return getBooleanProperty("p2p_ip_setting");
    }

    public boolean hasP2pOsdSetting() {
        return getBooleanProperty("p2p_osd_setting");
    }

    public boolean hasP2pVideoSetting() {
        return getBooleanProperty("p2p_video_setting");
    }

    public boolean hasPanorama() {
        return getBooleanProperty("panorama");
    }

    public boolean hasPersonDetect() {
        return getBooleanProperty("pd");
    }

    public boolean hasPir() {
        return getBooleanProperty("pir");
    }

    public boolean hasPlateLicenseMode() {
        return getBooleanProperty("plate_license_mode");
    }

    public boolean hasPtz() {
        return getBooleanProperty("ptz_type");
    }

    public boolean hasRecord() {
        return getBooleanProperty("rec");
    }

    public boolean hasRegionHidden() {
        return getBooleanProperty("region_hidden");
    }

    public boolean hasRestoreFactory() {
        return getBooleanProperty("restore_factory");
    }

    /**
     * Logs the whole property map as JSON at debug level, which is handy for comparing the
     * reported keys against the literals used here.
     */
    public void dumpCapacity() {
        Map<String, String> values = getValues();
        Gson gson = new Gson();
        String json = gson.toJson(values);
        Log.d(TAG, "dumpCapacity: " + json);
    }

    public boolean hasSdCard() {
        return getBooleanProperty("sd");
    }

    /**
     * Int-valued capabilities have no matching has-method except status_led, so callers interpret
     * the number themselves.
     */
    public int getLimitCruising() {
        return getIntProperty("limit_cruising");
    }

    public boolean hasSkOta() {
        return getBooleanProperty("sk_ota");
    }

    public int getEyes() {
        return getIntProperty("eyes");
    }

    public boolean hasSkProtocol() {
        return getBooleanProperty("sk_protocol");
    }

    public int getKey() {
        return getIntProperty("key");
    }

    public boolean hasSoftAp() {
        return getBooleanProperty("soft_ap");
    }

    public int getP2pPlayTimeLimit() {
        return getIntProperty("p2p_play_time_limit");
    }

    public boolean hasSpeaker() {
        return getBooleanProperty("speaker");
    }

    public int getSimNum() {
        return getIntProperty("sim_num");
    }

    /**
     * True for any nonzero value, negatives included; status_led 2 gives true and 0 gives false.
     */
    public boolean hasStatusLed() {
        int leds = getStatusLed();
        return leds != 0;
    }

    public int getStatusLed() {
        return getIntProperty("status_led");
    }

    public boolean hasCarDetection() {
        return getBooleanProperty("car_detection");
    }

    /**
     * Parses video_quality as semicolon-separated id:name pairs, so "0:HD;1:SD" gives the items
     * (0,HD) and (1,SD) in that order. An entry without exactly one colon, such as "2" or "3:a:b",
     * is skipped. So is one whose id is not an integer, such as "x:HD" or ":HD". Because split
     * drops trailing empty pieces, "0:HD;" yields one item. When the value is null or empty, or no
     * item survives, the PanelBase default resolution options are returned instead.
     */
    public List<IdNameItem> getVideoQualityList() {
        List<IdNameItem> list = new ArrayList<>();
        String value = getValues().get("video_quality");
        AppLog.error(TAG, "value:" + value);
        if (!TextUtils.isEmpty(value)) {
            String[] arySrc = value.split(";");
            if (arySrc != null && arySrc.length > 0) {

                for (int i = 0; i < arySrc.length; ++i) {
                    String[] ary = arySrc[i].split(":");
                    if (ary == null || ary.length != 2)
                        continue;

                    // The name is set before the id is parsed, but the item is added only after
                    // the parse succeeds, so a bad id drops the whole entry.
                    IdNameItem data = new IdNameItem();
                    data.setName(trimOrEmpty(ary[1]));
                    try {
                        int id = Integer.valueOf(trimOrEmpty(ary[0]));
                        data.setId(id);
                        list.add(data);
                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The defaults replace the list and are not merged with it, so a value that parses to even
        // one good entry is returned as parsed.
        if(list.isEmpty()){
            AppLog.error(TAG, "getDefaultVideoQualityList");
            list = PanelBase.getResolutionOptions();
        }

        return list;
    }

    public boolean hasPetTrack() {
        return getBooleanProperty("pet_track");
    }

    public boolean hasAlarmRecord() {
        return getBooleanProperty("alarm_record");
    }

    public boolean hasPetDetection() {
        return getBooleanProperty("pet_detection");
    }

    public boolean hasAliOta() {
        return getBooleanProperty("ali_ota");
    }

    public boolean hasRebootTimer() {
        return getBooleanProperty("reboot_timer");
    }

    public boolean hasBattery() {
        return getBooleanProperty("battery");
    }

    public boolean hasPhoneGuard() {
        return getBooleanProperty("phone_guard");
    }
}
