/*
 * Decoded by Gson from the server's cart JSON, and each getter returns the field as decoded. The
 * three lists are the stored objects themselves, so a change made through a getter alters this
 * response. Absent keys leave null lists rather than empty ones.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.Addresses;
import com.veldedor.models.datamodels.CartProducts;

import java.util.ArrayList;

/**
 * The user's cart as kept on the server: its store, city and currency, its items grouped by
 * product, and its addresses.
 */
public class CartResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("cart_id")
    private String cartId;

    @SerializedName("city_id")
    private String cityId;

    @SerializedName("store_id")
    private String storeId;

    @SerializedName("currency")
    private String currency;

    /**
     * Each entry is one CartProducts value, in the order the JSON array lists them.
     */
    @SerializedName("order_details")
    private ArrayList<CartProducts> orderDetails;

    /**
     * Pickup and destination addresses are kept in separate lists of the same Addresses type.
     */
    @SerializedName("pickup_addresses")
    private ArrayList<Addresses> pickupAddresses;

    @SerializedName("destination_addresses")
    private ArrayList<Addresses> destinationAddresses;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCartId() {
        return cartId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getCurrency() {
        return currency;
    }

    public ArrayList<CartProducts> getOrderDetails() {
        return orderDetails;
    }

    public ArrayList<Addresses> getPickupAddresses() {
        return pickupAddresses;
    }

    public ArrayList<Addresses> getDestinationAddresses() {
        return destinationAddresses;
    }
}
