/*
 * Represents one menu item, decoded by Gson and passed between screens as a Parcelable, together
 * with its specification groups. Those groups are Parcelable too, as are their sub items, so the
 * whole tree travels in one parcel. Server fields have only getters. Specifications, quantity,
 * instruction and currency have setters, so a screen can load a cart line's choices and values
 * into the item before showing or re-parcelling it. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a store menu with all its specification groups. currency is set on the client;
 * quantity and instruction carry a cart line's values when the item is opened for editing.
 */
public class ProductItem implements Parcelable {

    @SerializedName("_id")
    private String id;

    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("name")
    private String name;

    @SerializedName("details")
    private String details;

    @SerializedName("price")
    private double price;

    /**
     * Both prices come as sent by the server; the class neither compares them nor computes a
     * discount.
     */
    @SerializedName("item_price_without_offer")
    private double itemPriceWithoutOffer;

    /**
     * Image addresses in server order; a null list stays null through writeStringList and
     * createStringArrayList.
     */
    @SerializedName("image_url")
    private ArrayList<String> imageUrl;

    /**
     * Held by reference, so changes made through the list from getSpecifications also change this
     * item; setSpecifications replaces the whole list.
     */
    @SerializedName("specifications")
    private List<Specifications> specifications;

    @SerializedName("store_id")
    private String storeId;

    @SerializedName("product_id")
    private String productId;

    /**
     * Tax rate in percent, used when the store uses item tax.
     */
    @SerializedName("tax")
    private double tax;

    /**
     * Mapped from JSON "quantity" and also set by the client; it is 0 when neither supplies a
     * value.
     */
    @SerializedName("quantity")
    private int quantity;

    @SerializedName("instruction")
    private String instruction;

    private String currency;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on either side must be
     * made on both.
     */
    protected ProductItem(Parcel in) {
        id = in.readString();
        uniqueId = in.readInt();
        name = in.readString();
        details = in.readString();
        price = in.readDouble();
        itemPriceWithoutOffer = in.readDouble();
        // Expects the length-prefixed layout that writeStringList produces, where a stored length
        // of -1 gives back null.
        imageUrl = in.createStringArrayList();
        // Each Specifications is rebuilt through its own CREATOR, which in turn rebuilds its sub
        // items, so the parcel layouts of all three classes must stay in step.
        specifications = in.createTypedArrayList(Specifications.CREATOR);
        storeId = in.readString();
        productId = in.readString();
        tax = in.readDouble();
        quantity = in.readInt();
        instruction = in.readString();
        currency = in.readString();
    }

    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel in) {
            return new ProductItem(in);
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public double getPrice() {
        return price;
    }

    public double getItemPriceWithoutOffer() {
        return itemPriceWithoutOffer;
    }

    public ArrayList<String> getImageUrl() {
        return imageUrl;
    }

    public List<Specifications> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(List<Specifications> specifications) {
        this.specifications = specifications;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getProductId() {
        return productId;
    }

    public double getTax() {
        return tax;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(uniqueId);
        dest.writeString(name);
        dest.writeString(details);
        dest.writeDouble(price);
        dest.writeDouble(itemPriceWithoutOffer);
        dest.writeStringList(imageUrl);
        // Writes the list length and then each group's own writeToParcel output, or -1 when the
        // list is null.
        dest.writeTypedList(specifications);
        dest.writeString(storeId);
        dest.writeString(productId);
        dest.writeDouble(tax);
        dest.writeInt(quantity);
        dest.writeString(instruction);
        dest.writeString(currency);
    }
}
