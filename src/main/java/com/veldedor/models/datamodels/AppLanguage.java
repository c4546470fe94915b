/*
 * Holds a language entry that Gson reads through the @SerializedName keys, and carries it between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must keep the same
 * field order: code first as a string, then the visibility flag as one byte.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One language the app or a store offers; code is the language code the app settings use.
 */
public class AppLanguage implements Parcelable {

    @SerializedName("code")
    private String code;

    @SerializedName("is_visible")
    private boolean isVisible;

    protected AppLanguage(Parcel in) {
        code = in.readString();
        // A boolean travels as a byte, so any non-zero byte reads back as true, matching the 1 or
        // 0 that writeToParcel writes.
        isVisible = in.readByte() != 0;
    }

    public static final Creator<AppLanguage> CREATOR = new Creator<AppLanguage>() {
        @Override
        public AppLanguage createFromParcel(Parcel in) {
            return new AppLanguage(in);
        }

        @Override
        public AppLanguage[] newArray(int size) {
            return new AppLanguage[size];
        }
    };

    public String getCode() {
        return code;
    }

    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeByte((byte) (isVisible ? 1 : 0));
    }
}
