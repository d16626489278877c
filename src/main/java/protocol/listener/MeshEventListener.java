package protocol.listener;

import protocol.message.ProtocolEvent;

/**
 * Registered with a SessionCodec: hears each message it completes, and its reset.
 */
public interface MeshEventListener {
    void onEventReceived(ProtocolEvent event);

    void onReset();
}
