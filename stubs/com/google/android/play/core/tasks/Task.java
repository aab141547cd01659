// Stand-in for Play Core's com.google.android.play.core.tasks.Task (outside library; formerly h6.d_2); listeners run on the main looper.
package com.google.android.play.core.tasks;

public class Task<T> extends com.google.android.gms.tasks.Task<T> {

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        when(() -> { if (getException() == null) listener.onSuccess(getResult()); });
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        when(() -> { if (getException() != null) listener.onFailure(getException()); });
        return this;
    }
}
