/*
 * A Room entity that can also travel in a Parcel. The constructor that reads a Parcel and
 * writeToParcel must list the fields in the same order, or values land in the wrong fields.
 */
package com.dorraro.roommodel;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

/** The user's return address, one row in RetunAddressBean_table. */
@Entity(tableName = "RetunAddressBean_table")
public class RetunAddressBean implements Parcelable {
    @PrimaryKey
    private int id;
    private String user_id;
    private String full_name;
    private String full_add;
    private String state;
    private String city;
    private String country;
    private String zip;
    /**
     * Stored by Room as an integer column.
     */
    private boolean savedAddress;

    public RetunAddressBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one must be added to the
     * other at the same place.
     */
    protected RetunAddressBean(Parcel in) {
        id = in.readInt();
        user_id = in.readString();
        full_name = in.readString();
        full_add = in.readString();
        state = in.readString();
        city = in.readString();
        country = in.readString();
        zip = in.readString();
        // Any non-zero byte reads as true.
        savedAddress = in.readByte() != 0;
    }

    /**
     * The Android runtime finds this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<RetunAddressBean> CREATOR = new Creator<RetunAddressBean>() {
        @Override
        public RetunAddressBean createFromParcel(Parcel in) {
            return new RetunAddressBean(in);
        }

        @Override
        public RetunAddressBean[] newArray(int size) {
            return new RetunAddressBean[size];
        }
    };

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public String getFull_name() { return full_name; }
    public void setFull_name(String full_name) { this.full_name = full_name; }
    public String getFull_add() { return full_add; }
    public void setFull_add(String full_add) { this.full_add = full_add; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
    public boolean isSavedAddress() { return savedAddress; }
    public void setSavedAddress(boolean savedAddress) { this.savedAddress = savedAddress; }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(user_id);
        dest.writeString(full_name);
        dest.writeString(full_add);
        dest.writeString(state);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(zip);
        // A boolean is written as one byte, 1 or 0.
        dest.writeByte((byte) (savedAddress ? 1 : 0));
    }
}
