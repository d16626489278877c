/*
 * Receives Firebase Cloud Messaging callbacks and only logs them: the sender of each arriving
 * message and each new token.
 */
package com.zennetra.picamera.push;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sky.clientcommon.AppLog;

public class XpFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MessagingService";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // 远程消息到达
        Log.d(TAG, "From: " + remoteMessage.getFrom());
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // The token is written to the log only; nothing here stores it or registers it anywhere.
        AppLog.debug(TAG, "token:" + s);
    }
}
