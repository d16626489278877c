/*
 * Holds one int, nightFaceMode, bound to the "nightfacemode" key by JCPSerializedName, with a
 * plain getter and setter.
 */
package com.zennetra.picamera.settings.device;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class NightFaceModeConfig {
	@JCPSerializedName("nightfacemode")
	private int nightFaceMode;

	public int getNightFaceMode() {
		return nightFaceMode;
	}

	public void setNightFaceMode(int nightFaceMode) {
		this.nightFaceMode = nightFaceMode;
	}
}
