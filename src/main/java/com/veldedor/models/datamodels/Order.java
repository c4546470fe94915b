/*
 * Holds a running order as Gson reads it, plus three provider fields without @SerializedName that
 * the client sets after loading, and parcels all of them between Android components. Gson still
 * maps the unannotated fields by their Java names, so they stay null unless a setter fills them or
 * the JSON carries those keys. The Parcel constructor and writeToParcel must list all seventeen
 * fields in the same order and with matching types.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A running order of the user. Delivery type 2 is a courier order. The provider's name and
 * image are not sent with the order; they are filled in on the client from the invoice.
 */
public class Order implements Parcelable {

    @SerializedName("_id")
    private String id;

    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("store_id")
    private String storeId;

    @SerializedName("store_name")
    private String storeName;

    @SerializedName("store_image")
    private String storeImage;

    @SerializedName("currency")
    private String currency;

    /**
     * A bare double amount, with the currency kept as a separate string; nothing here rounds or
     * formats it.
     */
    @SerializedName("total")
    private double total;

    @SerializedName("delivery_type")
    private int deliveryType;

    @SerializedName("order_status")
    private int orderStatus;

    @SerializedName("delivery_status")
    private int deliveryStatus;

    @SerializedName("is_order_change")
    private boolean isOrderChange;

    /**
     * Kept as the server's string; it is not parsed into a date here.
     */
    @SerializedName("created_at")
    private String createdAt;

    /**
     * Minutes.
     */
    @SerializedName("total_time")
    private double totalTime;

    @SerializedName("provider_id")
    private String providerId;

    private String providerFirstName;
    private String providerLastName;
    private String providerImage;

    /**
     * Lets the client build an empty order; every field stays null, zero or false until it is set.
     */
    public Order() {
    }

    protected Order(Parcel in) {
        id = in.readString();
        uniqueId = in.readInt();
        storeId = in.readString();
        storeName = in.readString();
        storeImage = in.readString();
        currency = in.readString();
        total = in.readDouble();
        deliveryType = in.readInt();
        orderStatus = in.readInt();
        deliveryStatus = in.readInt();
        // Booleans cross the Parcel as one byte: 1 or 0 on write, and any non-zero byte reads as
        // true.
        isOrderChange = in.readByte() != 0;
        createdAt = in.readString();
        // Read as a double right after createdAt, matching the write order; reading it as an int
        // would shift every later field.
        totalTime = in.readDouble();
        providerId = in.readString();
        // The three provider strings come last, mirroring writeToParcel; a null one comes back as
        // null.
        providerFirstName = in.readString();
        providerLastName = in.readString();
        providerImage = in.readString();
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public String getId() {
        return id;
    }

    /**
     * Apart from storeName, id is the only server field with a setter; the others come only from
     * Gson or a Parcel.
     */
    public void setId(String id) {
        this.id = id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreImage() {
        return storeImage;
    }

    public String getCurrency() {
        return currency;
    }

    public double getTotal() {
        return total;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public boolean isOrderChange() {
        return isOrderChange;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public void setProviderFirstName(String providerFirstName) {
        this.providerFirstName = providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public void setProviderLastName(String providerLastName) {
        this.providerLastName = providerLastName;
    }

    public String getProviderImage() {
        return providerImage;
    }

    public void setProviderImage(String providerImage) {
        this.providerImage = providerImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(uniqueId);
        dest.writeString(storeId);
        dest.writeString(storeName);
        dest.writeString(storeImage);
        dest.writeString(currency);
        dest.writeDouble(total);
        dest.writeInt(deliveryType);
        dest.writeInt(orderStatus);
        dest.writeInt(deliveryStatus);
        dest.writeByte((byte) (isOrderChange ? 1 : 0));
        dest.writeString(createdAt);
        dest.writeDouble(totalTime);
        dest.writeString(providerId);
        dest.writeString(providerFirstName);
        dest.writeString(providerLastName);
        dest.writeString(providerImage);
    }
}
