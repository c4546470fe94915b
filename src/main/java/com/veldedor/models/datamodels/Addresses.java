/*
 * Holds one pickup or destination address, as Gson maps it from JSON keys and as it travels
 * between screens in a Parcel. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so adding or moving a field means changing both.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A pickup or destination address of a cart or order. address_type is "pickup" or "destination";
 * user_type 2 is a store, 7 a user.
 */
public class Addresses implements Parcelable {

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    @SerializedName("address_type")
    private String addressType;

    @SerializedName("note")
    private String note;

    /**
     * This is a primitive, so a missing user_type in the JSON, or an object whose user type was
     * never set, leaves 0.
     */
    @SerializedName("user_type")
    private int userType;

    /**
     * [latitude, longitude].
     */
    @SerializedName("location")
    private List<Double> location;

    @SerializedName("user_details")
    private CartUserDetail userDetails;

    public Addresses() {
    }

    /**
     * Null strings, a null location list and null user details survive the round trip, because
     * Parcel writes markers for them.
     */
    protected Addresses(Parcel in) {
        address = in.readString();
        city = in.readString();
        addressType = in.readString();
        note = in.readString();
        userType = in.readInt();
        // The class loader lets the list's Double values be read back.
        location = in.readArrayList(Double.class.getClassLoader());
        userDetails = in.readParcelable(CartUserDetail.class.getClassLoader());
    }

    public static final Creator<Addresses> CREATOR = new Creator<Addresses>() {
        @Override
        public Addresses createFromParcel(Parcel in) {
            return new Addresses(in);
        }

        @Override
        public Addresses[] newArray(int size) {
            return new Addresses[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * City, address type, note and user type have no getters here; Gson and the parcel methods
     * read those fields directly.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public List<Double> getLocation() {
        return location;
    }

    public void setLocation(List<Double> location) {
        this.location = location;
    }

    public CartUserDetail getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(CartUserDetail userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * No file descriptors are written, so there are no content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(addressType);
        dest.writeString(note);
        dest.writeInt(userType);
        dest.writeList(location);
        // The flags are passed through to the nested user details.
        dest.writeParcelable(userDetails, flags);
    }
}
