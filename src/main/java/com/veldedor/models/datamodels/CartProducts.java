/*
 * Groups the cart lines of one product for Gson serialization and for the client's cart, with
 * setters on every field so the cart can be rebuilt or edited in place. The two totals are stored,
 * not derived. After an item in the list is added, removed or changed, a caller must reset them or
 * they go stale.
 */
package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The cart lines of one product (menu section), with their summed price and tax.
 */
public class CartProducts {

    @SerializedName("product_id")
    private String productId;

    @SerializedName("product_name")
    private String productName;

    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("items")
    private ArrayList<CartProductItems> items;

    /**
     * Stands for the sum of the items' line totals; lines of 36 and 12 give 48. Nothing in this
     * class does the summing.
     */
    @SerializedName("total_product_item_price")
    private double totalProductItemPrice;

    @SerializedName("total_item_tax")
    private double totalItemTax;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public ArrayList<CartProductItems> getItems() {
        return items;
    }

    public void setItems(ArrayList<CartProductItems> items) {
        this.items = items;
    }

    public double getTotalProductItemPrice() {
        return totalProductItemPrice;
    }

    public void setTotalProductItemPrice(double totalProductItemPrice) {
        this.totalProductItemPrice = totalProductItemPrice;
    }

    public double getTotalItemTax() {
        return totalItemTax;
    }

    public void setTotalItemTax(double totalItemTax) {
        this.totalItemTax = totalItemTax;
    }
}
