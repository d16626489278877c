/*
 * Holds the voice chosen for a detection alarm as id, name and url in JSON, and can be filled from
 * an AlarmVoiceInfo model.
 */
package com.zennetra.picamera.bean.alarm;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.skyhttp.model.AlarmVoiceInfo;

@TargetJsonORM
public class DetectVoiceConfig {
	public DetectVoiceConfig() {
	}

	/**
	 * Maps the model's voiceName to name and fileUrl to url; a null info leaves all three fields
	 * null instead of failing.
	 */
	public DetectVoiceConfig(AlarmVoiceInfo info) {
		if (info != null) {
			this.id = info.getId();
			this.name = info.getVoiceName();
			this.url = info.getFileUrl();
		}
	}

	@SerializedName("id")
	private String id;//id
	@SerializedName("name")
	private String name;//名称
	@SerializedName("url")
	private String url;//链接

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "HumanDetectVoice{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", url='" + url + '\'' +
				'}';
	}
}
