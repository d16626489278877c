/*
 * Carries the automatic reboot setting as three int fields, enable, day and hour, bound to wire
 * keys by JCPSerializedName.
 */
package com.zennetra.picamera.settings.device;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class AutoRebootConfig {
	@JCPSerializedName("enable")
	private int enable;
	@JCPSerializedName("day")
	private int day;
	@JCPSerializedName("hour")
	private int hour;

	public int getDay() {
		return day;
	}

	public int getEnable() {
		return enable;
	}

	public int getHour() {
		return hour;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	@Override
	public String toString() {
		// The label printed is JCPAutoRebootConfig, not the class name, so log searches must use
		// that text.
		return "JCPAutoRebootConfig{" +
				"enable=" + enable +
				", day=" + day +
				", hour=" + hour +
				'}';
	}
}
