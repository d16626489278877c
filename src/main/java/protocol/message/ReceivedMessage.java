package protocol.message;

/**
 * A decoded network message: two-byte big-endian source and destination addresses.
 */
public class ReceivedMessage {
    private final byte[] source;
    private final byte[] destination;

    public ReceivedMessage(byte[] source, byte[] destination) {
        this.source = source;
        this.destination = destination;
    }

    public byte[] getSource() {
        return source;
    }

    public byte[] getDestination() {
        return destination;
    }
}
