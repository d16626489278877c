/*
 * Holds four detection switches as int fields, each bound by JCPSerializedName to a key of the
 * form prefix:enable. Because the field names differ from the key prefixes, the mapping is
 * humandetectcfg to humanDetectEnable, mdmbcfg to motionDetectEnable, vgrect to areaDetectEnable
 * and vgline to crossBorderEnable. toString prints all four in declaration order.
 */
package com.zennetra.picamera.settings.device;

import androidx.annotation.NonNull;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class MotionDetectConfig {
	@JCPSerializedName("humandetectcfg:enable")
	private int humanDetectEnable;
	@JCPSerializedName("mdmbcfg:enable")
	private int motionDetectEnable;
	@JCPSerializedName("vgrect:enable")
	private int areaDetectEnable;
	@JCPSerializedName("vgline:enable")
	private int crossBorderEnable;

	public int getAreaDetectEnable() {
		return areaDetectEnable;
	}

	public int getCrossBorderEnable() {
		return crossBorderEnable;
	}

	public int getHumanDetectEnable() {
		return humanDetectEnable;
	}

	public int getMotionDetectEnable() {
		return motionDetectEnable;
	}

	public void setAreaDetectEnable(int areaDetectEnable) {
		this.areaDetectEnable = areaDetectEnable;
	}

	public void setCrossBorderEnable(int crossBorderEnable) {
		this.crossBorderEnable = crossBorderEnable;
	}

	public void setHumanDetectEnable(int humanDetectEnable) {
		this.humanDetectEnable = humanDetectEnable;
	}

	public void setMotionDetectEnable(int motionDetectEnable) {
		this.motionDetectEnable = motionDetectEnable;
	}

	@NonNull
	@Override
	public String toString() {
		return "[humanDetectEnable:" + humanDetectEnable
				+ ",motionDetectEnable:" + motionDetectEnable
				+ ",areaDetectEnable:" + areaDetectEnable
				+ ",crossBorderEnable:" + crossBorderEnable + "]";
	}
}
