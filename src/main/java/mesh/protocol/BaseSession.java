/*
 * Abstract state holder for a mesh session: subclasses use the protected fields directly and
 * implement the abstract accessors and Parcelable. Primitive fields start at false or 0 and
 * reference fields at null, except the channel, label and pending collections and the route table,
 * which start empty.
 */
package mesh.protocol;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mesh.protocol.model.ChannelState;
import mesh.protocol.model.Route;

/**
 * State of one mesh session (link, keys, channel table, routes) shared by its concrete session
 * classes, which parcel it field by field.
 */
public abstract class BaseSession implements Parcelable {
    protected boolean connected;
    protected boolean authenticated;
    protected String name;
    protected byte[] publicKey;
    protected byte[] privateKey;
    protected byte[] macKey;
    protected byte[] ivKey;
    protected byte[] sharedSecret;
    protected byte[] signature;
    protected byte[] salt;
    protected int port;
    protected int timeout;
    protected String host;
    protected String password;
    /**
     * Boxed, so these can be null, and unboxing an unset one throws NullPointerException.
     */
    protected Integer window;
    protected Integer portId;
    protected Integer retries;
    protected Integer limit;
    protected Integer status;
    protected boolean verified;
    protected boolean compressed;
    protected boolean secure;
    protected boolean enabled;
    protected byte[] nonce;
    /**
     * LinkedHashMap keeps channels and labels in insertion order, so iteration and anything built
     * from it follow that order.
     */
    protected Map<Integer, ChannelState> channels = new LinkedHashMap<>();
    protected Map<Integer, String> labels = new LinkedHashMap<>();
    protected List<Integer> pending = new ArrayList<>();
    protected long timestamp;
    protected byte[] token;
    protected Route routes = new Route();
    protected int flags;
    protected int revision;
    protected int generation;

    /**
     * Subclasses decide how these accessors store and read the fields; nothing in this class calls
     * them.
     */
    public abstract void setHost(String value);

    public abstract void setSalt(byte[] salt);

    public abstract byte[] getSalt();

    public abstract void setNonce(byte[] nonce);

    public abstract void setPassword(String password);

    public abstract Map<Integer, ChannelState> getChannels();

    public abstract void setPort(int port);

    public abstract int getPort();
}
