// Stand-in for Firebase data transport's event store (outside library, renamed store.TaskStore).
package store;

import model.PendingTask;

public interface TaskStore {
    Iterable<PendingTask> loadPending();
}
