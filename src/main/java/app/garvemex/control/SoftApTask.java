/*
 * Deferred hotspot setting step, run as a Kotlin Function0 that returns Unit. It passes its stored
 * configuration, string and HotspotController to a static HotspotController helper. Kind 0 calls
 * applyPassphrase and any other kind calls applySsid, and both receive the field named ssid as the
 * string.
 */
package app.garvemex.control;

import android.net.wifi.SoftApConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SoftApTask implements Function0 {
    public final int taskKind;
    public final String ssid;
    public final HotspotController manager;
    public final SoftApConfiguration configuration;

    public SoftApTask(SoftApConfiguration configuration, String ssid, HotspotController manager, int taskKind) {
        this.taskKind = taskKind;
        this.configuration = configuration;
        this.ssid = ssid;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        switch (this.taskKind) {
            case 0: {
                HotspotController.applyPassphrase(this.configuration, this.ssid, this.manager);
                return Unit.INSTANCE;
            }
            default: {
                HotspotController.applySsid(this.configuration, this.ssid, this.manager);
                return Unit.INSTANCE;
            }
        }
    }
}
