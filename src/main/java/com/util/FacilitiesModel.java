package com.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One facility of SEARCH_FACILITY_URL: id, place, the photo limit per order, its rules (null when it
 * has none) and, when it is a suggestion, the mailing address to offer. An entry without an id is
 * the "add a new facility" row of the search list.
 */
public class FacilitiesModel implements Serializable {
    private String id, city, name, note, numberofphoto, state, searchtext;
    private ArrayList<RuleModel> rulelist;
    private String address1 = "", address2 = "", address3 = "", zip = "";
    private boolean issuggestion;

    public FacilitiesModel() {
    }

    public FacilitiesModel(String id, String city, String name, String note, String numberofphoto,
                           ArrayList<RuleModel> rulelist, String state, String searchtext) {
        this.id = id;
        this.city = city;
        this.name = name;
        this.note = note;
        this.numberofphoto = numberofphoto;
        this.rulelist = rulelist;
        this.state = state;
        this.searchtext = searchtext;
    }

    public String getId() { return id; }
    public String getCity() { return city; }
    public String getName() { return name; }
    public String getNote() { return note; }
    public String getNumberofphoto() { return numberofphoto; }
    public String getState() { return state; }
    public String getSearchtext() { return searchtext; }
    public ArrayList<RuleModel> getRulelist() { return rulelist; }

    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getAddress3() { return address3; }
    public void setAddress3(String address3) { this.address3 = address3; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }

    public boolean issuggestion() { return issuggestion; }
    public void setIssuggestion(boolean issuggestion) { this.issuggestion = issuggestion; }

    /** The text the search field shows once this entry is picked, e.g. "Central Unit, Austin, TX". */
    @Override
    public String toString() {
        if (id == null) return "";
        return name + ", " + city + ", " + state;
    }
}
