// Stand-in for Google Play services' tasks OnFailureListener (the library is not served here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
