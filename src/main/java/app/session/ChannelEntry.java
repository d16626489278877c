package app.session;

import java.io.Serializable;

/**
 * One junction of a session channel: counts the requests and responses applied to it and keeps
 * the last error code with its label.
 */
public class ChannelEntry implements Serializable {
    private int requests;
    private int responses;
    private int lastError;
    private String lastLabel;

    public void onRequest(int error, String label) {
        requests++;
        lastError = error;
        lastLabel = label;
    }

    public void onResponse(int error, String label) {
        responses++;
        lastError = error;
        lastLabel = label;
    }
}
