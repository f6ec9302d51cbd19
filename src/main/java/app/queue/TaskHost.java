package app.queue;

import java.util.ArrayList;
import java.util.List;

/**
 * Queued tasks run in order, until one of them sets activeTask to a task that must end first.
 */
public final class TaskHost {
    public final List<Object> pendingTasks = new ArrayList<>();
    /**
     * When not null, the queue waits until this task ends.
     */
    public Object activeTask;
}
