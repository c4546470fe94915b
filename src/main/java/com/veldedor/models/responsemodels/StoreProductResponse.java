package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.Product;
import com.veldedor.models.datamodels.ProductGroup;

import java.util.ArrayList;

/**
 * A store's menu in the store's language: its sections with their items, and the product groups
 * (categories) shown as a strip when the store groups its products.
 */
public class StoreProductResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * Null when the key is absent, so check before building the menu.
     */
    @SerializedName("products")
    private ArrayList<Product> products;

    /**
     * May be null or empty; the group strip only applies when the store groups its products.
     */
    @SerializedName("product_groups")
    private ArrayList<ProductGroup> productGroups;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public ArrayList<ProductGroup> getProductGroups() {
        return productGroups;
    }
}
