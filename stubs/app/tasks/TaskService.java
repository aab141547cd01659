// Stand-in for Firebase data transport's uploader service (outside library, renamed app.tasks.TaskService): only built, never run here.
package app.tasks;

import android.content.Context;

import clock.Clock;
import config.ServiceSettings;
import store.EventSink;
import store.TaskStore;
import sync.Dispatcher;

import java.util.concurrent.Executor;

public class TaskService {
    TaskService(Context context, ServiceSettings settings, TaskStore store, TaskScheduler scheduler,
            Executor executor, Dispatcher dispatcher, Clock wallClock, Clock uptimeClock, EventSink sink) {
    }
}
