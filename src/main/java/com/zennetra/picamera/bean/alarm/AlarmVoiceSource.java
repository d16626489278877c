/*
 * Holds one alarm voice entry read from JSON under the keys name, id, type and status, with plain
 * accessors and a debug string, and carries no logic of its own.
 */
package com.zennetra.picamera.bean.alarm;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class AlarmVoiceSource {
	public AlarmVoiceSource() {
	}
	@SerializedName("name")
	private String name;//名称

	@SerializedName("id")
	private String id;//id

	@SerializedName("type")
	private String type;//类型

	@SerializedName("status")
	private int status;//状态

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// The debug text is labelled AlarmVoiceValue rather than with this class's name, so log
		// searches must use that label.
		return "AlarmVoiceValue{" +
				"name='" + name + '\'' +
				", id='" + id + '\'' +
				", type='" + type + '\'' +
				", status=" + status +
				'}';
	}
}
