/*
 * Formats validation failures about properties, capacities and devices into one-line messages and
 * hands each to LogPrinter.logWithClass together with ValidationLog.class, the caller's tag and a
 * shared sink. Every method builds the same shape: a fixed prefix, a label with the runtime class
 * name of the object (or "null"), two spaces, then the caller's message. The only shared state is
 * the sink, which holds nothing between calls, so the methods can be called in any order.
 */
package com.zennetra.picamera.device.validation;

import android.util.Log;

import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.nvr2.NvrDeviceCapacity;
import com.sky.clientcommon.log.LogPrinter;

public class ValidationLog {
    /**
     * Sink given to LogPrinter: it uses the level string it receives as the Android log tag and
     * writes every message at info priority through Log.i.
     */
    private static final LogPrinter.LevelSink LOGGER = new LogPrinter.LevelSink() {
        @Override
        public void write(String level, String msg) {
            Log.i(level, msg);
        }
    };
    public static void logInvalidProperty(String tag, BasePropertyValue basePropertyValue, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("invalid property. ");
        // Only the class name is logged, not the value's contents, and a null property prints
        // "null" instead of throwing.
        sb.append("property: ").append(basePropertyValue != null ? basePropertyValue.getClass().getName() : "null");
        sb.append("  ").append(msg);
        LogPrinter.logWithClass(ValidationLog.class, tag, sb.toString(), LOGGER);
    }


    public static void logCapacityMismatch(String tag, PanelBase capacity, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("not match capacity. ");
        sb.append("capacity: ").append(capacity != null ? capacity.getClass().getName() : "null");
        sb.append("  ").append(msg);
        LogPrinter.logWithClass(ValidationLog.class, tag, sb.toString(), LOGGER);
    }

    public static void logIpcCapacityMismatch(String tag, CommonDeviceCapacity iotData, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("not match ipc capacity. ");
        sb.append("capacity: ").append(iotData != null ? iotData.getClass().getName() : "null");
        sb.append("  ").append(msg);
        LogPrinter.logWithClass(ValidationLog.class, tag, sb.toString(), LOGGER);
    }

    public static void logNvrCapacityMismatch(String tag, NvrDeviceCapacity capacity, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("not match nvr capacity. ");
        sb.append("capacity: ").append(capacity != null ? capacity.getClass().getName() : "null");
        sb.append("  ").append(msg);

        LogPrinter.logWithClass(ValidationLog.class, tag, sb.toString(), LOGGER);
    }

    /**
     * For example, tag "T", a null device and msg "no id" log "not match device. device: null  no
     * id"; a null msg appends the text "null".
     */
    public static void logDeviceMismatch(String tag, BaseIotDevice iotDevice, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("not match device. ");
        sb.append("device: ").append(iotDevice != null ? iotDevice.getClass().getName() : "null");
        sb.append("  ").append(msg);
        LogPrinter.logWithClass(ValidationLog.class, tag, sb.toString(), LOGGER);

    }

    public static void logPropertyMismatch(String tag, BasePropertyValue propertyValue, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("not match property. ");
        sb.append("property: ").append(propertyValue != null ? propertyValue.getClass().getName() : "null");
        sb.append("  ").append(msg);
        LogPrinter.logWithClass(ValidationLog.class, tag, sb.toString(), LOGGER);
    }
}
