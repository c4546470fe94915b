/*
 * Holds the Gson-parsed list of the user's past orders with the success flag and error code;
 * orderList is null rather than empty when the JSON lacks order_list.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.OrderHistory;

import java.util.List;

/**
 * The user's past orders in a date range.
 */
public class OrderHistoryResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("order_list")
    private List<OrderHistory> orderList;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<OrderHistory> getOrderList() {
        return orderList;
    }
}
