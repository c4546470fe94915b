/*
 * Holds five values that Gson reads from the reply's JSON keys: a success flag, an error code, a
 * message and two ids. Absent keys leave null, false or 0.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of adding to the cart: the server cart's id and city.
 */
public class AddCartResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("cart_id")
    private String cartId;

    @SerializedName("city_id")
    private String cityId;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getCartId() {
        return cartId;
    }

    public String getCityId() {
        return cityId;
    }
}
