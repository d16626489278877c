/*
 * Carries the device time setting, all bound by JCPSerializedName. epochSecs is a long, so values
 * beyond the int range fit, while tz and show_en are ints.
 */
package com.zennetra.picamera.settings.device;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class TimeConfig {
	@JCPSerializedName("epoch_secs")
	private long epochSecs;
	@JCPSerializedName("tz")
	private int timeZone;
	@JCPSerializedName("show_en")
	private int showEn;

	public long getEpochSecs() {
		return epochSecs;
	}

	public int getShowEn() {
		return showEn;
	}

	public int getTimeZone() {
		return timeZone;
	}

	public void setEpochSecs(long epochSecs) {
		this.epochSecs = epochSecs;
	}

	public void setShowEn(int showEn) {
		this.showEn = showEn;
	}

	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}
}
