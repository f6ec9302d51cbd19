package app.launcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 stores key as the password; any other kind stores it as the SSID. Both return
 * Unit.INSTANCE.
 */
public final class StateSupplier implements Function0 {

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
                TetheringController.applyNewPassword(owner, key);
                return Unit.INSTANCE;
            default:
                key = this.key;
                TetheringController.applyNewSsid(owner, key);
                return Unit.INSTANCE;
        }
    }
}
