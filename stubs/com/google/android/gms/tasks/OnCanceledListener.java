// Stand-in for Google Play services' com.google.android.gms.tasks.OnCanceledListener (outside library; formerly g5.b_2).
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
