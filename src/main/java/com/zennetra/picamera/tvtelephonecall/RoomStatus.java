package com.zennetra.picamera.tvtelephonecall;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.model.ReceiverInfo;

import java.util.List;

/**
 * The "data" of validateRoom: whether the call room still exists and who was invited into it.
 */
public class RoomStatus {
    @SerializedName("available")
    private boolean available;

    @SerializedName("receivers")
    private List<ReceiverInfo> receivers;

    public boolean isAvailable() {
        return available;
    }

    public List<ReceiverInfo> getReceivers() {
        return receivers;
    }
}
