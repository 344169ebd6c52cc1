package stubs.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server in the orders part: order history and cancelling, over the orders
 * the checkout side keeps ({@link Payments#orders}). Cancelling is open while an order is
 * PROCESSING: it becomes CANCELLED, what was paid from a PeliPAL balance goes back to it, and a
 * card charge is voided.
 */
public class Orders {

    /** The keys of an order that the order history reads (Fragment_OrderHistory). */
    static final String[] HISTORY_KEYS = {"ORDERDATETIME", "IS_OMNIPAY", "ORDERID", "ADDRESSIMAGE", "PWINTYORDERSTATUS",
            "NAME", "SALES_TAX", "PRICE", "IS_MESSAGE", "EARN_POINTS", "INMATE", "MESSAGE_PRICE", "STATUS", "ADDRESS_1",
            "ADDRESS_2", "ADDRESS_3", "STATE", "CITY", "ZIP", "ISPARTIALPAYMENT", "PELIPALAMOUNT", "facilityname",
            "TRACKING", "INMATE_CREDIT", "ISPELIPALNUMBER", "PAYMENTMETHOD", "CARDHOLDERNAME", "PAYEEZYTRANSACTIONID",
            "PAYEEZYTRANSACTIONTAG", "EXPIRYDATE", "CARDNUMBERPAY", "CVC", "PHOTOS"};

    final Backend backend;

    Orders(Backend backend) {
        this.backend = backend;

        // The user's orders, newest first; none answers "F" (the app says there are no orders yet).
        backend.on("myorderhistory", r -> {
            List<Map<String, Object>> orders = backend.payments.orders(r.get("USER_ID"));
            if (orders.isEmpty()) {
                return Backend.json("success", "F", "message", "No orders found");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> order : orders) list.add(0, row(order));
            return Backend.json("success", "T", "orders", list);
        });

        // GET ORDER_ID, INMATE_CREDIT, PAYMENT_TYPE (1: free or Google Pay, 2: all from PeliPAL).
        backend.on("cancelorder", r -> cancel(backend.payments.order(r.get("ORDER_ID"))));

        // POST ORDER_ID, USER_ID: an order paid by card through the gateway.
        backend.on("cancelorderomini", r -> {
            Map<String, Object> order = backend.payments.order(r.get("ORDER_ID"));
            if (order != null && !String.valueOf(order.get("USER_ID")).equals(r.get("USER_ID"))) order = null;
            return cancel(order);
        });
    }

    private Map<String, Object> cancel(Map<String, Object> order) {
        if (order == null) {
            return Backend.json("success", "F", "message", "Order not found");
        }
        if (!"PROCESSING".equalsIgnoreCase(String.valueOf(order.get("STATUS")))) {
            return Backend.json("success", "F", "message", "This order can no longer be cancelled");
        }
        order.put("STATUS", "CANCELLED");
        order.put("PWINTYORDERSTATUS", "CANCELLED");
        StringBuilder message = new StringBuilder("Your order #" + order.get("ORDERID") + " has been cancelled.");

        if (Boolean.TRUE.equals(order.get("ISPELIPALNUMBER"))) {
            BigDecimal paid = Payments.money(String.valueOf(order.get("PELIPALAMOUNT")));
            String number = String.valueOf(order.get("PELIPALNUMBER"));
            if (paid != null && paid.signum() > 0) {
                backend.payments.pelipalBalances.put(number, backend.payments.balance(number).add(paid));
                message.append(" $").append(paid.toPlainString()).append(" was returned to your PeliPAL balance.");
            }
        }
        Object transactionId = order.get("PAYEEZYTRANSACTIONID");
        Map<String, Object> charge = transactionId == null ? null : backend.payments.transactions.get(String.valueOf(transactionId));
        if (charge != null && !Boolean.TRUE.equals(charge.get("voided"))) {
            charge.put("voided", true);
            message.append(" Your card payment has been refunded.");
        }
        return Backend.json("success", "T", "message", message.toString());
    }

    /** The order under the keys the history reads (a missing text key is ""). */
    private static Map<String, Object> row(Map<String, Object> order) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : HISTORY_KEYS) {
            Object value = order.get(key);
            if (value == null) {
                value = key.equals("PHOTOS") ? new ArrayList<>()
                        : key.equals("ISPARTIALPAYMENT") || key.equals("ISPELIPALNUMBER") ? Boolean.FALSE : "";
            }
            row.put(key, value);
        }
        return row;
    }
}
