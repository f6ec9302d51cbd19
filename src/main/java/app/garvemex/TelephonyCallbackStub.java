/*
 * Adds nothing to TelephonyCallback and implements no listener interface.
 */
package app.garvemex;

import android.telephony.TelephonyCallback;

public final class TelephonyCallbackStub extends TelephonyCallback {
}
