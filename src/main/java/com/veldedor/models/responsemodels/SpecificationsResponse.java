/*
 * Holds the Gson-parsed specification groups of one item with the success flag and error code; the
 * list is the parsed object itself and is null when specifications is missing.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.Specifications;

import java.util.List;

/**
 * The specification groups of one item, in the store's language.
 */
public class SpecificationsResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("specifications")
    private List<Specifications> specifications;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Specifications> getSpecifications() {
        return specifications;
    }
}
