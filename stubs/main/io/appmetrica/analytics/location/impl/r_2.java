// Stand-in for an R8-named appmetrica-location class (io.appmetrica.analytics.location.impl.r, not on
// the build): the owner whose two statics location.LocationApplier applies to a LocationManager;
// a starts the owner's listener's updates from its provider, b stops them.
package io.appmetrica.analytics.location.impl;

import android.location.LocationListener;
import android.location.LocationManager;

import kotlin.Unit;

public final class r_2 {
    public final String provider;
    public final LocationListener listener;

    public r_2(String provider, LocationListener listener) {
        this.provider = provider;
        this.listener = listener;
    }

    public static Unit a(r_2 owner, LocationManager manager) {
        manager.requestLocationUpdates(owner.provider, 0L, 0f, owner.listener);
        return Unit.INSTANCE;
    }

    public static Unit b(r_2 owner, LocationManager manager) {
        manager.removeUpdates(owner.listener);
        return Unit.INSTANCE;
    }
}
