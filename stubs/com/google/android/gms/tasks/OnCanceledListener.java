// Stand-in for Play services' task cancellation listener.
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
