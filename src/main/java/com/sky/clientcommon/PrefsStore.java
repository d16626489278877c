/*
 * Wraps the app's default SharedPreferences. Getters return the caller's default for absent keys.
 * The put...2 setters write asynchronously with apply, while commitBoolean writes synchronously
 * and reports success.
 */
package com.sky.clientcommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore{
	
	private SharedPreferences			prefs;

	public PrefsStore(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean commitBoolean(String key, boolean value) {
		// commit blocks until the write finishes and returns false if storing failed.
		return prefs.edit().putBoolean(key, value).commit();
	}

	public float getFloat(final String key, final float defaultValue) {
		// SharedPreferences throws ClassCastException if the key holds another type, so each key
		// must be read with the type it was written with.
		return prefs.getFloat(key, defaultValue);
	}

	public int getInt(final String key, final int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public long getLong(final String key, final long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public String getString(final String key, final String defaultValue) {
		return prefs.getString(key, defaultValue);
	}
	
	public boolean getBoolean(final String key, final boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void putFloat2(final String key, final float value) {
		// apply updates the in-memory values at once, so a following get sees them, but the disk
		// write finishes later with no result reported.
		prefs.edit().putFloat(key, value).apply();
	}

	public void putInt2(final String key, final int value) {
		prefs.edit().putInt(key, value).apply();
	}
	
	public void putLong2(final String key, final long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void putString2(final String key, final String value) {
		prefs.edit().putString(key, value).apply();
	}
	
	public void putBoolean2(final String key, final boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}
}
