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
        out.writeInt(42, 1);
        out.writeString("text", 2);
        out.writeByteArray(null, 4);
        out.writeByteArray(new byte[]{1, 2}, 5);
        out.writeCharSequence("chars", 6);
        Item item = new Item();
        item.name = "nested";
        out.writeVersionedParcelable(item, 7);  // written through a sub-parcel
        out.writeInt(8, 8);
        out.closeField();
        parcel.setDataPosition(0);

        ParcelVersionedParcel in = new ParcelVersionedParcel(parcel);
        assertEquals(42, in.readInt(0, 1));
        assertEquals("text", in.readString("default", 2));
        assertEquals(-1, in.readInt(-1, 3));  // never written
        assertNull(in.readByteArray(new byte[]{9}, 4));
        assertArrayEquals(new byte[]{1, 2}, in.readByteArray(null, 5));
        assertEquals("chars", in.readCharSequence(null, 6).toString());
        assertEquals("nested", ((Item) in.readVersionedParcelable(null, 7)).name);
        assertEquals(8, in.readInt(0, 8));
        assertEquals(0, in.readInt(0, 1));  // fields are read in order: 1 is passed
        parcel.recycle();
    }
}
