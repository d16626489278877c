package com.tencent.liteav.device;

public class TXDeviceManager {
}
