// Stand-in for Play Core's com.google.android.play.core.tasks.OnSuccessListener (outside library; formerly h6.c_2).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
