/*
 * Holds two Gson-parsed lists for one store, the reviews already written and the orders still
 * waiting for a rating, together with the success flag and error code.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.RemainingReview;
import com.veldedor.models.datamodels.StoreReview;

import java.util.ArrayList;

/**
 * A store's reviews, and the user's completed orders from that store that are not rated yet.
 */
public class ReviewResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("store_review_list")
    private ArrayList<StoreReview> storeReviewList;

    /**
     * Null, not empty, when remaining_review_list is absent, so callers check it before iterating.
     */
    @SerializedName("remaining_review_list")
    private ArrayList<RemainingReview> remainingReviewList;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<StoreReview> getStoreReviewList() {
        return storeReviewList;
    }

    public ArrayList<RemainingReview> getRemainingReviewList() {
        return remainingReviewList;
    }
}
