// Stand-in for Google Play services' com.google.android.gms.tasks.Task (outside library; formerly g5.g_2, and tasks.LevelBoard for the saved-games code and async.AsyncResult for the installations API): a result or a failure, handed to listeners on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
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
    public static <T> Task<T> failed(String message) {
        Task<T> task = new Task<>();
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

    public synchronized boolean isSuccessful() {
        return done && error == null;
    }

    public synchronized T getResult() {
        if (!done) throw new IllegalStateException("Task is not yet complete");
        if (error != null) throw new RuntimeException(error);
        return result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        when(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        when(() -> { if (error != null) listener.onFailure(error); });
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        when(() -> { if (error == null) listener.onSuccess(result); });
        return this;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<T> listener) {
        return addOnSuccessListener(listener);
    }

    /** These tasks are never cancelled. */
    public Task<T> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        when(() -> listener.onComplete(this));
        return this;
    }

    /** A continuation that throws fails the returned task. */
    public <R> Task<R> continueWith(Continuation<T, R> continuation) {
        Task<R> next = new Task<>();
        when(() -> {
            try {
                next.complete(continuation.then(this), null);
            } catch (Exception e) {
                next.complete(null, e);
            }
        });
        return next;
    }

    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        Task<R> next = new Task<>();
        when(() -> {
            try {
                Task<R> task = continuation.then(this);
                task.when(() -> next.complete(task.isSuccessful() ? task.getResult() : null, task.getException()));
            } catch (Exception e) {
                next.complete(null, e);
            }
        });
        return next;
    }
}
