/*
 * A Gson response that holds the device's image option specs under the JSON key "image", as a list
 * of EncoderSpec. ImageOptions takes a list of the same element type.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.property.EncoderSpec;

import java.util.List;

public class ImageConfig extends BaseResponse {

    public ImageConfig() {
    }

    @SerializedName("image")
    private List<EncoderSpec> images;

    public List<EncoderSpec> getImages() {
        return images;
    }

    public void setImages(List<EncoderSpec> images) {
        this.images = images;
    }
}
