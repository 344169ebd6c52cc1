/*
 * Exercises the order history list and the order details screen end to end against the stub
 * backend. Before each test, signIn registers a new user and writes the signed-in state into the
 * session. placeOrder then creates orders through the same backend calls checkout makes, and
 * openHistory launches the app and waits for the rows. The tests check row text, detail fields,
 * dialogs and the intents the app sends out. Backend records are edited directly (ship, payment
 * fields), or endpoints are replaced or stopped with Driver.serve and Driver.down, each held only
 * inside a try-with-resources block.
 */
package com.zenrafen;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatActivity;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35, J36: the order history (list, pull to refresh, retry) and an order's details. */
public class OrdersTest extends AppTest {

    /**
     * Id returned by register for this test's user; placeOrder and upload send it as USER_ID and
     * USERID.
     */
    private String userId;
    /**
     * PeliPAL number every order in the test is paid from; the nanoTime suffix gives each test its
     * own number and so its own balance.
     */
    private String pelipal;

    @Before
    public void signIn() throws Exception {
        // The nanoTime suffix makes each test register a different address.
        String email = "olga" + System.nanoTime() + "@example.com";
        userId = Driver.post("register", "NAME", "Olga Berg", "EMAIL", email, "PASSWORD", "secret123",
                "PENPAL_NUMBER", "").getString("ID");
        pelipal = "PP" + System.nanoTime();
        // The signed-in state is written straight into the session instead of going through the
        // login screen, so the launched app finds this user logged in.
        session().setloginid(userId);
        session().setLoginusername("Olga Berg");
        session().setLoginemail(email);
        session().setIslogin(true);
    }

    @Test
    public void placedOrdersAreListedNewestFirstWithPhotoCountAndPriceAndPullToRefreshAddsNewOnes() throws Exception {
        // Both orders exist before the history opens, because openHistory(2) waits for exactly two
        // rows.
        String first = placeOrder(2, "5.98");
        String second = placeOrder(3, "8.97");
        RecyclerView list = openHistory(2);
        // The order placed last sits in row 0, so the list runs newest first.
        assertEquals("Order #" + second, rowText(list, 0, R.id.order_id));
        // Row text joins the photo count and the amount with a bullet (U+2022): 3 photos paid 8.97
        // reads "3 items • $8.97".
        assertEquals("3 items \u2022 $8.97", rowText(list, 0, R.id.noofphoto));
        assertEquals("PROCESSING", rowText(list, 0, R.id.order_St));
        assertEquals("Order #" + first, rowText(list, 1, R.id.order_id));
        assertEquals("2 items \u2022 $5.98", rowText(list, 1, R.id.noofphoto));

        // This order is placed after the list has loaded, so only the pull to refresh can bring it
        // in.
        String third = placeOrder(1, "2.99");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) app.view("pulltorefresh");
        app.refresh("pulltorefresh");
        // Waits both for the third row and for the spinner to stop, so the refresh has finished
        // before row 0 is read.
        app.waitFor(() -> list.getAdapter().getItemCount() == 3 && !pull.isRefreshing());
        // settle lets the RecyclerView lay out the new row before getChildAt reads it.
        app.settle();
        assertEquals("Order #" + third, rowText(list, 0, R.id.order_id));
    }

    @Test
    public void detailsShowTheStatusStepsAndLeadToSupport() throws Exception {
        String id = placeOrder(2, "5.98");
        openHistory(1).getChildAt(0).performClick();
        app.waitFor(OrderDescription.class);
        assertEquals("#" + id, app.text("orderid"));
        // The statusa image, plus the processing label in the highlight colour while shipped is in
        // another colour, marks the first step.
        assertEquals(R.mipmap.statusa, resId((ImageView) app.view("statusimage")));
        assertEquals(Color.parseColor("#016086"), ((TextView) app.view("processing")).getCurrentTextColor());
        assertFalse(Color.parseColor("#016086") == ((TextView) app.view("shipped")).getCurrentTextColor());
        // A processing order offers cancel but has nothing to track yet.
        assertEquals(View.VISIBLE, app.view("rlCancelOrder").getVisibility());
        assertEquals(View.GONE, app.view("rlTrackOrder").getVisibility());
        assertEquals("2 Photos", app.text("quantity"));
        // Worked numbers: 5.98 paid minus the 0.40 sales tax sent by placeOrder matches the $5.58
        // price; the whole 5.98 came from PeliPAL, shown negative, leaving a $0.00 total.
        assertEquals("$5.58", app.text("price"));
        assertEquals("-$5.98", app.text("tv_pelipaltotalAmount_orderDesc"));
        assertEquals("$0.00", app.text("total"));

        // The question button opens the Zendesk contact form; back must return to the same details
        // screen before the chat button is tried.
        app.click("question");
        app.waitFor(ContactZendeskActivity.class);
        app.back();
        app.waitFor(OrderDescription.class);
        app.click("chatbtn");
        app.waitFor(ZopimChatActivity.class);
        // The chat visitor info carries the signed-in name, and its note ends with the order id.
        assertEquals("Olga Berg", ZopimChat.getVisitorInfo().getName());
        assertTrue(ZopimChat.getVisitorInfo().getNote().endsWith("My OrderId: #" + id));
    }

    @Test
    public void aShippedOrderIsTrackedByItsNumberAndOneWithoutANumberSaysSo() throws Exception {
        String tracked = placeOrder(1, "2.99");
        String untracked = placeOrder(1, "2.99");
        // ship edits the backend's order records directly; the app learns of the change only when
        // the history loads.
        ship(tracked, "9400111899223344556677");
        ship(untracked, "");
        RecyclerView list = openHistory(2);
        // Row 1 holds the tracked order because it was placed first and the list is newest first.
        list.getChildAt(1).performClick();
        app.waitFor(OrderDescription.class);
        assertEquals("#" + tracked, app.text("orderid"));
        // The statusc image marks the shipped step, and a shipped order no longer offers cancel.
        assertEquals(R.mipmap.statusc, resId((ImageView) app.view("statusimage")));
        assertEquals(View.GONE, app.view("rlCancelOrder").getVisibility());
        app.click("rlTrackOrder");
        // app.outside collects intents aimed outside the app; the last one is the link the track
        // button sent.
        Intent track = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, track.getAction());
        // The tracking number closes the link as the tLabels value.
        assertTrue(track.getDataString().endsWith("tLabels=9400111899223344556677"));
        app.back();

        // Back lands on MainScreen, whose history list is the same RecyclerView captured above.
        app.waitFor(MainScreen.class);
        list.getChildAt(0).performClick();
        app.waitFor(OrderDescription.class);
        // The intent count is taken before the tap, so the last assert proves no link went out for
        // the order without a number.
        int sent = app.outside.size();
        app.click("rlTrackOrder");
        assertEquals("Tracking number not found!", Driver.toast());
        assertEquals(sent, app.outside.size());
    }

    @Test
    public void cancellingAProcessingOrderReturnsItsPelipalPaymentAndShowsItCancelled() throws Exception {
        String id = placeOrder(2, "5.98");
        // placeOrder tops the balance up by the amount and then pays it, leaving 0.00, so any
        // balance after cancelling is the refund.
        assertEquals(new BigDecimal("0.00"), backend.payments.balance(pelipal));
        openHistory(1).getChildAt(0).performClick();
        OrderDescription details = app.waitFor(OrderDescription.class);
        app.click("tvCancelOrder");
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // ProgressDialog is itself an AlertDialog, so the title check picks out the result dialog
        // rather than the progress one.
        app.waitFor(() -> Driver.dialog() instanceof android.app.AlertDialog
                && shadowOf((android.app.AlertDialog) Driver.dialog()).getTitle().equals("Success"));
        assertTrue(shadowOf((android.app.AlertDialog) Driver.dialog()).getMessage().toString()
                .contains("$5.98 was returned to your PeliPAL balance"));
        Map<String, Object> order = backend.payments.order(id);
        assertEquals("CANCELLED", order.get("STATUS"));
        // The refund equals the 5.98 paid.
        assertEquals(new BigDecimal("5.98"), backend.payments.balance(pelipal));

        // Dismissing Success must close the details and show the history fragment on MainScreen,
        // with its list reloaded.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> details.isDestroyed() && app.current() instanceof MainScreen
                && app.fragment("activity_main_content_fragment") instanceof Fragment_OrderHistory);
        RecyclerView list = (RecyclerView) app.view("order_list2");
        app.waitFor(() -> list.getChildCount() == 1);
        assertEquals("CANCELLED", rowText(list, 0, R.id.order_St));
        // A cancelled row is drawn in gray.
        assertEquals(Color.GRAY, ((TextView) list.getChildAt(0).findViewById(R.id.order_St)).getCurrentTextColor());
    }

    @Test
    public void withNoOrdersYetTheHistorySaysSo() {
        // No order is placed, so the user's history is empty.
        app.launch();
        app.waitFor(MainScreen.class);
        app.menu("orderhistory");
        // Skipping ProgressDialog waits for the message dialog shown once loading ends.
        app.waitFor(() -> Driver.dialog() instanceof android.app.AlertDialog
                && !(Driver.dialog() instanceof android.app.ProgressDialog));
        assertEquals("You have no orders placed yet.",
                shadowOf((android.app.AlertDialog) Driver.dialog()).getMessage().toString());
        // With no orders the list gets no adapter at all.
        assertNull(((RecyclerView) app.view("order_list2")).getAdapter());
    }

    @Test
    public void afterAFailedLoadRetryShowsTheList() throws Exception {
        placeOrder(2, "5.98");
        app.launch();
        app.waitFor(MainScreen.class);
        // The history endpoint is down only while the screen first loads; leaving the block brings
        // it back before Retry is tapped.
        try (AutoCloseable outage = Driver.down("myorderhistory")) {
            app.menu("orderhistory");
            app.waitFor(() -> app.fragment("activity_main_content_fragment") instanceof Fragment_OrderHistory
                    && app.view("nonetwork").getVisibility() == View.VISIBLE);
        }
        // While the no-network panel shows, the list is hidden.
        assertEquals(View.GONE, app.view("order_list2").getVisibility());
        app.click("Retry");
        RecyclerView list = (RecyclerView) app.view("order_list2");
        app.waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, app.view("nonetwork").getVisibility());
    }

    @Test
    public void aRefreshLeavesTheShownListAsItIsUntilTheNewOneIsIn() throws Exception {
        placeOrder(2, "5.98");
        placeOrder(3, "8.97");
        RecyclerView list = openHistory(2);
        String third = placeOrder(1, "2.99");
        // The reply's dates are read slowly while the list shows.
        Fragment_OrderHistory history = (Fragment_OrderHistory) app.fragment("activity_main_content_fragment");
        // reading opens when the refresh reaches its first date parse; go holds that parse until
        // the test releases it.
        java.util.concurrent.CountDownLatch reading = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch go = new java.util.concurrent.CountDownLatch(1);
        // Replacing the fragment's date parser with one that signals and then blocks freezes the
        // refresh after its reply has arrived but before the new rows are built.
        history.inputFormat = new java.text.SimpleDateFormat(history.inputPattern) {
            @Override
            public java.util.Date parse(String text) throws java.text.ParseException {
                reading.countDown();
                try {
                    go.await();
                } catch (InterruptedException e) {
                    // parse may only throw ParseException, so the interruption is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                return super.parse(text);
            }
        };
        app.refresh("pulltorefresh");
        app.waitFor(() -> reading.getCount() == 0);
        // While the parse is held, the adapter still shows the two earlier rows, so the list is
        // not cleared before the new data is ready.
        assertEquals(2, list.getAdapter().getItemCount());
        // Releasing the parse lets the refresh finish and hand over three rows.
        go.countDown();
        app.waitFor(() -> list.getAdapter().getItemCount() == 3);
        app.settle();
        assertEquals("Order #" + third, rowText(list, 0, R.id.order_id));
    }

    @Test
    public void aCancelBroadcastAfterTheDetailsCameBackSendsOneCancel() throws Exception {
        String id = placeOrder(1, "2.99");
        openHistory(1).getChildAt(0).performClick();
        app.waitFor(OrderDescription.class);
        // The round trip to the contact form and back brings the details screen to the foreground
        // a second time before the broadcast.
        app.click("question");
        app.waitFor(ContactZendeskActivity.class);
        app.back();
        app.waitFor(OrderDescription.class);
        java.util.concurrent.atomic.AtomicInteger cancels = new java.util.concurrent.atomic.AtomicInteger();
        // Wraps the real cancelorder handler so each call is counted and still cancels the order.
        try (AutoCloseable counted = Driver.serve("cancelorder", real -> r -> {
            cancels.incrementAndGet();
            return real.handle(r);
        })) {
            // Builds the broadcast the details screen listens for: an Order_array as JSON under
            // orderID, in a Bundle under OrderHis, with the action OrderHistory.
            com.util.Order_array cancel = new com.util.Order_array();
            cancel.setOrder_id(id);
            cancel.setInmate_credit("0");
            android.os.Bundle orderHis = new android.os.Bundle();
            orderHis.putString("orderID", new com.google.gson.Gson().toJson(cancel));
            android.support.v4.content.LocalBroadcastManager.getInstance(app.current())
                    .sendBroadcast(new Intent("OrderHistory").putExtra("OrderHis", orderHis));
            app.waitFor(() -> Driver.dialog() instanceof android.app.AlertDialog
                    && !(Driver.dialog() instanceof android.app.ProgressDialog));
        }
        // Exactly one cancel request reached the backend, though the details screen came to the
        // foreground twice.
        assertEquals(1, cancels.get());
        assertEquals("CANCELLED", backend.payments.order(id).get("STATUS"));
    }

    @Test
    public void aCardOrderPaidOutsideOmniPayIsCancelled() throws Exception {
        String id = placeOrder(1, "2.99");
        // The map is the backend's own order record, so these edits change what the app loads.
        Map<String, Object> order = backend.payments.order(id);
        // Marks the order as paid by card with a transaction tag, not from a PeliPAL number.
        order.put("PAYMENTMETHOD", "Visa");
        order.put("ISPELIPALNUMBER", false);
        order.put("PAYEEZYTRANSACTIONTAG", "1870512");
        openHistory(1).getChildAt(0).performClick();
        app.waitFor(OrderDescription.class);
        app.click("tvCancelOrder");
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> Driver.dialog() instanceof android.app.AlertDialog
                && !(Driver.dialog() instanceof android.app.ProgressDialog));
        assertEquals("Success", shadowOf((android.app.AlertDialog) Driver.dialog()).getTitle());
        // The same map is read again, so the status written by the cancel shows here.
        assertEquals("CANCELLED", order.get("STATUS"));
    }

    @Test
    public void aCancelReplyWithoutItsMessageDoesNotLockTheDetails() throws Exception {
        placeOrder(1, "2.99");
        openHistory(1).getChildAt(0).performClick();
        app.waitFor(OrderDescription.class);
        // The reply carries success F and no message field.
        try (AutoCloseable odd = Driver.serve("cancelorder", real -> r -> "{\"success\":\"F\"}")) {
            app.click("tvCancelOrder");
            app.clickDialog(DialogInterface.BUTTON_POSITIVE);
            // Waiting until no dialog shows proves the progress dialog was dismissed despite the
            // missing message.
            app.waitFor(() -> Driver.dialog() == null);
        }
        // Back must still leave the details screen afterwards.
        app.back();
        app.waitFor(MainScreen.class);
    }

    // --- helpers

    /** Opens the order history from the menu and waits for its rows. */
    private RecyclerView openHistory(int rows) {
        app.launch();
        app.waitFor(MainScreen.class);
        app.menu("orderhistory");
        // The fragment swap happens after the menu tap is handled, so the test waits for it before
        // looking up the list.
        app.waitFor(() -> app.fragment("activity_main_content_fragment") instanceof Fragment_OrderHistory);
        RecyclerView list = (RecyclerView) app.view("order_list2");
        // Waiting on child count means the rows are laid out on screen, not merely held by the
        // adapter.
        app.waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // is unscrolled.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static int resId(ImageView image) {
        // Robolectric's shadow records the resource id the drawable was loaded from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Places an order as checkout does: paid in full from the PeliPAL balance (topped up to cover
     * it), then its uploaded photos linked to it with its tax and points.
     */
    private String placeOrder(int photos, String amount) throws Exception {
        // The amount is added to the current balance first, so the PeliPAL payment exactly covers
        // it.
        backend.payments.pelipalBalances.put(pelipal, backend.payments.balance(pelipal).add(new BigDecimal(amount)));
        // The new order's id comes back under the key "Order Id".
        String orderId = Driver.post("peliorder", "USER_ID", userId, "AMOUNT", amount, "PELIPAL_NUMBER", pelipal)
                .getString("Order Id");
        List<String> ids = new ArrayList<>();
        // Each photo is its own upload with its own image id.
        for (int i = 0; i < photos; i++) ids.add(upload());
        // ids.toString() sends the ids as "[a, b]"; every order gets the same 0.40 sales tax and 6
        // points.
        assertEquals("T", Driver.post("updateimage", "ORDERID", orderId, "PHOTO_ID", ids.toString(), "IS_MESSAGE", "0",
                "SALES_TAX", "0.40", "EARN_POINTS", "6").getString("success"));
        return orderId;
    }

    /** The order moves on at the printer: shipped, with its tracking number (or none yet). */
    private void ship(String orderId, String tracking) {
        Map<String, Object> order = backend.payments.order(orderId);
        // Both status fields are set to SHIPPED, along with the tracking value.
        order.put("STATUS", "SHIPPED");
        order.put("PWINTYORDERSTATUS", "SHIPPED");
        order.put("TRACKING", tracking);
    }

    /** Uploads a photo as the app does (multipart, file "fileName", USERID); its image id. */
    private String upload() throws Exception {
        // A nanoTime suffix keeps the boundary from clashing with the body.
        String boundary = "----b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Two form parts: the USERID text field, then the fileName file part whose bytes follow.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"USERID\"\r\n\r\n" + userId + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileName\"; filename=\"p.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        // The file bytes start with the JPEG start marker FF D8 and end with the end marker FF D9.
        body.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // The boundary followed by "--" closes the multipart body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "uploadimage").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The whole body is written before the response is read, since reading it completes the
        // request.
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        try (InputStream in = connection.getInputStream()) {
            // The reply is JSON whose imageId is what updateimage links to the order.
            return new org.json.JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("imageId");
        }
    }
}
