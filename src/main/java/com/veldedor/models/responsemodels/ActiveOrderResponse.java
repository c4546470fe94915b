/*
 * Combines an order with its delivery state: Gson fills the Order fields and the fields declared
 * here from the same JSON object, and the object can be passed between Android components as a
 * Parcelable. Parceling is layered. The Parcel constructor calls super(in) before reading its own
 * fields, and writeToParcel calls super.writeToParcel first, so Order's part always comes first in
 * the parcel and this class's fourteen fields follow in one fixed order. Provider is a nested
 * Parcelable holding the deliverer's name, image and phone, and it is parceled inside this object.
 */
package com.veldedor.models.responsemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.Addresses;
import com.veldedor.models.datamodels.Order;
import com.veldedor.models.datamodels.Status;

import java.util.ArrayList;

/**
 * Status of a running order: the order itself plus its provider, confirmation codes, estimated
 * time and status history. It is an Order, so screens that take an order accept it too.
 */
public class ActiveOrderResponse extends Order {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("is_user_pick_up_order")
    private boolean isUserPickUpOrder;

    @SerializedName("is_confirmation_code_required_at_complete_delivery")
    private boolean isConfirmationCodeRequiredAtCompleteDelivery;

    @SerializedName("is_confirmation_code_required_at_pickup_delivery")
    private boolean isConfirmationCodeRequiredAtPickupDelivery;

    /**
     * Two separate codes are kept, one for pickup and one for completion, each paired with its own
     * required flag above.
     */
    @SerializedName("confirmation_code")
    private String confirmationCode;

    @SerializedName("confirmation_code_for_pick_up_delivery")
    private String confirmationCodeForPickUpDelivery;

    /**
     * Decoded as a double, so fractional minutes from the JSON are kept as sent.
     */
    @SerializedName("estimated_time_for_delivery_in_min")
    private double estimatedTimeForDeliveryInMin;

    @SerializedName("order_cancellation_charge")
    private double orderCancellationCharge;

    /**
     * Comes from the nested "provider" object in the JSON and stays null when that key is absent.
     * A null provider is parceled and read back as null by writeParcelable and readParcelable.
     */
    @SerializedName("provider")
    private Provider provider;

    @SerializedName("provider_rate")
    private double providerRate;

    @SerializedName("destination_addresses")
    private ArrayList<Addresses> destinationAddresses;

    @SerializedName("order_status_details")
    private ArrayList<Status> orderStatusDetails;

    @SerializedName("delivery_status_details")
    private ArrayList<Status> deliveryStatusDetails;

    protected ActiveOrderResponse(Parcel in) {
        // This call must run first because writeToParcel writes Order's fields before this
        // class's, so the reads line up with the writes.
        super(in);
        success = in.readByte() != 0;
        errorCode = in.readInt();
        isUserPickUpOrder = in.readByte() != 0;
        isConfirmationCodeRequiredAtCompleteDelivery = in.readByte() != 0;
        isConfirmationCodeRequiredAtPickupDelivery = in.readByte() != 0;
        confirmationCode = in.readString();
        confirmationCodeForPickUpDelivery = in.readString();
        estimatedTimeForDeliveryInMin = in.readDouble();
        orderCancellationCharge = in.readDouble();
        // Passing Provider's class loader lets the parcel rebuild the nested object. This read
        // must sit between the two doubles, exactly where writeParcelable sits in writeToParcel.
        provider = in.readParcelable(Provider.class.getClassLoader());
        providerRate = in.readDouble();
        destinationAddresses = in.createTypedArrayList(Addresses.CREATOR);
        // Both status histories use the same Status creator and are read in the order they were
        // written: order statuses, then delivery statuses.
        orderStatusDetails = in.createTypedArrayList(Status.CREATOR);
        deliveryStatusDetails = in.createTypedArrayList(Status.CREATOR);
    }

    public static final Creator<ActiveOrderResponse> CREATOR = new Creator<ActiveOrderResponse>() {
        @Override
        public ActiveOrderResponse createFromParcel(Parcel in) {
            return new ActiveOrderResponse(in);
        }

        @Override
        public ActiveOrderResponse[] newArray(int size) {
            return new ActiveOrderResponse[size];
        }
    };

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isUserPickUpOrder() {
        return isUserPickUpOrder;
    }

    public boolean isConfirmationCodeRequiredAtCompleteDelivery() {
        return isConfirmationCodeRequiredAtCompleteDelivery;
    }

    public boolean isConfirmationCodeRequiredAtPickupDelivery() {
        return isConfirmationCodeRequiredAtPickupDelivery;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public String getConfirmationCodeForPickUpDelivery() {
        return confirmationCodeForPickUpDelivery;
    }

    public double getEstimatedTimeForDeliveryInMin() {
        return estimatedTimeForDeliveryInMin;
    }

    public double getOrderCancellationCharge() {
        return orderCancellationCharge;
    }

    public Provider getProvider() {
        return provider;
    }

    public double getProviderRate() {
        return providerRate;
    }

    public ArrayList<Addresses> getDestinationAddresses() {
        return destinationAddresses;
    }

    public ArrayList<Status> getOrderStatusDetails() {
        return orderStatusDetails;
    }

    public ArrayList<Status> getDeliveryStatusDetails() {
        return deliveryStatusDetails;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes Order's fields first; the Parcel constructor depends on this order through its
        // super(in) call.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(errorCode);
        dest.writeByte((byte) (isUserPickUpOrder ? 1 : 0));
        dest.writeByte((byte) (isConfirmationCodeRequiredAtCompleteDelivery ? 1 : 0));
        dest.writeByte((byte) (isConfirmationCodeRequiredAtPickupDelivery ? 1 : 0));
        dest.writeString(confirmationCode);
        dest.writeString(confirmationCodeForPickUpDelivery);
        dest.writeDouble(estimatedTimeForDeliveryInMin);
        dest.writeDouble(orderCancellationCharge);
        // The flags value is passed on to the nested Provider, so it is written under the same
        // conditions as this object.
        dest.writeParcelable(provider, flags);
        dest.writeDouble(providerRate);
        dest.writeTypedList(destinationAddresses);
        dest.writeTypedList(orderStatusDetails);
        dest.writeTypedList(deliveryStatusDetails);
    }

    /**
     * The provider (driver) delivering the order.
     */
    public static class Provider implements Parcelable {

        /**
         * Gson fills these from the keys of the "provider" object, and any key left out stays
         * null.
         */
        @SerializedName("name")
        private String name;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("phone")
        private String phone;

        /**
         * Reads name, image and phone in the order writeToParcel writes them.
         */
        protected Provider(Parcel in) {
            name = in.readString();
            imageUrl = in.readString();
            phone = in.readString();
        }

        public static final Creator<Provider> CREATOR = new Creator<Provider>() {
            @Override
            public Provider createFromParcel(Parcel in) {
                return new Provider(in);
            }

            @Override
            public Provider[] newArray(int size) {
                return new Provider[size];
            }
        };

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getPhone() {
            return phone;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(imageUrl);
            dest.writeString(phone);
        }
    }
}
