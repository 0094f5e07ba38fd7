/*
 * Reads and writes fields in a Parcel using a size-prefixed layout. startField writes a
 * placeholder size and the field id, and closeField later backpatches the size once the field's
 * data is written. seekToField walks these headers, jumping by each size until it reaches the
 * requested id. Value reads and writes go straight to the Parcel at its current position.
 * Sub-parcels share the same Parcel and method caches.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.activity.StringBuilderUtil;

import java.lang.reflect.Method;

import androidx.collection.ArrayMap;

/**
 * A {@link VersionedParcel} backed by a {@link Parcel}.
 */
public final class ParcelVersionedParcel extends VersionedParcel {
    /**
     * Exclusive bound on header offsets that seekToField will read.
     */
    public final int mEnd;
    /**
     * Offset of the next field header to read.
     */
    public int mNextRead;
    /**
     * Id from the last header read; -1 before any.
     */
    public int mCurrentField;
    /**
     * Id of the field being written; -1 when none is open.
     */
    public int mFieldId;
    public final Parcel mParcel;
    /**
     * Maps a field id to the offset of its size slot, for closeField to backpatch.
     */
    public final SparseIntArray mPositionLookup;
    public final int mStart;
    public final String mPrefix;
    /**
     * Covers the Parcel from its current position to its data size, with an empty prefix and fresh
     * caches.
     */
    public ParcelVersionedParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    public ParcelVersionedParcel(Parcel parcel, int start, int end, String prefix,
                          ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache,
                          ArrayMap<String, Class> sClassCache) {
        super(readCache, writeCache, sClassCache);
        mPositionLookup = new SparseIntArray();
        mFieldId = -1;
        mCurrentField = -1;
        mParcel = parcel;
        mStart = start;
        mEnd = end;
        mNextRead = start;
        mPrefix = prefix;
    }

    @Override
    public final ParcelVersionedParcel createSubParcel() {
        // The sub-parcel starts at the current position and ends where the current field ends
        // (mNextRead). If no field has been read yet, mNextRead still equals mStart, so it uses
        // the parent's end. Its prefix grows by two spaces.
        return new ParcelVersionedParcel(mParcel, mParcel.dataPosition(),
                mNextRead == mStart ? mEnd : mNextRead, StringBuilderUtil.appendAndBuild(new StringBuilder(), mPrefix, "  "),
                mReadCache, mWriteCache, sClassCache);
    }

    /**
     * The size counts from the header start: a slot at 100 with data ending at 132 gets 32, the
     * same step seekToField adds. The last field keeps size 0 until closeField is called again
     * after its data.
     */
    public final void closeField() {
        if (mFieldId >= 0) {
            int position = mPositionLookup.get(mFieldId);
            int size = mParcel.dataPosition();
            mParcel.setDataPosition(position);
            mParcel.writeInt(size - position);
            mParcel.setDataPosition(size);
        }
    }

    @Override
    public final boolean readBoolean() {
        return mParcel.readInt() != 0;
    }

    @Override
    public final byte[] readByteArray() {
        int length = mParcel.readInt();
        // A length of -1, as writeByteArray writes for null, reads back as null.
        if (length < 0) {
            return null;
        } else {
            byte[] bytes = new byte[length];
            mParcel.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public final CharSequence readCharSequence() {
        return (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(mParcel);
    }

    /**
     * Fields 1 and 3, seek 2: reads header 1, then header 3, and 3 > 2 gives false. A following
     * seek for 3 returns true at once without reading that header again.
     */
    @Override
    public final boolean seekToField(int fieldId) {
        while (mNextRead < mEnd) {
            if (mCurrentField == fieldId) {
                return true;
            }
            // Fields are ordered, so passing the requested id means it is absent.
            if (mCurrentField > fieldId) {
                return false;
            }

            mParcel.setDataPosition(mNextRead);
            int fieldSize = mParcel.readInt();
            mCurrentField = mParcel.readInt();
            mNextRead += fieldSize;
        }

        // The loop stops at mEnd, but the last header it read may still be the requested one.
        return mCurrentField == fieldId;
    }

    @Override
    public final int readInt() {
        return this.mParcel.readInt();
    }

    @Override
    public final <T extends Parcelable> T readParcelable() {
        // Parcelables are resolved with this class's class loader.
        ClassLoader loader = ParcelVersionedParcel.class.getClassLoader();
        return this.mParcel.readParcelable(loader);
    }

    @Override
    public final String readString() {
        return this.mParcel.readString();
    }

    @Override
    public final void startField(int fieldId) {
        // The previous field is closed first, so its size is final before the new header is
        // written.
        closeField();
        mFieldId = fieldId;
        mPositionLookup.put(fieldId, mParcel.dataPosition());
        writeInt(0);
        writeInt(fieldId);
    }

    @Override
    public final void writeBoolean(boolean bool) {
        // Written as 1 or 0; readBoolean treats any nonzero value as true.
        this.mParcel.writeInt(bool ? 1 : 0);
    }

    @Override
    public final void writeByteArray(byte[] bytes) {
        if (bytes != null) {
            this.mParcel.writeInt(bytes.length);
            this.mParcel.writeByteArray(bytes);
        } else {
            // -1 stands for null, which readByteArray turns back into null.
            this.mParcel.writeInt(-1);
        }
    }

    @Override
    public final void writeCharSequence(CharSequence charSequence) {
        // Written with flags 0; readCharSequence reads it back through CHAR_SEQUENCE_CREATOR.
        TextUtils.writeToParcel(charSequence, this.mParcel, 0);
    }

    @Override
    public final void writeInt(int i) {
        this.mParcel.writeInt(i);
    }

    @Override
    public final void writeParcelable(Parcelable parcelable) {
        // Written with flags 0; readParcelable reads it back with this class's class loader.
        this.mParcel.writeParcelable(parcelable, 0);
    }

    @Override
    public final void writeString(String s) {
        this.mParcel.writeString(s);
    }
}
