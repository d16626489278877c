/*
 * Callback reporting the channel number chosen by the user.
 */
package com.zennetra.picamera.nvr.listener;

public interface ChannelSelectListener {
    public void onChannelSelected(int channelNumber);
}
