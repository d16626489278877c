/*
 * Answers capability queries for one family of cameras with fixed values instead of the properties
 * that CommonDeviceCapacity reads through getBooleanProperty and getIntProperty. Each override
 * returns a constant, so any flag the device reports for those members is ignored. Members not
 * overridden here, such as hasBluetooth or hasBattery, still read the device's properties.
 */
package com.zennetra.picamera.capacity.ipc;

import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;

import java.util.List;

public class DefaultIpcCapacity extends CommonDeviceCapacity {

    public DefaultIpcCapacity(String deviceId) {
        super(deviceId);
    }

    /**
     * hasCellular, like every boolean override below, ignores reported properties, so changing a
     * capability for these products means editing the constant here.
     */
    @Override
    public boolean hasCellular() {
        return false;
    }

    @Override
    public boolean hasTfCard() {
        return true;
    }

    @Override
    public boolean hasCloudRecord() {
        return true;
    }

    @Override
    public boolean hasVgLine() {
        return false;
    }

    @Override
    public boolean hasCryDetect() {
        return true;
    }

    @Override
    public boolean hasVgRect() {
        return false;
    }

    @Override
    public boolean hasP2pVideoBufferSetting() {
        return false;
    }

    @Override
    public boolean hasFaceEnhancement() {
        return false;
    }

    @Override
    public boolean hasWdr() {
        return true;
    }

    @Override
    public boolean hasWifi24G() {
        return true;
    }

    @Override
    public boolean hasFillLight() {
        return false;
    }

    @Override
    public boolean hasWifi5G() {
        return false;
    }

    @Override
    public boolean hasZoom() {
        return false;
    }

    @Override
    public boolean hasImageFlip() {
        return true;
    }

    @Override
    public boolean hasIntercom() {
        return true;
    }

    @Override
    public boolean hasIrCutter() {
        return false;
    }

    @Override
    public boolean hasLensCover() {
        return false;
    }

    @Override
    public boolean hasMarkFace() {
        return true;
    }

    @Override
    public boolean hasMotionDetect() {
        return true;
    }

    @Override
    public boolean hasMicrophone() {
        return true;
    }

    @Override
    public boolean hasMoveTrack() {
        return true;
    }

    @Override
    public boolean hasP2pAudioSetting() {
        return false;
    }

    @Override
    public boolean hasP2pCallKey() {
        return false;
    }

    @Override
    public boolean hasP2pIpSetting() {
        return false;
    }

    @Override
    public boolean hasP2pOsdSetting() {
        return false;
    }

    @Override
    public boolean hasP2pVideoSetting() {
        return false;
    }

    @Override
    public boolean hasPanorama() {
        return true;
    }

    @Override
    public boolean hasPersonDetect() {
        return true;
    }

    @Override
    public boolean hasPtz() {
        return true;
    }

    @Override
    public boolean hasRecord() {
        return true;
    }

    @Override
    public boolean hasRestoreFactory() {
        return false;
    }

    /**
     * Fixed at 0, so the inherited lookup of p2p_play_time_limit never runs for these devices.
     */
    @Override
    public int getP2pPlayTimeLimit() {
        return 0;
    }

    @Override
    public boolean hasSpeaker() {
        return true;
    }

    /**
     * Fixed at 0 instead of reading sim_num.
     */
    @Override
    public int getSimNum() {
        return 0;
    }

    /**
     * Nonzero, so the inherited hasStatusLed, which tests getStatusLed() != 0, returns true for
     * these devices.
     */
    @Override
    public int getStatusLed() {
        return 3;
    }

    @Override
    public boolean hasCarDetection() {
        return false;
    }

    /**
     * Skips the parent's parsing of video_quality and returns the PanelBase default options, the
     * same list the parent falls back to when parsing yields nothing.
     */
    @Override
    public List<IdNameItem> getVideoQualityList() {
        return PanelBase.getResolutionOptions();
    }

    @Override
    public boolean hasPetTrack() {
        return false;
    }

    @Override
    public boolean hasAlarmRecord() {
        return true;
    }

    @Override
    public boolean hasPetDetection() {
        return false;
    }

    @Override
    public boolean hasRebootTimer() {
        return false;
    }
}
