// Stand-in for an R8-named appmetrica class (io.appmetrica.analytics.impl.e2, not on the build) that
// app.task.DelayedTask kind 3 hands to its static a(): that runs the work the instance was built with.
package io.appmetrica.analytics.impl;

public final class e2_2 {
    public final Runnable work;

    public e2_2(Runnable work) {
        this.work = work;
    }

    public static void a(e2_2 task) {
        task.work.run();
    }
}
