package app.work;

/**
 * One entry of a TaskHost queue: the action it runs.
 */
public final class QueuedTask {
    /**
     * Run by DelayedTask kind 8 in queue order, until some task marks its TaskHost active.
     */
    public final Runnable action;

    public QueuedTask(Runnable action) {
        this.action = action;
    }
}
