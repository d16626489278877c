/*
 * Carries a session update. The Integer settings may be null, so callers must check before
 * unboxing; the boolean flags cannot be null and default to false.
 */
package app.session;

import java.util.Map;

import mesh.protocol.model.ChannelState;

/**
 * A session update message: link settings and the channels to merge in.
 */
public class Update {
    private Integer window;
    private Integer portId;
    private Integer retries;
    private Integer limit;
    private Integer status;
    private boolean verified;
    private boolean compressed;
    private boolean secure;
    private boolean enabled;
    /**
     * May be null when unset; the getter returns this same map, so changes made by a caller reach
     * this object.
     */
    private Map<Integer, ChannelState> channels;

    public Integer getWindow() {
        return window;
    }

    public Integer getPortId() {
        return portId;
    }

    public Integer getRetries() {
        return retries;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getStatus() {
        return status;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Map<Integer, ChannelState> getChannels() {
        return channels;
    }
}
