// Stand-in for Play Core's com.google.android.play.core.tasks.OnFailureListener (outside library; formerly h6.b_2).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
