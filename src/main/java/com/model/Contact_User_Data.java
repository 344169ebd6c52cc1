/*
 * A Parcelable carrier whose Parcel constructor and writeToParcel mirror each other field by
 * field. Its string fields are plain values with setters that check nothing.
 */
package com.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.util.FacilitiesModel;

/**
 * The contact being added or edited, handed from step to step of ContactActivity: who (name,
 * inmate number, photo), the facility and the mailing address. addressId is set only when an
 * existing contact is edited.
 */
public class Contact_User_Data implements Parcelable {
    /**
     * The text fields start as "" so a new contact's form shows empty text, not null; addressId,
     * imagePath and imageUrl start as null.
     */
    private String addressId, name = "", inmate = "", imagePath, imageUrl;
    /**
     * facility_id, facilityData and facility_data are set separately, and no setter keeps them in
     * step.
     */
    private String facility_id, facilityData = "";
    /**
     * Parceled with writeSerializable, so FacilitiesModel must be Serializable.
     */
    private FacilitiesModel facility_data;
    private String address1 = "", address2 = "", address3 = "", city = "", state = "", zipCode = "";

    public Contact_User_Data() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a string written as null reads back as
     * null, not as its "" default.
     */
    protected Contact_User_Data(Parcel in) {
        addressId = in.readString();
        name = in.readString();
        inmate = in.readString();
        imagePath = in.readString();
        imageUrl = in.readString();
        facility_id = in.readString();
        facilityData = in.readString();
        // A null facility is written and read back as null.
        facility_data = (FacilitiesModel) in.readSerializable();
        address1 = in.readString();
        address2 = in.readString();
        address3 = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
    }

    public static final Creator<Contact_User_Data> CREATOR = new Creator<Contact_User_Data>() {
        @Override
        public Contact_User_Data createFromParcel(Parcel in) {
            return new Contact_User_Data(in);
        }

        @Override
        public Contact_User_Data[] newArray(int size) {
            return new Contact_User_Data[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout; adding a field means adding it here and in the
        // Parcel constructor at the same position.
        dest.writeString(addressId);
        dest.writeString(name);
        dest.writeString(inmate);
        dest.writeString(imagePath);
        dest.writeString(imageUrl);
        dest.writeString(facility_id);
        dest.writeString(facilityData);
        // Java serialization of the whole FacilitiesModel, not a field-by-field write.
        dest.writeSerializable(facility_data);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(address3);
        dest.writeString(city);
        dest.writeString(state);
        // zipCode is written last, so it must also be read last.
        dest.writeString(zipCode);
    }

    public String getAddressId() { return addressId; }
    /**
     * Setting this makes the flow treat the contact as an existing one being edited.
     */
    public void setAddressId(String addressId) { this.addressId = addressId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getInmate() { return inmate; }
    public void setInmate(String inmate) { this.inmate = inmate; }
    /** A photo picked on this device (a file path), or null. */
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    /** The photo the contact already has on the server, when editing. */
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getFacility_id() { return facility_id; }
    public void setFacility_id(String facility_id) { this.facility_id = facility_id; }
    /** The facility as the user sees it, e.g. "Central Unit, Austin, TX". */
    public String getFacilityData() { return facilityData; }
    public void setFacilityData(String facilityData) { this.facilityData = facilityData; }
    public FacilitiesModel getFacility_data() { return facility_data; }
    /**
     * Does not update facility_id or facilityData.
     */
    public void setFacility_data(FacilitiesModel facility_data) { this.facility_data = facility_data; }
    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getAddress3() { return address3; }
    public void setAddress3(String address3) { this.address3 = address3; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    /** The state's two-letter code. */
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getZipCode() { return zipCode; }
    /**
     * Not checked for format or length.
     */
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }
}
