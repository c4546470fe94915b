/*
 * Holds a menu category's name and image address as read by Gson; both are read-only and stay null
 * if the JSON lacks them.
 */
package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A product category of a store menu.
 */
public class ProductGroup {

    @SerializedName("name")
    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
