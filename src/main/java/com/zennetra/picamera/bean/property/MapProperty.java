/*
 * Adds a string-to-string attribute map to an encoder option; this field carries no SerializedName
 * annotation.
 */
package com.zennetra.picamera.bean.property;

import java.util.Map;

public class MapProperty extends EncoderSpec {
	private Map<String, String> attributes;

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
}
