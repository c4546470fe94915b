// Stand-in for Stripe's PaymentMethod (Stripe SDK is not available here): only the billing details used when creating one.
package com.stripe.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PaymentMethod {

    private PaymentMethod() {
    }

    /**
     * Only name, email and phone are held; unlike the SDK's BillingDetails, there is no address
     * field or setter.
     */
    public static final class BillingDetails {

        @Nullable
        public final String name;
        @Nullable
        public final String email;
        @Nullable
        public final String phone;

        private BillingDetails(String name, String email, String phone) {
            this.name = name;
            this.email = email;
            this.phone = phone;
        }

        public static final class Builder {

            private String name;
            private String email;
            private String phone;

            @NonNull
            public Builder setName(@Nullable String name) {
                this.name = name;
                return this;
            }

            @NonNull
            public Builder setEmail(@Nullable String email) {
                this.email = email;
                return this;
            }

            @NonNull
            public Builder setPhone(@Nullable String phone) {
                this.phone = phone;
                return this;
            }

            @NonNull
            public BillingDetails build() {
                return new BillingDetails(name, email, phone);
            }
        }
    }
}
