// Stand-in for the LinkVisual media SDK's stopped-drawing mode.
package com.aliyun.iotx.linkvisual.media.video.beans;

public enum PlayerStoppedDrawingMode {
    ALWAYS_KEEP_LAST_FRAME
}
