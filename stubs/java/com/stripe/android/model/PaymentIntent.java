// Stand-in for Stripe's PaymentIntent (Stripe SDK is not available here): id, status and payment method of a confirmed intent.
package com.stripe.android.model;

import androidx.annotation.Nullable;

public final class PaymentIntent implements StripeIntent {

    private final String id;
    private final Status status;
    private final String paymentMethodId;

    public PaymentIntent(@Nullable String id, @Nullable Status status, @Nullable String paymentMethodId) {
        this.id = id;
        this.status = status;
        this.paymentMethodId = paymentMethodId;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public Status getStatus() {
        return status;
    }

    @Nullable
    public String getPaymentMethodId() {
        return paymentMethodId;
    }
}
