/*
 * Collects named option values as text and joins them into one command-line argument string.
 */
package com.zennetra.picamera.api.settings;

import androidx.collection.ArrayMap;

import java.util.Map;

public class CommandArgs {
    /**
     * Putting a name again replaces its value; flags come out in the map's iteration order, which
     * may differ from insertion order.
     */
    private Map<String, String> values = new ArrayMap<>();

    public void putChar(String name, char value) {
        putString(name, String.valueOf(value));
    }

    public void putDouble(String name, double value) {
        putString(name, String.valueOf(value));
    }

    public void putFloat(String name, float value) {
        putString(name, String.valueOf(value));
    }

    public void putInt(String name, int value) {
        putString(name, String.valueOf(value));
    }

    public void putString(String name, String value) {
        values.put(name, value);
    }

    public void putShort(String name, short value) {
        putString(name, String.valueOf(value));
    }

    public String toCommandLine() {
        StringBuilder sb = new StringBuilder();
        for(String name : values.keySet()) {
            // Each entry becomes " -name value", e.g. putInt("w", 640) gives " -w 640"; values are
            // not quoted.
            sb.append(" -").append(name).append(" ").append(values.get(name));
        }

        return sb.toString();
    }
}
