/*
 * Plain record of a mesh session's fields, read through getters only. It has no setters and no
 * constructor here, so the fields are filled from outside the class, and any left unset stay
 * false, 0 or null.
 */
package mesh.protocol.data;

/**
 * Stored description of a mesh session (as saved or received as JSON), from which a live session
 * is built.
 */
public class SessionInfo {
    private boolean connected;
    private boolean authenticated;
    private String name;
    private byte[] publicKey;
    private byte[] privateKey;
    private byte[] macKey;
    private byte[] ivKey;
    private byte[] sharedSecret;
    private byte[] signature;
    private byte[] salt;
    private int port;
    private long timestamp;
    private byte[] token;
    private int flags;
    private int revision;
    private int generation;
    private String host;

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the held array itself rather than a copy, as every byte[] getter here does, so a
     * caller writing into it changes this record.
     */
    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public byte[] getMacKey() {
        return macKey;
    }

    public byte[] getIvKey() {
        return ivKey;
    }

    public byte[] getSharedSecret() {
        return sharedSecret;
    }

    public byte[] getSignature() {
        return signature;
    }

    public byte[] getSalt() {
        return salt;
    }

    /**
     * Gives 0 when the port was never set, which a caller cannot tell apart from a real port 0.
     */
    public int getPort() {
        return port;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getToken() {
        return token;
    }

    public int getFlags() {
        return flags;
    }

    public int getRevision() {
        return revision;
    }

    public int getGeneration() {
        return generation;
    }

    public String getHost() {
        return host;
    }
}
