package app.launcher;

import app.activity.ActivityCallbacks.Action;
import app.lang.UnitValue;

/**
 * Kind 0 stores key as the password; any other kind stores it as the SSID. Both return
 * UnitValue.INSTANCE.
 */
public final class StateSupplier implements Action {

    public final int kind;
    public final TetheringController owner;
    public final String key;

    public StateSupplier(TetheringController owner, String key, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                var key = this.key;
                TetheringController.setPassword(owner, key);
                return UnitValue.INSTANCE;
            default:
                key = this.key;
                TetheringController.setSsid(owner, key);
                return UnitValue.INSTANCE;
        }
    }
}
