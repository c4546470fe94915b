// Stand-in for Stripe's ApiResultCallback (Stripe SDK is not available here): receives a result or an error.
package com.stripe.android;

import androidx.annotation.NonNull;

public interface ApiResultCallback<ResultType> {

    void onSuccess(@NonNull ResultType result);

    void onError(@NonNull Exception e);
}
