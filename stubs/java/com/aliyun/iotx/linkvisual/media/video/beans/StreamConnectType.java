// Stand-in for the LinkVisual media SDK's stream connection kind.
package com.aliyun.iotx.linkvisual.media.video.beans;

public enum StreamConnectType {
    RELAY
}
