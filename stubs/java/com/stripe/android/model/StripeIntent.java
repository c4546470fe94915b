// Stand-in for Stripe's StripeIntent (Stripe SDK is not available here): the intent statuses.
package com.stripe.android.model;

public interface StripeIntent {

    enum Status {
        Canceled,
        Processing,
        RequiresAction,
        RequiresConfirmation,
        RequiresPaymentMethod,
        Succeeded,
        RequiresCapture
    }
}
