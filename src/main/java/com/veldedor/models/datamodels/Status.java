/*
 * Records one step of an order's or delivery's status history: a numeric status, its date string
 * and an optional image address. It is decoded by Gson and parcelled for screen handoffs, and all
 * three fields are read-only after creation.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * When an order or delivery reached a status, with the photo taken at that step if any.
 */
public class Status implements Parcelable {

    @SerializedName("status")
    private int status;

    /**
     * Kept as the server's string; no date parsing happens in this class.
     */
    @SerializedName("date")
    private String date;

    @SerializedName("image_url")
    private String imageUrl;

    /**
     * Reads status, date and imageUrl in writeToParcel's order; a null imageUrl comes back as
     * null.
     */
    protected Status(Parcel in) {
        status = in.readInt();
        date = in.readString();
        imageUrl = in.readString();
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(date);
        dest.writeString(imageUrl);
    }
}
