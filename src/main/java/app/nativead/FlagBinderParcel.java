/*
 * Carries a flag and an optional binder across a Parcel; writeToParcel stores them as fields 1 and
 * 2, and CREATOR reads them back into a new instance.
 */
package app.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.f30;
import com.google.android.gms.internal.ads.g30;

public final class FlagBinderParcel extends q6.a_2 {
    public static final Parcelable.Creator<FlagBinderParcel> CREATOR = new FlagBinderParcelCreator();
    public final boolean enabled;
    public final IBinder binder;

    public FlagBinderParcel(boolean enabled, IBinder binder) {
        this.enabled = enabled;
        this.binder = binder;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public final g30 getBinderInterface() {
        // A null binder gives null instead of being passed to f30.c5.
        return binder == null ? null : f30.c5(binder);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = q6.c_2.a(parcel);
        // Field ids 1 and 2 must stay in step with the cases in FlagBinderParcelCreator.
        q6.c_2.c(parcel, 1, getEnabled());
        q6.c_2.j(parcel, 2, binder, false);
        q6.c_2.b(parcel, start);
    }
}
