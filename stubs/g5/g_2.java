// Stand-in for Google Play services' Task (outside library, renamed g5.g_2): a result or a failure, handed to listeners on the main looper.
package g5;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class g_2<T> {
    private boolean done;
    private T result;
    private Exception error;
    private final List<Runnable> waiting = new ArrayList<>();

    /** Completes the task with a result, or with a failure when error is not null. */
    public void complete(T result, Exception error) {
        List<Runnable> run;
        synchronized (this) {
            if (done) return;
            done = true;
            this.result = result;
            this.error = error;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : run) post(r);
    }

    /** A task that fails on the main looper, the way an offline service answers. */
    public static <T> g_2<T> failed(String message) {
        g_2<T> task = new g_2<>();
        post(() -> task.complete(null, new Exception(message)));
        return task;
    }

    protected static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on the main looper once the task is complete. */
    protected void when(Runnable r) {
        synchronized (this) {
            if (!done) {
                waiting.add(r);
                return;
            }
        }
        post(r);
    }

    public synchronized Exception getException() {
        return error;
    }

    /** isSuccessful */
    public synchronized boolean u() {
        return done && error == null;
    }

    /** getResult */
    public synchronized T q() {
        if (!done) throw new IllegalStateException("Task is not yet complete");
        if (error != null) throw new RuntimeException(error);
        return result;
    }

    /** addOnCompleteListener(Activity, listener) */
    public g_2<T> c(Activity activity, c_2<T> listener) {
        when(() -> listener.a(this));
        return this;
    }

    /** addOnFailureListener(listener) */
    public g_2<T> g(d_2 listener) {
        when(() -> { if (error != null) listener.c(error); });
        return this;
    }

    /** addOnFailureListener(Activity, listener) */
    public g_2<T> f(Activity activity, d_2 listener) {
        return g(listener);
    }

    /** addOnSuccessListener(listener) */
    public g_2<T> j(e_2<T> listener) {
        when(() -> { if (error == null) listener.a(result); });
        return this;
    }

    /** addOnSuccessListener(Activity, listener) */
    public g_2<T> i(Activity activity, e_2<T> listener) {
        return j(listener);
    }

    /** addOnCanceledListener(Activity, listener): these tasks are never cancelled. */
    public g_2<T> a(Activity activity, b_2 listener) {
        return this;
    }
}
