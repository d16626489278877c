package mesh.protocol;

import com.alibaba.ailabs.iot.mesh.callback.MeshCallback;

import app.session.Session;

/**
 * Takes an access message of a session (source address, hex opcode, parameters) on to its user.
 */
public interface MeshMessageHandler {
    void sendWithCallback(Session session, byte[] source, String opcode, byte[] params, MeshCallback callback);
}
