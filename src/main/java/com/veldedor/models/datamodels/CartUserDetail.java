/*
 * Holds one contact for Gson and for passing between Android components as a Parcelable; the
 * no-argument constructor lets the client build one and fill it through the setters. The Parcel
 * constructor reads the five strings in the order writeToParcel writes them: name, email, country
 * phone code, phone, image URL. Changing the order or the count on one side only would shift every
 * later field.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Contact of a pickup or delivery address: who hands over or receives the order.
 */
public class CartUserDetail implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("phone")
    private String phone;

    @SerializedName("image_url")
    private String imageUrl;

    /**
     * Gson can also use this constructor; it leaves every field null until it is set.
     */
    public CartUserDetail() {
    }

    protected CartUserDetail(Parcel in) {
        name = in.readString();
        email = in.readString();
        countryPhoneCode = in.readString();
        phone = in.readString();
        imageUrl = in.readString();
    }

    public static final Creator<CartUserDetail> CREATOR = new Creator<CartUserDetail>() {
        @Override
        public CartUserDetail createFromParcel(Parcel in) {
            return new CartUserDetail(in);
        }

        @Override
        public CartUserDetail[] newArray(int size) {
            return new CartUserDetail[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * countryPhoneCode, phone and imageUrl have setters but no getters here, so they only come
     * back out through Gson output or the Parcel.
     */
    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(countryPhoneCode);
        dest.writeString(phone);
        dest.writeString(imageUrl);
    }
}
