/*
 * One vehicle type from the server, decoded by Gson, with a selection flag that the app toggles
 * through setSelected; that flag is the only field that can change after loading.
 */
package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle type a courier order can be booked with. selected marks the one picked in the list.
 */
public class Vehicle {

    @SerializedName("_id")
    private String id;

    @SerializedName("vehicle_name")
    private String vehicleName;

    @SerializedName("description")
    private String description;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;

    /**
     * This field has no annotation, so Gson's default naming keys it by its field name; it stays
     * false unless set.
     */
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
