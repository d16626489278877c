package mesh.session;

import java.util.Arrays;

/**
 * One packet of a session, filled chunk by chunk up to its announced length.
 */
public class SessionPacket {
    private final String identifier;
    private final byte[] buffer;
    private int filled;

    public SessionPacket(String identifier, int length) {
        this.identifier = identifier;
        this.buffer = new byte[length];
    }

    /**
     * Adds the next chunk; bytes beyond the announced length are dropped.
     */
    public void append(byte[] chunk) {
        int n = Math.min(chunk.length, buffer.length - filled);
        System.arraycopy(chunk, 0, buffer, filled, n);
        filled += n;
    }

    public byte[] getData() {
        return Arrays.copyOf(buffer, filled);
    }

    /** Some chunks have arrived. */
    public boolean isPending() {
        return filled > 0;
    }

    public boolean isComplete() {
        return filled == buffer.length;
    }

    public String getIdentifier() {
        return identifier;
    }
}
