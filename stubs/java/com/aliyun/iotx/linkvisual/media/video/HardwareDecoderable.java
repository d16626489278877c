// Stand-in for the LinkVisual media SDK's decoder choice.
package com.aliyun.iotx.linkvisual.media.video;

public interface HardwareDecoderable {
    enum DecoderStrategy {
        HARDWARE_FIRST, FORCE_SOFTWARE
    }

    void setDecoderStrategy(DecoderStrategy strategy);
}
