/*
 * End-to-end checks of the checkout: a user is registered against the backend, photos are picked,
 * reviewed and uploaded through the real screens, and the summary, the payment screens and the
 * backend's stored orders, balances and cards are then asserted. The helpers at the bottom chain
 * together, since checkout runs openUpload, then upload, then summary, and toCardForm continues
 * from there to the new-card form. Each test works on the user id that signIn stores in userId.
 * Static flags on Payments and PaymentsClient, plus static app lists, carry over between tests and
 * are reset before and after each one.
 */
package com.zenrafen;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorraro.AppDatabase;
import com.dorraro.roommodel.CardDetailBean;
import com.google.android.gms.wallet.PaymentsClient;
import com.zenrafen.paymentmethod.AddNewCardInformationActivity;
import com.zenrafen.paymentmethod.CheckoutNewActivity;
import com.zenrafen.paymentmethod.PaymentOptionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.backend.Backend;
import stubs.backend.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J28-J34: the checkout summary, free, PeliPAL, card, saved-card, Google Pay and declined orders. */
public class CheckoutTest extends AppTest {

    /** Pine Ridge takes plain mail (no return address); the contact's address is in CA (7.25 % tax). */
    private static final String PINE_RIDGE = "1";
    /** A PeliPAL account of the backend stand-in, at Pine Ridge in TX (6.25 % tax). */
    private static final String PELIPAL = "1001";

    /**
     * Set by signIn at the start of every test, and read by onlyOrder and the backend lookups, so
     * signIn must run before them.
     */
    private String userId;

    /**
     * Static lists, cached reward data and the last order id outlive an activity, so they are
     * emptied here along with what the base class clears.
     */
    @Before
    public void freshProcess() {
        AppData.rewardModelArrayList.clear();
        forgetRewards();
        CheckOutScreen.uniqueOrderId = "";
    }

    /**
     * Both flags are static. A test that sets them would otherwise leave later tests approved or
     * paid, and the decline tests depend on the gateway refusing by default.
     */
    @After
    public void billingUnpaidAgain() {
        Payments.gatewayApproves = false;
        PaymentsClient.paid = false;
    }

    // --- J28 summary

    @Test
    public void theSummaryPricesThePhotosMessageTaxPointsAndDelivery() throws Exception {
        // Two photos at the new-user price of $2.99 plus the $0.99 message make $3.98, and the CA
        // rate of 7.25 % gives 0.2885, rounded to $0.29, for a total of $4.27.
        signIn(false);
        backend.rewards.credit(userId, 100, "welcome");
        openUpload();
        // The credited points take effect only after the session records the account as activated,
        // so the upload waits for that flag first.
        app.waitFor(() -> session().IsActivated());
        upload(2, true);
        summary();
        // A new user's 1-3 photos with a message: the message is priced and taxed too.
        assertSummary("2 Photos", "$2.99", "$0.29", "$4.27");
        assertEquals("39 peliPOINTS", app.text("points"));
        assertEquals("$0.99", app.text("messageprice"));
        // The delivery estimate is seven days from today in the default calendar, formatted the
        // way the screen shows it.
        assertEquals(new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(inDays(7)), app.text("estimatedelivery"));
        assertTrue(app.text("name").startsWith("Bob Lee CA-1001\nPine Ridge Correctional Center\nPO Box 9200"));
    }

    /**
     * An order_status of PAID makes the user a returning one. Each tier price is then taxed at
     * 7.25 %, for example 6.99 × 0.0725 = 0.5068, giving $0.51 and a total of $7.50.
     */
    @Test
    public void photosAddedToTheOrderMoveItUpThePriceTiers() throws Exception {
        signIn(false);
        // After a first order the 1-3 photo price is the returning user's.
        backend.accounts.user(userId).put("order_status", "PAID");
        checkout(2, false);
        assertSummary("2 Photos", "$4.99", "$0.36", "$5.35");
        // addPhotos returns to the upload screen and adds to the photos already kept, so the
        // counts add up as 2, 4, 7 and 12.
        addPhotos(2);
        assertSummary("4 Photos", "$6.99", "$0.51", "$7.50");
        addPhotos(3);
        assertSummary("7 Photos", "$11.99", "$0.87", "$12.86");
        addPhotos(5);
        assertSummary("12 Photos", "$19.99", "$1.45", "$21.44");
    }

    // --- J29 free order, with a reward redeemed from the earn tasks

    @Test
    public void aRewardRedeemedFromTheEarnTasksMakesTheOrderFree() throws Exception {
        signIn(false);
        // A two-photo reward is seeded, so after the redemption below the user holds two rewards,
        // which is the size waited for later.
        backend.rewards.rewards(userId).add(Backend.json("ID", "r2", "title", "2 FREE Photos", "type", "FREE Photos", "photo_count", "2"));
        app.launch();
        app.waitFor(MainScreen.class);
        app.menu("pelipoints");
        app.click("activatebtn");
        app.click("earnpointbtn");
        app.waitFor(EarnRewards.class);
        RecyclerView tasks = (RecyclerView) app.view("earnrecyclerview");
        // Four earn tasks are expected. Confirming each one credits points, and together they come
        // to the 500 checked afterwards.
        app.waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 4);
        for (int i = 0; i < 4; i++) {
            row("earnrecyclerview", i).performClick();
            app.waitFor(() -> Driver.dialog() instanceof android.support.v7.app.AlertDialog);
            app.clickDialog(DialogInterface.BUTTON_POSITIVE);
            // Some tasks leave the earn list for another screen, so the loop steps back before
            // tapping the next row.
            if (!(app.current() instanceof EarnRewards)) app.back();
        }
        assertEquals(500, backend.rewards.balance(userId));

        // The hub's balance is read again on the way home.
        app.back();
        app.menu("close");
        app.pass(1000); // a tapped entry is off for a second
        // The hub reloads the balance when the menu closes. Waiting for "500" in the cached
        // response shows the reload has happened before the redeem screen reads it.
        app.waitFor(() -> AppData.rewardresponse.contains("\"500\""));
        app.menu("pelipoints");
        app.click("redeeempointbtn");
        app.waitFor(RedeemReward.class);
        RecyclerView catalogue = (RecyclerView) app.view("redeemrecyclerview");
        app.waitFor(() -> catalogue.getAdapter() != null && catalogue.getAdapter().getItemCount() == 3);
        // Redeeming the first catalogue entry spends the whole 500, so the balance ends at 0 at
        // the end of the test.
        row("redeemrecyclerview", 0).findViewById(R.id.redeembtn).performClick();
        app.waitFor(() -> Driver.dialog() instanceof android.support.v7.app.AlertDialog);
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> AppData.rewardModelArrayList.size() == 2);
        app.back();
        app.waitFor(MainScreen.class);

        // The reward is picked while the checkout is still loading.
        java.util.concurrent.CountDownLatch picked = new java.util.concurrent.CountDownLatch(1);
        // The token request is wrapped so that it blocks on the latch. The checkout therefore
        // stays loading until a reward has been picked, and the latch is released inside the try.
        try (AutoCloseable loading = Driver.serve("gettoken", real -> r -> {
            picked.await();
            return real.handle(r);
        })) {
            openUpload();
            upload(3, false);
            app.waitFor(CheckReward.class);
            // Two free photos do not cover three.
            row("myrewardrecyclerview", 0).performClick();
            assertTrue(dialogText().contains("exceeded the number of photos"));
            app.clickDialog(DialogInterface.BUTTON_POSITIVE);
            // The second row is the redeemed reward, whose 10 free photos cover the three
            // uploaded; the thank-you text confirms that.
            row("myrewardrecyclerview", 1).performClick();
            picked.countDown();
        }
        app.waitFor(() -> app.current() instanceof CheckOutScreen && app.view("button5").isEnabled());
        assertEquals("FREE", app.text("total"));
        assertEquals("PROCESS", app.text("button5"));

        app.click("button5");
        assertTrue(dialogText().contains("redeemed with your PeliPOINTS Rewards"));
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(ThankYouScreen.class);
        assertEquals("FREE", app.text("tv_total_thankyou"));
        assertEquals("Reward used: 10 FREE Photos", app.text("tv_reward_thankyou"));
        Map<String, Object> order = onlyOrder();
        assertEquals("FREE", order.get("PRICE"));
        assertEquals(3, ((List<?>) order.get("PHOTOS")).size());
        // Only the used reward leaves the account, so the seeded two-photo reward is the one left.
        assertEquals(1, backend.rewards.rewards(userId).size());
        assertEquals(0, backend.rewards.balance(userId));
    }

    // --- J30 PeliPAL balance

    @Test
    public void aPelipalBalanceThatCoversTheOrderPaysItAll() throws Exception {
        signIn(true);
        // The balance of 20.00 covers the 3.18 total. The card total drops to $0.00, and 20.00 −
        // 3.18 leaves the 16.82 checked at the end.
        backend.payments.pelipalBalances.put(PELIPAL, new BigDecimal("20.00"));
        checkout(2, false);
        app.waitFor(() -> app.view("ll_pelipalBalanceAvailable").getVisibility() == View.VISIBLE);
        // 2.99 + 6.25 % TX tax 0.19
        assertEquals("-$3.18", app.text("tv_pelipalsAccounttotal"));
        assertEquals("$0.00", app.text("total"));
        assertEquals("COMPLETE", app.text("button5"));

        app.click("button5");
        app.waitFor(ThankYouScreen.class);
        assertEquals("-$3.18", app.text("tv_pelipal_thankyou"));
        Map<String, Object> order = onlyOrder();
        assertEquals("PeliPAL", order.get("PAYMENTMETHOD"));
        assertEquals("$3.18", order.get("PRICE"));
        assertEquals(2, ((List<?>) order.get("PHOTOS")).size());
        assertEquals(new BigDecimal("16.82"), backend.payments.balance(PELIPAL));
    }

    @Test
    public void aPelipalWithNoBalanceHasTheWholeAmountPaidByCard() throws Exception {
        signIn(true);
        checkout(2, false);
        // With no balance set for PELIPAL, the section shows −$0.00 and the button reads PROCEED,
        // which leads to the payment options instead of completing the order.
        app.waitFor(() -> "PROCEED".equals(app.text("button5")) && app.view("ll_pelipalBalanceAvailable").getVisibility() == View.VISIBLE);
        assertEquals("-$0.00", app.text("tv_pelipalsAccounttotal"));
        assertEquals("$3.18", app.text("total"));
        app.click("button5");
        app.waitFor(PaymentOptionsActivity.class);
        app.click("card_creditDebitPayment_paymentOptions");
        app.waitFor(AddNewCardInformationActivity.class);
        assertEquals("3.18", app.text("tv_totalAmount_addnewCard"));
    }

    // --- J31 new card

    @Test
    public void aPaidNewCardPlacesTheOrderAndIsSaved() throws Exception {
        signIn(false);
        backend.rewards.credit(userId, 10, "welcome");
        // The reward account is marked active, so the order earns points: the thank-you shows 29,
        // and 10 + 29 gives the stored 39.
        session().setIsPelipointsactivate(true);
        Payments.gatewayApproves = true;
        openUpload();
        app.waitFor(() -> session().IsActivated());
        upload(2, false);
        summary();
        // 2.99 at the CA rate gives 0.2168, rounded to 0.22, for a total of 3.21. The same tax
        // appears as SALES_TAX in the stored order.
        assertEquals("$3.21", app.text("total"));

        app.click("button5");
        app.waitFor(PaymentOptionsActivity.class);
        assertEquals("3.21", app.text("tv_totalAmount_paymentOptions"));
        app.click("card_creditDebitPayment_paymentOptions");
        app.waitFor(AddNewCardInformationActivity.class);
        // The form is filled only after the country spinner has its adapter, so that the fields
        // are not reset while the screen is still loading.
        app.waitFor(() -> ((android.widget.Spinner) app.view("spinner_country")).getAdapter() != null);
        fillCard("Ann Lee", "4111111111111111", "1230", "123");
        ((CheckBox) app.view("cb_cardSave_addnewCard")).setChecked(true);
        app.click("btn_placeOrder_addnewCard");

        app.waitFor(ThankYouScreen.class);
        assertEquals("$3.21", app.text("tv_total_thankyou"));
        assertEquals("29 peliPOINTS", app.text("tv_points_thankyou"));
        Map<String, Object> order = onlyOrder();
        assertEquals("$3.21", order.get("PRICE"));
        assertEquals("visa", order.get("PAYMENTMETHOD"));
        assertEquals("1", order.get("IS_OMNIPAY"));
        assertEquals("0.22", order.get("SALES_TAX"));
        assertEquals(2, ((List<?>) order.get("PHOTOS")).size());
        assertEquals(39, backend.rewards.balance(userId));
        List<CardDetailBean> cards = AppDatabase.getDatabase(app.current()).cardDetailBeanDao().getAllCards();
        assertEquals(1, cards.size());
        assertEquals("4111111111111111", cards.get(0).getCardNumber());
        assertEquals(userId, cards.get(0).getLoginId());
        // The CVV is not kept; the billing state is the one typed (none picked in the list).
        assertEquals("", cards.get(0).getCardcvv());
        assertEquals("TX", cards.get(0).getState());
    }

    // --- J32 saved card

    @Test
    public void theSelectedSavedCardIsChargedAndDeletingCardsKeepsTheSelectionOnItsCard() throws Exception {
        signIn(false);
        Payments.gatewayApproves = true;
        saveCard(userId, "4111111111111111");
        saveCard(userId, "5555555555554444");
        saveCard(userId, "378282246310005");
        // A card saved under another login id must not appear in the list, which is why three rows
        // are expected and not four.
        saveCard("someone-else", "4012888888881881");
        checkout(2, false);
        app.click("button5");
        app.waitFor(CheckoutNewActivity.class);
        assertEquals("3.21", app.text("tv_totalAmount_checkoutNew"));
        assertEquals(3, list("lv_saveCardList_checkoutNew").getAdapter().getItemCount());

        // Nothing selected: nothing is charged.
        app.click("btn_placeOrder_checkoutNew");
        assertEquals("Select Your Card", Driver.toast());
        app.pass(1000); // the button tapped before is on again

        // A card above the selected one goes: the selection stays on its card.
        selectCard(1);
        // After deleting row 0 while row 1 is selected, the remaining first row is the formerly
        // second card, and its highlight moves with it.
        deleteCard(0);
        assertEquals(2, list("lv_saveCardList_checkoutNew").getAdapter().getItemCount());
        assertEquals("xxx4444", cardText(0));
        assertEquals(View.VISIBLE, row("lv_saveCardList_checkoutNew", 0).findViewById(R.id.rl_selectedbg_rawCheckout).getVisibility());
        assertEquals(View.GONE, row("lv_saveCardList_checkoutNew", 1).findViewById(R.id.rl_selectedbg_rawCheckout).getVisibility());
        // The selected card goes: nothing is selected, nothing is charged.
        deleteCard(0);
        assertEquals(View.GONE, row("lv_saveCardList_checkoutNew", 0).findViewById(R.id.rl_selectedbg_rawCheckout).getVisibility());
        app.click("btn_placeOrder_checkoutNew");
        assertEquals("Select Your Card", Driver.toast());
        assertTrue(noChargeFor(userId));
        // Two cards are left in the database: this user's last card and the other login's card.
        assertEquals(2, AppDatabase.getDatabase(app.current()).cardDetailBeanDao().getAllCards().size());

        // The only card left for this user is the third one saved, so its type becomes the stored
        // PAYMENTMETHOD.
        selectCard(0);
        app.pass(1000); // the button tapped before is on again
        app.click("btn_placeOrder_checkoutNew");
        app.waitFor(ThankYouScreen.class);
        Map<String, Object> order = onlyOrder();
        assertEquals("American Express", order.get("PAYMENTMETHOD"));
        assertEquals("$3.21", order.get("PRICE"));
    }

    // --- J33 Google Pay

    @Test
    public void googlePayPaysOnlyWhenTheDeviceIsReady() throws Exception {
        signIn(false);
        checkout(2, false);
        app.click("button5");
        app.waitFor(PaymentOptionsActivity.class);

        // Not ready (unpaid): the request fails, nothing is ordered.
        app.click("card_googlePay_paymentOptions");
        // While PaymentsClient.paid is false, the wallet request fails. The screen stays on the
        // payment options and no order is stored.
        assertEquals("Way too much!!", Driver.toast());
        assertTrue(app.current() instanceof PaymentOptionsActivity);
        assertTrue(backend.payments.orders(userId).isEmpty());

        // Ready, but the gateway cannot be reached: the user is told.
        PaymentsClient.paid = true;
        Payments.gatewayApproves = true;
        app.pass(1000);
        // While the transactions endpoint is down, the failure toast is shown. Once the try closes
        // the outage, the same tap goes through.
        try (AutoCloseable outage = Driver.down("payeezy/v1/transactions")) {
            app.click("card_googlePay_paymentOptions");
            app.waitFor(() -> "Your payment could not be processed. Please try another payment method.".equals(Driver.toast()));
        }
        assertTrue(app.current() instanceof PaymentOptionsActivity);
        app.pass(1000);
        app.click("card_googlePay_paymentOptions");
        app.waitFor(ThankYouScreen.class);
        assertEquals("$3.21", app.text("tv_total_thankyou"));
        Map<String, Object> order = onlyOrder();
        assertEquals("Google_Pay", order.get("PAYMENTMETHOD"));
        assertEquals("$3.21", order.get("PRICE"));
    }

    // --- J34 declined

    @Test
    public void aDeclinedCardOrderOffersTheSavedCardAgainAndLeavingItEndsAtTheMainScreen() throws Exception {
        signIn(false);
        toCardForm();
        fillCard("Ann Lee", "4111111111111111", "1230", "123");
        ((CheckBox) app.view("cb_cardSave_addnewCard")).setChecked(true);
        app.click("btn_placeOrder_addnewCard");
        // The card is tokenized and kept; the gateway declines its charge when the order is placed.
        app.waitFor(PaymentDesclined.class);
        assertEquals(1, AppDatabase.getDatabase(app.current()).cardDetailBeanDao().getAllCards().size());

        // The retry opens the saved-card checkout with the same amount. Backing out of it returns
        // to the main screen without creating an order.
        app.click("btn_retry_declined");
        app.waitFor(CheckoutNewActivity.class);
        assertEquals("3.21", app.text("tv_totalAmount_checkoutNew"));
        assertEquals("xxx1111", cardText(0));
        app.back();
        app.waitFor(MainScreen.class);
        assertTrue(backend.payments.orders(userId).isEmpty());
    }

    @Test
    public void aDeclinedCardIsRetriedWithTheSavedCardForTheAmountLeftAfterThePelipalBalance() throws Exception {
        signIn(true);
        // A balance of 1.00 against the 3.18 total leaves 2.18 for the card. A declined charge
        // must leave that balance untouched.
        backend.payments.pelipalBalances.put(PELIPAL, new BigDecimal("1.00"));
        checkout(2, false);
        app.waitFor(() -> "PROCEED".equals(app.text("button5")) && app.view("ll_pelipalBalanceAvailable").getVisibility() == View.VISIBLE);
        assertEquals("-$1.00", app.text("tv_pelipalsAccounttotal"));
        assertEquals("$2.18", app.text("total"));

        app.click("button5");
        app.waitFor(PaymentOptionsActivity.class);
        app.click("card_creditDebitPayment_paymentOptions");
        app.waitFor(AddNewCardInformationActivity.class);
        assertEquals("2.18", app.text("tv_totalAmount_addnewCard"));
        fillCard("Ann Lee", "4111111111111111", "1230", "123");
        ((CheckBox) app.view("cb_cardSave_addnewCard")).setChecked(true);
        app.click("btn_placeOrder_addnewCard");
        app.waitFor(PaymentDesclined.class);
        assertTrue(backend.payments.orders(userId).isEmpty());
        assertEquals(new BigDecimal("1.00"), backend.payments.balance(PELIPAL));

        // Approval is switched on only for the retry, so the first charge is declined and the
        // second, with the saved card, succeeds.
        Payments.gatewayApproves = true;
        app.click("btn_retry_declined");
        app.waitFor(CheckoutNewActivity.class);
        assertEquals("2.18", app.text("tv_totalAmount_checkoutNew"));
        selectCard(0);
        app.click("btn_placeOrder_checkoutNew");
        app.waitFor(ThankYouScreen.class);
        assertEquals("$2.18", app.text("tv_total_thankyou"));
        Map<String, Object> order = onlyOrder();
        assertEquals("$2.18", order.get("PRICE"));
        // The stored order records the 1.00 taken from the balance next to the 2.18 charged, and
        // the balance ends at 0.00.
        assertEquals("1.00", order.get("PELIPALAMOUNT"));
        assertEquals(new BigDecimal("0.00"), backend.payments.balance(PELIPAL));
    }

    @Test
    public void tryLaterAfterADeclineGoesBackToTheMainScreen() throws Exception {
        signIn(false);
        toCardForm();
        fillCard("Ann Lee", "4111111111111111", "1230", "123");
        app.click("btn_placeOrder_addnewCard");
        app.waitFor(PaymentDesclined.class);
        app.click("btn_later_declined");
        app.waitFor(MainScreen.class);
        assertTrue(backend.payments.orders(userId).isEmpty());
    }

    // --- paths the code handles

    @Test
    public void aBlockedUserIsDeniedWithoutAnyRequest() throws Exception {
        signIn(false);
        // The BLOCKED flag is read into the session when the upload screen loads, and the test
        // waits for that before continuing.
        backend.accounts.user(userId).put("BLOCKED", "1");
        openUpload();
        app.waitFor(() -> session().isBlocked());
        upload(2, false);
        summary();
        app.click("button5");
        android.app.Dialog dialog = Driver.dialog();
        assertEquals("Order Denied", ((TextView) dialog.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(dialogText().contains("contact customer service"));
        assertTrue(app.current() instanceof CheckOutScreen);
        // No order id is reserved for this user, which shows the denial happens before any
        // checkout request.
        assertFalse(backend.payments.reservedOrderIds.containsValue(userId));
        assertTrue(backend.payments.orders(userId).isEmpty());
    }

    @Test
    public void aCardTheFormOrTheTokenizerRefusesIsNotCharged() throws Exception {
        signIn(false);
        toCardForm();
        // The token count taken here shows that no rejected attempt below creates a card token.
        int tokens = backend.payments.cardTokens.size();

        // The missing name, the three-digit expiry and the two-digit CVV are each stopped by the
        // form with a toast, before any dialog or request.
        fillCard("", "4111111111111111", "1230", "123");
        app.click("btn_placeOrder_addnewCard");
        assertEquals("Please Enter Card Holder Name", Driver.toast());
        fillCard("Ann Lee", "4111111111111111", "123", "123");
        app.click("btn_placeOrder_addnewCard");
        assertEquals("Please Enter valid Expiry date", Driver.toast());
        fillCard("Ann Lee", "4111111111111111", "1230", "12");
        app.click("btn_placeOrder_addnewCard");
        assertEquals("Please Enter valid Card CVV", Driver.toast());
        assertNull(Driver.dialog());

        // A complete form, but the tokenization service refuses the card number.
        fillCard("Ann Lee", "4111111111111112", "1230", "123");
        app.click("btn_placeOrder_addnewCard");
        app.waitFor(() -> dialogText().contains("Enter valid card details."));
        assertTrue(app.current() instanceof AddNewCardInformationActivity);
        assertEquals(tokens, backend.payments.cardTokens.size());
        assertTrue(backend.payments.orders(userId).isEmpty());
        assertTrue(AppDatabase.getDatabase(app.current()).cardDetailBeanDao().getAllCards().isEmpty());

        // The tokenization service unreachable, then a charge answer that cannot be read: each is told.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        fillCard("Ann Lee", "4111111111111111", "1230", "123");
        try (AutoCloseable outage = Driver.down("dravemex/tokenize")) {
            app.click("btn_placeOrder_addnewCard");
            app.waitFor(() -> dialogText().contains("unreachable"));
        }
        // After each failure the loader dialog must be dismissed; otherwise it would stay over the
        // form.
        assertFalse(AddNewCardInformationActivity.customAddPaymentLoader.isShowing());
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.pass(1000); // the button tapped before is on again
        // The payment endpoint answers with plain text that cannot be parsed, and that text is
        // shown to the user as it is.
        try (AutoCloseable busy = Driver.serve("dravemexpayment", real -> r -> "Service busy")) {
            app.click("btn_placeOrder_addnewCard");
            app.waitFor(() -> dialogText().contains("Service busy"));
        }
        assertFalse(AddNewCardInformationActivity.customAddPaymentLoader.isShowing());
        assertTrue(backend.payments.orders(userId).isEmpty());
    }

    // --- helpers

    /** A new user whose selected contact is at Pine Ridge (or the PeliPAL there). */
    private void signIn(boolean pelipal) throws Exception {
        // The nanoTime suffix gives each registration a unique email address, so repeated runs do
        // not collide on an existing account.
        userId = Driver.post("register", "NAME", "Ann Lee", "EMAIL", "ann" + System.nanoTime() + "@example.com",
                "PASSWORD", "secret123", "PENPAL_NUMBER", "").getString("ID");
        // FACILITY_ID PINE_RIDGE with a CA address gives the 7.25 % rate that the non-PELIPAL
        // totals assume.
        Driver.post("addaddress", "USER_ID", userId, "ADDRESS_ID", "", "FACILITY_ID", PINE_RIDGE, "NAME", "Bob Lee",
                "INMATE", "CA-1001", "ADDRESS_1", "PO Box 9200", "ADDRESS_2", "", "ADDRESS_3", "",
                "CITY", "Fresno", "STATE", "CA", "ZIP", "93706");
        if (pelipal) {
            // The PELIPAL account is added as a contact and then selected through its "P"-prefixed
            // id, so the checkout uses its TX address and 6.25 % rate.
            Driver.post("pelipalcontact", "USER_ID", userId, "TYPE", "add", "PELIPAL_NO", PELIPAL);
            Driver.post("changeaddress", "USER_ID", userId, "INMATE_ID", "P" + PELIPAL);
        }
        // The session is set directly, so the launch skips the login screen and goes straight to
        // MainScreen.
        session().setloginid(userId);
        session().setIslogin(true);
    }

    /** From the launcher: count photos picked, uploaded, and the checkout's summary. */
    private void checkout(int count, boolean message) throws Exception {
        // Starts from the launcher by way of openUpload, so it can be used only once per test;
        // later additions go through addPhotos.
        openUpload();
        upload(count, message);
        summary();
    }

    /** From the upload screen: count more photos picked, reviewed and uploaded (with a message written). */
    private void upload(int count, boolean message) throws Exception {
        // The count taken beforehand lets the wait below also work for photos added to an existing
        // selection.
        int before = UploadFragment.cropedbitmap.size();
        File[] photos = new File[count];
        // Each photo gets a different red channel, since 40 × i mod 256 changes with i, so the
        // picked images are not identical.
        for (int i = 0; i < count; i++) photos[i] = photo(40, 60, Color.rgb(40 * i % 256, 90, 160));
        app.click("btn_gallery");
        app.answer(photos);
        app.waitFor(() -> UploadFragment.cropedbitmap.size() == before + count);
        // The note box has to be ticked before the review, because the message screen follows the
        // upload only when it was chosen.
        if (message) ((CheckBox) app.view("cb_add_note")).setChecked(true);
        openReview();
        confirmReview();
        if (message) {
            app.waitFor(MessageActivity.class);
            app.type("et_note", "Hello Bob, miss you!");
            app.click("btn_note_next");
        }
    }

    /**
     * Ready means the checkout is in front, its button is enabled and the total has been priced
     * with a "$" prefix, since totals such as FREE never match.
     */
    private void summary() {
        app.waitFor(() -> app.current() instanceof CheckOutScreen && app.view("button5").isEnabled()
                && app.text("total").startsWith("$"));
    }

    /** Back from the checkout to the upload screen for count more photos, then the checkout again. */
    private void addPhotos(int count) throws Exception {
        // Two steps back, first from the checkout to the review and then to the upload screen,
        // where the earlier photos are still held.
        app.back();
        app.waitFor(CropImagescren.class);
        app.back();
        app.waitFor(UploadActivity.class);
        upload(count, false);
        summary();
    }

    /** A two-photo order from the launcher to the new-card form. */
    private void toCardForm() throws Exception {
        // Always a two-photo order without a message, so the new-card form shows the 3.21 total
        // for a CA contact.
        checkout(2, false);
        app.click("button5");
        app.waitFor(PaymentOptionsActivity.class);
        app.click("card_creditDebitPayment_paymentOptions");
        app.waitFor(AddNewCardInformationActivity.class);
    }

    private void assertSummary(String quantity, String price, String tax, String total) {
        assertEquals(quantity, app.text("quantity"));
        assertEquals(price, app.text("price"));
        assertEquals(tax, app.text("saletax"));
        assertEquals(total, app.text("total"));
    }

    /**
     * All fields are retyped on each call, so a test can change one value between attempts on the
     * same form.
     */
    private void fillCard(String name, String number, String exp, String cvv) {
        app.type("et_cardHolderName_addnewCard", name);
        app.type("et_cardNumber_addnewCard", number);
        app.type("et_cardExp_addnewCard", exp);
        app.type("et_cardCVV_addnewCard", cvv);
        app.type("et_address1_addnewCard", "12 Oak Rd");
        app.type("et_city_addnewCard", "Austin");
        app.type("et_state_addnewCard", "TX");
        app.type("et_zipcode_addnewCard", "78701");
        // Waits a second after typing, so that the place-order button is enabled again when it is
        // tapped next.
        app.pass(1000); // typing takes a while: a button tapped before is on again
    }

    /**
     * Inserts straight into the database, so the card has no token and a fixed CVV and billing
     * address.
     */
    private void saveCard(String loginId, String number) {
        CardDetailBean card = new CardDetailBean();
        card.setCardHolderName("Ann Lee");
        card.setCardNumber(number);
        card.setCardExp("12/30");
        card.setCardcvv("123");
        card.setCardToken("");
        card.setAddress1("12 Oak Rd");
        card.setAddress2("");
        card.setCity("Austin");
        card.setState("TX");
        card.setZipCode("78701");
        // The card type is taken from the first digit: 4 and 5 give the first two types, and
        // anything else gives the third.
        card.setCardType(number.startsWith("4") ? "visa" : number.startsWith("5") ? "Mastercard" : "American Express");
        card.setPaypalEmail("testEmail");
        card.setLoginId(loginId);
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).cardDetailBeanDao().insertCard(card);
    }

    private void selectCard(int position) {
        row("lv_saveCardList_checkoutNew", position).findViewById(R.id.card_select_rawCheckout).performClick();
        // settle lets the adapter redraw, so the highlight and the row order are current before
        // they are read.
        app.settle();
    }

    private void deleteCard(int position) {
        row("lv_saveCardList_checkoutNew", position).findViewById(R.id.iv_delete_rawCheckout).performClick();
        app.settle();
        // A delete takes effect only after its confirmation dialog is accepted.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private String cardText(int position) {
        return ((TextView) row("lv_saveCardList_checkoutNew", position).findViewById(R.id.tv_cardNumber_rawCheckout)).getText().toString();
    }

    /**
     * Searches every transaction the backend holds and returns false as soon as one carries this
     * user's id.
     */
    private boolean noChargeFor(String user) {
        for (Map<String, Object> charge : backend.payments.transactions.values()) {
            if (user.equals(charge.get("user_id"))) return false;
        }
        return true;
    }

    /**
     * Fails the test unless this user has exactly one stored order, then returns that order for
     * further checks.
     */
    private Map<String, Object> onlyOrder() {
        List<Map<String, Object>> orders = backend.payments.orders(userId);
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    private RecyclerView list(String id) {
        return (RecyclerView) app.view(id);
    }

    /** The row at position of the list, laid out on a phone-sized screen. */
    private View row(String listId, int position) {
        // Lays the list out on a fixed 1000 by 1000 area so its rows get bound. A position outside
        // that area has no view holder, and the call then fails with a null.
        RecyclerView list = list(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Joins the message text of every dialog still showing, one per line. It returns an empty
     * string when none is showing, so a wait on contains simply keeps waiting.
     */
    private static String dialogText() {
        StringBuilder text = new StringBuilder();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView message = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            if (message != null) text.append(message.getText()).append('\n');
        }
        return text.toString();
    }

    /**
     * Adds the days to today's date in the default time zone, matching the estimate the checkout
     * shows.
     */
    private static java.util.Date inDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
