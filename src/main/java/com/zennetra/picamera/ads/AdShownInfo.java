package com.zennetra.picamera.ads;

/**
 * How often the ad of a position was shown on the day of lastShownTime; kept as JSON in the
 * preferences.
 */
public class AdShownInfo {
    private String position;
    private int shownCount;
    private long lastShownTime;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getShownCount() {
        return shownCount;
    }

    public void setShownCount(int shownCount) {
        this.shownCount = shownCount;
    }

    public void increaseShownCount() {
        shownCount++;
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public void setLastShownTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }
}
