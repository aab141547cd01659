/*
 * Declares scheduling jobs by delay, priority and context, flushing, and clock access.
 */
package storage;

import scheduling.Clock;
import scheduling.JobInfo;

public interface Backend {
    void scheduleJob(long delay, JobInfo.Priority priority, String context);

    void flush();

    Clock getClock();
}
