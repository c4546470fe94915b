/*
 * Holds a saved card that Gson deserializes, alongside static tables of card number prefixes for
 * each brand. The Mastercard table is filled in a static initializer rather than written out,
 * because its four-digit range is too long to list.
 */
package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved payment card. The PREFIXES_* arrays are the leading card number digits of each brand.
 */
public class Card {

    public static final String[] PREFIXES_AMERICAN_EXPRESS = {"34", "37"};
    public static final String[] PREFIXES_DISCOVER = {"60", "64", "65"};
    public static final String[] PREFIXES_JCB = {"35"};
    public static final String[] PREFIXES_DINERS_CLUB =
            {"300", "301", "302", "303", "304", "305", "309", "36", "38", "39"};
    public static final String[] PREFIXES_VISA = {"4"};
    public static final String[] PREFIXES_MASTERCARD;

    static {
        // 2221 to 2720, then 50 to 55
        List<String> prefixes = new ArrayList<>();
        // Adds each four-digit prefix from 2221 through 2720 inclusive as a decimal string, which
        // makes 500 entries.
        for (int i = 2221; i <= 2720; i++) {
            prefixes.add(String.valueOf(i));
        }
        // Then adds the six two-digit prefixes 50 to 55, for 506 entries in all, with the
        // four-digit ones first in the array.
        for (int i = 50; i <= 55; i++) {
            prefixes.add(String.valueOf(i));
        }
        PREFIXES_MASTERCARD = prefixes.toArray(new String[0]);
    }

    @SerializedName("_id")
    private String id;

    @SerializedName("last_four")
    private String lastFour;

    @SerializedName("is_default")
    private boolean isDefault;

    public String getId() {
        return id;
    }

    public String getLastFour() {
        return lastFour;
    }

    public boolean isIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
