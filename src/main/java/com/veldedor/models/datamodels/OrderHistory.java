/*
 * Holds an order of the history list as Gson reads it, with the store nested as a Store object.
 * Apart from Gson, only createdAt can be set, through setCreatedAt, which is how the date header
 * rows get their single value. Their other fields stay null, zero or false.
 */
package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A finished or cancelled order of the history list. The list also holds date header rows,
 * which are OrderHistory objects with only createdAt set.
 */
public class OrderHistory {

    @SerializedName("_id")
    private String id;

    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("delivery_type")
    private int deliveryType;

    @SerializedName("order_status")
    private int orderStatus;

    /**
     * May be null, as on a date header row, so callers must check it before reading from it.
     */
    @SerializedName("store_detail")
    private Store storeDetail;

    @SerializedName("currency")
    private String currency;

    @SerializedName("total")
    private double total;

    @SerializedName("refund_amount")
    private double refundAmount;

    public String getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public Store getStoreDetail() {
        return storeDetail;
    }

    public String getCurrency() {
        return currency;
    }

    public double getTotal() {
        return total;
    }

    public double getRefundAmount() {
        return refundAmount;
    }
}
