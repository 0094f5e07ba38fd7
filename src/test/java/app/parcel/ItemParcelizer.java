package app.parcel;

import androidx.versionedparcelable.VersionedParcel;
import androidx.versionedparcelable.VersionedParcelable;

final class Item implements VersionedParcelable { String name; }

/** What the versionedparcelable compiler generates for Item (ParcelVersionedParcelTest). */
public final class ItemParcelizer {
    public static Item read(VersionedParcel parcel) {
        Item item = new Item();
        item.name = parcel.readString(item.name, 1);
        return item;
    }

    public static void write(Item item, VersionedParcel parcel) {
        parcel.writeString(item.name, 1);
    }
}
