/*
 * Maps the Gson reply for one past order into nested objects. The top level carries the success
 * flag and error code, then the order itself (OrderDetail), its cart (CartDetail), its bill, the
 * currency and payment name, the store, the user and a status list. Values arrive through Gson
 * field reflection rather than constructors or setters. Only the two rating flags on OrderDetail
 * have setters; every other value is read-only once parsed.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.Addresses;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.datamodels.OrderPayment;
import com.veldedor.models.datamodels.Status;
import com.veldedor.models.datamodels.Store;
import com.veldedor.models.datamodels.User;

import java.util.ArrayList;

/**
 * Everything about one past order: the order, its cart (items and addresses), its bill, the
 * store and the provider (user) who delivered it, and the status history of the delivery.
 */
public class OrderHistoryDetailResponse {

    /**
     * False when the request failed; the other fields may then be absent from the JSON and stay
     * null or 0.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("order_detail")
    private OrderDetail orderDetail;

    @SerializedName("cart_detail")
    private CartDetail cartDetail;

    /**
     * The order's bill, parsed into the shared OrderPayment model rather than a type of its own.
     */
    @SerializedName("order_payment_detail")
    private OrderPayment orderPaymentDetail;

    @SerializedName("currency")
    private String currency;

    /**
     * Name of the payment method, e.g. "Cash".
     */
    @SerializedName("payment")
    private String payment;

    @SerializedName("store")
    private Store store;

    @SerializedName("user")
    private User user;

    /**
     * Delivery statuses (the order's own are in order_detail).
     */
    @SerializedName("status_time")
    private ArrayList<Status> statusTime;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    public CartDetail getCartDetail() {
        return cartDetail;
    }

    public OrderPayment getOrderPaymentDetail() {
        return orderPaymentDetail;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPayment() {
        return payment;
    }

    public Store getStore() {
        return store;
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns the parsed list itself, not a copy, so changes made through it alter this response;
     * null when status_time is absent.
     */
    public ArrayList<Status> getStatusTime() {
        return statusTime;
    }

    /**
     * The order. Delivery type 2 is a courier order; order status 25 is completed.
     */
    public static class OrderDetail {

        @SerializedName("_id")
        private String id;

        /**
         * A numeric id kept apart from the string _id above; the two are separate JSON keys.
         */
        @SerializedName("unique_id")
        private int uniqueId;

        @SerializedName("store_id")
        private String storeId;

        @SerializedName("delivery_type")
        private int deliveryType;

        @SerializedName("order_status")
        private int orderStatus;

        /**
         * Kept as the raw server string; turning it into a date is left to the caller.
         */
        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("total_order_price")
        private double totalOrderPrice;

        /**
         * Gson fills this directly from is_user_rated_to_store by reflection, whatever the setter
         * below does.
         */
        @SerializedName("is_user_rated_to_store")
        private boolean isUserRatedToStore;

        @SerializedName("is_user_rated_to_provider")
        private boolean isUserRatedToProvider;

        /**
         * Null when the JSON has no courier_items_images key, so check it before iterating.
         */
        @SerializedName("courier_items_images")
        private ArrayList<String> courierItemsImages;

        @SerializedName("status_time")
        private ArrayList<Status> statusTime;

        public String getId() {
            return id;
        }

        public int getUniqueId() {
            return uniqueId;
        }

        public String getStoreId() {
            return storeId;
        }

        public int getDeliveryType() {
            return deliveryType;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public double getTotalOrderPrice() {
            return totalOrderPrice;
        }

        public boolean isUserRatedToStore() {
            return isUserRatedToStore;
        }

        /**
         * One of only two setters in this class, so the flag can be changed on the parsed object
         * without parsing the reply again.
         */
        public void setUserRatedToStore(boolean userRatedToStore) {
            isUserRatedToStore = userRatedToStore;
        }

        public boolean isUserRatedToProvider() {
            return isUserRatedToProvider;
        }

        public void setUserRatedToProvider(boolean userRatedToProvider) {
            isUserRatedToProvider = userRatedToProvider;
        }

        public ArrayList<String> getCourierItemsImages() {
            return courierItemsImages;
        }

        public ArrayList<Status> getStatusTime() {
            return statusTime;
        }
    }

    /**
     * The order's cart: its items grouped by product, and its pickup and destination addresses.
     */
    public static class CartDetail {

        /**
         * Cart lines in the same CartProducts model that CurrentBooking keeps for the local cart.
         */
        @SerializedName("order_details")
        private ArrayList<CartProducts> orderDetails;

        /**
         * Uses the same Addresses model as CurrentBooking's pickup and destination lists.
         */
        @SerializedName("pickup_addresses")
        private ArrayList<Addresses> pickupAddresses;

        @SerializedName("destination_addresses")
        private ArrayList<Addresses> destinationAddresses;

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
}
