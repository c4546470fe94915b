/*
 * Describes one payment choice offered at checkout, as read by Gson, with setters so the client
 * can build an entry of its own in place of server data.
 */
package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A payment method offered at checkout. The cash entry (id "0") is added by the client.
 */
public class PaymentGateway {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Separates the cash entry from gateway entries; it is set either from JSON or through
     * setPaymentModeCash.
     */
    @SerializedName("is_payment_mode_cash")
    private boolean isPaymentModeCash;

    @SerializedName("payment_key")
    private String paymentKey;

    /**
     * Stays null for an entry built on the client unless setPaymentKeyId is called.
     */
    @SerializedName("payment_key_id")
    private String paymentKeyId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPaymentModeCash() {
        return isPaymentModeCash;
    }

    public void setPaymentModeCash(boolean paymentModeCash) {
        isPaymentModeCash = paymentModeCash;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public String getPaymentKeyId() {
        return paymentKeyId;
    }

    public void setPaymentKeyId(String paymentKeyId) {
        this.paymentKeyId = paymentKeyId;
    }
}
