// Stand-in for Google Play services' com.google.android.gms.tasks.TaskCompletionSource (outside library; formerly tasks.TaskSource).
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public void setResult(T result) {
        task.complete(result, null);
    }

    public Task<T> getTask() {
        return task;
    }
}
