package com.zennetra.picamera.api.settings;

import com.zennetra.picamera.api.encoder.AudioConfigInfo;
import com.zennetra.picamera.api.encoder.AudioSwitchConfig;
import com.zennetra.picamera.api.encoder.BasicDetectConfig;
import com.zennetra.picamera.api.encoder.DetectConfig;
import com.zennetra.picamera.api.encoder.DiskInfo;
import com.zennetra.picamera.api.encoder.ImageConfig;
import com.zennetra.picamera.api.encoder.LightConfig;
import com.zennetra.picamera.api.encoder.MotionAreaConfig;
import com.zennetra.picamera.api.encoder.MotionConfig;
import com.zennetra.picamera.api.encoder.SoundEnableConfig;
import com.zennetra.picamera.api.encoder.SoundSwitchConfig;
import com.zennetra.picamera.api.encoder.SpeakerSwitchConfig;
import com.zennetra.picamera.query.app.GenericProperty;

/**
 * 摄像头命令队列集合。
 *
 * 说明：
 * - 队列本身为“按需懒加载”，首次获取时才创建
 */
public class CommandQueues {
    /**
     * Go by the type parameter, not the field name, to know what each holder carries. For example,
     * imageQueue holds SoundEnableConfig and streamQueue holds ImageConfig. Every field starts as
     * null.
     */
    private GenericProperty<LightConfig> userQueue;
    private GenericProperty<MotionConfig> alarmQueue;
    private GenericProperty<MotionAreaConfig> motionQueue;
    private GenericProperty<BasicDetectConfig> deviceQueue;
    private GenericProperty<DetectConfig> configQueue;
    private GenericProperty<AudioSwitchConfig> recordQueue;
    private GenericProperty<SpeakerSwitchConfig> networkQueue;
    private GenericProperty<SoundSwitchConfig> settingQueue;
    private GenericProperty<DiskInfo> statusQueue;
    private GenericProperty<ImageConfig> streamQueue;
    private GenericProperty<SoundEnableConfig> imageQueue;
    private GenericProperty<AudioConfigInfo> timeQueue;

    /**
     * Each getter creates its holder on the first call and returns that same instance afterwards,
     * until a setter replaces it. A getter therefore never returns null.
     */
    public GenericProperty<MotionConfig> getAlarmQueue() {
        if (alarmQueue == null) {
            alarmQueue = new GenericProperty<>();
        }
        return alarmQueue;
    }

    public GenericProperty<SoundEnableConfig> getImageQueue() {
        if (imageQueue == null) {
            imageQueue = new GenericProperty<>();
        }
        return imageQueue;
    }

    public GenericProperty<AudioConfigInfo> getTimeQueue() {
        if (timeQueue == null) {
            timeQueue = new GenericProperty<>();
        }
        return timeQueue;
    }

    public GenericProperty<MotionAreaConfig> getMotionQueue() {
        if (motionQueue == null) {
            motionQueue = new GenericProperty<>();
        }
        return motionQueue;
    }

    public GenericProperty<SoundSwitchConfig> getSettingQueue() {
        if (settingQueue == null) {
            settingQueue = new GenericProperty<>();
        }
        return settingQueue;
    }

    public GenericProperty<LightConfig> getUserQueue() {
        if (userQueue == null) {
            userQueue = new GenericProperty<>();
        }
        return userQueue;
    }

    public GenericProperty<BasicDetectConfig> getDeviceQueue() {
        if (deviceQueue == null) {
            deviceQueue = new GenericProperty<>();
        }
        return deviceQueue;
    }

    public GenericProperty<AudioSwitchConfig> getRecordQueue() {
        if (recordQueue == null) {
            recordQueue = new GenericProperty<>();
        }
        return recordQueue;
    }

    public GenericProperty<DetectConfig> getConfigQueue() {
        if (configQueue == null) {
            configQueue = new GenericProperty<>();
        }
        return configQueue;
    }

    public GenericProperty<SpeakerSwitchConfig> getNetworkQueue() {
        if (networkQueue == null) {
            networkQueue = new GenericProperty<>();
        }
        return networkQueue;
    }

    public GenericProperty<DiskInfo> getStatusQueue() {
        if (statusQueue == null) {
            statusQueue = new GenericProperty<>();
        }
        return statusQueue;
    }

    public GenericProperty<ImageConfig> getStreamQueue() {
        if (streamQueue == null) {
            streamQueue = new GenericProperty<>();
        }
        return streamQueue;
    }

    /**
     * Setters replace the holder outright. Setting null makes the next getter create a fresh,
     * empty holder, while callers keep any reference they already got to the old one.
     */
    public void setAlarmQueue(GenericProperty<MotionConfig> q) {
        alarmQueue = q;
    }

    public void setImageQueue(GenericProperty<SoundEnableConfig> q) {
        imageQueue = q;
    }

    public void setTimeQueue(GenericProperty<AudioConfigInfo> q) {
        timeQueue = q;
    }

    public void setMotionQueue(GenericProperty<MotionAreaConfig> q) {
        motionQueue = q;
    }

    public void setSettingQueue(GenericProperty<SoundSwitchConfig> q) {
        settingQueue = q;
    }

    public void setUserQueue(GenericProperty<LightConfig> q) {
        userQueue = q;
    }

    public void setDeviceQueue(GenericProperty<BasicDetectConfig> q) {
        deviceQueue = q;
    }

    public void setRecordQueue(GenericProperty<AudioSwitchConfig> q) {
        recordQueue = q;
    }

    public void setConfigQueue(GenericProperty<DetectConfig> q) {
        configQueue = q;
    }

    public void setNetworkQueue(GenericProperty<SpeakerSwitchConfig> q) {
        networkQueue = q;
    }

    public void setStatusQueue(GenericProperty<DiskInfo> q) {
        statusQueue = q;
    }

    public void setStreamQueue(GenericProperty<ImageConfig> q) {
        streamQueue = q;
    }
}
