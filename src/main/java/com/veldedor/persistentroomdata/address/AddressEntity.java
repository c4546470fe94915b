/*
 * Mutable record of one saved address whose eleven fields mirror the Address table's columns. The
 * DAO reads and writes the fields through the getters and setters. Parcelable support lets an
 * instance be written to and rebuilt from a Parcel. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them.
 */
package com.veldedor.persistentroomdata.address;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity class
 *
 */
public class AddressEntity implements Parcelable {

    /**
     * An id of 0 marks an entity not yet stored; the DAO's insert then lets the database choose
     * the id.
     */
    private int id;
    private String addressTitle;
    private String country;
    private String countryCode;
    private String city;
    private String subAdminArea;
    private String adminArea;
    /**
     * Coordinates are kept as strings and are not parsed or validated here.
     */
    private String latitude;
    private String longitude;
    private String address;
    private String cityCode;

    /**
     * getAll uses this empty constructor and then fills each field through its setter.
     */
    public AddressEntity() {
    }

    public String getAddress() {
        return address;
    }


    /**
     * The read order must match writeToParcel field for field. A field added to one method must be
     * added at the same position in the other, or every later field shifts. A null string that was
     * written comes back as null.
     */
    protected AddressEntity(Parcel in) {
        id = in.readInt();
        addressTitle = in.readString();
        country = in.readString();
        countryCode = in.readString();
        city = in.readString();
        subAdminArea = in.readString();
        adminArea = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        address = in.readString();
        cityCode = in.readString();

    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel; newArray returns an
     * array with all elements null.
     */
    public static final Creator<AddressEntity> CREATOR = new Creator<AddressEntity>() {
        @Override
        public AddressEntity createFromParcel(Parcel in) {
            return new AddressEntity(in);
        }

        @Override
        public AddressEntity[] newArray(int size) {
            return new AddressEntity[size];
        }
    };

    public String getAddressTitle() {
        return addressTitle;
    }

    public String getAdminArea() {
        return adminArea;
    }


    public String getCity() {
        return city;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }


    public String getSubAdminArea() {
        return subAdminArea;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Writes the id first and then the ten strings in the same order the Parcel constructor reads
     * them; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(addressTitle);
        parcel.writeString(country);
        parcel.writeString(countryCode);
        parcel.writeString(city);
        parcel.writeString(subAdminArea);
        parcel.writeString(adminArea);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(address);
        parcel.writeString(cityCode);
    }

    public void setSubAdminArea(String subAdminArea) {
        this.subAdminArea = subAdminArea;
    }
}
