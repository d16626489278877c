package protocol.message;

/**
 * A message the codec has completed.
 */
public class ProtocolEvent {
    private final ReceivedMessage message;

    public ProtocolEvent(ReceivedMessage message) {
        this.message = message;
    }

    public ReceivedMessage getMessage() {
        return message;
    }
}
