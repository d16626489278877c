/*
 * One entry of the panorama configuration list that Gson reads from JSON, describing a capture
 * layout in two variants, stand and reverse. Each variant has a pa file name, x and y capture
 * position lists and a flat pixel list. PanoramaConfigUtils picks an entry by its version and its
 * firmware and app minimums, reads the capture lists for maxima and counts, and cuts the pixel
 * lists into groups of five. The getLocalized methods turn a pa file name into a value from the
 * product's file URL map.
 */
package com.zennetra.picamera.panorama;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.ProductInfo;

import java.util.List;
import java.util.Map;

public class PanoramaConfig {

    /**
     * Parsed as an integer and compared with the required panorama type; empty is read as 0, and
     * non-numeric text throws when parsed.
     */
    @SerializedName("version")
    private String version;
    /**
     * Numeric string. An entry is selected only when the device firmware is at least this value;
     * empty means 0.
     */
    @SerializedName("firmware_version_min")
    private String firmwareVersionMin;
    @SerializedName("app_version_min")
    private String appVersionMin;
    @SerializedName("pa_name_stand")
    private String paNameStand;
    @SerializedName("pa_name_reverse")
    private String paNameReverse;
    /**
     * Stand and reverse capture lists are read separately, and the utility methods choose between
     * them with an isReverse flag.
     */
    @SerializedName("capture_x_stand")
    private List<Integer> captureXStand;
    @SerializedName("capture_y_stand")
    private List<Integer> captureYStand;
    @SerializedName("capture_x_reverse")
    private List<Integer> captureXReverse;
    @SerializedName("capture_y_reverse")
    private List<Integer> captureYReverse;
    @SerializedName("coordinate_max_x")
    private int coordinateMaxX;
    @SerializedName("coordinate_max_y")
    private int coordinateMaxY;
    /**
     * Flat list read five values at a time as top, left, right, bottom and width. A trailing
     * partial group is ignored.
     */
    @SerializedName("image_px_info_stand")
    private List<Integer> imagePxInfoStand;
    @SerializedName("image_px_info_reverse")
    private List<Integer> imagePxInfoReverse;
    @SerializedName("crop_width")
    private int cropWidth;
    @SerializedName("crop_height")
    private int cropHeight;

    public void setFirmwareVersionMin(String firmwareVersionMin) {
        this.firmwareVersionMin = firmwareVersionMin;
    }

    public void setImagePxInfoReverse(List<Integer> imagePxInfoReverse) {
        this.imagePxInfoReverse = imagePxInfoReverse;
    }

    public void setImagePxInfoStand(List<Integer> imagePxInfoStand) {
        this.imagePxInfoStand = imagePxInfoStand;
    }

    public void setPaNameReverse(String paNameReverse) {
        this.paNameReverse = paNameReverse;
    }

    public void setPaNameStand(String paNameStand) {
        this.paNameStand = paNameStand;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppVersionMin() {
        return appVersionMin;
    }

    public List<Integer> getCaptureXReverse() {
        return captureXReverse;
    }

    public List<Integer> getCaptureYReverse() {
        return captureYReverse;
    }

    public List<Integer> getCaptureXStand() {
        return captureXStand;
    }

    public List<Integer> getCaptureYStand() {
        return captureYStand;
    }

    public int getCoordinateMaxX() {
        return coordinateMaxX;
    }

    public int getCoordinateMaxY() {
        return coordinateMaxY;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public String getFirmwareVersionMin() {
        return firmwareVersionMin;
    }

    public List<Integer> getImagePxInfoReverse() {
        return imagePxInfoReverse;
    }

    public List<Integer> getImagePxInfoStand() {
        return imagePxInfoStand;
    }

    /**
     * Looks up the reverse pa name in the product's file URL map. Returns null when the product
     * has no index info, has no map, or the map has no entry for that name. channelEntry itself
     * must be non-null.
     */
    public String getLocalizedPaNameReverse(ProductInfo channelEntry) {
        Map<String, String> fileUrlMap = channelEntry.getFileUrlMap();
        if (channelEntry.getIndexInfo() != null && fileUrlMap != null) {
            return fileUrlMap.get(getPaNameReverse());
        }
        return null;
    }

    /**
     * Same lookup as the reverse variant, but keyed by the stand pa name.
     */
    public String getLocalizedPaNameStand(ProductInfo channelEntry) {
        Map<String, String> fileUrlMap = channelEntry.getFileUrlMap();
        if (channelEntry.getIndexInfo() != null && fileUrlMap != null) {
            return fileUrlMap.get(getPaNameStand());
        }
        return null;
    }

    public String getPaNameReverse() {
        return paNameReverse;
    }

    public String getPaNameStand() {
        return paNameStand;
    }

    public String getVersion() {
        return version;
    }

    public void setAppVersionMin(String appVersionMin) {
        this.appVersionMin = appVersionMin;
    }

    public void setCaptureXReverse(List<Integer> captureXReverse) {
        this.captureXReverse = captureXReverse;
    }

    public void setCaptureYReverse(List<Integer> captureYReverse) {
        this.captureYReverse = captureYReverse;
    }

    public void setCaptureXStand(List<Integer> captureXStand) {
        this.captureXStand = captureXStand;
    }

    public void setCaptureYStand(List<Integer> captureYStand) {
        this.captureYStand = captureYStand;
    }

    public void setCoordinateMaxX(int coordinateMaxX) {
        this.coordinateMaxX = coordinateMaxX;
    }

    public void setCoordinateMaxY(int coordinateMaxY) {
        this.coordinateMaxY = coordinateMaxY;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }


}
