package protocol;

/**
 * The protocol stack of one mesh network: its link, keyed by the network key.
 */
public class ProtocolStack {
    private final Link link;

    public ProtocolStack(byte[] networkKey) {
        this.link = new Link(networkKey);
    }

    public Link getLink() {
        return link;
    }

    public static class Link {
        private final byte[] networkKey;
        private final PacketQueue queue = new PacketQueue();

        Link(byte[] networkKey) {
            this.networkKey = networkKey;
        }

        public PacketQueue getQueue() {
            return queue;
        }

        public byte[] getNetworkKey() {
            return networkKey;
        }
    }
}
