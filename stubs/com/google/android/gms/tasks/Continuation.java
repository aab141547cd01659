// Stand-in for Google Play services' com.google.android.gms.tasks.Continuation (outside library; formerly tasks.TaskContinuation).
package com.google.android.gms.tasks;

public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
