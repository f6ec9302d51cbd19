package app.capture;

import android.view.Choreographer;

/**
 * Runs its task on the next frame.
 */
public final class FrameCallbackRunner implements Choreographer.FrameCallback {
    public final Runnable task;

    public FrameCallbackRunner(Runnable task) {
        this.task = task;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // The frame time is ignored; the task runs once per posted callback.
        task.run();
    }
}
