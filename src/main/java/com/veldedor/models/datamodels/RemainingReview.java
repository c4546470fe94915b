package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A completed order of the user's that is not rated yet.
 */
public class RemainingReview {

    /**
     * There are no setters, so both fields come only from JSON and are 0 or null when absent.
     */
    @SerializedName("order_id")
    private String orderId;

    @SerializedName("order_unique_id")
    private int orderUniqueId;

    public String getOrderId() {
        return orderId;
    }

    public int getOrderUniqueId() {
        return orderUniqueId;
    }
}
