/*
 * Finds the device serial in system properties and slices it. getValidSerial returns the first
 * property holding exactly 22 digits, or "" if none does, and the head and tail getters cut fixed
 * substrings from it.
 */
package com.sky.clientcommon;

import android.os.Build;

public class DeviceInfo2 {

    private static final String tag             = "q";
    private static final int    serialLength    = 22;
    
	public static String getSerialTail() {
		String s = getValidSerial();
		if (CommonUtils.isBlank(s)) {
			return "";
		}
		
		if (s.length() < serialLength) {
			return "";
		}
		
		// Five characters at indexes 6 to 10.
		return s.substring(6, 11);
	}
	
	public static String getStbId() {
        return CommonUtils.getSystemProperty("persist.sys.hwconfig.stb_id", "");
	}
	
	public static String getModel() {
		return Build.MODEL;
	}
	
	public static String getSerialHead() {
		String s = getValidSerial();
		if (CommonUtils.isBlank(s)) {
			return "";
		}
		
		if (s.length() < serialLength) {
			return "";
		}
		
		// Four characters at indexes 2 to 5, directly before the tail.
		return s.substring(2, 6);
	}
	
	public static String getValidSerial() {
		String[] keys = {
				"persist.sys.hwconfig.seq_id",
				"ro.boot.serialno",
				"ro.serialno",
		};
		
		// Keys are tried in array order, so the hwconfig property wins when several hold valid
		// serials.
		for (String key : keys) {
			String serial = CommonUtils.getSystemProperty(key, "");
			if (isValidSerial(serial)) {
				return serial;
			}
		}
		
		return "";
	}
	
	private static boolean isValidSerial(final String serial) {
		if (CommonUtils.isBlank(serial)) {
			return false;
		}
    	
    	// The trimmed value must be exactly 22 decimal digits, so both slices fit.
    	return serial.trim().matches("\\d{" + serialLength + "}");
    }
}
