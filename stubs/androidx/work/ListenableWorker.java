// Stand-in for AndroidX WorkManager's ListenableWorker (outside library).
package androidx.work;

import android.content.Context;

import java.util.Set;

/**
 * Holds the worker's application context and the tags handed to it in WorkerParameters.
 */
public abstract class ListenableWorker {
    private final Context context;
    private final WorkerParameters params;

    public ListenableWorker(Context context, WorkerParameters params) {
        this.context = context.getApplicationContext();
        this.params = params;
    }

    public final Context getApplicationContext() {
        return context;
    }

    public final Set<String> getTags() {
        return params.tags;
    }

    public abstract static class Result {
        public static Result success() {
            return new Result() {};
        }
    }
}
