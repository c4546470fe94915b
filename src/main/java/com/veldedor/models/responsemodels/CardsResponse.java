/*
 * Gson fills only the keys present in the reply, so which of card, cards, client secret and
 * payment method is set depends on the call; the rest stay null.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.Card;

import java.util.List;

/**
 * Reply of the card calls: one card (add, select), all cards, or a Stripe intent to confirm.
 */
public class CardsResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("card")
    private Card card;

    @SerializedName("cards")
    private List<Card> cards;

    /**
     * Both Stripe values are plain strings copied from the reply, and nothing here checks them.
     */
    @SerializedName("client_secret")
    private String clientSecret;

    @SerializedName("payment_method")
    private String paymentMethod;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Card getCard() {
        return card;
    }

    public List<Card> getCards() {
        return cards;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }
}
