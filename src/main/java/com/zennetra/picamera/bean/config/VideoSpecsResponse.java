/*
 * Encoder capability response: the "video" JSON array becomes VideoSpec entries, each a name plus
 * a list of EncoderSpec items. VideoEncoderOptions maps these items by spec name into ranges and
 * string lists.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.bean.property.EncoderSpec;

import java.util.List;
import java.util.Map;

public class VideoSpecsResponse extends BaseResponse {

    @SerializedName("video")
    private List<VideoSpec> videos;

    public List<VideoSpec> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoSpec> videos) {
        this.videos = videos;
    }

    /**
     * This is a non-static inner class, so building one by hand needs an enclosing
     * VideoSpecsResponse instance. getSpecs may return null, which VideoEncoderOptions treats as
     * an invalid spec.
     */
    public class VideoSpec {

        @SerializedName("name")
        private String name;

        @SerializedName("specs")
        private List<EncoderSpec> specs;

        @IgnoreJsonORM
        private Map<String, EncoderSpec> specMap;

        public List<EncoderSpec> getSpecs() {
            return specs;
        }

        public String getName() {
            return name;
        }

        public void setSpecs(List<EncoderSpec> specs) {
            this.specs = specs;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
