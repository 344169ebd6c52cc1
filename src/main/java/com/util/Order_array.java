/*
 * Holds everything shown about one past order: delivery address, facility and recipient, prices
 * and tax, payment details, status and tracking, and its photos as PhotosOrder entries. All
 * strings start empty and all three booleans start false, so an unset value reads as "" or false
 * rather than null unless a setter is given null. Amounts such as price, saletax and earnpoints
 * are kept as text, so any sum needs parsing first.
 */
package com.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order of the order history, as parsed from MY_ORDER_HISTORY_URL. It travels to the order
 * details screen as JSON (Gson), so every field is a plain value; text fields start empty.
 */
public class Order_array implements Serializable {
    private String address1 = "", address2 = "", address3 = "", city = "", state = "", zip = "";
    private String descstatus = "", earnpoints = "", facilityname = "", imagepath = "", inmate = "";
    /**
     * isOmniPay is a String, unlike the three boolean flags, so its value is whatever text was
     * set.
     */
    private String inmate_credit = "", isOmniPay = "", messageprice = "", order_date = "", order_id = "";
    /**
     * order_status and payeezyTransactionId have setters but no getters here. Outside this class
     * they show up only when the object is serialized, for example in the Gson JSON.
     */
    private String order_recipt = "", order_status = "", payeezyTransactionTag = "", payeezyTransactionId = "";
    private String paymentMethod = "", pelipalAmount = "", price = "", saletax = "", tracking_no = "";
    /**
     * The four card fields also have setters only. They are set and carried in the JSON but never
     * read back through this class, not even by toString.
     */
    private String cardHolderName = "", cardNumberPay = "", cvc = "", expDate = "";
    private boolean partialPayment, pelipalNumber, ismessage;
    /**
     * Starts as an empty list because toString calls size() on it; setting it to null would make
     * toString throw.
     */
    private ArrayList<PhotosOrder> photosOrderArray = new ArrayList<>();

    public Order_array() {
    }

    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getAddress3() { return address3; }
    public void setAddress3(String address3) { this.address3 = address3; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDescstatus() { return descstatus; }
    public void setDescstatus(String descstatus) { this.descstatus = descstatus; }
    public String getEarnpoints() { return earnpoints; }
    public void setEarnpoints(String earnpoints) { this.earnpoints = earnpoints; }
    public String getFacilityname() { return facilityname; }
    public void setFacilityname(String facilityname) { this.facilityname = facilityname; }
    public String getImagepath() { return imagepath; }
    public void setImagepath(String imagepath) { this.imagepath = imagepath; }
    public String getInmate() { return inmate; }
    public void setInmate(String inmate) { this.inmate = inmate; }
    public String getInmate_credit() { return inmate_credit; }
    public void setInmate_credit(String inmate_credit) { this.inmate_credit = inmate_credit; }
    public String getIsOmniPay() { return isOmniPay; }
    public void setIsOmniPay(String isOmniPay) { this.isOmniPay = isOmniPay; }
    public String getMessageprice() { return messageprice; }
    public void setMessageprice(String messageprice) { this.messageprice = messageprice; }
    public String getOrder_date() { return order_date; }
    public void setOrder_date(String order_date) { this.order_date = order_date; }
    public String getOrder_id() { return order_id; }
    public void setOrder_id(String order_id) { this.order_id = order_id; }
    public String getOrder_recipt() { return order_recipt; }
    public void setOrder_recipt(String order_recipt) { this.order_recipt = order_recipt; }
    public void setOrder_status(String order_status) { this.order_status = order_status; }
    public String getPayeezyTransactionTag() { return payeezyTransactionTag; }
    public void setPayeezyTransactionTag(String payeezyTransactionTag) { this.payeezyTransactionTag = payeezyTransactionTag; }
    public void setPayeezyTransactionId(String payeezyTransactionId) { this.payeezyTransactionId = payeezyTransactionId; }
    public String getPaymentMethod() { return paymentMethod; }
    public void setPaymentMethod(String paymentMethod) { this.paymentMethod = paymentMethod; }
    public String getPelipalAmount() { return pelipalAmount; }
    public void setPelipalAmount(String pelipalAmount) { this.pelipalAmount = pelipalAmount; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getSaletax() { return saletax; }
    public void setSaletax(String saletax) { this.saletax = saletax; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getTracking_no() { return tracking_no; }
    public void setTracking_no(String tracking_no) { this.tracking_no = tracking_no; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
    public void setCardHolderName(String cardHolderName) { this.cardHolderName = cardHolderName; }
    public void setCardNumberPay(String cardNumberPay) { this.cardNumberPay = cardNumberPay; }
    public void setCvc(String cvc) { this.cvc = cvc; }
    public void setExpDate(String expDate) { this.expDate = expDate; }
    public boolean isPartialPayment() { return partialPayment; }
    public void setPartialPayment(boolean partialPayment) { this.partialPayment = partialPayment; }
    public boolean isPelipalNumber() { return pelipalNumber; }
    /**
     * Gson reads and writes the pelipalNumber field directly, so the setter's name has no effect
     * on the JSON.
     */
    public void setisPelipalNumber(boolean pelipalNumber) { this.pelipalNumber = pelipalNumber; }
    public boolean ismessage() { return ismessage; }
    public void setIsmessage(boolean ismessage) { this.ismessage = ismessage; }
    /**
     * Returns the list itself, so adding to it changes this order's photos.
     */
    public ArrayList<PhotosOrder> getPhotosOrderArray() { return photosOrderArray; }
    /**
     * Stores the given list, not a copy, so later changes to the caller's list show up here.
     */
    public void setPhotosOrderArray(ArrayList<PhotosOrder> photosOrderArray) { this.photosOrderArray = photosOrderArray; }

    @Override
    public String toString() {
        // Gives a one-line summary. For example, order_id "42", descstatus "Shipped", price "9.99"
        // and three photos give Order_array{order_id=42, status=Shipped, price=9.99, photos=3}.
        return "Order_array{order_id=" + order_id + ", status=" + descstatus + ", price=" + price
                + ", photos=" + photosOrderArray.size() + "}";
    }
}
