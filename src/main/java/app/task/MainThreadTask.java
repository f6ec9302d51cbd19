package app.task;

import app.garvemex.control.LauncherDisplayManager;
import app.launcher.AppHost;

import response.CallResult;

/**
 * Work posted to the main thread. Kind 1 answers a capture call with the failed copy's result
 * code; kinds 2 and 5 clear the package mapping of the display whose last task went away.
 */
public final class MainThreadTask implements Runnable {
    public final int value;
    public final int kind;
    public final Object owner;

    public MainThreadTask(int value, int kind, Object owner) {
        this.value = value;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Any kind other than 1 and 2, such as 5, goes to LauncherDisplayManager. owner must match
        // the kind, or the cast throws.
        switch (kind) {
            case 1:
                ((CallResult) owner).error("Could not copy the pixels", "result was " + value, null);
                break;
            case 2:
                ((AppHost) owner).clearDisplay(value);
                break;
            default:
                ((LauncherDisplayManager) owner).clearDisplay(value);
                break;
        }
    }
}
