// Stand-in for an R8-named appmetrica class (io.appmetrica.analytics.impl.e, not on the build) that
// app.task.DelayedTask kind 2 runs: a() runs the work it was built with.
package io.appmetrica.analytics.impl;

public final class e {
    public final Runnable work;

    public e(Runnable work) {
        this.work = work;
    }

    public void a() {
        work.run();
    }
}
