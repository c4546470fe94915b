// Stand-in for Google Play services' tasks OnSuccessListener (the library is not served here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
