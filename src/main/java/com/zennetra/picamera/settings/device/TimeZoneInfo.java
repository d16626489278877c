/*
 * Describes one time zone entry read through Gson: an id, English and Chinese names, an int offset
 * and a zone id string.
 */
package com.zennetra.picamera.settings.device;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.utils.CommonUtils;

public class TimeZoneInfo {
	@SerializedName("id")
	private int id;
	@SerializedName("name_eng")
	private String nameEng;
	@SerializedName("name_chn")
	private String nameChn;
	@SerializedName("offset")
	private int offset;
	@SerializedName("zoneId")
	private String zoneId;

	public int getId() {
		return id;
	}

	public String getName() {
		// Picks the Chinese name when CommonUtils reports a Chinese locale and the English name
		// otherwise, so the result is null if the chosen field was not filled.
		return CommonUtils.isChineseLocale() ? nameChn : nameEng;
	}

	public String getNameChn() {
		return nameChn;
	}

	public String getNameEng() {
		return nameEng;
	}

	public int getOffset() {
		return offset;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNameChn(String nameChn) {
		this.nameChn = nameChn;
	}

	public void setNameEng(String nameEng) {
		this.nameEng = nameEng;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	@NonNull
	@Override
	public String toString() {
		// Returns nameChn whatever the locale, unlike getName.
		return nameChn;
	}
}
