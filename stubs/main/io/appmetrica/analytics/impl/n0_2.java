// Stand-in for an R8-named appmetrica component (io.appmetrica.analytics.impl.n0): o() runs the
// work it was built with.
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
