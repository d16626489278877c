/*
 * Holds a single int enable flag, bound to the "enable" key through both Gson's SerializedName and
 * JCPSerializedName, and prints it under the label JCPMovingTracker.
 */
package com.zennetra.picamera.settings.device;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.JCPSerializedName;

public class MovingTracker {
	@SerializedName("enable")
	@JCPSerializedName("enable")
	private int enable;

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	@Override
	public String toString() {
		return "JCPMovingTracker{" +
				"enable=" + enable +
				'}';
	}
}
