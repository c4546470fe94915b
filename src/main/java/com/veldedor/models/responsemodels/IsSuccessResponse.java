/*
 * Holds a Gson-parsed reply whose main content is the success flag, with an error code and message
 * for failures. The payment fields stay at their Java defaults (false, 0 or null) when the server
 * leaves them out.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of calls that only report success, plus the payment fields of the order and wallet calls.
 */
public class IsSuccessResponse {

    @SerializedName("success")
    private boolean success;

    /**
     * Stays 0 when the JSON has no error_code, so it only carries meaning after isSuccess() has
     * returned false.
     */
    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("client_secret")
    private String clientSecret;

    @SerializedName("payment_method")
    private String paymentMethod;

    @SerializedName("is_payment_paid")
    private boolean isPaymentPaid;

    @SerializedName("is_use_wallet")
    private boolean isWalletUse;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }

    public boolean isWalletUse() {
        return isWalletUse;
    }
}
