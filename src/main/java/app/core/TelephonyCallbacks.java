package app.core;

import android.telephony.TelephonyCallback;

public abstract class TelephonyCallbacks {
    /**
     * Unchecked cast; a value of another type throws ClassCastException.
     */
    public static TelephonyCallback asTelephonyCallback(Object value) {
        return (TelephonyCallback) value;
    }
}
