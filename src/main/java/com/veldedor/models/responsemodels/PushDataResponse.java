package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Data of an order push notification, as passed to the tracking screens.
 */
public class PushDataResponse {

    /**
     * No success or error_code keys: a notification carries only these two values.
     */
    @SerializedName("order_id")
    private String orderId;

    @SerializedName("store_name")
    private String storeName;

    public String getOrderId() {
        return orderId;
    }

    public String getStoreName() {
        return storeName;
    }
}
