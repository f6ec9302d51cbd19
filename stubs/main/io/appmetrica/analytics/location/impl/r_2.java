// Stand-in for appmetrica-location's R8-named passive-provider location receiver
// (io.appmetrica.analytics.location.impl.r): its two static helpers that start and stop the
// listener's updates on a LocationManager.
package io.appmetrica.analytics.location.impl;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import kotlin.Unit;

public final class r_2 {
    public final String provider = "passive";
    public final long interval = 1000L;
    public final LocationListener listener;
    public final Looper looper;

    public r_2(LocationListener listener, Looper looper) {
        this.listener = listener;
        this.looper = looper;
    }

    /** Starts passive updates, one a second at most, delivered on the looper. */
    public static Unit a(r_2 receiver, LocationManager manager) {
        manager.requestLocationUpdates(receiver.provider, receiver.interval, 0f, receiver.listener, receiver.looper);
        return Unit.INSTANCE;
    }

    /** Stops the listener's updates. */
    public static Unit b(r_2 receiver, LocationManager manager) {
        manager.removeUpdates(receiver.listener);
        return Unit.INSTANCE;
    }
}
