package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * PeliPOINTS: the loyalty service's balances and transactions ("api.php", the stand-in for the
 * outside loyalty server), the earn tasks, the redeem catalogue and the rewards each user holds.
 * The earn tasks pay 500 points in all, what the cheapest free-photos reward costs, so a new user
 * can redeem it from them alone.
 *
 * Loyalty: each customer (code = the app's user id) has a balance and transactions (amount,
 * authorization, date yyyy-MM-dd, redeemed Y/N); a customer is opened, with an "Account
 * Activated. " transaction, the first time the service sees the code. Other areas credit points
 * through {@link #credit} and use a held reward through {@link #useReward}.
 */
public class Rewards {

    final Backend backend;

    /** Loyalty customers by code. */
    private final Map<String, Customer> customers = new LinkedHashMap<>();

    /** Earn tasks: each has ID, title, description, image, points, type, username, url. */
    public final List<Map<String, Object>> earnOptions = new ArrayList<>();
    /** The earn task IDs each user has completed. */
    private final Map<String, Set<String>> completed = new LinkedHashMap<>();

    /** Redeem catalogue: each has ID, title, description, image, points, photo_count, type. */
    public final List<Map<String, Object>> catalogue = new ArrayList<>();

    /** Rewards each user holds: each has ID, title, type, photo_count, REDEEM_POINT_ID. */
    private final Map<String, List<Map<String, Object>>> held = new LinkedHashMap<>();
    private int nextRewardId = 1;

    static class Customer {
        int balance;
        final List<Map<String, Object>> transactions = new ArrayList<>();
    }

    Rewards(Backend backend) {
        this.backend = backend;

        earnOptions.add(task("1", "Like us on Facebook", "Like our Facebook page.", "50", "Facebook", "1234567890", "https://facebook.example/zenrafen"));
        earnOptions.add(task("2", "Follow us on Instagram", "Follow our Instagram account.", "100", "Instagram", "zenrafen", ""));
        earnOptions.add(task("3", "Follow us on Twitter", "Follow us on Twitter.", "100", "Twitter", "zenrafen", ""));
        earnOptions.add(task("4", "Rate us", "Rate the app in the store.", "250", "Review", "", ""));

        catalogue.add(Backend.json("ID", "1", "title", "10 FREE Photos", "description", "Send up to 10 photos for free.",
                "image", "", "points", "500", "photo_count", "10", "type", "FREE Photos"));
        catalogue.add(Backend.json("ID", "2", "title", "20 FREE Photos", "description", "Send up to 20 photos for free.",
                "image", "", "points", "900", "photo_count", "20", "type", "FREE Photos"));
        catalogue.add(Backend.json("ID", "3", "title", "$10 Gift Card", "description", "A $10 gift card sent by e-mail.",
                "image", "", "points", "1000", "photo_count", "0", "type", "Gift Card"));

        // The loyalty service: type "balance" answers the customer's balance and transactions,
        // type "redeem" takes custom_points_redeem points (refused above the balance).
        backend.on("api.php", r -> {
            String code = r.get("code");
            if (code.isEmpty()) {
                return Backend.json("status", "error", "error", "Customer code missing");
            }
            Customer customer = customer(code);
            switch (r.get("type")) {
                case "balance":
                    return Backend.json("status", "success", "campaign", Backend.json("customer", Backend.json(
                            "code", code,
                            "balance", String.valueOf(customer.balance),
                            "transactions", customer.transactions)));
                case "redeem": {
                    int points;
                    try {
                        points = Integer.parseInt(r.get("custom_points_redeem").trim());
                    } catch (NumberFormatException e) {
                        return Backend.json("status", "error", "error", "Invalid points");
                    }
                    if (points <= 0) {
                        return Backend.json("status", "error", "error", "Invalid points");
                    }
                    if (points > customer.balance) {
                        return Backend.json("status", "error", "error", "Not enough points");
                    }
                    customer.balance -= points;
                    customer.transactions.add(transaction(points, r.get("authorization"), true));
                    return Backend.json("status", "success", "receipt", Backend.json("transaction", Backend.json(
                            "points_redeemed", String.valueOf(points),
                            "authorization", r.get("authorization"),
                            "balance", Backend.json("points", String.valueOf(customer.balance)))));
                }
                default:
                    return Backend.json("status", "error", "error", "Unknown type: " + r.get("type"));
            }
        });

        backend.on("earnrewardoptions", r -> {
            Set<String> done = completed(r.get("USER_ID"));
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> option : earnOptions) {
                Map<String, Object> row = new LinkedHashMap<>(option);
                row.put("complete", done.contains(option.get("ID")) ? "1" : "0");
                data.add(row);
            }
            return Backend.json("success", "T", "data", data);
        });

        // Marks the task done for the user and credits its points at the loyalty service.
        backend.on("earnrewardcomplete", r -> {
            String userId = r.get("USER_ID");
            Map<String, Object> option = find(earnOptions, r.get("EARN_REWARD_ID"));
            if (userId.isEmpty() || option == null) {
                return Backend.json("success", "F", "message", "No such reward");
            }
            if (!completed(userId).add((String) option.get("ID"))) {
                return Backend.json("success", "F", "message", "You already earned this reward");
            }
            credit(userId, Integer.parseInt((String) option.get("points")), (String) option.get("title"));
            return Backend.json("success", "T", "message", "Reward completed");
        });

        backend.on("redeempoint", r -> Backend.json("success", "T", "data", catalogue));

        // Gives the user the catalogue entry (after its points were redeemed at the loyalty service).
        backend.on("addreward", r -> {
            String userId = r.get("USER_ID");
            Map<String, Object> item = find(catalogue, r.get("REDEEM_POINT_ID"));
            if (userId.isEmpty() || item == null) {
                return Backend.json("success", "F", "message", "No such reward");
            }
            held(userId).add(Backend.json("ID", String.valueOf(nextRewardId++), "title", item.get("title"),
                    "type", item.get("type"), "photo_count", item.get("photo_count"), "REDEEM_POINT_ID", item.get("ID")));
            return Backend.json("success", "T", "message", "Reward added");
        });

        // The rewards the user holds (AppData.getmyRewardOption).
        backend.on("myrewardoption", r -> Backend.json("success", "T", "data", held(r.get("USER_ID"))));
    }

    /** Credits points to the user's loyalty balance, with what they were for. */
    public void credit(String userId, int points, String authorization) {
        Customer customer = customer(userId);
        customer.balance += points;
        customer.transactions.add(transaction(points, authorization, false));
    }

    /** The user's loyalty balance. */
    public int balance(String userId) {
        return customer(userId).balance;
    }

    /** The rewards the user holds. */
    public List<Map<String, Object>> rewards(String userId) {
        return held(userId);
    }

    /** Takes the held reward (by its ID) from the user, or null when the user does not hold it. */
    public Map<String, Object> useReward(String userId, String rewardId) {
        List<Map<String, Object>> list = held(userId);
        Map<String, Object> reward = find(list, rewardId);
        if (reward != null) list.remove(reward);
        return reward;
    }

    private Customer customer(String code) {
        Customer customer = customers.get(code);
        if (customer == null) {
            customer = new Customer();
            customer.transactions.add(transaction(0, "Account Activated. ", false));
            customers.put(code, customer);
        }
        return customer;
    }

    private Set<String> completed(String userId) {
        return completed.computeIfAbsent(userId, k -> new HashSet<>());
    }

    private List<Map<String, Object>> held(String userId) {
        return held.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private static Map<String, Object> transaction(int amount, String authorization, boolean redeemed) {
        return Backend.json("amount", String.valueOf(amount), "authorization", authorization,
                "date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                "redeemed", redeemed ? "Y" : "N");
    }

    private static Map<String, Object> task(String id, String title, String description, String points, String type,
                                            String username, String url) {
        return Backend.json("ID", id, "title", title, "description", description, "image", "", "points", points,
                "type", type, "username", username, "url", url);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> entry : list) {
            if (entry.get("ID").equals(id)) return entry;
        }
        return null;
    }
}
