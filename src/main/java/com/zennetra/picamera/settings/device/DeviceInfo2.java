/*
 * Holds device identity strings: serial number, device type, hardware, software and GUI versions,
 * and customer. Each is bound by JCPSerializedName to a snake_case wire key. All fields are
 * String, so version values stay as text and any numeric comparison has to parse them elsewhere.
 * The accessors store and return values unchanged, and unset fields stay null.
 */
package com.zennetra.picamera.settings.device;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class DeviceInfo2 {
	@JCPSerializedName("serial_no")
	private String serialNo;
	@JCPSerializedName("dev_type")
	private String devType;
	@JCPSerializedName("ver_hardware")
	private String verHardware;
	@JCPSerializedName("ver_software")
	private String verSoftware;
	@JCPSerializedName("ver_gui")
	private String verGui;
	@JCPSerializedName("customer")
	private String customer;

	public String getCustomer() {
		return customer;
	}

	public String getDevType() {
		return devType;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getVerGui() {
		return verGui;
	}

	public String getVerHardware() {
		return verHardware;
	}

	public String getVerSoftware() {
		return verSoftware;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setVerGui(String verGui) {
		this.verGui = verGui;
	}

	public void setVerHardware(String verHardware) {
		this.verHardware = verHardware;
	}

	public void setVerSoftware(String verSoftware) {
		this.verSoftware = verSoftware;
	}
}
