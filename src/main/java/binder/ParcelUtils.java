package binder;

import android.os.IInterface;
import android.os.Parcel;

/** Writes binder objects to parcels. */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    /** Writes the object's binder, or null for a null object. */
    public static void writeObject(Parcel parcel, IInterface object) {
        parcel.writeStrongBinder(object == null ? null : object.asBinder());
    }
}
