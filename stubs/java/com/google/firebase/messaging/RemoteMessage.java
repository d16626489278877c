// Stand-in for Firebase messaging's message.
package com.google.firebase.messaging;

/**
 * Holds only the sender.
 */
public class RemoteMessage {
    private final String from;

    public RemoteMessage(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
