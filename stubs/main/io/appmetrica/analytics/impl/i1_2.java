// Stand-in for an R8-named appmetrica class (io.appmetrica.analytics.impl.i1, not on the build) that
// app.task.DelayedTask kinds 4 and 5 run: e() runs the work it was built with; a(tasks) runs each
// task of a batch in order.
package io.appmetrica.analytics.impl;

public final class i1_2 {
    public final Runnable work;

    public i1_2(Runnable work) {
        this.work = work;
    }

    public void e() {
        work.run();
    }

    public static void a(Object[] tasks) {
        for (Object task : tasks) {
            ((i1_2) task).e();
        }
    }
}
