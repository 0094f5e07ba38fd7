/*
 * Abstract reader and writer of typed values for fields identified by integer ids. A subclass
 * supplies the storage; writes go between startField and closeField, and reads first look up the
 * id with seekToField. The three maps cache reflected read methods, write methods and classes by
 * name, and they are shared with any sub-parcel.
 */
package app.parcel;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * A parcel of numbered fields: a field is started with startField and found again with
 * seekToField. The caches are handed on to sub-parcels.
 */
public abstract class VersionedParcel {
    /**
     * Held by reference, so a sub-parcel given the same maps fills the same caches.
     */
    public final ArrayMap<String, Method> mReadCache;
    public final ArrayMap<String, Method> mWriteCache;
    public final ArrayMap<String, Class> sClassCache;

    public VersionedParcel(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache,
                           ArrayMap<String, Class> sClassCache) {
        this.mReadCache = readCache;
        this.mWriteCache = writeCache;
        this.sClassCache = sClassCache;
    }

    public abstract VersionedParcel createSubParcel();

    public abstract void closeField();

    public abstract boolean readBoolean();

    public abstract byte[] readByteArray();

    public abstract CharSequence readCharSequence();

    public abstract boolean seekToField(int fieldId);

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    public abstract void startField(int fieldId);

    public abstract void writeBoolean(boolean bool);

    public abstract void writeByteArray(byte[] bytes);

    public abstract void writeCharSequence(CharSequence charSequence);

    public abstract void writeInt(int i);

    public abstract void writeParcelable(Parcelable parcelable);

    public abstract void writeString(String s);
}
