/*
 * Pairs a TimeRange with a payload of any type, so range lookups can return items that carry data;
 * the no-argument constructor leaves the value null.
 */
package com.zennetra.picamera.pvr;

public class TimedValue<T> extends TimeRange {
    private T value;

    public TimedValue() {
    }

    public TimedValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
