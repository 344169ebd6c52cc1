package stubs.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Checkout: the Braintree client token and configuration, PeliPAL balances, order ids reserved
 * for card payments, the card tokenization service stand-in, card charges, the payment gateway
 * (Payeezy) stand-in for Google Pay purchases, and the orders placed.
 *
 * Billing answers unpaid: tokenizing a card is no payment, but the gateway
 * ({@link #gatewayApproves}) declines Google Pay purchases and the settlement of card charges
 * when an order is placed (OTHER_PAY_URL, which then ends on the declined screen); Google Pay
 * (PaymentsClient.paid) is not ready and PayPal is not enabled in the Braintree configuration.
 * Only tests switch the gateway and Google Pay on.
 *
 * An order is a map under the names Fragment_OrderHistory and OrderDescription read (ORDERID,
 * ORDERDATETIME as MM/dd/yyyy, PRICE "$12.50" or "FREE", SALES_TAX, MESSAGE_PRICE, IS_MESSAGE,
 * EARN_POINTS, STATUS and PWINTYORDERSTATUS "PROCESSING", ISPARTIALPAYMENT and ISPELIPALNUMBER as
 * booleans, PELIPALAMOUNT, INMATE_CREDIT, PAYMENTMETHOD ("" free, "PeliPAL", "PayPal",
 * "Google_Pay" or the card type), IS_OMNIPAY "1" for a card charged through DRAVEMEX_PAYMENT_URL,
 * the card and transaction fields, the recipient (NAME, INMATE, ADDRESS_1..3, CITY, STATE, ZIP,
 * ADDRESSIMAGE, facilityname), TRACKING, PHOTOS [{FILE_NAME, IMAGE_PATH}]) plus USER_ID,
 * ADDRESS_ID, RETURNADDRESSID and PELIPALNUMBER. {@link #orders} keeps them per user, oldest
 * first; the orders side lists and cancels them (and may change STATUS).
 */
public class Payments {

    final Backend backend;

    /** Billing switch of the payment gateway stand-in: false (default) declines. Tests only. */
    public static boolean gatewayApproves = false;

    /** The gateway credentials, the same as the app's settings (res/values/checkout.xml). */
    public String gatewayApiKey = "placeholder-payeezy-key";
    public String gatewayApiSecret = "placeholder-payeezy-secret";
    public String gatewayToken = "placeholder-payeezy-token";

    /** Prepaid credit of each PeliPAL account, by PeliPAL number (none: no balance). */
    public final Map<String, BigDecimal> pelipalBalances = new LinkedHashMap<>();
    /** Each user's orders, oldest first. */
    public final Map<String, List<Map<String, Object>>> orders = new LinkedHashMap<>();
    /** Order ids reserved for a card payment (PAZZ_PAY_URL): order id -> user id. */
    public final Map<String, String> reservedOrderIds = new LinkedHashMap<>();
    /** Card tokens issued by the tokenization stand-in: token -> the card (number kept as its last four). */
    public final Map<String, Map<String, String>> cardTokens = new LinkedHashMap<>();
    /** Card charges (DRAVEMEX_PAYMENT_URL) and gateway transactions, by transaction id. */
    public final Map<String, Map<String, Object>> transactions = new LinkedHashMap<>();
    /** Braintree authorization fingerprints issued with client tokens: fingerprint -> customer id. */
    public final Map<String, String> braintreeFingerprints = new LinkedHashMap<>();
    /** The countries of COUNTRY_LIST_URL. */
    public final List<String> countries = new ArrayList<>();
    /** The photo entry (FILE_NAME, IMAGE_PATH) of an uploaded image ({@link Uploads#images}). */
    private Map<String, Object> photo(String id) {
        return Backend.json("FILE_NAME", "photo_" + id + ".jpg", "IMAGE_PATH", backendUrl() + "uploadedimage/" + id);
    }

    private int nextOrderId = 5001;
    private int nextTransactionId = 1;

    Payments(Backend backend) {
        this.backend = backend;
        Collections.addAll(countries, "CANADA", "MEXICO", "UNITED KINGDOM", "UNITED STATES");

        // The Braintree client token: the raw body is the token (Base64 JSON naming the
        // configuration URL here and an authorization fingerprint for the customer).
        backend.on("gettoken", r -> {
            String fingerprint = "fp_" + UUID.randomUUID().toString().replace("-", "");
            braintreeFingerprints.put(fingerprint, r.get("BRAINTREEID"));
            String json = Backend.GSON.toJson(Backend.json("version", 2,
                    "configUrl", backendUrl() + "braintree/configuration", "authorizationFingerprint", fingerprint));
            return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        });

        backend.on("braintree/configuration", r -> {
            if (!braintreeFingerprints.containsKey(r.get("authorizationFingerprint"))) {
                return Backend.json("error", Backend.json("message", "Authorization fingerprint is invalid"));
            }
            return Backend.json("clientApiUrl", backendUrl() + "braintree/client_api", "challenges", new ArrayList<>(),
                    "environment", "offline", "merchantId", "zenrafen", "paypalEnabled", false,
                    "threeDSecureEnabled", false);
        });

        // What the PeliPAL's credit pays of AMOUNT: pelipal_credit is what it pays ("0.00" with no
        // credit), TotalAmount what is left to pay ("0.00" when it covers all).
        backend.on("ifsuffbal", r -> {
            BigDecimal amount = money(r.get("AMOUNT"));
            BigDecimal balance = balance(r.get("PELIPAL_NUMBER"));
            if (amount == null || backend.accounts.user(r.get("USER_ID")) == null) {
                return Backend.json("success", "F", "message", "Invalid request");
            }
            BigDecimal credit = balance.min(amount);
            return Backend.json("success", "T", "message", credit.compareTo(amount) == 0
                            ? "Your PeliPAL balance covers this order" : "Your PeliPAL balance covers part of this order",
                    "pelipal_credit", text(credit), "TotalAmount", text(amount.subtract(credit)));
        });

        // The whole order paid from the PeliPAL balance.
        backend.on("peliorder", r -> {
            String userId = r.get("USER_ID");
            BigDecimal amount = money(r.get("AMOUNT"));
            String number = r.get("PELIPAL_NUMBER");
            if (backend.accounts.user(userId) == null || amount == null) {
                return Backend.json("success", "F", "message", "Invalid request");
            }
            if (balance(number).compareTo(amount) < 0) {
                return Backend.json("success", "F", "message", "Insufficient PeliPAL balance");
            }
            pelipalBalances.put(number, balance(number).subtract(amount));
            Map<String, Object> order = newOrder(r, String.valueOf(nextOrderId++), "$" + text(amount));
            order.put("PAYMENTMETHOD", "PeliPAL");
            order.put("ISPELIPALNUMBER", true);
            order.put("PELIPALNUMBER", number);
            order.put("PELIPALAMOUNT", text(amount));
            order.put("INMATE_CREDIT", text(amount));
            return Backend.json("success", "T", "message", "Order placed", "Order Id", order.get("ORDERID"));
        });

        // An order id reserved for a card payment that follows.
        backend.on("pazzpay", r -> {
            String userId = r.get("USER_ID");
            if (backend.accounts.user(userId) == null) {
                return Backend.json("success", "F", "message", "Account not found");
            }
            String id = String.valueOf(nextOrderId++);
            reservedOrderIds.put(id, userId);
            return Backend.json("success", "T", "message", "Order id reserved", "Order_Id", id);
        });

        // The card tokenization service stand-in (DravemexClient): a token for a valid card.
        backend.on("dravemex/tokenize", r -> {
            String number = r.get("card_number").replaceAll("\\D", "");
            Map<String, Object> errors = new LinkedHashMap<>();
            if (r.get("person_name").trim().isEmpty()) errors.put("person_name", list("The person name is required."));
            if (!luhn(number)) errors.put("card_number", list("The card number is invalid."));
            if (!notExpired(r.get("card_exp"))) errors.put("card_exp", list("The card is expired or the date is invalid."));
            // the service's error body: field -> messages
            if (!errors.isEmpty()) return errors;
            String token = "pm_" + UUID.randomUUID().toString().replace("-", "");
            Map<String, String> card = new LinkedHashMap<>();
            card.put("person_name", r.get("person_name").trim());
            card.put("card_last_four", number.substring(number.length() - 4));
            card.put("card_type", cardType(number));
            card.put("card_exp", r.get("card_exp"));
            cardTokens.put(token, card);
            return Backend.json("id", token, "person_name", card.get("person_name"), "card_last_four", card.get("card_last_four"));
        });

        // Charges a card token for the reserved order; the answer is what the app keeps in its
        // "TransactionDetail" preferences and sends with OTHER_PAY_URL.
        backend.on("dravemexpayment", r -> {
            Map<String, String> card = cardTokens.get(r.get("payment_method_id"));
            BigDecimal total = money(r.get("total"));
            String orderId = r.get("order_id");
            if (card == null) {
                return Backend.json("success", "F", "message", "The card could not be charged.");
            }
            if (total == null || total.signum() <= 0) {
                return Backend.json("success", "F", "message", "Invalid amount");
            }
            if (!r.get("user_id").equals(reservedOrderIds.get(orderId))) {
                return Backend.json("success", "F", "message", "Unknown order");
            }
            Map<String, Object> charge = transaction(orderId, total, card.get("card_type"));
            charge.put("user_id", r.get("user_id"));
            charge.put("card_holder", card.get("person_name"));
            charge.put("card_number", "XXXXXXXXXXXX" + card.get("card_last_four"));
            charge.put("exp_date", card.get("card_exp"));
            return Backend.json("success", "T", "message", "Payment approved",
                    "transaction_id", charge.get("transaction_id"), "transaction_tag", charge.get("transaction_tag"),
                    "type", charge.get("type"), "card_holder", charge.get("card_holder"),
                    "card_number", charge.get("card_number"), "exp_date", charge.get("exp_date"));
        });

        // The payment gateway stand-in (EnvData "CERT"): Google Pay purchases, with the gateway's
        // HMAC headers.
        backend.on("payeezy/v1/transactions", r -> {
            String payload = new String(r.body, StandardCharsets.UTF_8);
            if (!validHmac(r, payload)) {
                return Backend.json("transaction_status", "not processed", "validation_status", "failed",
                        "Error", Backend.json("messages", list(Backend.json("code", "401", "description", "HMAC validation Failure"))));
            }
            JsonObject request = new JsonParser().parse(payload).getAsJsonObject();
            String type = opt(request, "transaction_type");
            if (request.has("3DS")) {
                JsonObject pay = request.getAsJsonObject("3DS");
                String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                        .digest(opt(pay, "data").getBytes(StandardCharsets.UTF_8)));
                if (!expected.equals(opt(pay, "signature"))) {
                    return Backend.json("transaction_status", "declined", "validation_status", "success",
                            "bank_message", "Invalid payment token");
                }
            }
            BigDecimal amount = cents(opt(request, "amount"));
            if (!gatewayApproves || amount == null) {
                return Backend.json("transaction_status", "declined", "validation_status", "success",
                        "transaction_type", type, "bank_resp_code", "530", "bank_message", "Do Not Honor");
            }
            Map<String, Object> charge = transaction(null, amount, request.has("3DS") ? "Google_Pay" : opt(request, "method"));
            charge.put("merchant_ref", opt(request, "merchant_ref"));
            charge.put("transaction_type", type);
            return Backend.json("transaction_status", "approved", "validation_status", "success",
                    "transaction_type", type, "transaction_id", charge.get("transaction_id"),
                    "transaction_tag", charge.get("transaction_tag"), "amount", opt(request, "amount"),
                    "currency", opt(request, "currency_code"), "bank_resp_code", "100", "bank_message", "Approved");
        });

        // A card or Google Pay order: the reserved order id with its charge (the card
        // transaction from "TransactionDetail", or an approved Google Pay purchase "GP_" + id).
        backend.on("otherpay", r -> {
            String userId = r.get("USER_ID");
            String orderId = r.get("ORDERID");
            BigDecimal amount = money(r.get("AMOUNT"));
            if (!userId.equals(reservedOrderIds.get(orderId)) || amount == null) {
                return Backend.json("success", "F", "message", "Unknown order");
            }
            Map<String, Object> charge = transactions.get(r.get("PAYEEZYTRANSACTIONID"));
            boolean card = charge != null && orderId.equals(charge.get("order_id"))
                    && String.valueOf(charge.get("transaction_tag")).equals(r.get("PAYEEZYTRANSACTIONTAG"));
            if (!card) charge = googlePayCharge(orderId);
            // a card charge is settled at the gateway now (declined unless it approves); a Google
            // Pay purchase was approved there already
            if (charge == null || Boolean.TRUE.equals(charge.get("used"))
                    || ((BigDecimal) charge.get("amount")).compareTo(amount) != 0 || card && !gatewayApproves) {
                return Backend.json("success", "F", "message", "Your payment was declined.");
            }
            boolean partial = r.get("ISPARTIALPAYMENT").equalsIgnoreCase("TRUE");
            BigDecimal credit = partial ? money(r.get("PELIPALAMOUNT")) : BigDecimal.ZERO;
            if (credit == null || balance(r.get("PELIPALNUMBER")).compareTo(credit) < 0) {
                return Backend.json("success", "F", "message", "Insufficient PeliPAL balance");
            }
            if (partial) pelipalBalances.put(r.get("PELIPALNUMBER"), balance(r.get("PELIPALNUMBER")).subtract(credit));
            charge.put("used", true);
            reservedOrderIds.remove(orderId);
            Map<String, Object> order = newOrder(r, orderId, "$" + text(amount));
            paidWith(order, r, partial, credit);
            order.put("PAYMENTMETHOD", card ? charge.get("type") : "Google_Pay");
            order.put("IS_OMNIPAY", card ? "1" : "0");
            order.put("PAYEEZYTRANSACTIONID", charge.get("transaction_id"));
            order.put("PAYEEZYTRANSACTIONTAG", charge.get("transaction_tag"));
            order.put("CARDHOLDERNAME", card ? r.get("CARDHOLDERNAME") : "");
            order.put("CARDNUMBERPAY", card ? r.get("CARDNUMBER") : "");
            order.put("EXPIRYDATE", card ? r.get("EXYDATE") : "");
            if (!r.get("SALES_TAX").isEmpty()) order.put("SALES_TAX", r.get("SALES_TAX"));
            return Backend.json("success", "T", "message", "Order placed", "Order Id", orderId);
        });

        // A free order: a held "FREE Photos" reward pays it (taken when its photos are known).
        backend.on("freeorder", r -> {
            String userId = r.get("USER_ID");
            if (backend.accounts.user(userId) == null) {
                return Backend.json("success", "F", "message", "Account not found");
            }
            if (freePhotoRewards(userId).isEmpty()) {
                return Backend.json("success", "F", "message", "No reward available for a free order");
            }
            Map<String, Object> order = newOrder(r, String.valueOf(nextOrderId++), "FREE");
            order.put("free", true);
            return Backend.json("success", "T", "message", "Order placed", "Order Id", order.get("ORDERID"));
        });

        // Links the uploaded photos (and message) to the order, with its recipient, tax and points.
        backend.on("updateimage", r -> {
            Map<String, Object> order = order(r.get("ORDERID"));
            if (order == null) {
                return Backend.json("success", "F", "message", "Order not found");
            }
            String userId = String.valueOf(order.get("USER_ID"));
            List<Map<String, Object>> photos = new ArrayList<>();
            for (String id : r.get("PHOTO_ID").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!backend.uploads.images.containsKey(id) || !backend.uploads.images.get(id).userId.equals(userId)) {
                    return Backend.json("success", "F", "message", "Unknown photo " + id);
                }
                photos.add(photo(id));
            }
            if (photos.isEmpty()) {
                return Backend.json("success", "F", "message", "No photos for this order");
            }
            boolean message = r.get("IS_MESSAGE").equals("1");
            if (Boolean.TRUE.equals(order.get("free")) && order.get("REWARD_ID") == null) {
                Map<String, Object> reward = coveringReward(userId, photos.size() - (message ? 1 : 0));
                if (reward == null) {
                    return Backend.json("success", "F", "message", "No reward covers this order");
                }
                backend.rewards.useReward(userId, String.valueOf(reward.get("ID")));
                order.put("REWARD_ID", reward.get("ID"));
            }
            order.put("PHOTOS", photos);
            order.put("IS_MESSAGE", message ? "1" : "0");
            order.put("MESSAGE_PRICE", message && !r.get("MESSAGE_PRICE").isEmpty() ? r.get("MESSAGE_PRICE") : "0");
            if (!r.get("SALES_TAX").isEmpty()) order.put("SALES_TAX", r.get("SALES_TAX"));
            recipient(order, userId, r.get("ADDRESS_ID"));
            int points = 0;
            try {
                points = Integer.parseInt(r.get("EARN_POINTS").trim());
            } catch (NumberFormatException ignored) {
            }
            // credited once, for a paid order
            if (points > 0 && "0".equals(order.get("EARN_POINTS")) && !Boolean.TRUE.equals(order.get("free"))) {
                backend.rewards.credit(userId, points, "Order #" + order.get("ORDERID"));
                order.put("EARN_POINTS", String.valueOf(points));
            }
            Map<String, Object> user = backend.accounts.user(userId);
            if (user != null) user.put("order_status", "PAID");
            return Backend.json("success", "T", "message", "Order updated");
        });

        backend.on("countrylist", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String name : countries) list.add(Backend.json("name", name));
            return Backend.json("success", "T", "Country", list);
        });
    }

    /** The user's orders, oldest first (the live list). */
    public List<Map<String, Object>> orders(String userId) {
        return orders.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** The order with this id, or null. */
    public Map<String, Object> order(String orderId) {
        for (List<Map<String, Object>> list : orders.values()) {
            for (Map<String, Object> order : list) {
                if (String.valueOf(order.get("ORDERID")).equals(orderId)) return order;
            }
        }
        return null;
    }

    /** The PeliPAL account's credit (zero when it has none). */
    public BigDecimal balance(String pelipalNumber) {
        BigDecimal balance = pelipalBalances.get(pelipalNumber);
        return balance == null ? BigDecimal.ZERO.setScale(2) : balance;
    }

    private Map<String, Object> newOrder(Backend.Request r, String id, String price) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("ORDERID", id);
        order.put("USER_ID", r.get("USER_ID"));
        order.put("ORDERDATETIME", orderDate(r.get("ORDERDATETIME")));
        order.put("PRICE", price);
        order.put("SALES_TAX", "0");
        order.put("MESSAGE_PRICE", "0");
        order.put("IS_MESSAGE", "0");
        order.put("EARN_POINTS", "0");
        order.put("STATUS", "PROCESSING");
        order.put("PWINTYORDERSTATUS", "PROCESSING");
        order.put("TRACKING", "");
        order.put("IS_OMNIPAY", "0");
        order.put("ISPARTIALPAYMENT", false);
        order.put("ISPELIPALNUMBER", false);
        order.put("PELIPALNUMBER", "");
        order.put("PELIPALAMOUNT", "0");
        order.put("INMATE_CREDIT", "0");
        order.put("PAYMENTMETHOD", "");
        order.put("CARDHOLDERNAME", "");
        order.put("PAYEEZYTRANSACTIONID", "");
        order.put("PAYEEZYTRANSACTIONTAG", "");
        order.put("EXPIRYDATE", "");
        order.put("CARDNUMBERPAY", "");
        order.put("CVC", "");
        order.put("RETURNADDRESSID", r.get("RETURNADDRESSID"));
        order.put("PHOTOS", new ArrayList<>());
        recipient(order, r.get("USER_ID"), r.get("ADDRESS_ID"));
        orders(r.get("USER_ID")).add(order);
        return order;
    }

    private void paidWith(Map<String, Object> order, Backend.Request r, boolean partial, BigDecimal credit) {
        if (!partial) return;
        order.put("ISPARTIALPAYMENT", true);
        order.put("ISPELIPALNUMBER", true);
        order.put("PELIPALNUMBER", r.get("PELIPALNUMBER"));
        order.put("PELIPALAMOUNT", text(credit));
        order.put("INMATE_CREDIT", text(credit));
    }

    /** Copies the recipient (a contact or PeliPAL of the user, by ID; else the selected one). */
    private void recipient(Map<String, Object> order, String userId, String addressId) {
        Map<String, Object> contact = null;
        List<Map<String, Object>> all = new ArrayList<>(backend.contacts.addresses(userId));
        all.addAll(backend.contacts.pelipalContacts(userId));
        for (Map<String, Object> c : all) {
            if (String.valueOf(c.get("ID")).equals(addressId)) contact = c;
        }
        if (contact == null && order.get("ADDRESS_ID") != null) return;
        if (contact == null) contact = backend.contacts.selected(userId);
        if (contact == null) contact = new LinkedHashMap<>();
        order.put("ADDRESS_ID", contact.containsKey("ID") ? String.valueOf(contact.get("ID")) : addressId);
        for (String key : new String[]{"NAME", "INMATE", "ADDRESS_1", "ADDRESS_2", "ADDRESS_3", "CITY", "STATE", "ZIP"}) {
            order.put(key, contact.get(key) == null ? "" : String.valueOf(contact.get(key)));
        }
        order.put("ADDRESSIMAGE", contact.get("IMAGE") == null ? "" : String.valueOf(contact.get("IMAGE")));
        Object facility = contact.get("FACILITY_INFO");
        order.put("facilityname", facility instanceof Map ? String.valueOf(((Map<?, ?>) facility).get("name")) : "");
    }

    private Map<String, Object> transaction(String orderId, BigDecimal amount, String type) {
        Map<String, Object> charge = new LinkedHashMap<>();
        charge.put("transaction_id", "ET" + (100000 + nextTransactionId++));
        charge.put("transaction_tag", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L)));
        charge.put("order_id", orderId);
        charge.put("amount", amount);
        charge.put("type", type == null ? "" : type);
        charge.put("used", false);
        transactions.put(String.valueOf(charge.get("transaction_id")), charge);
        return charge;
    }

    private Map<String, Object> googlePayCharge(String orderId) {
        for (Map<String, Object> charge : transactions.values()) {
            if (("GP_" + orderId).equals(charge.get("merchant_ref")) && "purchase".equals(charge.get("transaction_type"))) {
                return charge;
            }
        }
        return null;
    }

    private List<Map<String, Object>> freePhotoRewards(String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> reward : backend.rewards.rewards(userId)) {
            if ("FREE Photos".equalsIgnoreCase(String.valueOf(reward.get("type")))) list.add(reward);
        }
        return list;
    }

    /** The held free-photos reward with the fewest photos that still covers the count. */
    private Map<String, Object> coveringReward(String userId, int photos) {
        Map<String, Object> best = null;
        for (Map<String, Object> reward : freePhotoRewards(userId)) {
            int count = Integer.parseInt(String.valueOf(reward.get("photo_count")));
            if (count >= photos && (best == null || count < Integer.parseInt(String.valueOf(best.get("photo_count"))))) {
                best = reward;
            }
        }
        return best;
    }

    private boolean validHmac(Backend.Request r, String payload) throws Exception {
        String key = r.headers.get("apikey");
        String token = r.headers.get("token");
        String nonce = r.headers.get("nonce");
        String timestamp = r.headers.get("timestamp");
        String authorization = r.headers.get("authorization");
        if (!gatewayApiKey.equals(key) || !gatewayToken.equals(token) || nonce == null || timestamp == null
                || authorization == null) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(gatewayApiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal((key + nonce + timestamp + token + payload).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b & 0xFF));
        return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8)).equals(authorization);
    }

    private static String opt(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : "";
    }

    private String backendUrl() {
        return backend.url();
    }

    private static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }

    /** A dollar amount ("11.87"), or null when it is not one. */
    static BigDecimal money(String value) {
        try {
            return new BigDecimal(value.trim().replace("$", "")).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return null;
        }
    }

    /** A gateway amount in cents ("1187"), or null. */
    private static BigDecimal cents(String value) {
        try {
            return new BigDecimal(value.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The app's "MMMM d, yyyy, hh:mm a" as the MM/dd/yyyy the order history reads. */
    private static String orderDate(String sent) {
        Date date;
        try {
            date = new SimpleDateFormat("MMMM d, yyyy, hh:mm a", Locale.US).parse(sent);
        } catch (Exception e) {
            date = new Date();
        }
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
    }

    private static boolean luhn(String number) {
        if (number.length() < 13 || number.length() > 19) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** MMYY not before this month. */
    private static boolean notExpired(String exp) {
        String digits = exp.replaceAll("\\D", "");
        if (digits.length() != 4) return false;
        int month = Integer.parseInt(digits.substring(0, 2));
        int year = 2000 + Integer.parseInt(digits.substring(2));
        if (month < 1 || month > 12) return false;
        java.util.Calendar now = java.util.Calendar.getInstance();
        int thisYear = now.get(java.util.Calendar.YEAR);
        int thisMonth = now.get(java.util.Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && month >= thisMonth);
    }

    /** The card type names the app uses, from the number's prefix. */
    private static String cardType(String number) {
        if (number.startsWith("4")) return "visa";
        if (number.matches("^5[1-5].*")) return "Mastercard";
        if (number.matches("^3[47].*")) return "American Express";
        if (number.matches("^35.*")) return "jcb";
        if (number.matches("^6(011|5).*")) return "discover";
        return "card";
    }
}
