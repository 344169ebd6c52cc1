package stubs.backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server in the account part: users, their sign-up, log-in, Facebook log-in,
 * passwords and referral source.
 * Each user is a map of its fields under the names the app reads (ID, NAME, EMAIL, BRAINTREEID,
 * order_status, photos_limit, PROMOCODE, JOINDATE, PROFILEIMAGE, PHONENUMBER) plus PASSWORD,
 * FACEBOOKID, PENPAL_NUMBER and REFFERAL_SOURCE_ID. Other areas read and change a user through
 * {@link #user(String)}.
 */
public class Accounts {

    /** The photo limit of a new account (the largest price tier is 11 to 23 photos). */
    public static final int PHOTOS_LIMIT = 23;

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    final Backend backend;

    /** Users by ID, in sign-up order. */
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private int nextId = 1;

    /** The "how did you hear about us" options: ID -> text. */
    public final Map<String, String> referralOptions = new LinkedHashMap<>();

    /** Mails the server has sent (the forgot-password mail): each has to, subject, body. */
    public final List<Map<String, Object>> outbox = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();

    Accounts(Backend backend) {
        this.backend = backend;
        referralOptions.put("1", "Facebook");
        referralOptions.put("2", "A friend or family member");
        referralOptions.put("3", "The facility");
        referralOptions.put("4", "A search engine");
        referralOptions.put("5", "Other");

        backend.on("checkemail", r -> {
            String email = r.get("EMAIL").trim();
            if (!EMAIL.matcher(email).matches()) {
                return Backend.json("success", "F", "message", "Please enter a valid email id");
            }
            if (byEmail(email) != null) {
                return Backend.json("success", "F", "message", "Email id already registered");
            }
            return Backend.json("success", "T", "message", "Email id is available");
        });

        // SignupScreen reads every key before "success", so a refusal carries them too (empty)
        // and the app shows its error_msg.
        backend.on("register", r -> {
            String email = r.get("EMAIL").trim();
            String refusal = null;
            if (r.get("NAME").trim().isEmpty()) {
                refusal = "Please enter your name";
            } else if (!EMAIL.matcher(email).matches()) {
                refusal = "Please enter a valid email id";
            } else if (r.get("PASSWORD").length() < 8) {
                refusal = "Password should be 8 characters long";
            } else if (byEmail(email) != null) {
                refusal = "Email id already registered";
            }
            if (refusal != null) {
                return Backend.json("success", "F", "error_msg", refusal, "message", refusal,
                        "BRAINTREEID", "", "ID", "", "order_status", "", "photos_limit", 0, "PROMOCODE", "");
            }
            Map<String, Object> user = create(r.get("NAME").trim(), email, "");
            user.put("PASSWORD", r.get("PASSWORD"));
            user.put("PENPAL_NUMBER", r.get("PENPAL_NUMBER"));
            login(user, r);
            return reply(user, "Registration successful");
        });

        backend.on("login", r -> {
            Map<String, Object> user = byEmail(r.get("EMAIL").trim());
            if (user == null) {
                return Backend.json("success", "F", "message", "This email id is not registered");
            }
            Object password = user.get("PASSWORD");
            if (password == null || !password.equals(r.get("PASSWORD"))) {
                return Backend.json("success", "F", "message", "Invalid password");
            }
            login(user, r);
            return reply(user, "Login successful");
        });

        // An unknown Facebook account gets only success and message: the app then registers it
        // through "facebook".
        backend.on("checkfacbook", r -> {
            Map<String, Object> user = byFacebookId(r.get("FACEBOOKID"));
            if (user == null) {
                return Backend.json("success", "F", "message", "Facebook account not registered");
            }
            login(user, r);
            return reply(user, "Login successful");
        });

        // Registers a Facebook account (or logs in the one already registered with that id). An
        // e-mail held by another account is refused without the account keys, which the app
        // shows as "Email id already exists".
        backend.on("facebook", r -> {
            String facebookId = r.get("FACEBOOKID").trim();
            if (facebookId.isEmpty()) {
                return Backend.json("success", "F", "error_msg", "Facebook id missing");
            }
            Map<String, Object> user = byFacebookId(facebookId);
            if (user == null) {
                String email = r.get("EMAIL").trim();
                if (byEmail(email) != null) {
                    return Backend.json("success", "F", "error_msg", "Email id already exists");
                }
                String name = r.get("NAME").trim();
                user = create(name.isEmpty() ? "Facebook user" : name, email, r.get("PROFILEIMAGE"));
                user.put("FACEBOOKID", facebookId);
            }
            login(user, r);
            return reply(user, "Registration successful");
        });

        // Sets a new password and mails it to the account's address.
        backend.on("forgot", r -> {
            Map<String, Object> user = byEmail(r.get("EMAIL").trim());
            if (user == null) {
                return Backend.json("success", "F", "message", "This email id is not registered");
            }
            String password = newPassword();
            user.put("PASSWORD", password);
            outbox.add(Backend.json("to", user.get("EMAIL"), "subject", "Your new password",
                    "body", "Hello " + user.get("NAME") + ", your new password is " + password));
            return Backend.json("success", "T", "message", "Please check your email for new password");
        });

        backend.on("password", r -> {
            Map<String, Object> user = users.get(r.get("USER_ID"));
            if (user == null || !String.valueOf(user.get("EMAIL")).equalsIgnoreCase(r.get("EMAIL").trim())) {
                return Backend.json("success", "F", "message", "Account not found");
            }
            if (r.get("NEW_PASSWORD").length() < 8) {
                return Backend.json("success", "F", "message", "Please enter minimum 8 characters");
            }
            user.put("PASSWORD", r.get("NEW_PASSWORD"));
            return Backend.json("success", "T", "message", "Your password has been changed");
        });

        backend.on("referral", r -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map.Entry<String, String> option : referralOptions.entrySet()) {
                // Newest option first; the app reverses the list for display.
                data.add(0, Backend.json("ID", option.getKey(), "referral_option", option.getValue()));
            }
            return Backend.json("success", "T", "data", data);
        });

        backend.on("updatereferral", r -> {
            Map<String, Object> user = users.get(r.get("USER_ID"));
            if (user == null) {
                return Backend.json("success", "F", "message", "Account not found");
            }
            if (!referralOptions.containsKey(r.get("REFFERAL_SOURCE_ID"))) {
                return Backend.json("success", "F", "message", "Unknown option");
            }
            user.put("REFFERAL_SOURCE_ID", r.get("REFFERAL_SOURCE_ID"));
            return Backend.json("success", "T", "message", "Thank you");
        });
    }

    /** The user with this ID (its live field map), or null. */
    public Map<String, Object> user(String id) {
        return id == null ? null : users.get(id);
    }

    /** The user with this e-mail (any case), or null. */
    public Map<String, Object> byEmail(String email) {
        for (Map<String, Object> user : users.values()) {
            if (String.valueOf(user.get("EMAIL")).equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    /** All users, in sign-up order. */
    public List<Map<String, Object>> users() {
        return new ArrayList<>(users.values());
    }

    Map<String, Object> byFacebookId(String facebookId) {
        if (facebookId == null || facebookId.isEmpty()) return null;
        for (Map<String, Object> user : users.values()) {
            if (facebookId.equals(user.get("FACEBOOKID"))) return user;
        }
        return null;
    }

    private Map<String, Object> create(String name, String email, String profileImage) {
        String id = String.valueOf(nextId++);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("ID", id);
        user.put("NAME", name);
        user.put("EMAIL", email);
        user.put("PHONENUMBER", "");
        user.put("PROFILEIMAGE", profileImage == null ? "" : profileImage);
        user.put("BRAINTREEID", "bt_customer_" + id);
        // A new account's first order is priced as FREE (new-user price) until it orders.
        user.put("order_status", "FREE");
        user.put("photos_limit", PHOTOS_LIMIT);
        String letters = name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
        user.put("PROMOCODE", (letters.length() > 4 ? letters.substring(0, 4) : letters) + (1000 + Integer.parseInt(id) * 7));
        // The format MainScreen parses for "Member since".
        user.put("JOINDATE", new SimpleDateFormat("MMMM d, yyyy, hh:mm a", Locale.US).format(new Date()));
        users.put(id, user);
        return user;
    }

    /** Keeps what a log-in reports about the device. */
    private void login(Map<String, Object> user, Backend.Request r) {
        user.put("DEVICE", r.get("DEVICE"));
        user.put("LOGINDATE", r.get("LOGINDATE"));
        user.put("ANDROID_TOKEN", r.get("ANDROID_TOKEN"));
        if (!r.get("ANDROID_PLAYERID").isEmpty()) user.put("ANDROID_PLAYERID", r.get("ANDROID_PLAYERID"));
    }

    /** The answer to a successful sign-up or log-in: the keys the app's screens read. */
    private Map<String, Object> reply(Map<String, Object> user, String message) {
        return Backend.json("success", "T", "message", message,
                "ID", user.get("ID"), "NAME", user.get("NAME"), "BRAINTREEID", user.get("BRAINTREEID"),
                "order_status", user.get("order_status"), "photos_limit", user.get("photos_limit"),
                "PROMOCODE", user.get("PROMOCODE"), "JOINDATE", user.get("JOINDATE"),
                "PROFILEIMAGE", user.get("PROFILEIMAGE"), "PHONENUMBER", user.get("PHONENUMBER"));
    }

    private String newPassword() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) password.append(chars.charAt(random.nextInt(chars.length())));
        return password.toString();
    }
}
