package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A section of a store menu with its items. productFiltered is the menu filter's tick for the
 * section; all sections start ticked.
 */
public class Product {

    @SerializedName("product_detail")
    private ProductDetail productDetail;

    @SerializedName("items")
    private ArrayList<ProductItem> items;

    /**
     * Gson builds Product through its implicit no-arg constructor, so this initializer runs and
     * parsed sections start ticked. Without a no-arg constructor, Gson would skip it and leave
     * false.
     */
    private boolean isProductFiltered = true;

    public ProductDetail getProductDetail() {
        return productDetail;
    }

    public ArrayList<ProductItem> getItems() {
        return items;
    }

    public boolean isProductFiltered() {
        return isProductFiltered;
    }

    public void setProductFiltered(boolean productFiltered) {
        isProductFiltered = productFiltered;
    }

    /**
     * A copy with its own item list (the items themselves are shared), so the list can be
     * changed without touching this section.
     */
    public Product copy() {
        Product product = new Product();
        // The detail object is shared, so renaming it on the copy renames the original.
        product.productDetail = productDetail;
        // A null item list becomes an empty one, so a copy's getItems never returns null.
        product.items = items == null ? new ArrayList<ProductItem>() : new ArrayList<>(items);
        product.isProductFiltered = isProductFiltered;
        return product;
    }
}
