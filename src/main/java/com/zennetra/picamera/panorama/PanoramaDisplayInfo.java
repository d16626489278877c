/*
 * Value holder that bundles a panorama image location, the config that describes it, and whether
 * the reverse variant applies.
 */
package com.zennetra.picamera.panorama;

public class PanoramaDisplayInfo {

    /**
     * 全景图片url或者path
     */
    private String imagePath;
    private PanoramaConfig config;
    /**
     * 是否反向
     */
    private boolean reverse;

    public PanoramaConfig getConfig() {
        return config;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setConfig(PanoramaConfig config) {
        this.config = config;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    public String toString() {
        // config is left out of the text, so two instances that differ only in config print the
        // same.
        return "PanoramaDisplayInfo{" +
                "panoramaImagePath='" + imagePath + '\'' +
                ", isReverse=" + reverse +
                '}';
    }
}
