// Stand-in for Stripe's Stripe client (Stripe SDK and servers are not available here): card payments answer unpaid unless a test switches them to succeed.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The real client runs card authentication in its own screen and hands the outcome back through the
 * host's onActivityResult, where {@link #onPaymentResult} turns it into a {@link PaymentIntentResult}.
 * Here no Stripe server can be reached, so the outcome is handed back at once (on the main looper):
 * an error "Card payments are unavailable", or, after {@link #setTestOutcomeSucceeded}(true), a
 * Succeeded intent whose ids are derived from the client secret and the payment method.
 */
public class Stripe {

    public static final int PAYMENT_REQUEST_CODE = 50000;

    private static final String EXTRA_INTENT_ID = "com.stripe.android.intent_id";
    private static final String EXTRA_PAYMENT_METHOD_ID = "com.stripe.android.payment_method_id";
    private static final String EXTRA_STATUS = "com.stripe.android.status";
    private static final String EXTRA_ERROR = "com.stripe.android.error";

    private static volatile boolean testOutcomeSucceeded;

    private final String publishableKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(@NonNull Context context, @NonNull String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * For tests only: true makes every later confirmation succeed, false (the default) leaves them unpaid.
     */
    public static void setTestOutcomeSucceeded(boolean succeeded) {
        testOutcomeSucceeded = succeeded;
    }

    public void confirmPayment(@NonNull final Activity activity, @NonNull ConfirmPaymentIntentParams params) {
        final Intent result = confirm(params);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                // onActivityResult is protected on Activity; this is the call the system makes when
                // an activity started for result finishes.
                try {
                    Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    method.setAccessible(true);
                    method.invoke(activity, PAYMENT_REQUEST_CODE, Activity.RESULT_OK, result);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot deliver the payment result", e);
                }
            }
        });
    }

    public void confirmPayment(@NonNull final Fragment fragment, @NonNull ConfirmPaymentIntentParams params) {
        final Intent result = confirm(params);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_OK, result);
                }
            }
        });
    }

    /**
     * Reads a result that confirmPayment handed back and reports it to the callback on the main looper.
     *
     * @return false when the result is not a payment result (another request code or no data)
     */
    public boolean onPaymentResult(int requestCode, @Nullable Intent data,
                                   @NonNull final ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null
                || !(data.hasExtra(EXTRA_STATUS) || data.hasExtra(EXTRA_ERROR))) {
            return false;
        }
        final String error = data.getStringExtra(EXTRA_ERROR);
        final PaymentIntent paymentIntent = error != null ? null : new PaymentIntent(
                data.getStringExtra(EXTRA_INTENT_ID),
                StripeIntent.Status.valueOf(data.getStringExtra(EXTRA_STATUS)),
                data.getStringExtra(EXTRA_PAYMENT_METHOD_ID));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paymentIntent == null) {
                    callback.onError(new Exception(error));
                } else {
                    callback.onSuccess(new PaymentIntentResult(paymentIntent));
                }
            }
        });
        return true;
    }

    /** Decides the outcome of a confirmation and packs it as the authentication screen would return it. */
    private Intent confirm(ConfirmPaymentIntentParams params) {
        Intent result = new Intent();
        if (!testOutcomeSucceeded) {
            result.putExtra(EXTRA_ERROR, "Card payments are unavailable");
            return result;
        }
        result.putExtra(EXTRA_INTENT_ID, intentIdOf(params.getClientSecret()));
        result.putExtra(EXTRA_PAYMENT_METHOD_ID, paymentMethodIdOf(params));
        // Always Succeeded, never RequiresAction, so no 3-D Secure challenge ever runs, unlike
        // Stripe.
        result.putExtra(EXTRA_STATUS, StripeIntent.Status.Succeeded.name());
        return result;
    }

    /** A client secret is "<intent id>_secret_<secret>"; any other text gets an id derived from it. */
    private static String intentIdOf(String clientSecret) {
        int end = clientSecret.indexOf("_secret_");
        return end > 0 ? clientSecret.substring(0, end) : "pi_" + idPart(clientSecret);
    }

    private String paymentMethodIdOf(ConfirmPaymentIntentParams params) {
        if (params.getPaymentMethodId() != null) {
            return params.getPaymentMethodId();
        }
        PaymentMethodCreateParams createParams = params.getPaymentMethodCreateParams();
        // The same key and card give the same id on every confirmation, unlike Stripe, which
        // creates a new payment method each time.
        return "pm_" + idPart(publishableKey + createParams.toParamMap());
    }

    private static String idPart(String seed) {
        // A name-based UUID keeps ids repeatable: the same seed always gives the same 24 hex
        // characters, where Stripe's servers issue fresh ids.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 24);
    }
}
