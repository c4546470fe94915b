package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.Ads;
import com.veldedor.models.datamodels.Deliveries;

import java.util.ArrayList;

/**
 * What the app delivers at a location: the city the location is in, its delivery categories
 * and ads, the city's currency and time zone, and the server's time.
 */
public class DeliveryStoreResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * The city the queried location falls in; currency, timezone and deliveries below belong to
     * this city.
     */
    @SerializedName("city_id")
    private String cityId;

    @SerializedName("country_id")
    private String countryId;

    /**
     * Currency sign put before amounts, e.g. "$".
     */
    @SerializedName("currency")
    private String currency;

    /**
     * ISO-style code, kept apart from the currency sign above.
     */
    @SerializedName("currency_code")
    private String currencyCode;

    /**
     * Time zone id of the city, e.g. "Asia/Kolkata".
     */
    @SerializedName("timezone")
    private String timezone;

    /**
     * The server's clock as text. Read it with timezone rather than the device clock.
     */
    @SerializedName("server_time")
    private String serverTime;

    @SerializedName("is_allow_contactless_delivery")
    private boolean isAllowContactlessDelivery;

    /**
     * Null when the key is missing, which callers should treat apart from an empty list.
     */
    @SerializedName("deliveries")
    private ArrayList<Deliveries> deliveries;

    @SerializedName("ads")
    private ArrayList<Ads> ads;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getServerTime() {
        return serverTime;
    }

    public boolean isAllowContactlessDelivery() {
        return isAllowContactlessDelivery;
    }

    public ArrayList<Deliveries> getDeliveries() {
        return deliveries;
    }

    public ArrayList<Ads> getAds() {
        return ads;
    }
}
