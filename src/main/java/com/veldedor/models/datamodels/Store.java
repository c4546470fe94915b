/*
 * Represents one store from the server together with client-side display state, decoded by Gson
 * and passed between screens as a Parcelable. Server fields are read-only, and setters exist only
 * for the client fields. Screens fill those after loading, for example to mark a store closed with
 * its re-open time or to flag it for removal from favourites. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order. The nested tag lists use a custom
 * length-prefixed encoding, while store times and languages go through their own CREATORs.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A store as listed by the server. The fields without a JSON name (closed state, re-open time,
 * distance, currency, price and tag line, favourite flags) are filled in on the client.
 */
public class Store implements Parcelable {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("address")
    private String address;

    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    /**
     * [latitude, longitude].
     */
    @SerializedName("location")
    private List<Double> location;

    @SerializedName("delivery_time")
    private int deliveryTime;

    @SerializedName("delivery_time_max")
    private int deliveryTimeMax;

    /**
     * 1 to 4.
     */
    @SerializedName("price_rating")
    private int priceRating;

    /**
     * One entry per tag, each holding the tag's text in every store language.
     */
    @SerializedName("famous_products_tags")
    private ArrayList<List<String>> famousProductsTags;

    @SerializedName("product_item_name_list")
    private ArrayList<String> productItemNameList;

    @SerializedName("store_time")
    private List<StoreTime> storeTime;

    @SerializedName("lang")
    private List<AppLanguage> lang;

    /**
     * Average rating and number of ratings as sent; neither is recomputed from the other here.
     */
    @SerializedName("rate")
    private double rate;

    @SerializedName("rate_count")
    private int rateCount;

    /**
     * A server flag kept apart from isStoreClosed, which the client sets on its own; this class
     * does not link the two.
     */
    @SerializedName("is_busy")
    private boolean isBusy;

    @SerializedName("is_taking_schedule_order")
    private boolean isTakingScheduleOrder;

    /**
     * Id of the delivery category (Deliveries) the store belongs to.
     */
    @SerializedName("store_delivery_id")
    private String storeDeliveryTypeId;

    /**
     * Tax rate in percent, used when isUseItemTax is false.
     */
    @SerializedName("tax")
    private double tax;

    @SerializedName("is_use_item_tax")
    private boolean isUseItemTax;

    /**
     * These client fields are still parcelled, so values set on one screen reach the next.
     */
    private boolean isStoreClosed;
    private String reOpenTime;
    /**
     * Set only through setDistance and 0 until a caller computes it; no unit is fixed in this
     * class.
     */
    private double distance;
    private String currency;
    /**
     * Display text set by the client through its setter; nothing in this class builds it.
     */
    private String priceRattingAndTag;
    private boolean isFavourite;
    /**
     * Kept apart from isFavourite, so a store can be marked for removal while it still counts as a
     * favourite.
     */
    private boolean isFavouriteRemove;

    protected Store(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        address = in.readString();
        email = in.readString();
        phone = in.readString();
        countryPhoneCode = in.readString();
        // Pairs with writeList in writeToParcel, which tags each element with its type; each
        // Double is boxed back on read, and a null list reads back as null.
        location = in.readArrayList(Double.class.getClassLoader());
        deliveryTime = in.readInt();
        deliveryTimeMax = in.readInt();
        priceRating = in.readInt();
        // A count of -1 marks a null outer list and leaves famousProductsTags null, while any
        // count of 0 or more creates a list, so an empty list and a null list stay distinct. For
        // example, two tags are written as 2 followed by two string lists, and this loop reads
        // both back in order.
        int tagCount = in.readInt();
        if (tagCount >= 0) {
            famousProductsTags = new ArrayList<>();
            for (int i = 0; i < tagCount; i++) {
                // Each inner list is read the way writeStringList wrote it, so a null tag entry
                // comes back as a null element in the outer list.
                famousProductsTags.add(in.createStringArrayList());
            }
        }
        productItemNameList = in.createStringArrayList();
        // StoreTime and AppLanguage entries are rebuilt through their own CREATORs, so their
        // parcel layouts must match what their own writeToParcel methods produce.
        storeTime = in.createTypedArrayList(StoreTime.CREATOR);
        lang = in.createTypedArrayList(AppLanguage.CREATOR);
        rate = in.readDouble();
        rateCount = in.readInt();
        isBusy = in.readByte() != 0;
        isTakingScheduleOrder = in.readByte() != 0;
        storeDeliveryTypeId = in.readString();
        tax = in.readDouble();
        isUseItemTax = in.readByte() != 0;
        // The client fields come last in both methods, after every server field.
        isStoreClosed = in.readByte() != 0;
        reOpenTime = in.readString();
        distance = in.readDouble();
        currency = in.readString();
        priceRattingAndTag = in.readString();
        isFavourite = in.readByte() != 0;
        isFavouriteRemove = in.readByte() != 0;
    }

    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public List<Double> getLocation() {
        return location;
    }

    public int getDeliveryTime() {
        return deliveryTime;
    }

    public int getDeliveryTimeMax() {
        return deliveryTimeMax;
    }

    public int getPriceRating() {
        return priceRating;
    }

    public ArrayList<List<String>> getFamousProductsTags() {
        return famousProductsTags;
    }

    public ArrayList<String> getProductItemNameList() {
        return productItemNameList;
    }

    public List<StoreTime> getStoreTime() {
        return storeTime;
    }

    public List<AppLanguage> getLang() {
        return lang;
    }

    public double getRate() {
        return rate;
    }

    public int getRateCount() {
        return rateCount;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public boolean isTakingScheduleOrder() {
        return isTakingScheduleOrder;
    }

    public String getStoreDeliveryTypeId() {
        return storeDeliveryTypeId;
    }

    public double getTax() {
        return tax;
    }

    public boolean isUseItemTax() {
        return isUseItemTax;
    }

    public boolean isStoreClosed() {
        return isStoreClosed;
    }

    public void setStoreClosed(boolean storeClosed) {
        isStoreClosed = storeClosed;
    }

    public String getReOpenTime() {
        return reOpenTime;
    }

    public void setReOpenTime(String reOpenTime) {
        this.reOpenTime = reOpenTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPriceRattingAndTag() {
        return priceRattingAndTag;
    }

    public void setPriceRattingAndTag(String priceRattingAndTag) {
        this.priceRattingAndTag = priceRattingAndTag;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    /**
     * Marked in the favourite store list when the user unticks the store there.
     */
    public boolean isFavouriteRemove() {
        return isFavouriteRemove;
    }

    public void setFavouriteRemove(boolean favouriteRemove) {
        isFavouriteRemove = favouriteRemove;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor field for field; a new field needs its write and its read
     * at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(address);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(countryPhoneCode);
        dest.writeList(location);
        dest.writeInt(deliveryTime);
        dest.writeInt(deliveryTimeMax);
        dest.writeInt(priceRating);
        // Writes -1 for a null list, which the constructor checks so it leaves famousProductsTags
        // null; otherwise it writes the size followed by one string list per tag.
        if (famousProductsTags == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(famousProductsTags.size());
            for (List<String> tag : famousProductsTags) {
                dest.writeStringList(tag);
            }
        }
        dest.writeStringList(productItemNameList);
        dest.writeTypedList(storeTime);
        dest.writeTypedList(lang);
        dest.writeDouble(rate);
        dest.writeInt(rateCount);
        dest.writeByte((byte) (isBusy ? 1 : 0));
        dest.writeByte((byte) (isTakingScheduleOrder ? 1 : 0));
        dest.writeString(storeDeliveryTypeId);
        dest.writeDouble(tax);
        dest.writeByte((byte) (isUseItemTax ? 1 : 0));
        dest.writeByte((byte) (isStoreClosed ? 1 : 0));
        dest.writeString(reOpenTime);
        dest.writeDouble(distance);
        dest.writeString(currency);
        dest.writeString(priceRattingAndTag);
        dest.writeByte((byte) (isFavourite ? 1 : 0));
        dest.writeByte((byte) (isFavouriteRemove ? 1 : 0));
    }
}
