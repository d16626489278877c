package protocol.session;

import android.content.Context;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.session.Session;
import protocol.listener.MeshEventListener;
import protocol.message.ProtocolEvent;
import protocol.message.ReceivedMessage;
import protocol.message.SegmentedMessage;

/**
 * Decodes network PDUs of one session: IVI|NID, CTL|TTL, SEQ (3 bytes), SRC (2), DST (2), then
 * the lower transport PDU. Its first bit tells a segmented one: a 4-byte header (SEG|AKF|AID,
 * SZMIC|SeqZero(13)|SegO(5)|SegN(5)) and one segment; segments are joined per source, destination
 * and the sequence number that SeqZero stands for.
 */
public class SessionCodec {
    private static final int NETWORK_HEADER = 9;
    private static final int SEGMENT_HEADER = 4;

    private final Context context;
    private final Session session;
    private final List<MeshEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, SparseArray<byte[]>> segments = new HashMap<>();

    public SessionCodec(Context context, Session session) {
        this.context = context;
        this.session = session;
    }

    public void register(MeshEventListener listener) {
        listeners.add(listener);
    }

    /**
     * The message the PDU completes, or null while segments of it are still missing.
     */
    public ReceivedMessage decode(byte[] pdu) {
        if (pdu == null || pdu.length <= NETWORK_HEADER) {
            throw new IllegalArgumentException("Network PDU too short");
        }
        int seq = ((pdu[2] & 0xFF) << 16) | ((pdu[3] & 0xFF) << 8) | (pdu[4] & 0xFF);
        byte[] src = Arrays.copyOfRange(pdu, 5, 7);
        byte[] dst = Arrays.copyOfRange(pdu, 7, 9);
        ReceivedMessage message;
        if ((pdu[NETWORK_HEADER] & 0x80) == 0) {
            message = new ReceivedMessage(src, dst);
        } else {
            if (pdu.length <= NETWORK_HEADER + SEGMENT_HEADER) {
                throw new IllegalArgumentException("Segment PDU too short");
            }
            int h = ((pdu[10] & 0xFF) << 16) | ((pdu[11] & 0xFF) << 8) | (pdu[12] & 0xFF);
            int seqZero = (h >> 10) & 0x1FFF;
            int segO = (h >> 5) & 0x1F;
            int segN = h & 0x1F;
            int seqAuth = seq - ((seq - seqZero) & 0x1FFF);
            String prefix = Arrays.toString(src) + Arrays.toString(dst);
            String key = prefix + seqAuth;
            SparseArray<byte[]> parts = segments.get(key);
            if (parts == null) {
                // A new message between the same pair supersedes its unfinished one.
                for (Iterator<String> it = segments.keySet().iterator(); it.hasNext(); ) {
                    if (it.next().startsWith(prefix)) {
                        it.remove();
                    }
                }
                parts = new SparseArray<>();
                segments.put(key, parts);
            }
            // Segment 0 also keeps its header and sequence number, stored after the payload.
            byte[] part = Arrays.copyOfRange(pdu, NETWORK_HEADER + SEGMENT_HEADER, pdu.length);
            parts.put(segO, part);
            if (segO == 0) {
                parts.put(-1, Arrays.copyOfRange(pdu, NETWORK_HEADER, NETWORK_HEADER + SEGMENT_HEADER));
                parts.put(-2, new byte[]{pdu[2], pdu[3], pdu[4]});
            }
            if (parts.size() < segN + 3) {
                return null;
            }
            segments.remove(key);
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            for (int i = 0; i <= segN; i++) {
                byte[] p = parts.get(i);
                payload.write(p, 0, p.length);
            }
            byte[] s = parts.get(-2);
            seq = ((s[0] & 0xFF) << 16) | ((s[1] & 0xFF) << 8) | (s[2] & 0xFF);
            message = new SegmentedMessage(src, dst, parts.get(-1), payload.toByteArray(), seq);
        }
        ProtocolEvent event = new ProtocolEvent(message);
        for (MeshEventListener listener : listeners) {
            listener.onEventReceived(event);
        }
        return message;
    }
}
