/*
 * Exercises the PeliPOINTS screens against the stub backend's rewards service: the hub that draws
 * the balance as digit images, the earn tasks, the redeem catalogue, the history and the user's
 * held rewards. Before each test, signIn clears the app's cached rewards, registers a new user and
 * marks them signed in in the session. Each test then seeds points with backend.rewards.credit or
 * a direct Driver.post and reaches a screen through openHub, openEarn or openRedeem. The asserts
 * compare what the screens show with the backend's balance and reward list. Several tests replace
 * or stop endpoints with Driver.serve and Driver.down to cover refused, late, incomplete and
 * failed replies.
 */
package com.zenrafen;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37-J41: the PeliPOINTS hub, earning, redeeming, the history and my rewards. */
public class RewardsTest extends AppTest {

    /**
     * Indexed by digit value: DIGITS[d] is the image the hub draws for d, which lets balanceShown
     * read a number back off the screen.
     */
    private static final int[] DIGITS = {R.mipmap.a_number, R.mipmap.b_number, R.mipmap.c_number, R.mipmap.d_number,
            R.mipmap.e_number, R.mipmap.f_number, R.mipmap.g_number, R.mipmap.h_number, R.mipmap.i_number, R.mipmap.j_number};

    private String userId;

    @Before
    public void signIn() throws Exception {
        // A fresh process: nothing cached from an earlier test's user.
        AppData.rewardModelArrayList.clear();
        forgetRewards();
        // The nanoTime suffix makes each test register a different address.
        userId = Driver.post("register", "NAME", "Rita Moss", "EMAIL", "rita" + System.nanoTime() + "@example.com",
                "PASSWORD", "secret123", "PENPAL_NUMBER", "").getString("ID");
        // The signed-in state is written straight into the session rather than going through the
        // login screen.
        session().setloginid(userId);
        session().setIslogin(true);
    }

    @Test
    public void theHubShowsTheBalanceAsDigitImagesOnceActivated() {
        // 1205 needs four digit images, including a zero, drawn in order.
        backend.rewards.credit(userId, 1205, "Welcome bonus");
        openHub();
        assertEquals("1205", balanceShown());
        // Activating on the hub is recorded in the session.
        assertTrue(session().ispelipointActivate());
        // The my-rewards button stays hidden while the user holds no reward.
        assertEquals(View.GONE, app.view("myreward").getVisibility());
    }

    @Test
    public void completingAnEarnTaskCreditsItsPointsAndSchedulesTheAlarm() throws Exception {
        backend.rewards.credit(userId, 100, "Welcome bonus");
        RecyclerView tasks = openEarn();
        // The points label starts with a space.
        assertEquals(" 100 PeliPOINTS", app.text("pointis"));
        assertEquals("Like us on Facebook", row(tasks, 0, R.id.earntitle));
        assertEquals("+50 points", row(tasks, 0, R.id.points));
        assertEquals("not completed", row(tasks, 0, R.id.completenoncompletebtn));

        // Tapping the first task completes it and the backend adds its 50 points: 100 + 50 = 150.
        tasks.getChildAt(0).performClick();
        app.waitFor(() -> Driver.dialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(150, backend.rewards.balance(userId));
        // settle lets the row rebind before its completed label is read.
        app.settle();
        assertEquals("completed", row(tasks, 0, R.id.completenoncompletebtn));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is due about two minutes after the tap; the 10 second slack absorbs the time
        // the test itself takes.
        long inTwoMinutes = System.currentTimeMillis() + 120_000;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inTwoMinutes) < 10_000);
        // The alarm's intent goes to MyReceiver and carries the task's points as the string "50".
        Intent wake = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyReceiver.class.getName(), wake.getComponent().getClassName());
        assertEquals("50", wake.getStringExtra("point"));

        // OK leads to the task's page (no Facebook app here: the in-app web view).
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        WebViewActivity page = app.waitFor(WebViewActivity.class);
        assertEquals("https://facebook.example/zenrafen", page.getIntent().getStringExtra("url"));

        // The alarm goes off: the user is told what was earned.
        alarm.operation.send();
        app.settle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is posted, telling the points and the task's title.
        assertEquals(1, posted.size());
        assertEquals("You earned 50 PeliPOINTS for \"Like us on Facebook\".",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void anEarnTaskAlreadyCompleteIsNotCreditedAgain() throws Exception {
        backend.rewards.credit(userId, 100, "Welcome bonus");
        // Completing task 1 before the list opens credits its 50 points, so the balance is already
        // 150.
        Driver.post("earnrewardcomplete", "USER_ID", userId, "EARN_REWARD_ID", "1");
        RecyclerView tasks = openEarn();
        assertEquals("completed", row(tasks, 0, R.id.completenoncompletebtn));
        tasks.getChildAt(0).performClick();
        app.settle();
        // The tap only shows a toast: the balance stays at 150 and no alarm is set.
        assertEquals("You already earn this reward", Driver.toast());
        assertEquals(150, backend.rewards.balance(userId));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void redeemingSpendsPointsDisablesWhatIsNowTooDearAndTheRewardIsThenUsable() {
        // 1200 points are enough for every row of the catalogue, so all three buttons start
        // enabled.
        backend.rewards.credit(userId, 1200, "Welcome bonus");
        openHub();
        app.click("redeeempointbtn");
        app.waitFor(RedeemReward.class);
        RecyclerView catalogue = (RecyclerView) app.view("redeemrecyclerview");
        app.waitFor(() -> catalogue.getChildCount() == 3);
        assertEquals(" 1200 PeliPOINTS", app.text("pointis"));
        assertEquals("500 points", row(catalogue, 0, R.id.points));
        for (int i = 0; i < 3; i++) assertTrue(redeemButton(catalogue, i).isEnabled());

        // Redeeming the first reward spends its 500 points: 1200 − 500 = 700.
        redeemButton(catalogue, 0).performClick();
        app.waitFor(() -> Driver.dialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("You've successfully redeemed 500 points. Thank you for being a loyal Zenrafen customer :)",
                ((TextView) Driver.dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(700, backend.rewards.balance(userId));
        List<Map<String, Object>> held = backend.rewards.rewards(userId);
        assertEquals(1, held.size());
        assertEquals("10 FREE Photos", held.get(0).get("title"));
        assertEquals(" 700 PeliPOINTS", app.text("pointis"));
        // After the rebind only row 0 stays enabled, since 500 is within the 700 left, while rows
        // 1 and 2 are disabled because they now cost more.
        app.settle();
        assertTrue(redeemButton(catalogue, 0).isEnabled());
        assertFalse(redeemButton(catalogue, 1).isEnabled());
        assertFalse(redeemButton(catalogue, 2).isEnabled());
        // OK dismisses the dialog, and the redeemed reward then appears in the app's cached list.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> AppData.rewardModelArrayList.size() == 1);

        app.back();
        app.waitFor(MainScreen.class);
        // Back on MainScreen the hub shows the new balance, and the my-rewards button appears now
        // that one reward is held.
        app.waitFor(() -> "700".equals(balanceShown()));
        assertEquals(View.VISIBLE, app.view("myreward").getVisibility());

        app.click("myreward");
        app.waitFor(MyrewardActivity.class);
        RecyclerView mine = (RecyclerView) app.view("myrewardrecyclerview");
        app.waitFor(() -> mine.getChildCount() == 1);
        assertEquals("10 FREE Photos", row(mine, 0, R.id.rewardtitle));
        assertEquals("Up to 10 photos, free at checkout", row(mine, 0, R.id.rewarddetail));
        // Using the reward takes the user to the home fragment on MainScreen.
        mine.getChildAt(0).findViewById(R.id.usereward).performClick();
        app.waitFor(MainScreen.class);
        app.waitFor(() -> app.fragment("activity_main_content_fragment") instanceof HomeFragment);
    }

    @Test
    public void aRedeemTheServiceRefusesSpendsNothingAndLeavesTheScreenUsable() throws Exception {
        backend.rewards.credit(userId, 1200, "Welcome bonus");
        openHub();
        app.click("redeeempointbtn");
        app.waitFor(RedeemReward.class);
        RecyclerView catalogue = (RecyclerView) app.view("redeemrecyclerview");
        app.waitFor(() -> catalogue.getChildCount() == 3);
        // Meanwhile the points are spent elsewhere: the screen still counts 1200.
        Driver.post("api.php", "type", "redeem", "code", userId, "custom_points_redeem", "900", "authorization", "Elsewhere");
        // Row 2 costs more than the 300 left, so the service refuses it.
        redeemButton(catalogue, 2).performClick();
        app.waitFor(() -> Driver.dialog() == null);
        assertEquals("Not enough points", Driver.toast());
        // The balance stays at 300 and no reward is recorded.
        assertEquals(300, backend.rewards.balance(userId));
        assertTrue(backend.rewards.rewards(userId).isEmpty());
        app.back();
        app.waitFor(MainScreen.class);
    }

    @Test
    public void historyListsEarnedAndRedeemedLinesButNotTheActivation() throws Exception {
        backend.rewards.credit(userId, 1200, "Welcome bonus");
        // A 500 point redeem is made through the service before the history opens, giving one
        // earned line and one redeemed line.
        Driver.post("api.php", "type", "redeem", "code", userId, "custom_points_redeem", "500", "authorization", "10 FREE Photos");
        openHub();
        app.click("rewardhistorybtn");
        app.waitFor(RewardHistory.class);
        RecyclerView lines = (RecyclerView) app.view("recycler_viewtransc");
        // Only two lines appear: the welcome credit and the redeem; the activation adds no line.
        app.waitFor(() -> lines.getChildCount() == 2);
        assertEquals("You earned 1200 pts.", row(lines, 0, R.id.transcationstatus));
        assertEquals("Welcome bonus", row(lines, 0, R.id.transcationdesc));
        assertEquals("You Redeemed 500 pts.", row(lines, 1, R.id.transcationstatus));
        assertEquals("10 FREE Photos", row(lines, 1, R.id.transcationdesc));
        // The date reads as two digits, a space and a word of letters.
        assertTrue(row(lines, 1, R.id.date).matches("\\d\\d \\p{Alpha}+"));
    }

    @Test
    public void whenTheLoyaltyServiceIsUnreachableTheHubOffersToTryAgainAndARedeemChangesNothing() throws Exception {
        backend.rewards.credit(userId, 1200, "Welcome bonus");
        // The loyalty endpoint is down while the home screen and the hub load.
        try (AutoCloseable outage = Driver.down("api.php")) {
            app.launch();
            app.waitFor(MainScreen.class);
            TextView home = app.fragment("activity_main_content_fragment").getView().findViewById(R.id.pelipoints);
            // When its balance call fails, the home screen shows 0 points.
            app.waitFor(() -> home.getText().toString().equals("YOUR PELIPOINTS: 0"));
            app.menu("pelipoints");
            app.click("activatebtn");
            app.waitFor(() -> Driver.dialog() instanceof android.support.v7.app.AlertDialog);
            // With the service down, the hub draws no digits and shows an error dialog.
            assertEquals("", balanceShown());
        }
        // The outage ended with the block, so the dialog's positive button fetches again and gets
        // 1200.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> "1200".equals(balanceShown()));

        app.click("redeeempointbtn");
        app.waitFor(RedeemReward.class);
        RecyclerView catalogue = (RecyclerView) app.view("redeemrecyclerview");
        app.waitFor(() -> catalogue.getChildCount() == 3);
        // A redeem sent during a second outage must leave the backend and the screen's count
        // unchanged.
        try (AutoCloseable outage = Driver.down("api.php")) {
            redeemButton(catalogue, 0).performClick();
            app.waitFor(() -> Driver.dialog() == null);
        }
        assertEquals(1200, backend.rewards.balance(userId));
        assertTrue(backend.rewards.rewards(userId).isEmpty());
        assertEquals(" 1200 PeliPOINTS", app.text("pointis"));
    }

    @Test
    public void afterALogOutTheNextUserSeesTheirOwnEarnTasks() throws Exception {
        // The first user completes task 1 before logging out.
        Driver.post("earnrewardcomplete", "USER_ID", userId, "EARN_REWARD_ID", "1");
        RecyclerView tasks = openEarn();
        assertEquals("completed", row(tasks, 0, R.id.completenoncompletebtn));
        app.back();
        app.waitFor(MainScreen.class);
        app.pass(1000);
        app.menu("logout");
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(LogSignScreen.class);

        // A second user is registered and signed in through the session without leaving the app's
        // process.
        session().setloginid(Driver.post("register", "NAME", "Nina Holt", "EMAIL", "nina" + System.nanoTime() + "@example.com",
                "PASSWORD", "secret123", "PENPAL_NUMBER", "").getString("ID"));
        session().setIslogin(true);
        app.launch();
        app.waitFor(MainScreen.class);
        app.menu("pelipoints");
        app.waitFor(() -> !balanceShown().isEmpty() && Driver.dialog() == null);
        app.click("earnpointbtn");
        app.waitFor(EarnRewards.class);
        RecyclerView theirs = (RecyclerView) app.view("earnrecyclerview");
        app.waitFor(() -> theirs.getAdapter() != null && theirs.getAdapter().getItemCount() == 4);
        app.settle();
        // The new user's task 1 shows not completed, so the first user's state did not carry over.
        assertEquals("not completed", row(theirs, 0, R.id.completenoncompletebtn));
    }

    @Test
    public void aBalanceOrFailureArrivingAfterTheHubHasGoneIsDropped() throws Exception {
        backend.rewards.credit(userId, 1200, "Welcome bonus");
        // Runs twice: first the hub's own balance call fails, then it succeeds, both after the hub
        // has gone.
        for (boolean reachable : new boolean[]{false, true}) {
            try (AutoCloseable outage = Driver.down("api.php")) {
                // Turns true once api.php has answered, here with the home screen's failed balance
                // call.
                java.util.function.BooleanSupplier homeFailed = Driver.answered("api.php");
                app.launch();
                app.waitFor(MainScreen.class);
                // The home screen's balance fails, so the hub asks for its own.
                app.waitFor(homeFailed);
            }
            // go holds the hub's balance call until the screen has been finished.
            java.util.concurrent.CountDownLatch go = new java.util.concurrent.CountDownLatch(1);
            java.util.function.BooleanSupplier delivered = Driver.answered("api.php");
            // The replacement handler waits on go, then either answers as the real service does or
            // throws, depending on reachable.
            try (AutoCloseable late = Driver.serve("api.php", real -> r -> {
                go.await();
                if (reachable) return real.handle(r);
                throw new java.io.IOException("api.php is unreachable (test outage)");
            })) {
                app.menu("pelipoints");
                // The activate button is clicked only if the hub still shows it.
                if (app.view("activatebtn").isShown()) app.click("activatebtn");
                // The screen goes (the system ends it) before the loyalty service answers.
                app.current().finish();
                // settle lets the finish complete before the reply is released.
                app.settle();
                go.countDown();
                // Waits until the late reply or failure has been delivered to the finished screen
                // before the next round or the end of the test.
                app.waitFor(delivered);
            }
        }
    }

    @Test
    public void aRedeemReplyWithoutTheBalanceStillRecordsTheReward() throws Exception {
        backend.rewards.credit(userId, 1200, "Welcome bonus");
        RecyclerView catalogue = openRedeem();
        // Passes each call to the real service, then strips the balance from the redeem receipt's
        // transaction.
        try (AutoCloseable odd = Driver.serve("api.php", real -> r -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> reply = (Map<String, Object>) real.handle(r);
            // Only replies with a receipt are changed; other calls pass through untouched.
            if (reply.get("receipt") != null) {
                ((Map<?, ?>) ((Map<?, ?>) reply.get("receipt")).get("transaction")).remove("balance");
            }
            return reply;
        })) {
            redeemButton(catalogue, 0).performClick();
            app.waitFor(() -> Driver.dialog() instanceof android.support.v7.app.AlertDialog);
        }
        // Exactly one dialog shows, even though the reply lacks the balance.
        assertEquals(1, app.dialogs().size());
        // The reward is recorded and 500 points spent: 1200 − 500 = 700.
        assertEquals(700, backend.rewards.balance(userId));
        assertEquals("10 FREE Photos", backend.rewards.rewards(userId).get(0).get("title"));
    }

    @Test
    public void aCatalogueOrRewardTheServerRefusesLeavesTheRedeemScreenUsable() throws Exception {
        backend.rewards.credit(userId, 1200, "Welcome bonus");
        openHub();
        // The catalogue call is answered with success F, so the redeem screen opens with no rows.
        try (AutoCloseable refused = Driver.serve("redeempoint", real -> r -> Backend.json("success", "F"))) {
            app.click("redeeempointbtn");
            app.waitFor(RedeemReward.class);
            app.waitFor(() -> Driver.dialog() == null);
        }
        app.back();
        app.waitFor(MainScreen.class);
        app.pass(1000);

        // Once the refusal is gone, the catalogue opens again with its three rows.
        RecyclerView catalogue = openRedeemFromHub();
        // Adding the reward is refused with a message, which the app shows as a toast.
        try (AutoCloseable refused = Driver.serve("addreward",
                real -> r -> Backend.json("success", "F", "message", "No such reward"))) {
            redeemButton(catalogue, 0).performClick();
            app.waitFor(() -> Driver.dialog() == null);
        }
        assertEquals("No such reward", Driver.toast());
        assertTrue(backend.rewards.rewards(userId).isEmpty());
    }

    // --- helpers

    /** Opens PeliPOINTS from the menu, activates them and waits for the balance. */
    private void openHub() {
        app.launch();
        app.waitFor(MainScreen.class);
        app.menu("pelipoints");
        // The intro must be showing, so each test starts with PeliPOINTS not yet activated.
        assertEquals(View.VISIBLE, app.view("activateintro").getVisibility());
        app.click("activatebtn");
        // Ready once digits are drawn and no dialog remains, including the progress dialog.
        app.waitFor(() -> !balanceShown().isEmpty() && Driver.dialog() == null);
    }

    private RecyclerView openEarn() {
        openHub();
        app.click("earnpointbtn");
        app.waitFor(EarnRewards.class);
        RecyclerView tasks = (RecyclerView) app.view("earnrecyclerview");
        // The adapter stays null until the tasks load; there are four tasks.
        app.waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 4);
        app.settle();
        return tasks;
    }

    private RecyclerView openRedeem() {
        openHub();
        return openRedeemFromHub();
    }

    private RecyclerView openRedeemFromHub() {
        app.click("redeeempointbtn");
        app.waitFor(RedeemReward.class);
        RecyclerView catalogue = (RecyclerView) app.view("redeemrecyclerview");
        // The catalogue holds three rewards.
        app.waitFor(() -> catalogue.getChildCount() == 3);
        return catalogue;
    }

    /** The balance the hub shows, read off its digit images. */
    private String balanceShown() {
        // The view is looked up on the current activity, so on screens without the digit row this
        // yields null and the method returns an empty string.
        LinearLayout digits = (LinearLayout) app.current().findViewById(R.id.amountcontainer);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; digits != null && i < digits.getChildCount(); i++) {
            int res = shadowOf(((ImageView) digits.getChildAt(i)).getDrawable()).getCreatedFromResId();
            // Each image is matched back to its digit value; an image not in DIGITS adds nothing.
            for (int d = 0; d < 10; d++) if (DIGITS[d] == res) shown.append(d);
        }
        return shown.toString();
    }

    private static View redeemButton(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.redeembtn);
    }

    private static String row(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
