/*
 * Holds the device's system description as strings: cpu, flash, version, compile date, customer,
 * ddr, device class, device type, wifi and upgrade time. Every field carries both
 * JCPSerializedName and Gson's SerializedName with the same key, so the object can be filled
 * through either mapping, and the two must be renamed together. All values stay text, including
 * dates and versions, and unset fields are null.
 */
package com.zennetra.picamera.settings.device;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.JCPSerializedName;

public class SystemInfo {
	@JCPSerializedName("cpu")
	@SerializedName("cpu")
	private String cpu;
	@JCPSerializedName("flash")
	@SerializedName("flash")
	private String flash;
	@JCPSerializedName("version")
	@SerializedName("version")
	private String version;
	/**
	 * The key is all lower case, "compiledate", while the field uses compileDate, and the same
	 * holds for devclass and devtype.
	 */
	@JCPSerializedName("compiledate")
	@SerializedName("compiledate")
	private String compileDate;
	@JCPSerializedName("customer")
	@SerializedName("customer")
	private String customer;
	@JCPSerializedName("ddr")
	@SerializedName("ddr")
	private String ddr;
	@JCPSerializedName("devclass")
	@SerializedName("devclass")
	private String devClass;
	@JCPSerializedName("devtype")
	@SerializedName("devtype")
	private String devType;
	@JCPSerializedName("wifi")
	@SerializedName("wifi")
	private String wifi;
	/**
	 * This is the only key here with an underscore, "upgrade_time".
	 */
	@JCPSerializedName("upgrade_time")
	@SerializedName("upgrade_time")
	private String upgradeTime;

	public String getCompileDate() {
		return compileDate;
	}

	public String getCpu() {
		return cpu;
	}

	public String getCustomer() {
		return customer;
	}

	public String getDdr() {
		return ddr;
	}

	public String getDevClass() {
		return devClass;
	}

	public String getDevType() {
		return devType;
	}

	public String getFlash() {
		return flash;
	}

	public String getUpgradeTime() {
		return upgradeTime;
	}

	public String getVersion() {
		return version;
	}

	public String getWifi() {
		return wifi;
	}

	public void setCompileDate(String compileDate) {
		this.compileDate = compileDate;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setDdr(String ddr) {
		this.ddr = ddr;
	}

	public void setDevClass(String devClass) {
		this.devClass = devClass;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public void setFlash(String flash) {
		this.flash = flash;
	}

	public void setUpgradeTime(String upgradeTime) {
		this.upgradeTime = upgradeTime;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}
}
