/*
 * A user record that Gson decodes and that is carried between Android components as a Parcelable.
 * Its fields are set only by Gson or by the Parcel constructor; there are getters but no setters.
 * The Parcel constructor and writeToParcel handle the same seventeen fields in the same order:
 * twelve strings, the wallet double, one more string, two flag bytes, then the favourite-store
 * list. Any field added must go in at the same place on both sides.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A person as the server describes one: the logged-in user (login, register, profile), an
 * order's provider, a reviewer. Only the names and image are filled for other people.
 */
public class User implements Parcelable {

    @SerializedName("_id")
    private String id;

    /**
     * writeToParcel sends this along with every other field, so any receiver of the parcel gets it
     * too.
     */
    @SerializedName("server_token")
    private String serverToken;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("address")
    private String address;

    @SerializedName("social_id")
    private String socialId;

    @SerializedName("referral_code")
    private String referralCode;

    /**
     * Read from and written to the parcel as a double, between referralCode and
     * walletCurrencyCode.
     */
    @SerializedName("wallet")
    private double wallet;

    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    @SerializedName("is_email_verified")
    private boolean isEmailVerified;

    @SerializedName("is_phone_number_verified")
    private boolean isPhoneNumberVerified;

    /**
     * Ids of the user's favourite stores.
     */
    @SerializedName("favourite_stores")
    private ArrayList<String> favouriteStores;

    protected User(Parcel in) {
        id = in.readString();
        serverToken = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        imageUrl = in.readString();
        email = in.readString();
        phone = in.readString();
        countryPhoneCode = in.readString();
        countryCode = in.readString();
        address = in.readString();
        socialId = in.readString();
        referralCode = in.readString();
        // This is the one non-string value in the run of fields, so it must stay a readDouble at
        // this position to match the writeDouble below.
        wallet = in.readDouble();
        walletCurrencyCode = in.readString();
        // Each flag is one byte: written as 1 or 0, and read back as true for any non-zero byte.
        isEmailVerified = in.readByte() != 0;
        isPhoneNumberVerified = in.readByte() != 0;
        // A null favourites list written by writeStringList reads back as null, so callers cannot
        // assume an empty list.
        favouriteStores = in.createStringArrayList();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageUrl() {
        return imageUrl;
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

    public String getCountryCode() {
        return countryCode;
    }

    public String getAddress() {
        return address;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public boolean isEmailVerified() {
        return isEmailVerified;
    }

    public boolean isPhoneNumberVerified() {
        return isPhoneNumberVerified;
    }

    /**
     * Returns the list itself, not a copy, so adding or removing ids through it changes this User.
     */
    public ArrayList<String> getFavouriteStores() {
        return favouriteStores;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(serverToken);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(imageUrl);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(countryPhoneCode);
        dest.writeString(countryCode);
        dest.writeString(address);
        dest.writeString(socialId);
        dest.writeString(referralCode);
        dest.writeDouble(wallet);
        dest.writeString(walletCurrencyCode);
        dest.writeByte((byte) (isEmailVerified ? 1 : 0));
        dest.writeByte((byte) (isPhoneNumberVerified ? 1 : 0));
        // Written last, so it must also be the last value read in the Parcel constructor.
        dest.writeStringList(favouriteStores);
    }
}
