/*
 * Describes one specification group of a menu item, with its choice rules and its list of
 * SpecificationSubItem options, decoded by Gson and parcelled inside ProductItem. Besides the
 * server fields, selectedCount and chooseMessage hold screen state. Because writeToParcel includes
 * them, that state travels with the item when it is handed to another screen. The public no-arg
 * constructor and the setters let the client build or reshape a group itself.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A specification group of an item (e.g. "Size"). Type 1 allows one choice, 2 several; a
 * required group needs at least range choices and at most max_range (0: no limit). In a cart
 * line it holds only the chosen sub items and price is their sum. selectedCount and
 * chooseMessage are kept by the item screen.
 */
public class Specifications implements Parcelable {

    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private int type;

    @SerializedName("price")
    private double price;

    @SerializedName("is_required")
    private boolean isRequired;

    /**
     * isRequired, range and maxRange have no setters, so a group built through the no-arg
     * constructor keeps false, 0 and 0 for them.
     */
    @SerializedName("range")
    private int range;

    @SerializedName("max_range")
    private int maxRange;

    @SerializedName("list")
    private ArrayList<SpecificationSubItem> list;

    /**
     * Set by the screen via setSelectedCount; nothing here recomputes it from the
     * isIsDefaultSelected flags in the list, so the caller must keep the two in step.
     */
    private int selectedCount;
    /**
     * Prompt text set by the screen; it may stay null, which writeString and readString pass
     * through unchanged.
     */
    private String chooseMessage;

    public Specifications() {
    }

    /**
     * Reads in writeToParcel's order. The sub item list is rebuilt through
     * SpecificationSubItem.CREATOR, and a length of -1, written for a null list, reads back as
     * null.
     */
    protected Specifications(Parcel in) {
        uniqueId = in.readInt();
        name = in.readString();
        type = in.readInt();
        price = in.readDouble();
        isRequired = in.readByte() != 0;
        range = in.readInt();
        maxRange = in.readInt();
        list = in.createTypedArrayList(SpecificationSubItem.CREATOR);
        selectedCount = in.readInt();
        chooseMessage = in.readString();
    }

    public static final Creator<Specifications> CREATOR = new Creator<Specifications>() {
        @Override
        public Specifications createFromParcel(Parcel in) {
            return new Specifications(in);
        }

        @Override
        public Specifications[] newArray(int size) {
            return new Specifications[size];
        }
    };

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public int getRange() {
        return range;
    }

    public int getMaxRange() {
        return maxRange;
    }

    /**
     * Returns the live list, not a copy, so edits made through it change this group.
     */
    public ArrayList<SpecificationSubItem> getList() {
        return list;
    }

    public void setList(ArrayList<SpecificationSubItem> list) {
        this.list = list;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public String getChooseMessage() {
        return chooseMessage;
    }

    public void setChooseMessage(String chooseMessage) {
        this.chooseMessage = chooseMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uniqueId);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeDouble(price);
        dest.writeByte((byte) (isRequired ? 1 : 0));
        dest.writeInt(range);
        dest.writeInt(maxRange);
        // Writes the list length followed by each sub item's own parcel form, or -1 when the list
        // is null.
        dest.writeTypedList(list);
        dest.writeInt(selectedCount);
        dest.writeString(chooseMessage);
    }
}
