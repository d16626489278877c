// Stand-in for the LinkVisual media SDK's talk-back audio format.
package com.aliyun.iotx.linkvisual.media.audio;

public class AudioParams {
    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams(8000);
    public static final AudioParams AUDIOPARAM_MONO_16K_G711A = new AudioParams(16000);

    public final int sampleRate;

    private AudioParams(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
