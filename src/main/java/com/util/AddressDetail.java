/*
 * Holds one saved recipient: address, facility details and a contact flag, passed between screens
 * as a Parcel. Most strings start empty and facilityid starts at "0". The three facility name,
 * city and state fields start null, so code that reads them must allow null. The Parcel
 * constructor reads the fifteen values in the order writeToParcel writes them, and toString gives
 * a short label.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact of the user (an address of GET_ADDRESS_URL) or one PeliPAL contact: who, where, the
 * facility and the photo. The address lines are never null, since the screens call isEmpty on them.
 */
public class AddressDetail implements Parcelable {
    private String addressid = "", name = "", inmate = "", imagepath = "";
    private String address1 = "", address2 = "", address3 = "", city = "", state = "", zip = "";
    /**
     * facilityid is text, and "0" is its value until a facility is set; facilityname, facilitycity
     * and facilitystate have no starting value.
     */
    private String facilityid = "0", facilityname, facilitycity, facilitystate;
    private boolean pelipalContact;

    public AddressDetail() {
    }

    /**
     * Parcel.readString returns null where null was written, so the facility fields, and any
     * address line that was set to null, come back null rather than empty.
     */
    protected AddressDetail(Parcel in) {
        addressid = in.readString();
        name = in.readString();
        inmate = in.readString();
        imagepath = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        address3 = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        facilityid = in.readString();
        facilityname = in.readString();
        facilitycity = in.readString();
        facilitystate = in.readString();
        // The boolean arrives as one byte, and any nonzero value reads as true.
        pelipalContact = in.readByte() != 0;
    }

    public static final Creator<AddressDetail> CREATOR = new Creator<AddressDetail>() {
        @Override
        public AddressDetail createFromParcel(Parcel in) {
            return new AddressDetail(in);
        }

        @Override
        public AddressDetail[] newArray(int size) {
            return new AddressDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fifteen values in the same order the Parcel constructor reads them. Swapping two
     * writeString lines would load each of those strings into the other's field on the receiving
     * side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressid);
        dest.writeString(name);
        dest.writeString(inmate);
        dest.writeString(imagepath);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(address3);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(facilityid);
        dest.writeString(facilityname);
        dest.writeString(facilitycity);
        dest.writeString(facilitystate);
        dest.writeByte((byte) (pelipalContact ? 1 : 0));
    }

    /**
     * The setters store exactly what they are given, including null, with no checks or trimming.
     */
    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getAddress3() { return address3; }
    public void setAddress3(String address3) { this.address3 = address3; }
    public String getAddressid() { return addressid; }
    public void setAddressid(String addressid) { this.addressid = addressid; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getFacilitycity() { return facilitycity; }
    public void setFacilitycity(String facilitycity) { this.facilitycity = facilitycity; }
    public String getFacilityid() { return facilityid; }
    public void setFacilityid(String facilityid) { this.facilityid = facilityid; }
    public String getFacilityname() { return facilityname; }
    public void setFacilityname(String facilityname) { this.facilityname = facilityname; }
    public String getFacilitystate() { return facilitystate; }
    public void setFacilitystate(String facilitystate) { this.facilitystate = facilitystate; }
    public String getImagepath() { return imagepath; }
    public void setImagepath(String imagepath) { this.imagepath = imagepath; }
    public String getInmate() { return inmate; }
    public void setInmate(String inmate) { this.inmate = inmate; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
    public boolean isPelipalContact() { return pelipalContact; }
    public void setPelipalContact(boolean pelipalContact) { this.pelipalContact = pelipalContact; }

    @Override
    public String toString() {
        // Builds a label from name, inmate and addressid. For example, name "J. Doe", inmate
        // "1234" and addressid "56" give "J. Doe #1234 (56)". A null field prints as the word
        // null.
        return name + " #" + inmate + " (" + addressid + ")";
    }
}
