/*
 * Reads a ParcelableAdRequest back from a Parcel, taking field 1 as the flag, 2 as the delegate
 * binder and 3 as the raw binder, and passes both binders unwrapped to the constructor.
 */
package app.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableAdRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Missing fields keep these defaults: false and two null binders, which the constructor
        // turns into a null delegate.
        IBinder delegateBinder = null;
        int end = q6.b_2.y(parcel);
        boolean enabled = false;
        IBinder rawBinder = null;
        while (parcel.dataPosition() < end) {
            int header = q6.b_2.r(parcel);
            switch (q6.b_2.l(header)) {
                case 1:
                    enabled = q6.b_2.m(parcel, header);
                    break;
                case 2:
                    delegateBinder = q6.b_2.s(parcel, header);
                    break;
                case 3:
                    rawBinder = q6.b_2.s(parcel, header);
                    break;
                default:
                    q6.b_2.x(parcel, header);
                    break;
            }
        }
        q6.b_2.k(parcel, end);
        return new ParcelableAdRequest(enabled, delegateBinder, rawBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelableAdRequest[size];
    }
}
