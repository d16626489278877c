/*
 * Describes one encoder option by type and name, keeping its specs as an untyped JSON tree for
 * callers to read; MapProperty, RangeOption and StringListOption extend it with typed fields.
 */
package com.zennetra.picamera.bean.property;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class EncoderSpec {
	@SerializedName("type")
	private String type;
	@SerializedName("name")
	private String name;
	@SerializedName("specs")
	private JsonElement specs;

	public JsonElement getSpecs() {
		return specs;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setSpecs(JsonElement specs) {
		this.specs = specs;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
