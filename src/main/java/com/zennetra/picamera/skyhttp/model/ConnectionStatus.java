package com.zennetra.picamera.skyhttp.model;

/**
 * 连接状态信息模型类
 *
 * 该类用于存储连接状态信息，包括名称、地址和是否已连接。
 *
 * 该类是一个简单的数据模型类，提供了基本的getter和setter方法。
 */
public class ConnectionStatus {
    /** 地址 */
    private String address;
    /** 名称 */
    private String name;
    /** 连接状态 */
    private boolean connected;

    /** 获取地址
     * @return 地址
     */
    public String getAddress() {
        // Null until setAddress is called; no default is set.
        return address;
    }

    /** 获取名称
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /** 获取连接状态
     * @return 连接状态，true表示已连接，false表示未连接
     */
    public boolean isConnected() {
        // A primitive boolean, so a new instance reports false until setConnected(true) is called.
        return connected;
    }

    /** 设置地址
     * @param address 地址
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /** 设置连接状态
     * @param connected 连接状态，true表示已连接，false表示未连接
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** 设置名称
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }
}
