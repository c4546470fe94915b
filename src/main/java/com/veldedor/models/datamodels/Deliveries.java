/*
 * Holds one delivery category as Gson reads it from the server, and parcels it between Android
 * components. It has only getters and a Parcel constructor, with no public constructor, so
 * instances come from Gson or from CREATOR. The Parcel constructor and writeToParcel must keep the
 * same order for all eight fields.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A delivery category of the home screen (food, groceries, courier...). Type 2 is courier.
 */
public class Deliveries implements Parcelable {

    @SerializedName("_id")
    private String id;

    @SerializedName("delivery_name")
    private String deliveryName;

    @SerializedName("delivery_type")
    private int deliveryType;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("map_pin_url")
    private String mapPinUrl;

    /**
     * Written with writeStringList and read with createStringArrayList, a matching pair for a list
     * of strings that also brings a null list back as null.
     */
    @SerializedName("famous_products_tags")
    private ArrayList<String> famousProductsTags;

    @SerializedName("is_store_can_create_group")
    private boolean isStoreCanCreateGroup;

    protected Deliveries(Parcel in) {
        id = in.readString();
        deliveryName = in.readString();
        // Reads ints and strings at exactly the positions writeToParcel uses; a Parcel holds no
        // field names, so a mismatched order puts values into the wrong fields.
        deliveryType = in.readInt();
        iconUrl = in.readString();
        imageUrl = in.readString();
        mapPinUrl = in.readString();
        famousProductsTags = in.createStringArrayList();
        // The flag is one byte, 1 for true and 0 for false, and any non-zero byte reads back as
        // true.
        isStoreCanCreateGroup = in.readByte() != 0;
    }

    public static final Creator<Deliveries> CREATOR = new Creator<Deliveries>() {
        @Override
        public Deliveries createFromParcel(Parcel in) {
            return new Deliveries(in);
        }

        @Override
        public Deliveries[] newArray(int size) {
            return new Deliveries[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getDeliveryName() {
        return deliveryName;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMapPinUrl() {
        return mapPinUrl;
    }

    public ArrayList<String> getFamousProductsTags() {
        return famousProductsTags;
    }

    public boolean isStoreCanCreateGroup() {
        return isStoreCanCreateGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(deliveryName);
        dest.writeInt(deliveryType);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        dest.writeString(mapPinUrl);
        dest.writeStringList(famousProductsTags);
        dest.writeByte((byte) (isStoreCanCreateGroup ? 1 : 0));
    }
}
