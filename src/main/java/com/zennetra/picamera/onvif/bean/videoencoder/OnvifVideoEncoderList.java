/*
 * Holds the list of video encoder configurations returned in a response, each one kept as a
 * VideoEncoder. Every encoder records its token, encoding name, frame size, frame rate, GOP,
 * rate-control value and bitrate. The outer object only stores and returns the list reference. A
 * caller that edits the returned list therefore changes this object, and the list is null until
 * setEncoderList is called.
 */
package com.zennetra.picamera.onvif.bean.videoencoder;

import androidx.annotation.NonNull;

import com.zennetra.picamera.onvif.bean.OnvifResponse;

import java.util.List;

public class OnvifVideoEncoderList extends OnvifResponse {

    private List<VideoEncoder> encoderList;

    /**
     * This is a non-static inner class, so each VideoEncoder must be created from an enclosing
     * instance, as in list.new VideoEncoder(). The int fields default to 0 and the strings to null
     * until set.
     */
    public class VideoEncoder {
        private int bitrate;
        private String encode;
        private int fps;
        private int gop;
        private int rateControl;
        private String token;
        private int height;
        private int width;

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

        public int getHeight() {
            return height;
        }

        public int getRateControl() {
            return rateControl;
        }

        public String getToken() {
            return token;
        }

        public int getWidth() {
            return width;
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

        public void setHeight(int height) {
            this.height = height;
        }

        public void setRateControl(int rateControl) {
            this.rateControl = rateControl;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @NonNull
        @Override
        public String toString() {
            // Joins the fields in a fixed order. For example, token t1, encode e, 640 by 480, fps
            // 25, gop 50, rateControl 0 and bitrate 1024 gives [token:t1, encode:e, width:640,
            // height:480, fps:25, gop:50, rateControl:0, bitrate:1024].
            return "[" +
                    "token:" + token +
                    ", encode:" + encode +
                    ", width:" + width +
                    ", height:" + height +
                    ", fps:" + fps +
                    ", gop:" + gop +
                    ", rateControl:" + rateControl +
                    ", bitrate:" + bitrate +
                    ']';
        }
    }

    public List<VideoEncoder> getEncoderList() {
        return encoderList;
    }

    public void setEncoderList(List<VideoEncoder> encoderList) {
        this.encoderList = encoderList;
    }
}
