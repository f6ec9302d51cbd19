/*
 * Deferred step, run as a Kotlin Function0, that applies one string to a SoftApConfiguration for
 * its controller. Kind 0 passes key to applySsid and any other kind passes it to applyPassphrase.
 * In both cases invoke returns Unit, so callers get no result from it.
 */
package app.garvemex;

import android.net.wifi.SoftApConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SoftApSetupAction implements Function0 {

    public final int kind;
    public final SoftApConfiguration configuration;
    public final String key;
    public final SoftApController owner;

    public SoftApSetupAction(SoftApConfiguration configuration, String key,
                             SoftApController owner, int kind) {
        this.kind = kind;
        this.configuration = configuration;
        this.key = key;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0 -> {
                SoftApController.applySsid(configuration, key, owner);
                return Unit.INSTANCE;
            }
            default -> {
                SoftApController.applyPassphrase(configuration, key, owner);
                return Unit.INSTANCE;
            }
        }
    }
}
