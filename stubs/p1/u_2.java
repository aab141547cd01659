// Stand-in for AndroidX WorkManager's WorkManager (outside library, renamed p1.u_2): runs a request's worker once its delay has passed on the main looper (a periodic one again every period); cancels by tag.
package p1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;

public class u_2 {
    private static u_2 instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<y_2> queued = new ArrayList<>();
    private Context context;

    /** getInstance */
    public static synchronized u_2 d(Context context) {
        if (instance == null) instance = new u_2();
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** enqueue */
    public synchronized void c(y_2 request) {
        queued.add(request);
        handler.postAtTime(() -> run(request), request, SystemClock.uptimeMillis() + request.delayMillis);
    }

    private void run(y_2 request) {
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

    /** cancelAllWorkByTag */
    public synchronized void a(String tag) {
        for (y_2 request : new ArrayList<>(queued)) {
            if (request.tags.contains(tag)) {
                handler.removeCallbacksAndMessages(request);
                queued.remove(request);
            }
        }
    }

    /** pruneWork: finished work keeps no record here. */
    public void f() {
    }
}
