// Stand-in for an R8-named appmetrica class (io.appmetrica.analytics.impl.n0, not on the build) that
// app.task.DelayedTask kind 6 runs: o() runs the work it was built with.
package io.appmetrica.analytics.impl;

public final class n0_2 {
    public final Runnable work;

    public n0_2(Runnable work) {
        this.work = work;
    }

    public void o() {
        work.run();
    }
}
