/*
 * Holds video tuning values as int fields bound to wire keys by JCPSerializedName, with getters
 * and setters that store values unchanged. The keys match those in ImageConfig, but every
 * annotation here uses the short form without isMustExists, and there is no stren field.
 * VIDEO_CONFIG_KEY holds the string "vicfg".
 */
package com.zennetra.picamera.settings.device;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class VideoConfig {
	public static final String VIDEO_CONFIG_KEY = "vicfg";
	/**
	 * These constants give 0 to 3 as plain ints, and the fields accept any int, so nothing here
	 * keeps a value inside that range.
	 */
	public static final int OPTION_ZERO = 0;
	public static final int OPTION_ONE = 1;
	public static final int OPTION_TWO = 2;
	public static final int OPTION_THREE = 3;
	/**
	 * Each field holds 0 until a setter or a key mapping fills it.
	 */
	@JCPSerializedName("nightluma")
	private int nightLuma;
	@JCPSerializedName("bright")
	private int bright;
	@JCPSerializedName("contrast")
	private int contrast;
	@JCPSerializedName("hue")
	private int hue;
	@JCPSerializedName("saturation")
	private int saturation;
	@JCPSerializedName("sharpness")
	private int sharpness;
	@JCPSerializedName("lampfrequency")
	private int lampFrequency;
	@JCPSerializedName("reverse")
	private int reverse;
	@JCPSerializedName("brightlevel")
	private int brightLevel;
	@JCPSerializedName("suppress")
	private int suppress;
	@JCPSerializedName("gain")
	private int gain;

	public int getBright() {
		return bright;
	}

	public int getBrightLevel() {
		return brightLevel;
	}

	public int getContrast() {
		return contrast;
	}

	public int getGain() {
		return gain;
	}

	public int getHue() {
		return hue;
	}

	public int getLampFrequency() {
		return lampFrequency;
	}

	public int getNightLuma() {
		return nightLuma;
	}

	public int getReverse() {
		return reverse;
	}

	public int getSaturation() {
		return saturation;
	}

	public int getSharpness() {
		return sharpness;
	}

	public int getSuppress() {
		return suppress;
	}

	public void setBright(int bright) {
		this.bright = bright;
	}

	public void setBrightLevel(int brightLevel) {
		this.brightLevel = brightLevel;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void setHue(int hue) {
		this.hue = hue;
	}

	public void setLampFrequency(int lampFrequency) {
		this.lampFrequency = lampFrequency;
	}

	public void setNightLuma(int nightLuma) {
		this.nightLuma = nightLuma;
	}

	public void setReverse(int reverse) {
		this.reverse = reverse;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}

	public void setSharpness(int sharpness) {
		this.sharpness = sharpness;
	}

	public void setSuppress(int suppress) {
		this.suppress = suppress;
	}

	@Override
	public String toString() {
		// The printed labels follow the lower-case wire key names, and gain is the only field left
		// out.
		return "VideoConfig{" +
				"nightluma=" + nightLuma +
				", bright=" + bright +
				", contrast=" + contrast +
				", hue=" + hue +
				", saturation=" + saturation +
				", sharpness=" + sharpness +
				", lampfrequency=" + lampFrequency +
				", reverse=" + reverse +
				", brightlevel=" + brightLevel +
				", suppress=" + suppress +
				'}';
	}
}
