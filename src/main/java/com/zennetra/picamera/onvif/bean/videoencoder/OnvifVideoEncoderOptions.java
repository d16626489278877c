/*
 * Maps string keys to the encoder options a device supports: bitrate limits, a constant-bitrate
 * flag kept as an int, frame-rate and GOV-length descriptions kept as raw strings, and a list of
 * resolutions. Neither string is parsed here. EncoderOptions can flatten its resolutions into
 * width*height text through getResolution, which reads each Resolution in order. Both inner
 * classes are non-static and need an enclosing instance to be created.
 */
package com.zennetra.picamera.onvif.bean.videoencoder;

import com.zennetra.picamera.onvif.bean.OnvifResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnvifVideoEncoderOptions extends OnvifResponse {
    /**
     * This field is public as well as exposed by getMap and setMap, so code can replace or edit it
     * directly. It is null until assigned.
     */
    public Map<String, EncoderOptions> map;

    public class EncoderOptions {
        private int bitrateMax;
        private int bitrateMin;
        private int constantBitRateSupported;
        private String frameRatesSupported;
        private String govLengthRange;

        private List<Resolution> resolutionList;

        public int getBitrateMax() {
            return bitrateMax;
        }

        public int getBitrateMin() {
            return bitrateMin;
        }

        public int getConstantBitRateSupported() {
            return constantBitRateSupported;
        }

        public String getFrameRatesSupported() {
            return frameRatesSupported;
        }

        public String getGovLengthRange() {
            return govLengthRange;
        }

        /**
         * Builds a new list on every call, so edits to the result do not reach resolutionList. A
         * null resolutionList yields an empty list. A null element inside the list would throw at
         * the getResolution call.
         */
        public List<String> getResolution() {
            List<String> list = new ArrayList<>();
            if (resolutionList != null) {
                for (Resolution resolution : resolutionList) {
                    // Order follows resolutionList. For example, entries 1280 by 720 and 640 by
                    // 360 give [1280*720, 640*360].
                    list.add(resolution.getResolution());
                }
            }
            return list;
        }

        /**
         * Unlike getResolution, this returns the stored list itself, which may be null.
         */
        public List<Resolution> getResolutionList() {
            return resolutionList;
        }

        public void setBitrateMax(int bitrateMax) {
            this.bitrateMax = bitrateMax;
        }

        public void setBitrateMin(int bitrateMin) {
            this.bitrateMin = bitrateMin;
        }

        public void setConstantBitRateSupported(int constantBitRateSupported) {
            this.constantBitRateSupported = constantBitRateSupported;
        }

        public void setFrameRatesSupported(String frameRatesSupported) {
            this.frameRatesSupported = frameRatesSupported;
        }

        public void setGovLengthRange(String govLengthRange) {
            this.govLengthRange = govLengthRange;
        }

        public void setResolutionList(List<Resolution> resolutionList) {
            this.resolutionList = resolutionList;
        }
    }

    public class Resolution {
        private int height;
        private int width;

        public int getHeight() {
            return height;
        }

        /**
         * Width comes first and the separator is an asterisk. For example, width 1920 and height
         * 1080 give 1920*1080, and an unset pair gives 0*0.
         */
        public String getResolution() {
            return width + "*" + height;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    public Map<String, EncoderOptions> getMap() {
        return map;
    }

    public void setMap(Map<String, EncoderOptions> map) {
        this.map = map;
    }
}
