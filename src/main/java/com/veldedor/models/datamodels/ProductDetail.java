/*
 * Carries a menu section's display name and numeric id, decoded by Gson and passable between
 * screens as a Parcelable. The public no-arg constructor lets client code create one and fill it
 * through the setters.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Name and unique id of a product (a menu section grouping items).
 */
public class ProductDetail implements Parcelable {

    @SerializedName("name")
    private String name;

    /**
     * Stays 0 when the JSON has no unique_id, since Gson leaves unmatched primitive fields at
     * their default.
     */
    @SerializedName("unique_id")
    private int uniqueId;

    public ProductDetail() {
    }

    /**
     * Reads name and then uniqueId, the same order writeToParcel writes them; swapping either side
     * would break decoding.
     */
    protected ProductDetail(Parcel in) {
        name = in.readString();
        uniqueId = in.readInt();
    }

    public static final Creator<ProductDetail> CREATOR = new Creator<ProductDetail>() {
        @Override
        public ProductDetail createFromParcel(Parcel in) {
            return new ProductDetail(in);
        }

        @Override
        public ProductDetail[] newArray(int size) {
            return new ProductDetail[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(uniqueId);
    }
}
