// Stand-in for the LinkVisual media SDK's current-stream info.
package com.aliyun.iotx.linkvisual.media.video.beans;

public class PlayInfo {
    public int bitRate;
}
