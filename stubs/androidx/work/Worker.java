// Stand-in for AndroidX WorkManager's Worker (outside library): its doWork() is what the WorkManager stand-in runs.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {

    public Worker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public abstract ListenableWorker.Result doWork();
}
