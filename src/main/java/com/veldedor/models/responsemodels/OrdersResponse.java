/*
 * Holds the Gson-parsed running orders with the success flag and error code; getOrderList returns
 * the parsed list itself, which is null if order_list is missing.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.Order;

import java.util.List;

/**
 * The user's running orders.
 */
public class OrdersResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("order_list")
    private List<Order> orderList;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Order> getOrderList() {
        return orderList;
    }
}
