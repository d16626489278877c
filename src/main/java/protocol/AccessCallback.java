package protocol;

/**
 * Receiver of decoded access messages that an AccessMessageHandler is given; the handler only keeps it.
 */
public interface AccessCallback {
}
