package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body that removes stores from the user's favourites.
 */
public class RemoveFavourite {

    @SerializedName("server_token")
    private String serverToken;

    @SerializedName("user_id")
    private String userId;

    /**
     * Several ids go under the singular key store_id as one JSON array.
     */
    @SerializedName("store_id")
    private List<String> storeIds;

    /**
     * The list is kept as given, not copied.
     */
    public RemoveFavourite(String serverToken, String userId, List<String> storeIds) {
        this.serverToken = serverToken;
        this.userId = userId;
        this.storeIds = storeIds;
    }
}
