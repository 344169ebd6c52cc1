/*
 * Keeps the signed-in user's profile, flags, prices and some cached server lists in one private
 * SharedPreferences file, with one key per value. The typed getters and setters wrap get and put.
 * Lists and maps are stored as Gson JSON text and parsed again on every read. Every instance opens
 * the same file, so a value written through one is read through any other.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/** The signed-in user's session and the server values the screens keep, in SharedPreferences. */
public class SessionManager {

    /**
     * Name of the preferences file. Changing it leaves every stored value behind in the old file.
     */
    private static final String PREFS = "ZenrafenSession";
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "" and never null, so a value that was never set reads as an empty
     * string.
     */
    private String get(String key) {
        return prefs.getString(key, "");
    }

    private void put(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a put sees the new value. Each call is its own edit, so two puts are not
        // saved as one unit.
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * The key strings do not always match the method names: getLoginusernamel reads
     * "loginusername", and setPrice1to3newuser writes "price1to3new". Changing a key here loses
     * the value stored under the old one.
     */
    public String getloginid() { return get("loginid"); }
    public void setloginid(String id) { put("loginid", id); }
    public String getLoginemail() { return get("loginemail"); }
    public void setLoginemail(String email) { put("loginemail", email); }
    public String getLoginusernamel() { return get("loginusername"); }
    public void setLoginusername(String name) { put("loginusername", name); }
    public String getprofilepicture() { return get("profilepicture"); }
    public void setprofilepicture(String url) { put("profilepicture", url); }
    public String getjoindate() { return get("joindate"); }
    public void setjoindate(String date) { put("joindate", date); }
    public String getBraintree() { return get("braintree"); }
    public void setbraintree(String id) { put("braintree", id); }
    public String getPromocode() { return get("promocode"); }
    public void setpromocode(String code) { put("promocode", code); }
    public void setphone(String phone) { put("phone", phone); }
    public String getMessageprice() { return get("messageprice"); }
    public void setMessageprice(String price) { put("messageprice", price); }
    public String getOrderstatus() { return get("orderstatus"); }
    public void setorderstatus(String status) { put("orderstatus", status); }
    /**
     * Stored as an int, unlike the text prices, and an unset limit reads as 0.
     */
    public int getPhotolimit() { return prefs.getInt("photolimit", 0); }
    public void setPhotolimit(int limit) { prefs.edit().putInt("photolimit", limit).apply(); }
    public String getPrice1to3newuser() { return get("price1to3new"); }
    public void setPrice1to3newuser(String price) { put("price1to3new", price); }
    public String getPrice1to3olduser() { return get("price1to3old"); }
    public void setPrice1to3olduser(String price) { put("price1to3old", price); }
    public String getPricing4to5() { return get("price4to5"); }
    public void setPricing4to5(String price) { put("price4to5", price); }
    public String getPricing6to10() { return get("price6to10"); }
    public void setPricing6to10(String price) { put("price6to10", price); }
    public String getPricing11to23() { return get("price11to23"); }
    public void setPricing11to23(String price) { put("price11to23", price); }

    /**
     * Each boolean getter reads false until its flag is set.
     */
    public boolean IsActivated() { return prefs.getBoolean("activated", false); }
    public void setIsActivated(boolean value) { put("activated", value); }
    public boolean isBlocked() { return prefs.getBoolean("blocked", false); }
    public void setIsBlocked(boolean value) { put("blocked", value); }
    public boolean Isappinstall() { return prefs.getBoolean("appinstall", false); }
    public void setIsappinstall(boolean value) { put("appinstall", value); }
    public boolean ispelipointActivate() { return prefs.getBoolean("pelipointactivate", false); }
    public void setIsPelipointsactivate(boolean value) { put("pelipointactivate", value); }
    public void setIsFbLogin(boolean value) { put("fblogin", value); }
    public boolean isLogin() { return prefs.getBoolean("login", false); }
    public void setIslogin(boolean value) { put("login", value); }
    public void setusergivereview(boolean value) { put("usergivereview", value); }

    public ArrayList<HomeModel> gethomeBanner() {
        // An absent key parses "[]" into an empty list. Stored text "null" makes fromJson return
        // null, which the next line turns into an empty list. Stored text that is not JSON makes
        // Gson throw.
        ArrayList<HomeModel> list = gson.fromJson(prefs.getString("homebanner", "[]"),
                new TypeToken<ArrayList<HomeModel>>() { }.getType());
        return list == null ? new ArrayList<HomeModel>() : list;
    }

    /** Keeps the banners (a JSON array of HomeModel objects) the launcher fetched. */
    public void sethomeBanner(String banners) { put("homebanner", banners); }

    public HashMap<String, String> getsaletaxHashmap() {
        HashMap<String, String> map = gson.fromJson(prefs.getString("saletax", "{}"),
                new TypeToken<HashMap<String, String>>() { }.getType());
        return map == null ? new HashMap<String, String>() : map;
    }

    /**
     * Serializes the whole map, so saving replaces the previous map rather than merging into it.
     */
    public void saveSaletaxHashMap(HashMap<String, String> map) {
        put("saletax", gson.toJson(map));
    }

    /** The images already uploaded in this order: server id and local path. */
    public ArrayList<UploadData> getFavorites() {
        ArrayList<UploadData> list = gson.fromJson(prefs.getString("favorites", "[]"),
                new TypeToken<ArrayList<UploadData>>() { }.getType());
        return list == null ? new ArrayList<UploadData>() : list;
    }

    public void saveFavorites(ArrayList<UploadData> favorites) {
        put("favorites", gson.toJson(favorites));
    }

    /**
     * Reads the stored list, appends the entry and writes the whole list back, so two saved
     * entries become three. The same entry added twice is stored twice.
     */
    public void addFavorite(UploadData data) {
        ArrayList<UploadData> favorites = getFavorites();
        favorites.add(data);
        saveFavorites(favorites);
    }

    public void removeFavoriteall() {
        // Removing the key makes getFavorites fall back to "[]" and return an empty list.
        prefs.edit().remove("favorites").apply();
    }
}
