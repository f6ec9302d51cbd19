package app.core

import android.content.IIntentSender
import android.content.Intent
import android.content.IntentSender
import java.util.concurrent.SynchronousQueue

internal class IntentSenderResultBridge {
    @JvmField val resultQueue: SynchronousQueue<Any?> = SynchronousQueue()

    val callbackStub: IIntentSender.Stub? = IntentQueueSender(this)

    val intentSender: IntentSender
        get() = IntentSender(callbackStub as IIntentSender)

    /**
     * Blocks until the callback stub offers an Intent; SynchronousQueue holds nothing, so the
     * sender also waits here.
     */
    fun awaitResult(): Intent {
        try {
            return resultQueue.take() as Intent
        } catch (interruptedException: InterruptedException) {
            throw RuntimeException(interruptedException)
        }
    }
}
