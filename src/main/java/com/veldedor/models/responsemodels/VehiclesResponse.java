/*
 * Holds the Gson-parsed vehicle types for courier bookings, read from the admin_vehicles key, with
 * the success flag and error code; a missing list stays null.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.Vehicle;

import java.util.ArrayList;

/**
 * Vehicle types a courier order can be booked with.
 */
public class VehiclesResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("admin_vehicles")
    private ArrayList<Vehicle> adminVehicles;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<Vehicle> getAdminVehicles() {
        return adminVehicles;
    }
}
