/*
 * Parcelable holding a flag and two binders. The first binder is wrapped by u0_2.c5 into a v0_2 at
 * construction; the second is kept raw and wrapped by f30.c5 only when asked for. writeToParcel
 * emits them as fields 1 to 3.
 */
package app.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.f30;
import com.google.android.gms.internal.ads.g30;

import u5.u0_2;
import u5.v0_2;

public final class ParcelableAdRequest extends q6.a_2 {
    public static final Parcelable.Creator<ParcelableAdRequest> CREATOR = new ParcelableAdRequestCreator();
    public final v0_2 delegate;
    public final boolean enabled;
    public final IBinder rawBinder;

    public ParcelableAdRequest(boolean _enabled, IBinder _delegate, IBinder _rawBinder) {
        enabled = _enabled;
        // A null binder stays null rather than reaching u0_2.c5.
        delegate = _delegate != null ? u0_2.c5(_delegate) : null;
        rawBinder = _rawBinder;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final v0_2 getDelegate() {
        return this.delegate;
    }

    public final g30 getBinderInterface() {
        return rawBinder == null ? null : f30.c5(rawBinder);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = q6.c_2.a(parcel);
        q6.c_2.c(parcel, 1, enabled);
        // The delegate goes back out as its binder through asBinder, so the creator can wrap it
        // again; null is written when it is absent.
        q6.c_2.j(parcel, 2, (delegate == null ? null : delegate.asBinder()), false);
        q6.c_2.j(parcel, 3, rawBinder, false);
        q6.c_2.b(parcel, start);
    }
}
