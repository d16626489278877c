/*
 * Gson-mapped record of a device's image, device name and iotId, each read from the JSON key of
 * the same name; a missing key leaves its field null.
 */
package com.zennetra.picamera.devices;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo2
{
	@SerializedName(value = "image")
	private String image;

	@SerializedName(value = "deviceName")
	private String deviceName;

	@SerializedName(value = "iotId")
	private String iotId;

	public String getDeviceName()
	{
		return deviceName;
	}

	public String getImage()
	{
		return image;
	}

	public String getIotId()
	{
		return iotId;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public void setIotId(String iotId)
	{
		this.iotId = iotId;
	}
}
