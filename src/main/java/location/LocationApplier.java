/*
 * Function applied to a LocationManager. It casts the argument and returns r_2.b for mode 0 or
 * r_2.a for any other mode, passing each the owner and the manager. An argument of any other type
 * fails the cast.
 */
package location;

import android.location.LocationManager;

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable;
import io.appmetrica.analytics.location.impl.r_2;

public final class LocationApplier implements FunctionWithThrowable {
    public final int mode;
    public final r_2 owner;

    public LocationApplier(r_2 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        final LocationManager manager = (LocationManager) o;
        switch (mode) {
            case 0:
                return r_2.b(owner, manager);
            default:
                return r_2.a(owner, manager);
        }
    }
}
