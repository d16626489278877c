package app.session;

/**
 * A request on one junction of a session channel, applied to the session when it is active.
 */
public class Request2 {
    private boolean active;
    private int channelId;
    private int junction;
    private int error;

    public boolean isActive() {
        return active;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getJunction() {
        return junction;
    }

    public int getError() {
        return error;
    }
}
