package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.Ads;
import com.veldedor.models.datamodels.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * The stores of one delivery category in the booking city, with the server time to work out opening
 * hours against, and the category's ads.
 */
public class StoreResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("stores")
    private ArrayList<Store> stores;

    /**
     * Kept as the raw server string, so opening hours are judged by server time rather than by the
     * device clock.
     */
    @SerializedName("server_time")
    private String serverTime;

    /**
     * Null when the key is absent, so check before showing ads.
     */
    @SerializedName("ads")
    private List<Ads> ads;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<Store> getStores() {
        return stores;
    }

    public String getServerTime() {
        return serverTime;
    }

    public List<Ads> getAds() {
        return ads;
    }
}
