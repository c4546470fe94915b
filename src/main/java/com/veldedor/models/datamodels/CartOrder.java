/*
 * A request body that is only written: callers fill it through the setters, and Gson serializes it
 * under the @SerializedName keys, so the server sees the JSON names, not the Java field names. It
 * has no getters, so this class never reads the values back. It also computes nothing, so the
 * totals and the product list must be set to agree before sending.
 */
package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body that puts the whole local cart on the server (store cart or courier order).
 * A guest is identified by androidId (sent as the cart unique token) and an empty user id.
 */
public class CartOrder {

    @SerializedName("user_type")
    private int userType;

    @SerializedName("user_id")
    private String userId;

    /**
     * Stored as androidId but serialized as cart_unique_token, so setAndroidId is what sets the
     * cart token the server sees.
     */
    @SerializedName("cart_unique_token")
    private String androidId;

    @SerializedName("server_token")
    private String serverToken;

    @SerializedName("store_id")
    private String storeId;

    @SerializedName("city_id")
    private String cityId;

    @SerializedName("country_id")
    private String countryId;

    @SerializedName("delivery_type")
    private int deliveryType;

    /**
     * Cart lines grouped by product; each CartProducts carries its own items and summed totals,
     * and the order totals below are set separately rather than computed from this list.
     */
    @SerializedName("order_details")
    private List<CartProducts> products;

    @SerializedName("pickup_addresses")
    private List<Addresses> pickupAddresses;

    @SerializedName("destination_addresses")
    private List<Addresses> destinationAddresses;

    /**
     * These totals are primitive doubles, so an unset total is sent as 0.0 rather than left out,
     * unlike null strings and lists, which a default Gson omits.
     */
    @SerializedName("cart_order_total_price")
    private double cartOrderTotalPrice;

    @SerializedName("cart_order_total_tax_price")
    private double cartOrderTotalTaxPrice;

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setProducts(List<CartProducts> products) {
        this.products = products;
    }

    public void setPickupAddresses(List<Addresses> pickupAddresses) {
        this.pickupAddresses = pickupAddresses;
    }

    public void setDestinationAddresses(List<Addresses> destinationAddresses) {
        this.destinationAddresses = destinationAddresses;
    }

    public void setCartOrderTotalPrice(double cartOrderTotalPrice) {
        this.cartOrderTotalPrice = cartOrderTotalPrice;
    }

    public void setCartOrderTotalTaxPrice(double cartOrderTotalTaxPrice) {
        this.cartOrderTotalTaxPrice = cartOrderTotalTaxPrice;
    }
}
