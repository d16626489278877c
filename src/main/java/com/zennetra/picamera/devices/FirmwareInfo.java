/*
 * Carries firmware details read by Gson: a version with its timestamp beside a current version
 * with its current timestamp, plus name, size, md5, description and url. Every field, size and
 * both timestamps included, is kept as the raw JSON string, so any number or time parsing falls to
 * the caller, and a missing key gives null.
 */
package com.zennetra.picamera.devices;

import com.google.gson.annotations.SerializedName;

public class FirmwareInfo {
	@SerializedName(value = "version")
	private String version;

	@SerializedName(value = "currentVersion")
	private String currentVersion;

	@SerializedName(value = "name")
	private String name;

	/**
	 * A string, not a number; parse it before any arithmetic.
	 */
	@SerializedName(value = "size")
	private String size;

	/**
	 * Held exactly as received; this class computes and checks no digest.
	 */
	@SerializedName(value = "md5")
	private String md5;

	@SerializedName(value = "currentTimestamp")
	private String currentTimestamp;

	@SerializedName(value = "timestamp")
	private String timestamp;

	@SerializedName(value = "desc")
	private String desc;

	@SerializedName(value = "url")
	private String url;

	public String getCurrentTimestamp() {
		return currentTimestamp;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public String getDesc() {
		return desc;
	}

	public String getMd5() {
		return md5;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public void setCurrentTimestamp(String currentTimestamp) {
		this.currentTimestamp = currentTimestamp;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
