/*
 * Groups five detection-setting objects (human, motion, shelter, line and rectangle) so they can
 * be passed around as one value. It is a plain mutable holder: each setter stores the reference it
 * is given, and each getter returns that same reference. Nothing is validated or copied. Any field
 * whose setter has not been called stays null, so callers must null-check each part separately.
 */
package com.zennetra.picamera.onvif.bean.alarm;

import com.zennetra.picamera.bean.detect.HumanDetectRest;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VGLineDetectResp;
import com.zennetra.picamera.bean.detect.VGRectDetectResp;

public class AlarmSettingInfo {
    /**
     * The field type is HumanDetectRest while the accessor names say Resp; use both names exactly
     * as written when changing this member.
     */
    private HumanDetectRest humanDetectResp;

    private MotionDetectResp motionDetectResp;

    private ShelterDetectResp shelterDetectResp;

    private VGLineDetectResp vgLineDetectResp;
    private VGRectDetectResp vgRectDetectResp;

    public HumanDetectRest getHumanDetectResp() {
        return humanDetectResp;
    }

    public MotionDetectResp getMotionDetectResp() {
        return motionDetectResp;
    }

    public ShelterDetectResp getShelterDetectResp() {
        return shelterDetectResp;
    }

    public VGLineDetectResp getVgLineDetectResp() {
        return vgLineDetectResp;
    }

    public VGRectDetectResp getVgRectDetectResp() {
        return vgRectDetectResp;
    }

    public void setHumanDetectResp(HumanDetectRest humanDetectResp) {
        this.humanDetectResp = humanDetectResp;
    }

    public void setMotionDetectResp(MotionDetectResp motionDetectResp) {
        this.motionDetectResp = motionDetectResp;
    }

    public void setShelterDetectResp(ShelterDetectResp shelterDetectResp) {
        this.shelterDetectResp = shelterDetectResp;
    }

    public void setVgLineDetectResp(VGLineDetectResp vgLineDetectResp) {
        this.vgLineDetectResp = vgLineDetectResp;
    }

    public void setVgRectDetectResp(VGRectDetectResp vgRectDetectResp) {
        this.vgRectDetectResp = vgRectDetectResp;
    }
}
