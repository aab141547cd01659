// Stand-in for Firebase data transport's work scheduler (outside library, renamed app.tasks.TaskScheduler).
package app.tasks;

import model.PendingTask;

public interface TaskScheduler {
    void schedule(PendingTask task, int attempt);
}
