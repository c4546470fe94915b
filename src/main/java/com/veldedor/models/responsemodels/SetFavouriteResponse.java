package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of adding or removing favourite stores: the user's favourite store ids now.
 */
public class SetFavouriteResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * The whole list after the change, not just the ids added or removed; null when the key is
     * absent.
     */
    @SerializedName("favourite_stores")
    private List<String> favouriteStores;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<String> getFavouriteStores() {
        return favouriteStores;
    }
}
