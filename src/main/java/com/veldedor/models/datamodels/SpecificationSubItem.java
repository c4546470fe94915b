/*
 * Models one selectable option of a specification group, with its own price; it is decoded by Gson
 * and parcelled inside a Specifications list. Only the selection flag can change after creation,
 * through setIsDefaultSelected, so one object records both the server's default and the user's
 * later choice.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of a specification (e.g. "Large" of "Size"); is_default_selected is also the
 * user's current choice.
 */
public class SpecificationSubItem implements Parcelable {

    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("name")
    private String name;

    /**
     * Price of this option as sent by the server; there is no setter, so it stays fixed after
     * decoding.
     */
    @SerializedName("price")
    private double price;

    @SerializedName("is_default_selected")
    private boolean isDefaultSelected;

    /**
     * Reads uniqueId, name, price and then the flag byte, matching writeToParcel; the flag reads
     * true for any non-zero byte.
     */
    protected SpecificationSubItem(Parcel in) {
        uniqueId = in.readInt();
        name = in.readString();
        price = in.readDouble();
        isDefaultSelected = in.readByte() != 0;
    }

    public static final Creator<SpecificationSubItem> CREATOR = new Creator<SpecificationSubItem>() {
        @Override
        public SpecificationSubItem createFromParcel(Parcel in) {
            return new SpecificationSubItem(in);
        }

        @Override
        public SpecificationSubItem[] newArray(int size) {
            return new SpecificationSubItem[size];
        }
    };

    public int getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public boolean isIsDefaultSelected() {
        return isDefaultSelected;
    }

    public void setIsDefaultSelected(boolean isDefaultSelected) {
        this.isDefaultSelected = isDefaultSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uniqueId);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeByte((byte) (isDefaultSelected ? 1 : 0));
    }
}
