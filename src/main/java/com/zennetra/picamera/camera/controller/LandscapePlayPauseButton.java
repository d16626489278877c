/*
 * Shows landscape pause or play icons from the inherited playing flag, and disables the button
 * while the panorama flag is set. The parent calls updateIcon on every network or panorama change,
 * so the icon and the clickable state are refreshed together.
 */
package com.zennetra.picamera.camera.controller;

import android.widget.ImageView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.delegate.StateListener;

public class LandscapePlayPauseButton extends PortraitPlayPauseButton implements StateListener {
    public LandscapePlayPauseButton(ImageView button) {
        super(button);
    }

    @Override
    protected void updateIcon() {
        button.setImageResource(playerStarted
                ? R.drawable.camera_live_landscape_icon_pause_selector
                : R.drawable.camera_live_landscape_icon_play_selector);
        button.setEnabled(!isEnabled2()); //拼接全景时不可点击
    }
}
