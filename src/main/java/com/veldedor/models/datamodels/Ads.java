package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * An advert of the carousels; it opens its store when storeId is set.
 */
public class Ads {

    /**
     * The class has only getters, so its fields are filled only by Gson from the server's JSON.
     */
    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("ads_detail")
    private String adsDetail;

    @SerializedName("store_id")
    private String storeId;

    @SerializedName("store")
    private Store store;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAdsDetail() {
        return adsDetail;
    }

    public String getStoreId() {
        return storeId;
    }

    public Store getStore() {
        return store;
    }
}
