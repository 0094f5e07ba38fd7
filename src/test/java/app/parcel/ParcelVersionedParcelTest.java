/*
 * Round-trips one Parcel through ParcelVersionedParcel, first as a writer and then as a reader.
 * The writer marks each field with startField, nests a sub-parcel under field 4 and finishes with
 * closeField. The reader is built on the same Parcel after a rewind and looks fields up by id. The
 * asserts show that seeks only move forward, that a missing id answers false without losing the
 * place, and that a sub-parcel's reads stop at its own end.
 */
package app.parcel;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelVersionedParcelTest {
    @Test
    public void writesFieldsAndReadsThemBack() {
        Parcel parcel = Parcel.obtain();
        ParcelVersionedParcel out = new ParcelVersionedParcel(parcel);
        out.startField(1);
        out.writeInt(42);
        out.startField(2);
        // A null byte array is written under field 2 and must read back as null, not as an empty
        // array.
        out.writeByteArray(null);
        out.startField(4);
        VersionedParcel sub = out.createSubParcel();
        sub.startField(1);
        sub.writeString("nested");
        sub.closeField();
        out.startField(10);
        out.writeCharSequence("chars");
        out.closeField();
        // The reader starts at the Parcel's current position, which writing left at the end of the
        // data, so without this rewind it would find no fields.
        parcel.setDataPosition(0);

        ParcelVersionedParcel in = new ParcelVersionedParcel(parcel);
        assertTrue(in.seekToField(1));
        assertEquals(42, in.readInt());
        assertTrue(in.seekToField(2));
        assertNull(in.readByteArray());
        assertFalse(in.seekToField(3));  // never written
        assertTrue(in.seekToField(4));
        VersionedParcel inSub = in.createSubParcel();
        assertTrue(inSub.seekToField(1));
        assertEquals("nested", inSub.readString());
        assertFalse(inSub.seekToField(10));  // the sub-parcel ends with field 4
        assertTrue(in.seekToField(10));  // ids are numbers: 10 follows 4
        assertEquals("chars", in.readCharSequence().toString());
        assertFalse(in.seekToField(1));  // fields are read in order: 1 is passed
        parcel.recycle();
    }
}
