/*
 * Holds one cart line, both as the client builds it and as Gson reads or writes it, with separate
 * fields for unit prices, specification add-ons, quantity-wide totals and tax amounts. The class
 * computes nothing: each total is whatever a caller last set. After changing quantity or
 * specifications, callers must reset the price and tax fields themselves to keep them consistent.
 */
package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One cart line: an item with its chosen specifications and quantity. Prices are per unit
 * except total_item_and_specification_price and total_item_tax, which cover the quantity; tax
 * is the rate in percent.
 */
public class CartProductItems {

    @SerializedName("item_id")
    private String itemId;

    /**
     * uniqueId has only a setter, so it is written out with the line but never read back through
     * this class.
     */
    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("item_name")
    private String itemName;

    @SerializedName("quantity")
    private int quantity;

    /**
     * A list of image URLs rather than the single string that Ads uses.
     */
    @SerializedName("image_url")
    private List<String> imageUrl;

    @SerializedName("details")
    private String details;

    @SerializedName("item_note")
    private String itemNote;

    /**
     * Declared as ArrayList, so setSpecifications only accepts an ArrayList, not any List.
     */
    @SerializedName("specifications")
    private ArrayList<Specifications> specifications;

    /**
     * A unit price; with an item price of 10, a specification price of 2 and a quantity of 3, a
     * caller keeping the documented meanings would set totalItemAndSpecificationPrice to (10 + 2)
     * × 3 = 36.
     */
    @SerializedName("item_price")
    private double itemPrice;

    @SerializedName("total_specification_price")
    private double totalSpecificationPrice;

    /**
     * totalPrice has a setter but no getter, so it is only written for serialization.
     */
    @SerializedName("total_price")
    private double totalPrice;

    @SerializedName("total_item_and_specification_price")
    private double totalItemAndSpecificationPrice;

    /**
     * A rate in percent, not an amount; for example, a rate of 5 on a unit price of 10 corresponds
     * to an itemTax of 10 × 5 / 100 = 0.5.
     */
    @SerializedName("tax")
    private double tax;

    @SerializedName("item_tax")
    private double itemTax;

    @SerializedName("total_specification_tax")
    private double totalSpecificationTax;

    @SerializedName("total_tax")
    private double totalTax;

    /**
     * Covers the whole quantity, while itemTax and totalTax are per unit; a per-unit total tax of
     * 0.6 with a quantity of 3 corresponds to 1.8 here.
     */
    @SerializedName("total_item_tax")
    private double totalItemTax;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(List<String> imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getItemNote() {
        return itemNote;
    }

    public void setItemNote(String itemNote) {
        this.itemNote = itemNote;
    }

    public ArrayList<Specifications> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(ArrayList<Specifications> specifications) {
        this.specifications = specifications;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public double getTotalSpecificationPrice() {
        return totalSpecificationPrice;
    }

    public void setTotalSpecificationPrice(double totalSpecificationPrice) {
        this.totalSpecificationPrice = totalSpecificationPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getTotalItemAndSpecificationPrice() {
        return totalItemAndSpecificationPrice;
    }

    public void setTotalItemAndSpecificationPrice(double totalItemAndSpecificationPrice) {
        this.totalItemAndSpecificationPrice = totalItemAndSpecificationPrice;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getItemTax() {
        return itemTax;
    }

    public void setItemTax(double itemTax) {
        this.itemTax = itemTax;
    }

    public double getTotalSpecificationTax() {
        return totalSpecificationTax;
    }

    public void setTotalSpecificationTax(double totalSpecificationTax) {
        this.totalSpecificationTax = totalSpecificationTax;
    }

    public double getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(double totalTax) {
        this.totalTax = totalTax;
    }

    public double getTotalItemTax() {
        return totalItemTax;
    }

    public void setTotalItemTax(double totalItemTax) {
        this.totalItemTax = totalItemTax;
    }
}
