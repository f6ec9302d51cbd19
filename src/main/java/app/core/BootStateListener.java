/*
 * Event-stream handler for BootManager. On listen, it stores the given sink in one of
 * BootManager's static sink fields and calls startPrimary or startSecondary with the App instance
 * as context; on cancel, it clears that field. kind 0 means the primary stream, and any other
 * value means the secondary one.
 */
package app.core;

import android.content.Context;

import com.example.car_launcher.App;
import com.example.car_launcher.BootManager;

// kind selects which of the two BootManager streams this handler serves.
public final class BootStateListener implements ServiceCallback {

    public final int kind;
    public final BootManager manager;

    public BootStateListener(BootManager manager, int id) {
        this.kind = id;
        this.manager = manager;

    }

    /**
     * The sink is set before the start call, so anything sent through it during start finds it in
     * place.
     */
    @Override
    public final void onListen(Object obj, EventSink token) {
        BootManager manager = this.manager;

        switch (this.kind) {
            case 0: {
                BootManager.primaryEventSink = token;
                App app = App.instance;
                Context ctx = App.instance;
                // getClass() here only throws a NullPointerException early when manager is null,
                // because the start call is static.
                manager.getClass();
                BootManager.startPrimary(ctx);
                return;
            }
            default: {
                BootManager.secondaryEventSink = token;
                App app = App.instance;
                Context ctx = App.instance;
                manager.getClass();
                BootManager.startSecondary(ctx);
                return;
            }
        }

    }

    @Override
    public final void onCancel() {
        switch (this.kind) {
            case 0:
                BootManager.primaryEventSink = null;
                return;
            default:
                BootManager.secondaryEventSink = null;
                return;
        }

    }
}
