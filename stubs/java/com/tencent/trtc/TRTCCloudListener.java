package com.tencent.trtc;

public class TRTCCloudListener {
}
