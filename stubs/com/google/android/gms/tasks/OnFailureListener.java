// Stand-in for Google Play services' com.google.android.gms.tasks.OnFailureListener (outside library; formerly g5.d_2).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
