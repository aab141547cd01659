// Stand-in for Play Core's com.google.android.play.core.tasks.Task (outside library; formerly h6.d_2); listeners run on the main looper.
package com.google.android.play.core.tasks;

import g5.g_2;

public class Task<T> extends g_2<T> {

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        when(() -> { if (getException() == null) listener.onSuccess(q()); });
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        when(() -> { if (getException() != null) listener.onFailure(getException()); });
        return this;
    }
}
