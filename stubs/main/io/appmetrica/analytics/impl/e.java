// Stand-in for appmetrica's R8-named main-thread watchdog (io.appmetrica.analytics.impl.e): a() is
// the check it posts to the main thread, which marks the thread as responding.
package io.appmetrica.analytics.impl;

import java.util.concurrent.atomic.AtomicBoolean;

public final class e {
    public final AtomicBoolean responded = new AtomicBoolean(false);

    public void a() {
        responded.set(true);
    }
}
