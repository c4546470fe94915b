/*
 * Holds the Gson-parsed position of the delivery provider, its heading and its pin image, with the
 * success flag and error code.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Where the delivery provider is: [latitude, longitude], heading in degrees, and the map pin image.
 */
public class ProviderLocationResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * Null when provider_location is absent, and the JSON may give fewer than two numbers, so
     * check the size before reading indexes 0 and 1.
     */
    @SerializedName("provider_location")
    private List<Double> providerLocation;

    @SerializedName("bearing")
    private double bearing;

    @SerializedName("map_pin_image_url")
    private String mapPinImageUrl;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Double> getProviderLocation() {
        return providerLocation;
    }

    public double getBearing() {
        return bearing;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }
}
