/*
 * One wallet transaction as Gson decodes it, also sent between Android components as a Parcelable.
 * Nothing in it is computed: the getters hand back what the server sent. The Parcel constructor
 * reads ten fields in the order writeToParcel writes them, so the two must change together or
 * every later field is misread.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One wallet transaction. The comment id says what it was (1 added by admin, 2 added by card...),
 * the status whether it credited or debited the wallet; current rate converts from the from
 * currency to the to currency.
 */
public class WalletHistory implements Parcelable {

    /**
     * This is a number, not text, so it is parceled with writeInt and readInt rather than as a
     * string.
     */
    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * Both are plain ints with no range check here, so any value the server sends is kept and
     * parceled as it is.
     */
    @SerializedName("wallet_comment_id")
    private int walletCommentId;

    @SerializedName("wallet_status")
    private int walletStatus;

    @SerializedName("wallet_description")
    private String walletDescription;

    /**
     * The amounts and the rate are doubles, so a JSON number such as 1.5 keeps its fraction; a
     * missing key leaves 0.
     */
    @SerializedName("current_rate")
    private double currentRate;

    @SerializedName("from_currency_code")
    private String fromCurrencyCode;

    @SerializedName("to_currency_code")
    private String toCurrencyCode;

    @SerializedName("added_wallet")
    private double addedWallet;

    @SerializedName("total_wallet_amount")
    private double totalWalletAmount;

    protected WalletHistory(Parcel in) {
        uniqueId = in.readInt();
        createdAt = in.readString();
        walletCommentId = in.readInt();
        walletStatus = in.readInt();
        walletDescription = in.readString();
        // Doubles are written and read in the same slots: the rate after the description, then the
        // two currency codes, then the two amounts.
        currentRate = in.readDouble();
        fromCurrencyCode = in.readString();
        toCurrencyCode = in.readString();
        addedWallet = in.readDouble();
        totalWalletAmount = in.readDouble();
    }

    public static final Creator<WalletHistory> CREATOR = new Creator<WalletHistory>() {
        @Override
        public WalletHistory createFromParcel(Parcel in) {
            return new WalletHistory(in);
        }

        @Override
        public WalletHistory[] newArray(int size) {
            return new WalletHistory[size];
        }
    };

    public int getUniqueId() {
        return uniqueId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getWalletCommentId() {
        return walletCommentId;
    }

    public int getWalletStatus() {
        return walletStatus;
    }

    public String getWalletDescription() {
        return walletDescription;
    }

    public double getCurrentRate() {
        return currentRate;
    }

    public String getFromCurrencyCode() {
        return fromCurrencyCode;
    }

    public String getToCurrencyCode() {
        return toCurrencyCode;
    }

    public double getAddedWallet() {
        return addedWallet;
    }

    public double getTotalWalletAmount() {
        return totalWalletAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uniqueId);
        dest.writeString(createdAt);
        dest.writeInt(walletCommentId);
        dest.writeInt(walletStatus);
        dest.writeString(walletDescription);
        dest.writeDouble(currentRate);
        dest.writeString(fromCurrencyCode);
        dest.writeString(toCurrencyCode);
        dest.writeDouble(addedWallet);
        dest.writeDouble(totalWalletAmount);
    }
}
