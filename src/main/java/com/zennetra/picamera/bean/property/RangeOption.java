/*
 * Adds integer min and max bounds to an encoder option, with no check that min stays below max.
 */
package com.zennetra.picamera.bean.property;

public class RangeOption extends EncoderSpec {
	private int min;
	private int max;

	public int getMin() {
		return min;
	}
	public int getMax() {
		return max;
	}
	public void setMin(int min) {
		this.min = min;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
