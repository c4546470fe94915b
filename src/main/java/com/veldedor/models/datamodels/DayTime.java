/*
 * Holds one pair of opening and closing times, read by Gson or built through the no-argument
 * constructor and setters, and parcelled between Android components. The times stay raw strings;
 * nothing here parses them or checks that the opening time comes before the closing time.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One opening slot of a store day, times as "H:mm" (24 h), e.g. "9:00" to "13:30".
 */
public class DayTime implements Parcelable {

    @SerializedName("store_open_time")
    private String storeOpenTime;

    @SerializedName("store_close_time")
    private String storeCloseTime;

    public DayTime() {
    }

    /**
     * Reads the opening time and then the closing time, the order writeToParcel writes them;
     * swapping either side would swap the two times.
     */
    protected DayTime(Parcel in) {
        storeOpenTime = in.readString();
        storeCloseTime = in.readString();
    }

    public static final Creator<DayTime> CREATOR = new Creator<DayTime>() {
        @Override
        public DayTime createFromParcel(Parcel in) {
            return new DayTime(in);
        }

        @Override
        public DayTime[] newArray(int size) {
            return new DayTime[size];
        }
    };

    public String getStoreOpenTime() {
        return storeOpenTime;
    }

    public void setStoreOpenTime(String storeOpenTime) {
        this.storeOpenTime = storeOpenTime;
    }

    public String getStoreCloseTime() {
        return storeCloseTime;
    }

    public void setStoreCloseTime(String storeCloseTime) {
        this.storeCloseTime = storeCloseTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storeOpenTime);
        dest.writeString(storeCloseTime);
    }
}
