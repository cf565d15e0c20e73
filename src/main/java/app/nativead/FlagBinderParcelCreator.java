/*
 * Rebuilds a FlagBinderParcel from a Parcel by walking its fields up to the end position from
 * q6.b_2.y and matching each field id against the ones the writer uses.
 */
package app.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class FlagBinderParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = q6.b_2.y(parcel);
        IBinder binder = null;
        // Fields absent from the parcel keep these values, so a parcel without field 1 yields
        // false and one without field 2 yields a null binder.
        boolean enabled = false;
        while (parcel.dataPosition() < end) {
            int header = q6.b_2.r(parcel);
            switch (q6.b_2.l(header)) {
                case 1:
                    enabled = q6.b_2.m(parcel, header);
                    break;
                case 2:
                    binder = q6.b_2.s(parcel, header);
                    break;
                default:
                    q6.b_2.x(parcel, header);
                    break;
            }
        }
        q6.b_2.k(parcel, end);
        return new FlagBinderParcel(enabled, binder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FlagBinderParcel[size];
    }
}
