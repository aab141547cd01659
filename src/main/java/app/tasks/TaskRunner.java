/*
 * start hands work to the executor, which asks the dispatcher to run processPending. That loads
 * every pending task from the store and schedules each one with argument 1.
 */
package app.tasks;

import model.PendingTask;
import store.TaskStore;
import sync.Dispatcher;

import java.util.concurrent.Executor;

public class TaskRunner {
    private final Executor executor;
    private final TaskStore store;
    private final TaskScheduler processor;
    private final Dispatcher dispatcher;

    TaskRunner(Executor executor, TaskStore store, TaskScheduler processor, Dispatcher dispatcher) {
        this.executor = executor;
        this.store = store;
        this.processor = processor;
        this.dispatcher = dispatcher;
    }

    /**
     * An empty store schedules nothing, and the null return carries no result.
     */
    private Object processPending() {
        for (PendingTask task : this.store.loadPending()) {
            this.processor.schedule(task, 1);
        }
        return null;
    }

    private void scheduleProcess() {
        this.dispatcher.dispatch(() -> TaskRunner.this.processPending());
    }

    public void start() {
        this.executor.execute(() -> TaskRunner.this.scheduleProcess());
    }
}
