/*
 * Two independent on/off flags, one per panorama variant (stand and reverse). Both start false,
 * and nothing here ties one to the other.
 */
package com.zennetra.picamera.panorama;

public class PanoramaSwitch {

    private boolean standFlag;
    private boolean reverseFlag;

    public boolean getReverseFlag() {
        return reverseFlag;
    }

    public boolean getStandFlag() {
        return standFlag;
    }

    public void setReverseFlag(boolean reverseFlag) {
        this.reverseFlag = reverseFlag;
    }

    public void setStandFlag(boolean standFlag) {
        this.standFlag = standFlag;
    }
}
