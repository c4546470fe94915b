// Stand-in for Stripe's ConfirmPaymentIntentParams (Stripe SDK is not available here): what to confirm a payment intent with.
package com.stripe.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ConfirmPaymentIntentParams {

    private final String clientSecret;
    private final String paymentMethodId;
    private final PaymentMethodCreateParams paymentMethodCreateParams;

    private ConfirmPaymentIntentParams(String clientSecret, String paymentMethodId,
                                       PaymentMethodCreateParams paymentMethodCreateParams) {
        this.clientSecret = clientSecret;
        this.paymentMethodId = paymentMethodId;
        this.paymentMethodCreateParams = paymentMethodCreateParams;
    }

    /** Confirms with a payment method that already exists. */
    @NonNull
    public static ConfirmPaymentIntentParams createWithPaymentMethodId(@NonNull String paymentMethodId,
                                                                       @NonNull String clientSecret) {
        return new ConfirmPaymentIntentParams(clientSecret, paymentMethodId, null);
    }

    /** Confirms with a payment method that is created from these params during confirmation. */
    @NonNull
    public static ConfirmPaymentIntentParams createWithPaymentMethodCreateParams(
            @NonNull PaymentMethodCreateParams paymentMethodCreateParams, @NonNull String clientSecret) {
        return new ConfirmPaymentIntentParams(clientSecret, null, paymentMethodCreateParams);
    }

    @NonNull
    public String getClientSecret() {
        return clientSecret;
    }

    @Nullable
    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    @Nullable
    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        return paymentMethodCreateParams;
    }
}
