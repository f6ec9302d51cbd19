/*
 * Logs an error when a role request reports failure; success produces no output.
 */
package app.launcher;

import android.util.Log;

import java.util.function.Consumer;

public final class RoleCallback implements Consumer<Boolean> {

    public final int kind;

    public RoleCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Boolean obj) {
        // Unboxing throws NullPointerException on a null result, so a null never reaches the
        // switch.
        boolean success = obj;
        // Every kind logs the same tag and message, so kind does not change behavior; for example,
        // false with kind 7 logs exactly as with kind 0.
        switch (this.kind) {
            case 0:
                if (!success) {
                    Log.e("ActivitySupport", "failed to set default launcher");
                }
                break;
            case 1:
                if (!success) {
                    Log.e("ActivitySupport", "failed to set default launcher");
                }
                break;
            case 2:
                if (!success) {
                    Log.e("ActivitySupport", "failed to set default launcher");
                }
                break;
            default:
                if (!success) {
                    Log.e("ActivitySupport", "failed to set default launcher");
                }
        }
    }
}
