/*
 * Holds one requested seek time together with a type: none, seeking or playing. setSeeking and
 * setPlaying record the time and the type together.
 */
package com.zennetra.picamera.pvr;

/**
 * 跳转请求目标时间
 *
 */
public class SeekTarget {
    private int seekType = TYPE_NONE;
    private long seekTime;

    private static final int TYPE_NONE = 0x00;
    private static final int TYPE_SEEKING = 0x01;
    private static final int TYPE_PLAYING = 0x02;

    /**
     * Only the type is cleared; seekTime keeps its last value, so the time is meaningful only
     * while the type is not none.
     */
    public void reset() {
        this.seekType = TYPE_NONE;
    }

    public long getSeekTime() {
        return seekTime;
    }

    public boolean isNone() {
        return TYPE_NONE == this.seekType;
    }

    public boolean isSeeking() {
        return TYPE_SEEKING == this.seekType;
    }

    public boolean isPlaying() {
        return TYPE_PLAYING == this.seekType;
    }

    public void setSeeking(long seekTime) {
        this.seekTime = seekTime;
        this.seekType = TYPE_SEEKING;
    }

    public void setPlaying(long seekTime) {
        this.seekTime = seekTime;
        this.seekType = TYPE_PLAYING;
    }

    @Override
    public String toString() {
        return "timeMillSec: " + this.seekTime
                + ", type: " + this.seekType;
    }
}
