/*
 * Current video encoder settings response: the "video" JSON array becomes VideoEncoderConfig
 * entries, each holding one concrete value per setting. VideoSpecsResponse reads the same "video"
 * key as named specs instead.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoEncoderResponse extends BaseResponse {

    @SerializedName("video")
    private List<VideoEncoderConfig> videos;

    public List<VideoEncoderConfig> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoEncoderConfig> videos) {
        this.videos = videos;
    }

    /**
     * Static nested, so it can be created as new VideoEncoderResponse.VideoEncoderConfig() without
     * an outer instance.
     */
    public static class VideoEncoderConfig {

        /**
         * The "default" key is a Java keyword, hence the defaultValue field name; as with the
         * other int fields, a missing key leaves 0.
         */
        @SerializedName("default")
        private int defaultValue;

        /**
         * Encode, ratecontrol and resolution are single strings here, while the StreamConfig input
         * to VideoEncoderOptions holds comma-separated lists. Nothing in this class splits or
         * validates them.
         */
        @SerializedName("encode")
        private String encode;

        @SerializedName("ratecontrol")
        private String rateControl;

        @SerializedName("name")
        private String name;

        /**
         * The fps, gop and bitrate values are single ints here, where VideoEncoderOptions holds
         * them as ranges.
         */
        @SerializedName("fps")
        private int fps;

        @SerializedName("resolution")
        private String resolution;

        @SerializedName("gop")
        private int gop;

        @SerializedName("bitrate")
        private int bitrate;

        public int getBitrate() {
            return bitrate;
        }

        public String getEncode() {
            return encode;
        }

        public int getFps() {
            return fps;
        }

        public int getGop() {
            return gop;
        }

        public String getName() {
            return name;
        }

        public String getRateControl() {
            return rateControl;
        }

        public String getResolution() {
            return resolution;
        }

        public int getDefaultValue() {
            return defaultValue;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public void setEncode(String encode) {
            this.encode = encode;
        }

        public void setFps(int fps) {
            this.fps = fps;
        }

        public void setGop(int gop) {
            this.gop = gop;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRateControl(String rateControl) {
            this.rateControl = rateControl;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public void setDefaultValue(int defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
