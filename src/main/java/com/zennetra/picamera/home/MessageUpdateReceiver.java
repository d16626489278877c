/*
 * Turns any received broadcast into a call to the callback given at construction, ignoring the
 * intent's action and extras; with a null callback it does nothing.
 */
package com.zennetra.picamera.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageUpdateReceiver extends BroadcastReceiver {
    private UpdateCallback listener;

    public MessageUpdateReceiver(UpdateCallback c) {
        listener = c;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onUpdate();
        }
    }

    interface UpdateCallback {
        void onUpdate();
    }
}
