/*
 * A Gson response that holds volume option specs as a list of EncoderSpec under the uppercase JSON
 * key "VOLUME", which must match exactly.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.property.EncoderSpec;

import java.util.List;

public class VolumeOptions extends BaseResponse {

    public VolumeOptions() {
    }

    @SerializedName("VOLUME")
    private List<EncoderSpec> volumes;

    public List<EncoderSpec> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<EncoderSpec> volumes) {
        this.volumes = volumes;
    }
}
