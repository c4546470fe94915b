/*
 * Holds one order's payment summary in two forms: decoded by Gson from the server's JSON keys, and
 * carried between Android components as a Parcelable. Gson fills the fields reflectively. The
 * Parcel constructor and writeToParcel form a pair that must handle the same fields in the same
 * order and with the same types. Every member after construction is a read-only getter, so an
 * instance keeps exactly what the server sent, and no amount is recomputed on the client.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The bill of an order: how it was paid, time and distance, and the amounts the invoice rows
 * are built from. Amounts are in the order's currency, time in minutes, distance in km or
 * miles (is_distance_unit_mile).
 */
public class OrderPayment implements Parcelable {

    /**
     * Server-side identifier of this payment record; a null value passes through writeString and
     * readString unchanged.
     */
    @SerializedName("_id")
    private String id;

    /**
     * Read straight from the JSON "total" key; the class never checks it against the payment parts
     * or invoice rows below.
     */
    @SerializedName("total")
    private double total;

    @SerializedName("total_time")
    private double totalTime;

    @SerializedName("total_distance")
    private double totalDistance;

    /**
     * Tells callers how to label totalDistance; the distance number itself is not converted
     * anywhere in this class.
     */
    @SerializedName("is_distance_unit_mile")
    private boolean isDistanceUnitMile;

    @SerializedName("is_user_pick_up_order")
    private boolean isUserPickUpOrder;

    @SerializedName("is_payment_mode_cash")
    private boolean isPaymentModeCash;

    @SerializedName("is_store_pay_delivery_fees")
    private boolean isStorePayDeliveryFees;

    @SerializedName("is_promo_for_delivery_service")
    private boolean isPromoForDeliveryService;

    @SerializedName("is_min_fare_applied")
    private boolean isMinFareApplied;

    /**
     * The wallet, cash, card and promo parts are kept as separate values, and nothing here forces
     * them to add up to total.
     */
    @SerializedName("wallet_payment")
    private double walletPayment;

    @SerializedName("cash_payment")
    private double cashPayment;

    @SerializedName("card_payment")
    private double cardPayment;

    @SerializedName("promo_payment")
    private double promoPayment;

    // Invoice rows: the delivery service part, then the items part.

    @SerializedName("total_base_price")
    private double totalBasePrice;

    @SerializedName("total_distance_price")
    private double totalDistancePrice;

    @SerializedName("total_time_price")
    private double totalTimePrice;

    @SerializedName("total_admin_tax_price")
    private double totalAdminTaxPrice;

    @SerializedName("total_delivery_price")
    private double totalDeliveryPrice;

    @SerializedName("total_cart_price")
    private double totalCartPrice;

    @SerializedName("total_store_tax_price")
    private double totalStoreTaxPrice;

    @SerializedName("total_order_price")
    private double totalOrderPrice;

    @SerializedName("tip_amount")
    private double tipAmount;

    /**
     * Only CREATOR calls this, when rebuilding from a parcel. Each read must mirror the matching
     * write in writeToParcel: reading a double where a byte was written shifts every later field
     * and yields wrong values rather than an error.
     */
    protected OrderPayment(Parcel in) {
        id = in.readString();
        total = in.readDouble();
        totalTime = in.readDouble();
        totalDistance = in.readDouble();
        // Booleans travel as a single byte written as 1 or 0, and any non-zero byte reads back as
        // true.
        isDistanceUnitMile = in.readByte() != 0;
        isUserPickUpOrder = in.readByte() != 0;
        isPaymentModeCash = in.readByte() != 0;
        isStorePayDeliveryFees = in.readByte() != 0;
        isPromoForDeliveryService = in.readByte() != 0;
        isMinFareApplied = in.readByte() != 0;
        walletPayment = in.readDouble();
        cashPayment = in.readDouble();
        cardPayment = in.readDouble();
        promoPayment = in.readDouble();
        totalBasePrice = in.readDouble();
        totalDistancePrice = in.readDouble();
        totalTimePrice = in.readDouble();
        totalAdminTaxPrice = in.readDouble();
        totalDeliveryPrice = in.readDouble();
        totalCartPrice = in.readDouble();
        totalStoreTaxPrice = in.readDouble();
        totalOrderPrice = in.readDouble();
        tipAmount = in.readDouble();
    }

    /**
     * Required by Parcelable: the framework looks up this static field by name to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<OrderPayment> CREATOR = new Creator<OrderPayment>() {
        @Override
        public OrderPayment createFromParcel(Parcel in) {
            return new OrderPayment(in);
        }

        @Override
        public OrderPayment[] newArray(int size) {
            return new OrderPayment[size];
        }
    };

    public String getId() {
        return id;
    }

    public double getTotal() {
        return total;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public boolean isDistanceUnitMile() {
        return isDistanceUnitMile;
    }

    public boolean isUserPickUpOrder() {
        return isUserPickUpOrder;
    }

    public boolean isPaymentModeCash() {
        return isPaymentModeCash;
    }

    public boolean isStorePayDeliveryFees() {
        return isStorePayDeliveryFees;
    }

    public boolean isPromoForDeliveryService() {
        return isPromoForDeliveryService;
    }

    public boolean isMinFareApplied() {
        return isMinFareApplied;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public double getCashPayment() {
        return cashPayment;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public double getTotalBasePrice() {
        return totalBasePrice;
    }

    public double getTotalDistancePrice() {
        return totalDistancePrice;
    }

    public double getTotalTimePrice() {
        return totalTimePrice;
    }

    public double getTotalAdminTaxPrice() {
        return totalAdminTaxPrice;
    }

    /**
     * Base + distance + time price + admin tax: the "total service cost".
     */
    public double getTotalDeliveryPrice() {
        // Returns the server's value; the client does not add the four parts itself, so whatever
        // the JSON holds is what callers show.
        return totalDeliveryPrice;
    }

    public double getTotalCartPrice() {
        return totalCartPrice;
    }

    public double getTotalStoreTaxPrice() {
        return totalStoreTaxPrice;
    }

    /**
     * Cart price + store tax: the "total item cost".
     */
    public double getTotalOrderPrice() {
        // Like getTotalDeliveryPrice, this is the stored JSON value and not a sum computed from
        // getTotalCartPrice and getTotalStoreTaxPrice.
        return totalOrderPrice;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout: id, three doubles, six flag bytes, then
        // thirteen doubles. A new field must be written and read at the same position here and in
        // the constructor.
        dest.writeString(id);
        dest.writeDouble(total);
        dest.writeDouble(totalTime);
        dest.writeDouble(totalDistance);
        dest.writeByte((byte) (isDistanceUnitMile ? 1 : 0));
        dest.writeByte((byte) (isUserPickUpOrder ? 1 : 0));
        dest.writeByte((byte) (isPaymentModeCash ? 1 : 0));
        dest.writeByte((byte) (isStorePayDeliveryFees ? 1 : 0));
        dest.writeByte((byte) (isPromoForDeliveryService ? 1 : 0));
        dest.writeByte((byte) (isMinFareApplied ? 1 : 0));
        dest.writeDouble(walletPayment);
        dest.writeDouble(cashPayment);
        dest.writeDouble(cardPayment);
        dest.writeDouble(promoPayment);
        dest.writeDouble(totalBasePrice);
        dest.writeDouble(totalDistancePrice);
        dest.writeDouble(totalTimePrice);
        dest.writeDouble(totalAdminTaxPrice);
        dest.writeDouble(totalDeliveryPrice);
        dest.writeDouble(totalCartPrice);
        dest.writeDouble(totalStoreTaxPrice);
        dest.writeDouble(totalOrderPrice);
        dest.writeDouble(tipAmount);
    }
}
