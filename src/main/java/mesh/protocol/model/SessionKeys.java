/*
 * Builds parcelable keys from raw bytes: fromBytes copies the bytes so later changes to the
 * caller's array do not reach the key, and a SessionKey parcels as its type int followed by its
 * byte array, which CREATOR reads back in that order.
 */
package mesh.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Session keys derived from a session's public key bytes.
 */
public class SessionKeys {
    public static final int DEFAULT_TYPE = 0;

    /** A copy of the key bytes with the key type; null bytes give no key. */
    public static SessionKey fromBytes(byte[] bytes, int type) {
        return bytes == null ? null : new SessionKey(type, bytes.clone());
    }

    public static class SessionKey implements Parcelable {
        public static final Creator<SessionKey> CREATOR = new Creator<SessionKey>() {
            @Override
            public SessionKey createFromParcel(Parcel in) {
                return new SessionKey(in.readInt(), in.createByteArray());
            }

            @Override
            public SessionKey[] newArray(int size) {
                return new SessionKey[size];
            }
        };

        private final int type;
        private final byte[] bytes;

        /**
         * Stores the array without copying; being package-private, code outside this package
         * obtains keys only through fromBytes or CREATOR.
         */
        SessionKey(int type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeByteArray(bytes);
        }
    }
}
