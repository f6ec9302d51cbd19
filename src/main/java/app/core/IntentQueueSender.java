/*
 * Binder-side IntentSender that puts each Intent it is sent onto the bridge's resultQueue, waiting
 * up to five seconds for room; all other send arguments are ignored.
 */
package app.core;

import android.content.IIntentReceiver;
import android.content.IIntentSender;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

public final class IntentQueueSender extends IIntentSender.Stub {
    public final IntentSenderResultBridge queue;

    public IntentQueueSender(IntentSenderResultBridge bridge) {
        this.queue = bridge;
    }

    @Override
    public final void send(int code, Intent intent, String resolvedType, IBinder whitelistToken, IIntentReceiver finishedReceiver, String requiredPermission, Bundle options) {
        try {
            // If the queue is still full after five seconds, offer returns false and the intent is
            // not queued.
            this.queue.resultQueue.offer(intent, 5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt while waiting is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
