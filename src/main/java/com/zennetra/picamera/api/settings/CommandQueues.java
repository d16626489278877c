/*
 * Keeps one GenericProperty holder for each of twelve encoder config types, and creates each
 * holder the first time its getter is called rather than at construction. Every getter checks its
 * field for null, stores a new empty GenericProperty if needed and returns the stored one. As a
 * result, repeated calls hand out the same instance, and a getter never returns null. Setters
 * replace the stored holder outright. A caller that fetched the old holder keeps it and does not
 * see the replacement. Each getter and setter touches only its own field, so they can be called in
 * any order.
 */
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
     * Each holder is named after the config type it carries. Every field starts as null.
     */
    private GenericProperty<LightConfig> lightConfig;
    private GenericProperty<MotionConfig> motionConfig;
    private GenericProperty<MotionAreaConfig> motionAreaConfig;
    private GenericProperty<BasicDetectConfig> basicDetectConfig;
    private GenericProperty<DetectConfig> detectConfig;
    private GenericProperty<AudioSwitchConfig> audioSwitchConfig;
    private GenericProperty<SpeakerSwitchConfig> speakerSwitchConfig;
    private GenericProperty<SoundSwitchConfig> soundSwitchConfig;
    private GenericProperty<DiskInfo> diskInfo;
    private GenericProperty<ImageConfig> imageConfig;
    private GenericProperty<SoundEnableConfig> soundEnableConfig;
    private GenericProperty<AudioConfigInfo> audioConfigInfo;

    /**
     * The first call creates and stores the holder, and every later call returns that same object
     * until setMotionConfig stores another. Any state kept in it is therefore shared by all
     * callers.
     */
    public GenericProperty<MotionConfig> getMotionConfig() {
        if (motionConfig == null) {
            motionConfig = new GenericProperty<>();
        }
        return motionConfig;
    }

    public GenericProperty<SoundEnableConfig> getSoundEnableConfig() {
        if (soundEnableConfig == null) {
            soundEnableConfig = new GenericProperty<>();
        }
        return soundEnableConfig;
    }

    public GenericProperty<AudioConfigInfo> getAudioConfigInfo() {
        if (audioConfigInfo == null) {
            audioConfigInfo = new GenericProperty<>();
        }
        return audioConfigInfo;
    }

    /**
     * This follows the same lazy pattern as the other getters. The motion area holder and the
     * motion holder are independent objects, so replacing one never affects the other.
     */
    public GenericProperty<MotionAreaConfig> getMotionAreaConfig() {
        if (motionAreaConfig == null) {
            motionAreaConfig = new GenericProperty<>();
        }
        return motionAreaConfig;
    }

    public GenericProperty<SoundSwitchConfig> getSoundSwitchConfig() {
        if (soundSwitchConfig == null) {
            soundSwitchConfig = new GenericProperty<>();
        }
        return soundSwitchConfig;
    }

    public GenericProperty<LightConfig> getLightConfig() {
        if (lightConfig == null) {
            lightConfig = new GenericProperty<>();
        }
        return lightConfig;
    }

    public GenericProperty<BasicDetectConfig> getBasicDetectConfig() {
        if (basicDetectConfig == null) {
            basicDetectConfig = new GenericProperty<>();
        }
        return basicDetectConfig;
    }

    public GenericProperty<AudioSwitchConfig> getAudioSwitchConfig() {
        if (audioSwitchConfig == null) {
            audioSwitchConfig = new GenericProperty<>();
        }
        return audioSwitchConfig;
    }

    public GenericProperty<DetectConfig> getDetectConfig() {
        if (detectConfig == null) {
            detectConfig = new GenericProperty<>();
        }
        return detectConfig;
    }

    public GenericProperty<SpeakerSwitchConfig> getSpeakerSwitchConfig() {
        if (speakerSwitchConfig == null) {
            speakerSwitchConfig = new GenericProperty<>();
        }
        return speakerSwitchConfig;
    }

    /**
     * The holder is created on first use, so a caller that only reads still causes allocation the
     * first time.
     */
    public GenericProperty<DiskInfo> getDiskInfo() {
        if (diskInfo == null) {
            diskInfo = new GenericProperty<>();
        }
        return diskInfo;
    }

    public GenericProperty<ImageConfig> getImageConfig() {
        if (imageConfig == null) {
            imageConfig = new GenericProperty<>();
        }
        return imageConfig;
    }

    /**
     * Stores q as given, with no check and no copy. Passing null makes the next getMotionConfig
     * create a fresh empty holder, which drops whatever the previous one held for any later getter
     * caller.
     */
    public void setMotionConfig(GenericProperty<MotionConfig> q) {
        motionConfig = q;
    }

    public void setSoundEnableConfig(GenericProperty<SoundEnableConfig> q) {
        soundEnableConfig = q;
    }

    public void setAudioConfigInfo(GenericProperty<AudioConfigInfo> q) {
        audioConfigInfo = q;
    }

    public void setMotionAreaConfig(GenericProperty<MotionAreaConfig> q) {
        motionAreaConfig = q;
    }

    public void setSoundSwitchConfig(GenericProperty<SoundSwitchConfig> q) {
        soundSwitchConfig = q;
    }

    public void setLightConfig(GenericProperty<LightConfig> q) {
        lightConfig = q;
    }

    /**
     * Only the reference is stored, so a holder taken from another CommandQueues ends up shared by
     * both.
     */
    public void setBasicDetectConfig(GenericProperty<BasicDetectConfig> q) {
        basicDetectConfig = q;
    }

    public void setAudioSwitchConfig(GenericProperty<AudioSwitchConfig> q) {
        audioSwitchConfig = q;
    }

    public void setDetectConfig(GenericProperty<DetectConfig> q) {
        detectConfig = q;
    }

    public void setSpeakerSwitchConfig(GenericProperty<SpeakerSwitchConfig> q) {
        speakerSwitchConfig = q;
    }

    public void setDiskInfo(GenericProperty<DiskInfo> q) {
        diskInfo = q;
    }

    /**
     * After this call, getImageConfig returns exactly q, unless q is null, in which case it
     * creates a new holder.
     */
    public void setImageConfig(GenericProperty<ImageConfig> q) {
        imageConfig = q;
    }
}
