package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A country of the country picker: ISO code, name, currency codes and phone calling codes
 * (e.g. "+91").
 */
public class Country {

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    @SerializedName("currencies")
    private ArrayList<String> currencies;

    /**
     * A list, because one country can have several calling codes. Currencies work the same way.
     */
    @SerializedName("calling_codes")
    private ArrayList<String> callingCodes;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getCurrencies() {
        return currencies;
    }

    public ArrayList<String> getCallingCodes() {
        return callingCodes;
    }
}
