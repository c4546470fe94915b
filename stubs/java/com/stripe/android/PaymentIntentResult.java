// Stand-in for Stripe's PaymentIntentResult (Stripe SDK is not available here): the intent after a confirmation.
package com.stripe.android;

import androidx.annotation.NonNull;

import com.stripe.android.model.PaymentIntent;

public final class PaymentIntentResult {

    private final PaymentIntent intent;

    public PaymentIntentResult(@NonNull PaymentIntent intent) {
        this.intent = intent;
    }

    @NonNull
    public PaymentIntent getIntent() {
        return intent;
    }
}
