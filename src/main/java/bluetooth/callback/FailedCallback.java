package bluetooth.callback;

/**
 * Told when a packet sent through a transport fails.
 */
public interface FailedCallback {
}
