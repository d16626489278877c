/*
 * Holds image tuning values as int fields, each bound to a wire key by JCPSerializedName, with
 * getters and setters that store values unchanged. Every field except reverse sets isMustExists =
 * false on its annotation, while reverse uses the short form.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class ImageConfig {
	/**
	 * These constants are plain ints with no range check tied to them, so any int can still be
	 * stored in the fields.
	 */
	public static final int OPTION_ZERO = 0;
	public static final int OPTION_ONE = 1;
	/**
	 * Shares the value 1 with OPTION_ONE, so a switch on these constants cannot list both as
	 * separate cases, and comparing against either gives the same result.
	 */
	public static final int OPTION_ONE_ALT = 1;
	public static final int OPTION_TWO = 2;
	public static final int OPTION_THREE = 3;
	@JCPSerializedName(value="nightluma", isMustExists = false)
	private int nightLuma;
	@JCPSerializedName(value="bright", isMustExists = false)
	private int bright;
	@JCPSerializedName(value="contrast", isMustExists = false)
	private int contrast;
	@JCPSerializedName(value="hue", isMustExists = false)
	private int hue;
	@JCPSerializedName(value="saturation", isMustExists = false)
	private int saturation;
	@JCPSerializedName(value="sharpness", isMustExists = false)
	private int sharpness;
	@JCPSerializedName(value="lampfrequency", isMustExists = false)
	private int lampFrequency;
	/**
	 * Unlike every other field here, this annotation does not set isMustExists = false and so
	 * takes the annotation's default.
	 */
	@JCPSerializedName("reverse")
	private int reverse;
	@JCPSerializedName(value="brightlevel", isMustExists = false)
	private int brightLevel;
	@JCPSerializedName(value="suppress", isMustExists = false)
	private int suppress;
	@JCPSerializedName(value="gain", isMustExists = false)
	private int gain;
	/**
	 * The wire key is the short form "stren", while the field and its accessors use strength, so
	 * searches for the key must use "stren".
	 */
	@JCPSerializedName(value="stren", isMustExists = false)
	private int strength;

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

	public int getStrength() {
		return strength;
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

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public void setSuppress(int suppress) {
		this.suppress = suppress;
	}
}
