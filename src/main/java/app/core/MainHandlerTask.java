/*
 * Timer task that, each time it fires on the timer thread, posts a DelayedTask built with 11 and
 * the owning SessionController to the main-thread handler of the controller's context.
 */
package app.core;

import android.os.Handler;

import java.util.TimerTask;

import app.task.DelayedTask;

public final class MainHandlerTask extends TimerTask {

    public final SessionController owner;

    public MainHandlerTask(SessionController owner) {
        this.owner = owner;

    }

    @Override
    public final void run() {
        SessionController controller = this.owner;
        Handler handler = controller.getContext().getMainThreadHandler();
        Runnable task = new DelayedTask(11, controller);
        handler.post(task);
    }
}
