package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.OrderPayment;
import com.veldedor.models.datamodels.User;

/**
 * The invoice of a delivered order (or the quote of a courier order): its bill, how it is paid and
 * who delivered it.
 */
public class InvoiceResponse {

    /**
     * Gson leaves keys absent from the reply at field defaults, so a missing flag reads false, a
     * missing error code 0 and a missing object null.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("currency")
    private String currency;

    /**
     * Name of the payment method, e.g. "Cash".
     */
    @SerializedName("payment")
    private String payment;

    @SerializedName("order_payment")
    private OrderPayment orderPayment;

    /**
     * Null when the reply has no provider_detail key, so check before reading the provider.
     */
    @SerializedName("provider_detail")
    private User providerDetail;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPayment() {
        return payment;
    }

    public OrderPayment getOrderPayment() {
        return orderPayment;
    }

    public User getProviderDetail() {
        return providerDetail;
    }
}
