/*
 * Holds one store review as Gson decodes it from the server's JSON, plus two flags that only the
 * app sets. Each annotated field is filled from the key in its annotation, and a key missing from
 * the JSON leaves the field at its Java default (null, 0 or false).
 */
package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's review of a store, with the ids of the users who liked or disliked it. like and
 * dislike are this user's choice as shown on screen.
 */
public class StoreReview {

    @SerializedName("_id")
    private String id;

    @SerializedName("user_detail")
    private User userDetail;

    @SerializedName("user_rating_to_store")
    private double userRatingToStore;

    @SerializedName("user_review_to_store")
    private String userReviewToStore;

    /**
     * A list of user ids, and its getter returns this same list object, so a change made through
     * the getter alters this review.
     */
    @SerializedName("id_of_users_like_store_comment")
    private List<String> idOfUsersLikeStoreComment;

    @SerializedName("id_of_users_dislike_store_comment")
    private List<String> idOfUsersDislikeStoreComment;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * These two have no annotation, so Gson's default naming matches them by their field names;
     * the setters change them after loading.
     */
    private boolean isLike;
    private boolean isDislike;

    public String getId() {
        return id;
    }

    public User getUserDetail() {
        return userDetail;
    }

    public double getUserRatingToStore() {
        return userRatingToStore;
    }

    public String getUserReviewToStore() {
        return userReviewToStore;
    }

    public List<String> getIdOfUsersLikeStoreComment() {
        return idOfUsersLikeStoreComment;
    }

    public List<String> getIdOfUsersDislikeStoreComment() {
        return idOfUsersDislikeStoreComment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public boolean isDislike() {
        return isDislike;
    }

    public void setDislike(boolean dislike) {
        isDislike = dislike;
    }
}
