// Stand-in for Google Play services' Task as the saved-games code names it (outside library, renamed tasks.LevelBoard); listeners run on the main looper.
package tasks;

import com.google.android.gms.tasks.Task;

public class LevelBoard<T> extends Task<T> {

    public LevelBoard<T> addOnCompleteListener(CompletionListener<T> listener) {
        when(() -> listener.onComplete(this));
        return this;
    }

    public LevelBoard<T> addOnFailureListener(FailureListener listener) {
        when(() -> { if (getException() != null) listener.onFailure(getException()); });
        return this;
    }

    /** A continuation that throws fails the returned task. */
    public <R> LevelBoard<R> continueWith(TaskContinuation<T, R> continuation) {
        LevelBoard<R> next = new LevelBoard<>();
        when(() -> {
            try {
                next.complete(continuation.then(this), null);
            } catch (Exception e) {
                next.complete(null, e);
            }
        });
        return next;
    }

    public <R> LevelBoard<R> continueWithTask(TaskContinuation<T, LevelBoard<R>> continuation) {
        LevelBoard<R> next = new LevelBoard<>();
        when(() -> {
            try {
                LevelBoard<R> task = continuation.then(this);
                task.when(() -> next.complete(task.isSuccessful() ? task.getResult() : null, task.getException()));
            } catch (Exception e) {
                next.complete(null, e);
            }
        });
        return next;
    }
}
