// Stand-in for androidx.lifecycle:lifecycle-process's ProcessLifecycleOwner: the resumed/started
// counters, the sent flags and the registry that DelayedTask kind 1 (its delayed pause/stop
// dispatch) reads and drives; the real class keeps them private.
package androidx.lifecycle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    public int resumedCounter = 0;
    public int startedCounter = 0;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
