package stubs.backend;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands for the app's server in the upload part (UPLOAD_IMAGE_URL, SELECT_ADD_URL,
 * GET_RETURN_ADDRESS, RETURN_ADD_URL) and for Google Photos, which cannot be reached: uploaded
 * images, the selected contact's delivery details, return addresses, and each user's Google Photos
 * library the picker lists, reached through the same host. A library starts with three plain
 * pictures made here: red 400x600, green 600x400 and blue 500x500.
 *
 * SELECT_ADD_URL answers for the contact {@link Contacts#selected(String)} names, with the sales
 * tax of the contact's state ({@link Home#salesTax}, a percentage of TOTAL), the delivery date
 * {@link #deliveryDays} after DELIVERY_DATE, and FACILITY_INFO.returned_address_required "1" when
 * its facility is in {@link #returnAddressRequired}.
 */
public class Uploads {

    final Backend backend;

    /** An uploaded image: whose it is and its bytes. */
    public static class Image {
        public final String userId;
        public final byte[] bytes;

        Image(String userId, byte[] bytes) {
            this.userId = userId;
            this.bytes = bytes;
        }
    }

    /** Uploaded images by imageId. */
    public final Map<String, Image> images = new LinkedHashMap<>();
    /** Facility IDs whose mail must carry the sender's return address. */
    public final Set<String> returnAddressRequired = new LinkedHashSet<>();
    /** Days from the order date to the estimated delivery. */
    public int deliveryDays = 7;
    /** Return addresses by ID (orders keep the ID as RETURNADDRESSID). */
    public final Map<String, Map<String, Object>> returnAddresses = new LinkedHashMap<>();
    /** Each user's latest return address ID. */
    private final Map<String, String> latestReturnAddress = new LinkedHashMap<>();
    /** Each user's Google Photos library, as MediaItems (id, baseUrl, mimeType, filename). */
    private final Map<String, List<Map<String, Object>>> googlePhotos = new LinkedHashMap<>();

    private int nextImageId = 1;
    private int nextReturnAddressId = 1;
    private int nextGooglePhotoId = 1;

    Uploads(Backend backend) {
        this.backend = backend;
        for (Map<String, Object> facility : backend.contacts.facilities.values()) {
            if ("Cedar Valley State Prison".equals(facility.get("name"))) {
                returnAddressRequired.add((String) facility.get("ID"));
            }
        }

        // UPLOAD_IMAGE_URL (multipart): the image as the file "fileName", the user as USERID.
        backend.on("uploadimage", r -> {
            String userId = r.get("USERID");
            byte[] bytes = r.files.get("fileName");
            if (backend.accounts.user(userId) == null) {
                return Backend.json("success", "F", "message", "Please log in again");
            }
            if (bytes == null || bytes.length == 0) {
                return Backend.json("success", "F", "message", "No image received");
            }
            String id = String.valueOf(nextImageId++);
            images.put(id, new Image(userId, bytes));
            backend.on("uploadedimage/" + id, image -> images.containsKey(id) ? images.get(id).bytes : new byte[0]);
            return Backend.json("success", "T", "message", "Image uploaded", "imageId", id);
        });

        backend.on("selectadd", r -> {
            String userId = r.get("USER_ID");
            Map<String, Object> user = backend.accounts.user(userId);
            if (user == null) {
                return Backend.json("success", "F", "message", "Please log in again");
            }
            Map<String, Object> contact = backend.contacts.selected(userId);
            if (contact == null) {
                return Backend.json("success", "F", "message", "Please select a contact");
            }
            String state = String.valueOf(contact.get("STATE"));
            StringBuilder present = new StringBuilder();
            for (String key : new String[]{"ADDRESS_1", "ADDRESS_2", "ADDRESS_3"}) {
                String line = String.valueOf(contact.get(key));
                if (!line.isEmpty()) present.append(line).append(", ");
            }
            present.append(contact.get("CITY")).append(", ").append(state).append(" ").append(contact.get("ZIP"));
            @SuppressWarnings("unchecked")
            Map<String, Object> facility = (Map<String, Object>) contact.get("FACILITY_INFO");
            String facilityId = facility == null ? "0" : String.valueOf(facility.get("ID"));
            boolean pelipal = "1".equals(contact.get("PELIPAL"));
            String id = String.valueOf(contact.get("ID"));
            return Backend.json("success", "T", "message", "Address selected",
                    "ID", id,
                    "NAME", contact.get("NAME"),
                    "EMAIL", user.get("EMAIL"),
                    "PRESENT_ADDRESS", present.toString(),
                    "ADDRESS_1", contact.get("ADDRESS_1"),
                    "ADDRESS_2", contact.get("ADDRESS_2"),
                    "ADDRESS_3", contact.get("ADDRESS_3"),
                    "IMAGE", contact.get("IMAGE"),
                    "INMATE", contact.get("INMATE"),
                    "STATE", state,
                    "CITY", contact.get("CITY"),
                    "ZIP", contact.get("ZIP"),
                    "PELIPALNUMBER", pelipal ? id.substring(1) : "0",
                    "SALES_TAX", salesTax(state, r.get("TOTAL")),
                    "Delivery date", deliveryDate(r.get("DELIVERY_DATE")),
                    "FACILITY_INFO", Backend.json("ID", facilityId,
                            "name", facility == null ? "" : facility.get("name"),
                            "returned_address_required", returnAddressRequired.contains(facilityId) ? "1" : "0"));
        });

        // GET_RETURN_ADDRESS: the user's return address when it was saved for next time.
        backend.on("getreturnaddress", r -> {
            String id = latestReturnAddress.get(r.get("USER_ID"));
            Map<String, Object> address = id == null ? null : returnAddresses.get(id);
            if (address == null || !"true".equals(address.get("savedAddress"))) {
                return Backend.json("success", "F", "message", "No return address saved");
            }
            Map<String, Object> reply = new LinkedHashMap<>(address);
            reply.put("Country", URLEncoder.encode(String.valueOf(address.get("Country")), "UTF-8"));
            return Backend.json("success", "T", "message", "Return address", "returnaddresses", reply);
        });

        // RETURN_ADD_URL: a return address for the order; each save gets a new ID.
        backend.on("returnadd", r -> {
            String userId = r.get("USER_ID");
            if (backend.accounts.user(userId) == null) {
                return Backend.json("success", "F", "message", "Please log in again");
            }
            for (String key : new String[]{"Full_Name", "Mailing_Address", "City", "State", "Postal_Code", "Country"}) {
                if (r.get(key).trim().isEmpty()) {
                    return Backend.json("success", "F", "message", "Please enter " + key.replace('_', ' '));
                }
            }
            String id = String.valueOf(nextReturnAddressId++);
            Map<String, Object> address = Backend.json("ID", id, "USER_ID", userId,
                    "Full_Name", r.get("Full_Name").trim(), "Mailing_Address", r.get("Mailing_Address").trim(),
                    "City", r.get("City").trim(), "State", r.get("State").trim(),
                    "Postal_Code", r.get("Postal_Code").trim(), "Country", r.get("Country").trim(),
                    "savedAddress", String.valueOf(Boolean.parseBoolean(r.get("savedAddress"))));
            returnAddresses.put(id, address);
            latestReturnAddress.put(userId, id);
            return Backend.json("success", "T", "message", "Return address saved",
                    "returnaddresses", Backend.json("ID", id));
        });

        // The Google Photos library of the signed-in user, in PhotosResponse's form.
        backend.on("googlephotos", r -> {
            List<Map<String, Object>> library = googlePhotos.get(r.get("USER_ID"));
            if (library == null) {
                library = new ArrayList<>();
                library.add(googlePhoto("red.png", 400, 600, 0xFF0000));
                library.add(googlePhoto("green.png", 600, 400, 0x00FF00));
                library.add(googlePhoto("blue.png", 500, 500, 0x0000FF));
                googlePhotos.put(r.get("USER_ID"), library);
            }
            return Backend.json("albums", library);
        });
    }

    /** A Google Photos item: a PNG of one colour (0xRRGGBB), served at its baseUrl. */
    private Map<String, Object> googlePhoto(String filename, int width, int height, int rgb) throws IOException {
        byte[] bytes = Backend.png(width, height, rgb);
        String id = "gp" + nextGooglePhotoId++;
        backend.on("googlephotos/" + id, r -> bytes);
        return Backend.json("id", id, "baseUrl", backend.url() + "googlephotos/" + id, "mimeType", "image/png",
                "filename", filename);
    }

    /** TOTAL times the state's tax percentage, to the cent; "0" where the state has none. */
    private String salesTax(String state, String total) {
        String rate = backend.home.salesTax.get(state);
        if (rate == null) return "0";
        double amount;
        try {
            amount = Double.parseDouble(total);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        return String.format(Locale.US, "%.2f", amount * Double.parseDouble(rate) / 100);
    }

    private String deliveryDate(String orderDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(orderDate));
        } catch (Exception e) {
            // no date sent: count from today
        }
        calendar.add(Calendar.DAY_OF_MONTH, deliveryDays);
        return new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(calendar.getTime());
    }
}
