/*
 * Keeps route entries keyed by int in insertion order and carries them across a Parcel as a count
 * followed by key and value pairs; CREATOR rebuilds a table by reading that same layout back
 * through put.
 */
package mesh.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Route table of a session: a two-byte route key mapped to its target.
 */
public class Route implements Parcelable {
    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            Route route = new Route();
            for (int n = in.readInt(); n > 0; n--) {
                // Java evaluates arguments left to right, so the key is read before the value,
                // matching the order writeToParcel uses.
                route.put(in.readInt(), in.readInt());
            }
            return route;
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    private final Map<Integer, Integer> table = new LinkedHashMap<>();

    public int size() {
        return table.size();
    }

    public Integer get(int key) {
        return table.get(key);
    }

    /**
     * Replacing the value of an existing key keeps that key's original position in the order.
     */
    public void put(int key, int value) {
        table.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(table.size());
        for (Map.Entry<Integer, Integer> e : table.entrySet()) {
            dest.writeInt(e.getKey());
            dest.writeInt(e.getValue());
        }
    }
}
