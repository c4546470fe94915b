// Stand-in for Stripe's Card model (Stripe SDK is not available here): the card entered in CardMultilineWidget.
package com.stripe.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Card {

    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String UNIONPAY = "UnionPay";
    public static final String UNKNOWN = "Unknown";

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    private Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    /**
     * @param number card number, digits only
     * @param expYear four-digit year
     */
    @NonNull
    public static Card create(@Nullable String number, @Nullable Integer expMonth, @Nullable Integer expYear,
                              @Nullable String cvc) {
        // The number is kept exactly as passed, unlike the SDK's Card, which removes spaces and
        // dashes from it, so here brand and last 4 are right only for a digits-only number.
        return new Card(number, expMonth, expYear, cvc);
    }

    /** The brand name told by the number's leading digits. */
    @NonNull
    public String getBrand() {
        return brandOf(number);
    }

    @Nullable
    public String getLast4() {
        if (number == null || number.length() < 4) {
            return null;
        }
        return number.substring(number.length() - 4);
    }

    @NonNull
    public PaymentMethodCreateParams.Card toPaymentMethodParamsCard() {
        return new PaymentMethodCreateParams.Card(number, expMonth, expYear, cvc);
    }

    @NonNull
    public static String brandOf(@Nullable String number) {
        if (number == null || number.isEmpty()) {
            return UNKNOWN;
        }
        if (startsWithAny(number, "34", "37")) {
            return AMERICAN_EXPRESS;
        } else if (startsWithAny(number, "60", "64", "65")) {
            return DISCOVER;
        } else if (startsWithAny(number, "35")) {
            return JCB;
        } else if (startsWithAny(number, "300", "301", "302", "303", "304", "305", "309", "36", "38", "39")) {
            return DINERS_CLUB;
        } else if (startsWithAny(number, "4")) {
            return VISA;
        } else if (startsWithAny(number, "2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229",
                "223", "224", "225", "226", "227", "228", "229", "23", "24", "25", "26", "270", "271", "2720",
                "50", "51", "52", "53", "54", "55", "67")) {
            return MASTERCARD;
        } else if (startsWithAny(number, "62")) {
            return UNIONPAY;
        }
        return UNKNOWN;
    }

    private static boolean startsWithAny(String number, String... prefixes) {
        for (String prefix : prefixes) {
            if (number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
