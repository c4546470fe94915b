// Stand-in for Stripe's PaymentConfiguration (Stripe SDK is not available here): holds the publishable key set by init.
package com.stripe.android;

import android.content.Context;

import androidx.annotation.NonNull;

public final class PaymentConfiguration {

    private static PaymentConfiguration instance;

    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * The context is ignored; the key is kept only in memory.
     */
    public static synchronized void init(@NonNull Context context, @NonNull String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    /**
     * @throws IllegalStateException when init has not been called yet
     */
    @NonNull
    public static synchronized PaymentConfiguration getInstance(@NonNull Context context) {
        if (instance == null) {
            throw new IllegalStateException("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().");
        }
        return instance;
    }

    @NonNull
    public String getPublishableKey() {
        return publishableKey;
    }
}
