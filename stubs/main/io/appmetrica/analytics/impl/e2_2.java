// Stand-in for appmetrica's R8-named app set id provider (io.appmetrica.analytics.impl.e2):
// a(provider) is its timeout task, which releases whoever waits for the id.
package io.appmetrica.analytics.impl;

import java.util.concurrent.CountDownLatch;

public final class e2_2 {
    public final CountDownLatch latch = new CountDownLatch(1);

    public static void a(e2_2 provider) {
        provider.latch.countDown();
    }
}
