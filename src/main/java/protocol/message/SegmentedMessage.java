package protocol.message;

/**
 * A message reassembled from segments: the first segment's header, the joined payload, and the
 * sequence number of the first segment.
 */
public class SegmentedMessage extends ReceivedMessage {
    private final byte[] header;
    private final byte[] payload;
    private final int sequence;

    public SegmentedMessage(byte[] source, byte[] destination, byte[] header, byte[] payload, int sequence) {
        super(source, destination);
        this.header = header;
        this.payload = payload;
        this.sequence = sequence;
    }

    public byte[] getHeader() {
        return header;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getSequence() {
        return sequence;
    }
}
