package mesh.protocol.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.session.ChannelEntry;

/**
 * One channel of a session: its entries keyed by junction.
 */
public class ChannelState implements Serializable {
    private final Map<Integer, ChannelEntry> entries = new HashMap<>();

    public Map<Integer, ChannelEntry> getEntries() {
        return entries;
    }
}
