package bluetooth.callback;

/**
 * Told of the device's response to a packet sent through a transport.
 */
public interface ResponseCallback {
}
