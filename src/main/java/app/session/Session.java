/*
 * Holds one mesh session's connection flags, key material, channel and route tables, and moves
 * them across Android process boundaries as a Parcelable. A session is built either from a
 * SessionInfo or from a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must always change together. Requests, responses and
 * updates are applied through the protected apply methods, which find channel state by id and pass
 * error codes on with their labels. putRoute and findRoute share one two-byte key encoding, and
 * the node identity fields live only in memory.
 */
package app.session;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import mesh.protocol.BaseSession;
import mesh.protocol.data.SessionInfo;
import mesh.protocol.model.ChannelState;
import mesh.protocol.model.Route;
import mesh.protocol.model.SessionKeys;
import mesh.protocol.model.SessionKeys.SessionKey;

public class Session extends BaseSession implements Cloneable {
    /**
     * Android finds this field by name when rebuilding a Session from a Parcel; createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    /**
     * Public only for tests and treated as protected otherwise; every field keeps its default
     * value.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public Session() {
        // do nothing
    }

    protected Session(@NonNull final Parcel in) {
        // Each boolean travels as one byte, with any nonzero byte read as true, matching the 1 or
        // 0 bytes that writeToParcel writes.
        connected = in.readByte() != 0;
        authenticated = in.readByte() != 0;
        name = in.readString();

        // createByteArray gives back null for an array that was written as null, so absent keys
        // stay absent.
        publicKey = in.createByteArray();
        privateKey = in.createByteArray();
        macKey = in.createByteArray();
        ivKey = in.createByteArray();
        sharedSecret = in.createByteArray();
        signature = in.createByteArray();
        salt = in.createByteArray();

        port = in.readInt();
        timeout = in.readInt();
        host = in.readString();

        sessionKey = in.readParcelable(SessionKey.class.getClassLoader());

        password = in.readString();
        // Boxed Integers go through readValue so that a null written by writeValue comes back as
        // null and not as 0.
        window = (Integer) in.readValue(Integer.class.getClassLoader());
        portId = (Integer) in.readValue(Integer.class.getClassLoader());
        retries = (Integer) in.readValue(Integer.class.getClassLoader());
        limit = (Integer) in.readValue(Integer.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        verified = in.readByte() != 0;
        compressed = in.readByte() != 0;
        secure = in.readByte() != 0;
        enabled = in.readByte() != 0;

        nonce = in.createByteArray();
        // Channels are copied into the existing map through putChannels instead of replacing the
        // map, so they are inserted in sorted key order.
        putChannels(in.readHashMap(ChannelState.class.getClassLoader()));
        labels = in.readHashMap(String.class.getClassLoader());
        pending = in.readArrayList(Integer.class.getClassLoader());
        timestamp = in.readLong();
        token = in.createByteArray();
        routes = in.readParcelable(Route.class.getClassLoader());
        flags = in.readInt();
        language = in.readString();
    }

    private String language;
    private SessionKey sessionKey;
    // Mesh identity of this node, given at provisioning (not parcelled).
    private byte[] networkKey;
    private byte[] unicastAddress;
    /**
     * Final, created empty and never parcelled, so a session rebuilt from a Parcel starts with no
     * subscriptions.
     */
    private final Set<Integer> subscribeAddresses = new HashSet<>();

    public Session(SessionInfo sessionData) {
        super();
        connected = sessionData.isConnected();
        authenticated = sessionData.isAuthenticated();
        name = sessionData.getName();
        publicKey = sessionData.getPublicKey();
        privateKey = sessionData.getPrivateKey();
        macKey = sessionData.getMacKey();
        ivKey = sessionData.getIvKey();
        sharedSecret = sessionData.getSharedSecret();
        signature = sessionData.getSignature();
        salt = sessionData.getSalt();
        port = sessionData.getPort();
        // The session key is derived from the public key with the default type, not copied from
        // sessionData.
        sessionKey = SessionKeys.fromBytes(this.publicKey, SessionKeys.DEFAULT_TYPE);
        timestamp = sessionData.getTimestamp();
        token = sessionData.getToken();
        flags = sessionData.getFlags();
        // revision and generation are set only here; writeToParcel does not write them, so a
        // Parcel round trip does not carry them.
        revision = sessionData.getRevision();
        generation = sessionData.getGeneration();

        host = sessionData.getHost();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Inserts the channels in ascending key order.
    private void putChannels(HashMap<Integer, ChannelState> data) {
        // Keys are copied into a list so they can be sorted; for example, keys {7, 3} are put as 3
        // and then 7. An existing channel with the same key is overwritten.
        final Set<Integer> keySet = data.keySet();
        final List<Integer> keyList = new ArrayList<>(keySet);
        Collections.sort(keyList);
        for (Integer key : keyList) {
            channels.put(key, data.get(key));
        }
    }

    public final String getPassword() {
        return password;
    }

    public final Integer getPortId() {
        return portId;
    }

    /**
     * Returns null for an empty table without touching key. Otherwise key must have at least two
     * bytes, and only the first two count.
     */
    public Integer findRoute(byte[] key) {
        if (routes.size() == 0) {
            return null;
        }
        // Route keys are the first two bytes read as an unsigned big-endian value.
        final int k1 = (key[0] & 0xff) << 8;
        // Masking with 0xff stops sign extension: byte 0xA0 is -96, but 0xA0 & 0xff is 160. For
        // key {0x01, 0xA0}, 256 | 160 gives lookup key 416.
        final int k2 = (key[1] & 0xff);
        return routes.get((k1 | k2));
    }

    @Override
    public final void setHost(@NonNull final String value) {
        this.host = value;
    }

    public final int getTimeout() {
        return timeout;
    }

    public final Integer getRetries() {
        return retries;
    }

    public final boolean isSecure() {
        return secure;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isCompressed() {
        return compressed;
    }

    @Override
    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public final boolean isVerified() {
        return verified;
    }

    public final void putLabel(int channel, @NonNull String label) {
        labels.put(channel, label);
    }

    protected final void applyRequest(Request2 request) {
        // A null or inactive request is ignored with no effect.
        if (request == null || !request.isActive()) {
            return;
        }

        // The entry is found by channel id and then by junction. The error code itself is the key
        // into labels, so the label is null when none is stored under that number.
        final ChannelState channelState = channels.get(request.getChannelId());

        final int junction = request.getJunction();
        final ChannelEntry channelEntry = channelState.getEntries().get(junction);

        final int error = request.getError();
        channelEntry.onRequest(error, labels.get(error));
    }

    /**
     * Follows the same lookup path as applyRequest but calls onResponse on the channel entry.
     */
    protected final void applyResponse(Request2 request) {
        if (request == null || !request.isActive()) {
            return;
        }

        final ChannelState channelState = channels.get(request.getChannelId());

        final int junction = request.getJunction();
        final ChannelEntry channelEntry = channelState.getEntries().get(junction);

        final int error = request.getError();
        channelEntry.onResponse(error, labels.get(error));
    }

    /**
     * Overwrites every negotiated setting from the message, including with null values; a null
     * message changes nothing.
     */
    protected final void applyUpdate(Update message) {
        if (message != null) {
            window = message.getWindow();
            portId = message.getPortId();
            retries = message.getRetries();
            limit = message.getLimit();
            status = message.getStatus();
            verified = message.isVerified();
            compressed = message.isCompressed();
            secure = message.isSecure();
            enabled = message.isEnabled();

            // Merges instead of replacing: channels named in the message overwrite those with the
            // same key, and the rest are kept.
            channels.putAll(message.getChannels());
        }
    }

    @Override
    public final void setNonce(@NonNull byte[] nonce) {
        this.nonce = nonce;
    }


    public String getLanguage() {
        return language;
    }

    public void setLanguage(@NonNull final String value) {
        // Locale.ROOT makes the lower-casing independent of the device locale, so the same input
        // always gives the same stored code.
        this.language = value.toLowerCase(Locale.ROOT);
    }

    public final void setSessionKey(SessionKey sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Has the same effect as setSessionKey, but unlike it this method is not final, so subclasses
     * can override it.
     */
    public void updateSessionKey(SessionKey value) {
        this.sessionKey = value;
    }

    /**
     * Uses the same encoding as findRoute, so a token starting {0x12, 0x34} stores key under
     * 0x1234 (4660), and any array with those first two bytes finds it again.
     */
    public void putRoute(@NonNull byte[] token, int key) {
        final int k1 = ((token[0] & 0xff) << 8);
        final int k2 = token[1] & 0xff;
        routes.put((k1 | k2), key);
    }

    public final void setTimeout(int value) {
        this.timeout = value;
    }

    @Override
    public final void setPassword(@NonNull String password) {
        this.password = password;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final byte[] getSalt() {
        return salt;
    }

    @Override
    @JSONField(deserialize = false)
    public final Map<Integer, ChannelState> getChannels() {
        // Callers get a read-only view, and the JSONField setting keeps fastjson from writing into
        // it during deserialization.
        return Collections.unmodifiableMap(channels);
    }

    @Override
    public final void setPort(int port) {
        this.port = port;
    }

    @Override
    public final int getPort() {
        return port;
    }

    @JSONField(deserialize = false)
    public final Map<Integer, String> getLabels() {
        return Collections.unmodifiableMap(labels);
    }

    public final Integer getWindow() {
        return window;
    }

    public final Integer getLimit() {
        return limit;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeByte((byte) (connected ? 1 : 0));
        dest.writeByte((byte) (authenticated ? 1 : 0));
        dest.writeString(name);

        dest.writeByteArray(publicKey);
        dest.writeByteArray(privateKey);
        dest.writeByteArray(macKey);
        dest.writeByteArray(ivKey);
        dest.writeByteArray(sharedSecret);
        dest.writeByteArray(signature);
        dest.writeByteArray(salt);

        dest.writeInt(port);
        dest.writeInt(timeout);
        dest.writeString(host);

        dest.writeParcelable(sessionKey, flags);

        dest.writeString(password);
        dest.writeValue(window);
        dest.writeValue(portId);
        dest.writeValue(retries);
        dest.writeValue(limit);
        dest.writeValue(status);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeByte((byte) (compressed ? 1 : 0));
        dest.writeByte((byte) (secure ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));

        dest.writeByteArray(nonce);
        // channels is written as a plain map; on the read side it is passed through putChannels
        // instead of being assigned.
        dest.writeMap(channels);
        dest.writeMap(labels);
        dest.writeList(pending);
        dest.writeLong(timestamp);
        dest.writeByteArray(token);
        dest.writeParcelable(routes, flags);
        // this.flags is needed because the parameter named flags hides the field.
        dest.writeInt(this.flags);
        dest.writeString(language);
    }

    public final Integer getStatus() {
        return status;
    }

    public final byte[] getNonceBytes() {
        return nonce;
    }

    public SessionKey getSessionKey() {
        return sessionKey;
    }

    public byte[] getNetworkKey() {
        return networkKey;
    }

    public void setNetworkKey(byte[] networkKey) {
        this.networkKey = networkKey;
    }

    public byte[] getUnicastAddress() {
        return unicastAddress;
    }

    public void setUnicastAddress(byte[] unicastAddress) {
        this.unicastAddress = unicastAddress;
    }

    /** The group addresses this node listens to; callers add to the set. */
    public Set<Integer> getSubscribeAddresses() {
        // Hands out the live set rather than a copy, so any change a caller makes changes this
        // session.
        return subscribeAddresses;
    }
}
