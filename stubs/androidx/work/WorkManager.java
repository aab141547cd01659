// Stand-in for AndroidX WorkManager's androidx.work.WorkManager (outside library; formerly p1.u_2): runs a request's worker once its delay has passed on the main looper (a periodic one again every period); cancels by tag.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs each worker's doWork on the main looper, unlike WorkManager, which uses a background thread
 * and keeps enqueued work across app restarts; here requests live only in this process's memory.
 */
public class WorkManager {
    private static WorkManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<WorkRequest> queued = new ArrayList<>();
    private Context context;

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) instance = new WorkManager();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized void enqueue(WorkRequest request) {
        queued.add(request);
        handler.postAtTime(() -> run(request), request, SystemClock.uptimeMillis() + request.delayMillis);
    }

    private void run(WorkRequest request) {
        synchronized (this) {
            if (request.periodMillis > 0) {
                handler.postAtTime(() -> run(request), request, SystemClock.uptimeMillis() + request.periodMillis);
            } else {
                queued.remove(request);
            }
        }
        try {
            request.worker.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.tags)).doWork();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void cancelAllWorkByTag(String tag) {
        for (WorkRequest request : new ArrayList<>(queued)) {
            if (request.tags.contains(tag)) {
                handler.removeCallbacksAndMessages(request);
                queued.remove(request);
            }
        }
    }

    /** Finished work keeps no record here. */
    public void pruneWork() {
    }
}
