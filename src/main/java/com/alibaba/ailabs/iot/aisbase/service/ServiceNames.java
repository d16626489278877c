/*
 * Holds dot-separated service name constants, each built by adding a segment to its parent's name.
 * Every name starts from the GMA root, so the names form a tree.
 */
package com.alibaba.ailabs.iot.aisbase.service;

public class ServiceNames {
    public static final String gma = "ALGDeviceService.GMA";
    public static final String agis = gma + ".Agis";
    public static final String genieBall = gma + ".GenieBall";
    public static final String genieBallManager = genieBall + ".Manager";
    public static final String genieBallUi = genieBall + ".UI";
    public static final String init = gma + ".Init";
    public static final String common = gma + ".Common";
    public static final String switchModule = gma + ".Switch";
    public static final String connect = gma + ".Connect";
    /**
     * Names nest through their parents; for example rfComm resolves to
     * "ALGDeviceService.GMA.Connect.SDK.RFComm", passing through connect and sdk.
     */
    public static final String scan = connect + ".Scan";
    public static final String try2Connect = connect + ".Try2Connect";
    public static final String auth = connect + ".Auth";
    public static final String bind = connect + ".Bind";
    public static final String sdk = connect + ".SDK";
    public static final String rfComm = sdk + ".RFComm";
    public static final String ota = gma + ".OTA";
    public static final String downFirmware = ota + ".DownFirmware";
    public static final String telephone = gma + ".Telephone";
    public static final String talk = gma + ".Talk";
    public static final String mediaControl = gma + ".MediaControl";
}
