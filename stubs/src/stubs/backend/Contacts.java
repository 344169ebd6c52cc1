package stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server in the contacts part: contacts, facilities, PeliPAL contacts.
 * A contact is a map under the names the app reads (ID, NAME, INMATE, IMAGE, ADDRESS_1..3, CITY,
 * STATE, ZIP, FACILITY_ID); a facility one under those of SEARCH_FACILITY_URL (ID, name, city,
 * state, note, number_of_photos, tags, suggest, address1..3, zipcode, rules). PeliPAL accounts
 * are inmates the server knows by their PeliPAL number; a user adds them to his PeliPALs by that
 * number. Each user has one selected contact (CHANGE_ADDRESS_URL), read by the upload and checkout
 * side through {@link #selected(String)}.
 */
public class Contacts {

    final Backend backend;

    /** Facilities by ID. */
    public final Map<String, Map<String, Object>> facilities = new LinkedHashMap<>();
    /** Each user's contacts, in the order they were added. */
    private final Map<String, List<Map<String, Object>>> contacts = new LinkedHashMap<>();
    /** The photo of each contact that has one, by contact ID. */
    public final Map<String, byte[]> photos = new LinkedHashMap<>();
    /** PeliPAL accounts by PeliPAL number. */
    public final Map<String, Map<String, Object>> pelipalAccounts = new LinkedHashMap<>();
    /** Each user's PeliPALs: their PeliPAL numbers. */
    private final Map<String, List<String>> pelipals = new LinkedHashMap<>();
    /** Each user's selected contact: its ID, and whether it is a PeliPAL. */
    private final Map<String, String[]> selection = new LinkedHashMap<>();

    private int nextContactId = 1;
    private int nextFacilityId = 1;

    Contacts(Backend backend) {
        this.backend = backend;
        Map<String, Object> pine = facility("Pine Ridge Correctional Center", "Huntsville", "TX", "30",
                "pine ridge huntsville walker county", "Sends are checked; allow 5 days.");
        suggest(pine, "Pine Ridge Correctional Center", "PO Box 1100", "", "77342");
        rules(pine, rule("No nudity", "Photos with nudity or partial nudity are not delivered."),
                rule("No gang signs", "Photos showing gang signs or weapons are rejected."));
        Map<String, Object> cedar = facility("Cedar Valley State Prison", "Fresno", "CA", "25",
                "cedar valley fresno central valley", "");
        suggest(cedar, "Cedar Valley State Prison", "PO Box 9200", "Housing unit on the envelope", "93706");
        rules(cedar, rule("Photo size", "Only 4x6 prints are accepted."));
        facility("Oakwood County Jail", "Springfield", "MO", "20", "oakwood greene county springfield", "");
        Map<String, Object> river = facility("Riverbend Correctional Facility", "Philadelphia", "PA", "30",
                "riverbend philly philadelphia", "");
        suggest(river, "Riverbend Correctional Facility", "1200 River Road", "", "19114");
        Map<String, Object> lake = facility("Lakeview Detention Center", "Austin", "TX", "15",
                "lakeview austin travis county", "");
        rules(lake, rule("No polaroids", "Instant photos are not allowed."),
                rule("Limit", "No more than 15 photos in one envelope."),
                rule("No mail art", "Nothing may be glued or drawn on the photos."));

        pelipalAccount("1001", "Marcus Hill", "TX-55102", pine);
        pelipalAccount("1002", "Dana Reyes", "CA-88410", cedar);
        pelipalAccount("1003", "Lee Carter", "PA-20719", river);

        // GET_ADDRESS_URL: the user's contacts ("addresses") and PeliPALs ("pelipals").
        backend.on("getaddress", r -> {
            String userId = r.get("USER_ID");
            if (backend.accounts.user(userId) == null) {
                return Backend.json("success", "F", "message", "Please log in again");
            }
            return Backend.json("success", "T", "message", "Your contacts",
                    "addresses", addresses(userId), "pelipals", pelipalContacts(userId));
        });

        // CHANGE_ADDRESS_URL: ADDRESS_ID selects a contact, INMATE_ID a PeliPAL.
        backend.on("changeaddress", r -> {
            String userId = r.get("USER_ID");
            boolean pelipal = r.params.containsKey("INMATE_ID");
            String id = pelipal ? r.get("INMATE_ID") : r.get("ADDRESS_ID");
            if (backend.accounts.user(userId) == null) {
                return Backend.json("success", "F", "message", "Please log in again");
            }
            if (pelipal ? !pelipalNumbers(userId).contains(numberOf(id)) : contact(userId, id) == null) {
                return Backend.json("success", "F", "message", "No such contact");
            }
            selection.put(userId, new String[]{id, pelipal ? "1" : "0"});
            return Backend.json("success", "T", "message", "Contact selected");
        });

        backend.on("removeaddress", r -> {
            String userId = r.get("USER_ID");
            Map<String, Object> contact = contact(userId, r.get("ADDRESS_ID"));
            if (contact == null) {
                return Backend.json("success", "F", "message", "No such contact");
            }
            contacts.get(userId).remove(contact);
            photos.remove(r.get("ADDRESS_ID"));
            String[] selected = selection.get(userId);
            if (selected != null && selected[1].equals("0") && selected[0].equals(r.get("ADDRESS_ID"))) {
                selection.remove(userId);
            }
            return Backend.json("success", "T", "message", "Contact removed");
        });

        backend.on("searchfacility", r -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> facility : facilities.values()) {
                data.add(new LinkedHashMap<>(facility));
            }
            return Backend.json("success", "T", "message", "Facilities", "data", data);
        });

        backend.on("addfacility", r -> {
            String name = r.get("NAME").trim();
            String city = r.get("CITY").trim();
            String state = r.get("STATE").trim();
            if (backend.accounts.user(r.get("USER_ID")) == null) {
                return Backend.json("success", "F", "message", "Please log in again");
            }
            if (name.isEmpty() || city.isEmpty() || state.isEmpty()) {
                return Backend.json("success", "F", "message", "Please enter the facility's name, city and state");
            }
            Map<String, Object> facility = null;
            for (Map<String, Object> known : facilities.values()) {
                if (name.equalsIgnoreCase((String) known.get("name")) && city.equalsIgnoreCase((String) known.get("city"))
                        && state.equalsIgnoreCase((String) known.get("state"))) {
                    facility = known;
                }
            }
            if (facility == null) {
                facility = facility(name, city, state, "30", "", "Added by a user");
            }
            return Backend.json("success", "T", "message", "Facility added",
                    "FACILITY_INFO", Backend.json("ID", facility.get("ID"), "name", facility.get("name"),
                            "city", facility.get("city"), "state", facility.get("state")));
        });

        // ADD_ADDRESS_URL (multipart): a new contact when ADDRESS_ID is empty, else an edit of it.
        // The photo comes as the file "fileName"; an edit without one keeps the photo it had.
        backend.on("addaddress", r -> {
            String userId = r.get("USER_ID");
            String facilityId = r.get("FACILITY_ID");
            if (backend.accounts.user(userId) == null) {
                return Backend.json("success", "F", "message", "Please log in again");
            }
            if (r.get("ADDRESS_1").trim().isEmpty() || r.get("CITY").trim().isEmpty() || r.get("STATE").trim().isEmpty()) {
                return Backend.json("success", "F", "message", "Please enter the address, city and state");
            }
            if (!facilityId.equals("0") && !facilities.containsKey(facilityId)) {
                return Backend.json("success", "F", "message", "No such facility");
            }
            Map<String, Object> contact;
            if (r.get("ADDRESS_ID").isEmpty()) {
                contact = new LinkedHashMap<>();
                contact.put("ID", String.valueOf(nextContactId++));
                contact.put("NAME", "");
                contact.put("INMATE", "");
                contact.put("IMAGE", "");
                contacts.computeIfAbsent(userId, k -> new ArrayList<>()).add(contact);
            } else {
                contact = contact(userId, r.get("ADDRESS_ID"));
                if (contact == null) {
                    return Backend.json("success", "F", "message", "No such contact");
                }
            }
            String id = (String) contact.get("ID");
            for (String key : new String[]{"NAME", "INMATE"}) {
                if (r.params.containsKey(key)) contact.put(key, r.get(key).trim());
            }
            for (String key : new String[]{"ADDRESS_1", "ADDRESS_2", "ADDRESS_3", "CITY", "STATE", "ZIP"}) {
                contact.put(key, r.get(key).trim());
            }
            contact.put("FACILITY_ID", facilityId);
            byte[] photo = r.files.get("fileName");
            if (photo != null && photo.length > 0) {
                photos.put(id, photo);
                final String path = "contactimage/" + id;
                backend.on(path, image -> photos.containsKey(id) ? photos.get(id) : new byte[0]);
                // A new address each time, so an image cache does not keep the old photo.
                contact.put("IMAGE", backend.url() + path + "?v=" + photo.length + "-" + System.nanoTime());
            }
            if (selection.get(userId) == null) {
                selection.put(userId, new String[]{id, "0"});
            }
            return Backend.json("success", "T", "message", "Contact saved", "ADDRESS_ID", id);
        });

        // The PeliPAL contacts (TYPE get), or add one by its PeliPAL number first (TYPE add).
        backend.on("pelipalcontact", r -> {
            String userId = r.get("USER_ID");
            if (backend.accounts.user(userId) == null) {
                return Backend.json("success", "F", "message", "Please log in again");
            }
            List<String> numbers = pelipalNumbers(userId);
            String message = "Your PeliPALs";
            if (r.get("TYPE").equals("add")) {
                String number = r.get("PELIPAL_NO").trim();
                if (!pelipalAccounts.containsKey(number)) {
                    return Backend.json("success", "F", "message", "No PeliPAL account has this number");
                }
                if (numbers.contains(number)) {
                    return Backend.json("success", "F", "message", "This PeliPAL is in your list already");
                }
                numbers.add(number);
                message = "PeliPAL added";
            }
            List<Map<String, Object>> list = pelipalContacts(userId);
            return Backend.json("success", "T", "message", message,
                    "totalcontact", String.valueOf(list.size()), "contacts", list);
        });
    }

    /**
     * The user's selected contact as the app lists it (with FACILITY_INFO, and PELIPAL "1" for a
     * PeliPAL), or null when none is selected.
     */
    public Map<String, Object> selected(String userId) {
        String[] selected = selection.get(userId);
        if (selected == null) return null;
        List<Map<String, Object>> list = selected[1].equals("1") ? pelipalContacts(userId) : addresses(userId);
        for (Map<String, Object> contact : list) {
            if (selected[0].equals(contact.get("ID"))) {
                contact.put("PELIPAL", selected[1]);
                return contact;
            }
        }
        return null;
    }

    /** The user's contacts as GET_ADDRESS_URL lists them (copies). */
    public List<Map<String, Object>> addresses(String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] selected = selection.get(userId);
        for (Map<String, Object> contact : contacts.getOrDefault(userId, new ArrayList<>())) {
            Map<String, Object> copy = withFacility(contact);
            copy.put("LASTSELECTED", selected != null && selected[1].equals("0") && selected[0].equals(contact.get("ID")) ? "1" : "0");
            list.add(copy);
        }
        return selectedFirst(list);
    }

    /** The user's PeliPALs, listed with the same keys as contacts (copies). */
    public List<Map<String, Object>> pelipalContacts(String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] selected = selection.get(userId);
        for (String number : pelipalNumbers(userId)) {
            Map<String, Object> copy = withFacility(pelipalAccounts.get(number));
            copy.put("LASTSELECTED", selected != null && selected[1].equals("1") && selected[0].equals(copy.get("ID")) ? "1" : "0");
            list.add(copy);
        }
        return selectedFirst(list);
    }

    /** The selected contact leads the list, as the app reads it: index 0 is the selection. */
    private static List<Map<String, Object>> selectedFirst(List<Map<String, Object>> list) {
        list.sort(java.util.Comparator.comparing(c -> !"1".equals(c.get("LASTSELECTED"))));
        return list;
    }

    private Map<String, Object> contact(String userId, String id) {
        for (Map<String, Object> contact : contacts.getOrDefault(userId, new ArrayList<>())) {
            if (contact.get("ID").equals(id)) return contact;
        }
        return null;
    }

    private List<String> pelipalNumbers(String userId) {
        return pelipals.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** The PeliPAL number of the account with this ID ("P" + number), or null. */
    private String numberOf(String inmateId) {
        for (Map.Entry<String, Map<String, Object>> account : pelipalAccounts.entrySet()) {
            if (account.getValue().get("ID").equals(inmateId)) return account.getKey();
        }
        return null;
    }

    private Map<String, Object> withFacility(Map<String, Object> contact) {
        Map<String, Object> copy = new LinkedHashMap<>(contact);
        Map<String, Object> facility = facilities.get(String.valueOf(contact.get("FACILITY_ID")));
        if (facility != null) {
            copy.put("FACILITY_INFO", Backend.json("ID", facility.get("ID"), "name", facility.get("name"),
                    "city", facility.get("city"), "state", facility.get("state")));
        } else {
            copy.put("FACILITY_ID", "0");
        }
        return copy;
    }

    private Map<String, Object> facility(String name, String city, String state, String photos, String tags, String note) {
        String id = String.valueOf(nextFacilityId++);
        Map<String, Object> facility = Backend.json("ID", id, "name", name, "city", city, "state", state,
                "note", note, "number_of_photos", photos, "tags", tags, "suggest", "0");
        facilities.put(id, facility);
        return facility;
    }

    private static void suggest(Map<String, Object> facility, String address1, String address2, String address3, String zip) {
        facility.put("suggest", "1");
        facility.put("address1", address1);
        facility.put("address2", address2);
        facility.put("address3", address3);
        facility.put("zipcode", zip);
    }

    @SafeVarargs
    private static void rules(Map<String, Object> facility, Map<String, Object>... rules) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> rule : rules) list.add(rule);
        facility.put("rules", list);
    }

    private static Map<String, Object> rule(String name, String text) {
        return Backend.json("rule_name", name, "app_text", text, "image", "");
    }

    private void pelipalAccount(String number, String name, String inmate, Map<String, Object> facility) {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("ID", "P" + number);
        account.put("NAME", name);
        account.put("INMATE", inmate);
        account.put("IMAGE", "");
        boolean suggested = "1".equals(facility.get("suggest"));
        account.put("ADDRESS_1", suggested ? facility.get("address1") : facility.get("name"));
        account.put("ADDRESS_2", suggested ? facility.get("address2") : "");
        account.put("ADDRESS_3", suggested ? facility.get("address3") : "");
        account.put("CITY", facility.get("city"));
        account.put("STATE", facility.get("state"));
        account.put("ZIP", suggested ? facility.get("zipcode") : "");
        account.put("FACILITY_ID", facility.get("ID"));
        pelipalAccounts.put(number, account);
    }
}
