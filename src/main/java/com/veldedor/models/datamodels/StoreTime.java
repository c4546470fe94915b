/*
 * One day's opening hours as Gson decodes them, and also passable between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: day, the two flags as bytes, then the typed list of DayTime. Changing one side without the
 * other misreads every later field.
 */
package com.veldedor.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Opening hours of a store for one week day; day 0 is Sunday and 6 Saturday.
 */
public class StoreTime implements Parcelable {

    @SerializedName("day")
    private int day;

    @SerializedName("is_store_open")
    private boolean isStoreOpen;

    @SerializedName("is_store_open_full_time")
    private boolean isStoreOpenFullTime;

    @SerializedName("day_time")
    private ArrayList<DayTime> dayTime;

    protected StoreTime(Parcel in) {
        day = in.readInt();
        // Booleans travel as one byte each: true is written as 1, and any non-zero byte reads back
        // as true.
        isStoreOpen = in.readByte() != 0;
        isStoreOpenFullTime = in.readByte() != 0;
        // A null list written by writeTypedList comes back null here, not empty.
        dayTime = in.createTypedArrayList(DayTime.CREATOR);
    }

    public static final Creator<StoreTime> CREATOR = new Creator<StoreTime>() {
        @Override
        public StoreTime createFromParcel(Parcel in) {
            return new StoreTime(in);
        }

        @Override
        public StoreTime[] newArray(int size) {
            return new StoreTime[size];
        }
    };

    public int getDay() {
        return day;
    }

    public boolean isStoreOpen() {
        return isStoreOpen;
    }

    public boolean isStoreOpenFullTime() {
        return isStoreOpenFullTime;
    }

    public ArrayList<DayTime> getDayTime() {
        return dayTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeByte((byte) (isStoreOpen ? 1 : 0));
        dest.writeByte((byte) (isStoreOpenFullTime ? 1 : 0));
        dest.writeTypedList(dayTime);
    }
}
