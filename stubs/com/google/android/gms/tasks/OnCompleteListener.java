// Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener (outside library; formerly g5.c_2).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
