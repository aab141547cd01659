// Stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener (outside library; formerly g5.e_2).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
