package stubs.backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server in the main-screen part (photo limit, prices, sales tax, device
 * report, the home screen's banners (HOME_BANNER_URL, fetched by the launcher) with their placeholder
 * images) and for the outside version check.
 *
 * Per user it reads the account's fields (photos_limit, order_status) and keeps BLOCKED,
 * PROMO_AVAILABLE and FREE_ORDERS in the same map ("0" until another area or a test sets them).
 * Prices, sales tax, the chat switch and the published app version are settings here that other
 * areas and tests may change.
 */
public class Home {

    final Backend backend;

    /** The prices MainScreen stores from FREEPIC_LIMIT_URL (PRICING), under the keys it reads. */
    public final Map<String, String> pricing = new LinkedHashMap<>();

    /** Sales tax by state code (CODE -> TAX, a percentage). */
    public final Map<String, String> salesTax = new LinkedHashMap<>();

    /** The chat switch: true shows the chat entry in the side menu (CHAT "1"). */
    public boolean chatOnline = false;

    /** The newest app version published (android_ver); a higher one than installed forces an update. */
    public String androidVersion = "1.0";

    /**
     * The home screen's banners, in HomeModel's form (imgurl, type, title, text, link, username):
     * a "Pop-Up" shows its title and text, any other type opens its link (EarnRewards.openurl).
     */
    public final List<Map<String, Object>> banners = new ArrayList<>();

    /** The last device report of each user (User_Id -> Device_Name, Device_Os_Version, App_Version). */
    public final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();

    Home(Backend backend) throws IOException {
        this.backend = backend;
        pricing.put("msg_price", "0.99");
        pricing.put("photo3_old_price", "4.99");
        pricing.put("photo3_new_price", "2.99");
        pricing.put("photo5_price", "6.99");
        pricing.put("photo10_price", "11.99");
        pricing.put("photo20_price", "19.99");
        salesTax.put("CA", "7.25");
        salesTax.put("NY", "4.00");
        salesTax.put("TX", "6.25");
        salesTax.put("FL", "6.00");

        // Every key is sent on a refusal too: MainScreen reads them all before it looks at
        // "success", and then keeps the limit and order status only on "T".
        backend.on("freepiclimit", r -> {
            Map<String, Object> user = backend.accounts.user(r.get("USER_ID"));
            List<Map<String, Object>> tax = new ArrayList<>();
            for (Map.Entry<String, String> e : salesTax.entrySet()) {
                tax.add(Backend.json("CODE", e.getKey(), "TAX", e.getValue()));
            }
            return Backend.json("success", user == null ? "F" : "T",
                    "photo_limit", user == null ? "0" : String.valueOf(user.get("photos_limit")),
                    "order_status", user == null ? "" : String.valueOf(user.get("order_status")),
                    "BLOCKED", field(user, "BLOCKED"),
                    "PROMO_AVAILABLE", field(user, "PROMO_AVAILABLE"),
                    "FREE_ORDERS", field(user, "FREE_ORDERS"),
                    "CHAT", chatOnline ? "1" : "0",
                    "PRICING", new LinkedHashMap<>(pricing),
                    "SALES_TAX", tax);
        });

        backend.on("deviceinfo", r -> {
            Map<String, Object> user = backend.accounts.user(r.get("User_Id"));
            if (user == null) {
                return Backend.json("success", "F", "message", "Account not found");
            }
            devices.put(r.get("User_Id"), Backend.json("Device_Name", r.get("Device_Name"),
                    "Device_Os_Version", r.get("Device_Os_Version"), "App_Version", r.get("App_Version")));
            return Backend.json("success", "T", "message", "Device info saved");
        });

        banners.add(banner("Pop-Up", "Spring offer", "Five photos free on your next order.", "", 0x27AE60));
        banners.add(banner("url", "", "", "https://www.shopfront.example/offers", 0x8E44AD));
        backend.on("homebanner", r -> Backend.json("success", "T", "data", new ArrayList<>(banners)));

        backend.on("mobileapp_version_info/versioninfo.php", r -> Backend.json("android_ver", androidVersion));
    }

    /** A banner whose image, one solid colour, is served here as banner/N.png. */
    private Map<String, Object> banner(String type, String title, String text, String link, int rgb) throws IOException {
        byte[] png = Backend.png(320, 120, rgb);
        String path = "banner/" + (banners.size() + 1) + ".png";
        backend.on(path, r -> png);
        return Backend.json("imgurl", backend.url() + path, "type", type, "title", title, "text", text,
                "link", link, "username", "");
    }

    /** A flag or count kept on the user ("0" when unset or for an unknown user). */
    private static String field(Map<String, Object> user, String key) {
        Object value = user == null ? null : user.get(key);
        return value == null ? "0" : String.valueOf(value);
    }
}
