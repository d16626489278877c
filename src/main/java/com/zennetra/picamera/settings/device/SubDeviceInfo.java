/*
 * Describes one sub-device channel by its name, whether a device is present, and an int state.
 */
package com.zennetra.picamera.settings.device;

public class SubDeviceInfo {
	private boolean isDeviceExist = false;
	/**
	 * The state starts at -1, and neither constructor sets it, so -1 can also mean that setState
	 * was never called.
	 */
	private int state = -1;
	private String channelName;

	public SubDeviceInfo(){

	}

	public SubDeviceInfo (String channelName, boolean isDeviceExist){
		this.channelName = channelName;
		this.isDeviceExist = isDeviceExist;
	}


	public String getChannelName() {
		return channelName;
	}

	public int getState() {
		return state;
	}

	public boolean isDeviceExist() {
		return isDeviceExist;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setDeviceExist(boolean deviceExist) {
		isDeviceExist = deviceExist;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "SubDeviceInfo{" +
				"channelName='" + channelName + '\'' +
				", isDeviceExist=" + isDeviceExist +
				", state=" + state +
				'}';
	}
}
