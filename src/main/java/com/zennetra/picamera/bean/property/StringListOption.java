/*
 * Adds a list of string values to an encoder option, with no annotation naming a JSON key.
 */
package com.zennetra.picamera.bean.property;

import java.util.List;

public class StringListOption extends EncoderSpec {
	private List<String> values;

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}
}
