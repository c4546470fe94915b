// Stand-in for Stripe's PaymentMethodCreateParams (Stripe SDK is not available here): a card payment method to create.
package com.stripe.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PaymentMethodCreateParams {

    private final Card card;
    private final PaymentMethod.BillingDetails billingDetails;

    private PaymentMethodCreateParams(Card card, PaymentMethod.BillingDetails billingDetails) {
        this.card = card;
        this.billingDetails = billingDetails;
    }

    @NonNull
    public static PaymentMethodCreateParams create(@NonNull Card card, @Nullable PaymentMethod.BillingDetails billingDetails) {
        return new PaymentMethodCreateParams(card, billingDetails);
    }

    /** The parameters as the Stripe API would receive them. */
    @NonNull
    public Map<String, Object> toParamMap() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type", "card");
        Map<String, Object> cardParams = new LinkedHashMap<>();
        // A null card or billing value stays in the map as a null entry, whereas the SDK leaves
        // null fields out of its param map.
        cardParams.put("number", card.number);
        cardParams.put("exp_month", card.expiryMonth);
        cardParams.put("exp_year", card.expiryYear);
        cardParams.put("cvc", card.cvc);
        params.put("card", cardParams);
        if (billingDetails != null) {
            Map<String, Object> billingParams = new LinkedHashMap<>();
            billingParams.put("name", billingDetails.name);
            billingParams.put("email", billingDetails.email);
            billingParams.put("phone", billingDetails.phone);
            params.put("billing_details", billingParams);
        }
        return params;
    }

    public static final class Card {

        private final String number;
        private final Integer expiryMonth;
        private final Integer expiryYear;
        private final String cvc;

        Card(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
            this.number = number;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            this.cvc = cvc;
        }
    }
}
