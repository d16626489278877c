package com.zennetra.picamera.mine.cloud.pay;

/**
 * web to device
 */
public interface DeviceQuery {

    /**
     * get device list
     *
     * @return list to JSON format{@linkplain com.zennetra.picamera.mine.cloud.dto.DeviceInfo2}
     */
    String getAllDeviceInfo();

    /**
     * get device which user want to pay
     *
     * @return {@linkplain com.zennetra.picamera.mine.cloud.dto.DeviceInfo2} in JSON format
     */
    String getAllocatedDeviceInfo();

    /**
     * get all channel list for {@code iotId}'s NVR
     *
     * @param iotId parent (NVR)'s iotId
     * @return list to JSON format{@linkplain com.zennetra.picamera.mine.cloud.dto.ChannelInfo}
     */
    String getChannelList(String iotId);

    /**
     * get device's ICCID
     *
     * @param iotId iot id to identify device
     * @return device's ICCID or empty string(when device is not found or query fails)
     */
    String getDeviceICCID(String iotId);
}
