/*
 * Deferred hotspot change, run as a Kotlin Function0. invoke applies the stored string to config
 * through the stored HotspotController, using applySsid when mode is 0 and applyPassphrase for any
 * other mode. Both branches return Unit.
 */
package app.device;

import android.net.wifi.SoftApConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HotspotConfigAction implements Function0 {
    public final int mode;
    public final SoftApConfiguration config;
    public final String ssid;
    public final HotspotController manager;

    public HotspotConfigAction(SoftApConfiguration config, String ssid, HotspotController manager, int mode) {
        this.mode = mode;
        this.config = config;
        this.ssid = ssid;
        this.manager = manager;
    }

    @Override
    public Object invoke() {
        switch (mode) {
            case 0:
                HotspotController.applySsid(config, ssid, manager);
                return Unit.INSTANCE;
            default:
                HotspotController.applyPassphrase(config, ssid, manager);
                return Unit.INSTANCE;
        }
    }
}
