package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * 画面旋转信息模型类
 *
 * 该类用于存储和传输画面旋转角度信息。
 *
 * 该类是一个简单的数据模型类，提供了基本的getter和setter方法。
 */
public class RotationInfo {
    /** 画面旋转角度 */
    @SerializedName(value="rotation")
    private int rotation;

    /** 获取画面旋转角度
     * @return 画面旋转角度
     */
    public int getRotation() {
        return rotation;
    }

    /** 设置画面旋转角度
     * @param rotation 画面旋转角度
     */
    public void setRotation(int rotation) {
        // Any int is accepted; no range check or normalisation of the angle happens here.
        this.rotation = rotation;
    }
}
