/*
 * Keeps a boolean in memory that mirrors the player-mute preference; it reads false until
 * loadEnabled copies the stored value in, and setEnabled writes memory and preference together.
 */
package com.zennetra.picamera.bean;

import android.content.Context;

import com.zennetra.picamera.utils.AppPreferences;

public class PreferenceFlag {
    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Context context, boolean enabled) {
        this.enabled = enabled;
        AppPreferences.setPlayerMute(context, enabled);
    }

    public void loadEnabled(Context context) {
        enabled = AppPreferences.isPlayerMute(context);
    }
}
