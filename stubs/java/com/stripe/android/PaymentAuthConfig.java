// Stand-in for Stripe's PaymentAuthConfig (Stripe SDK is not available here): the 3-D Secure settings, kept process-wide by init.
package com.stripe.android;

import androidx.annotation.NonNull;

public final class PaymentAuthConfig {

    private static PaymentAuthConfig instance = new Builder().build();

    private final Stripe3ds2Config stripe3ds2Config;

    private PaymentAuthConfig(Stripe3ds2Config stripe3ds2Config) {
        this.stripe3ds2Config = stripe3ds2Config;
    }

    /**
     * init only stores the config, and nothing in these stubs reads it back, so it changes no
     * confirmation, unlike the SDK, where it sets how 3-D Secure 2 challenges are run.
     */
    public static synchronized void init(@NonNull PaymentAuthConfig config) {
        instance = config;
    }

    public static final class Builder {

        private Stripe3ds2Config stripe3ds2Config = new Stripe3ds2Config.Builder().build();

        @NonNull
        public Builder set3ds2Config(@NonNull Stripe3ds2Config stripe3ds2Config) {
            this.stripe3ds2Config = stripe3ds2Config;
            return this;
        }

        @NonNull
        public PaymentAuthConfig build() {
            return new PaymentAuthConfig(stripe3ds2Config);
        }
    }

    public static final class Stripe3ds2Config {

        /** Challenge timeout in minutes. */
        private final int timeout;
        private final Stripe3ds2UiCustomization uiCustomization;

        private Stripe3ds2Config(int timeout, Stripe3ds2UiCustomization uiCustomization) {
            this.timeout = timeout;
            this.uiCustomization = uiCustomization;
        }

        public static final class Builder {

            private int timeout = 5;
            private Stripe3ds2UiCustomization uiCustomization = new Stripe3ds2UiCustomization.Builder().build();

            /**
             * @param timeout challenge timeout in minutes
             */
            @NonNull
            public Builder setTimeout(int timeout) {
                this.timeout = timeout;
                return this;
            }

            @NonNull
            public Builder setUiCustomization(@NonNull Stripe3ds2UiCustomization uiCustomization) {
                this.uiCustomization = uiCustomization;
                return this;
            }

            @NonNull
            public Stripe3ds2Config build() {
                return new Stripe3ds2Config(timeout, uiCustomization);
            }
        }
    }

    /** Look of the challenge screens; the stand-in shows none, so it carries no settings. */
    public static final class Stripe3ds2UiCustomization {

        private Stripe3ds2UiCustomization() {
        }

        public static final class Builder {

            @NonNull
            public Stripe3ds2UiCustomization build() {
                return new Stripe3ds2UiCustomization();
            }
        }
    }
}
