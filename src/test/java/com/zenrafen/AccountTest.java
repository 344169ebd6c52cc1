/*
 * Drives the account screens through the AppTest harness (app, Driver, backend, session) and
 * checks both what the screens show and what the backend's account store holds afterwards. Helpers
 * register accounts straight through the backend's endpoint and sign in by writing the session, so
 * only the screen under test runs its flow. Each address carries a nanoTime suffix, so no test
 * meets another test's account.
 */
package com.zenrafen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Fentefen.How_its_work;
import com.Fentefen.Take_a_Tour;
import com.facebook.FacebookActivity;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Section A, J2-J8: sign-up, referral, tour, log-in, Facebook, forgotten and changed passwords (log-out, J9, is in MainScreenTest). */
public class AccountTest extends AppTest {

    private static String email(String name) {
        // The nanoTime suffix gives each call an address that no earlier registration used.
        return name + System.nanoTime() + "@example.com";
    }

    /** Registers a user through the backend stand-in's own endpoint; returns its ID. */
    private String register(String name, String email, String password) throws Exception {
        Driver.post("register", "NAME", name, "EMAIL", email, "PASSWORD", password);
        return (String) backend.accounts.byEmail(email).get("ID");
    }

    private void signIn(String id, String email, String name) {
        // Writes the session fields that a log-in would set, so a test can start past the log-in
        // screens.
        session().setloginid(id);
        session().setLoginemail(email);
        session().setLoginusername(name);
        session().setIslogin(true);
    }

    private String error(String idName) {
        CharSequence e = ((EditText) app.view(idName)).getError();
        // Null when the field shows no error.
        return e == null ? null : e.toString();
    }

    /** Waits for a dialog other than a progress dialog and gives its message. */
    private String dialogMessage() {
        // Progress dialogs come and go while requests run, so only a dialog of another kind
        // counts.
        app.waitFor(() -> Driver.dialog() != null && !(Driver.dialog() instanceof ProgressDialog));
        return ((TextView) Driver.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void login(String email, String password) {
        app.type("login_email", email);
        app.type("login_password", password);
        app.click("signin");
    }

    @Test
    public void signUpThenSayHowYouHeardThenTakeTheTourIntoTheApp() {
        String email = email("ann");
        app.launch();
        app.waitFor(LogSignScreen.class);
        app.click("logsignbtn");
        app.waitFor(SignupScreen.class);
        app.type("sign_firstname", "Ann");
        app.type("sign_email", email);
        app.type("sign_password", "secret123");
        app.type("siguppaypaltext", "5551234");
        app.click("createaccount");
        app.waitFor(HearAcivity.class);

        // The map is the backend's live record, so later reads see the changes that later steps
        // make.
        Map<String, Object> user = backend.accounts.byEmail(email);
        assertEquals("secret123", user.get("PASSWORD"));
        assertEquals("5551234", user.get("PENPAL_NUMBER"));
        assertEquals(user.get("ID"), session().getloginid());
        assertTrue(session().isLogin());

        Spinner spinner = (Spinner) app.view("spinner");
        app.waitFor(() -> spinner.getAdapter() != null);
        // Five entries; choosing position 2 is expected to show "The facility" and store source
        // "3".
        assertEquals(5, spinner.getAdapter().getCount());
        app.select("spinner", 2);
        assertEquals("The facility", spinner.getSelectedItem());
        app.click("finish");
        app.waitFor(Take_a_Tour.class);
        // Read after the tour screen appears, so the referral request has already been saved.
        assertEquals("3", user.get("REFFERAL_SOURCE_ID"));

        app.click("tour");
        app.waitFor(How_its_work.class);
        app.click("next");
        app.waitFor(TourScreen.class);
        app.click("getstarted");
        app.waitFor(MainScreen.class);
    }

    @Test
    public void skippingTheTourLeadsIntoTheApp() throws Exception {
        String email = email("sam");
        signIn(register("Sam", email, "secret123"), email, "Sam");
        app.start(new Intent(RuntimeEnvironment.getApplication(), Take_a_Tour.class));
        app.click("skip");
        app.waitFor(TourScreen.class);
        app.click("getstarted");
        app.waitFor(MainScreen.class);
    }

    @Test
    public void logInWithEmail() throws Exception {
        String email = email("bob");
        String id = register("Bob", email, "password1");
        app.launch();
        app.waitFor(LogSignScreen.class);
        app.click("logsigntextview3");
        app.waitFor(LoginScreen.class);
        // REGISTER HERE opens the sign-up form; back from it returns to the log-in.
        app.click("haveaccount");
        app.waitFor(SignupScreen.class);
        app.back();
        app.waitFor(LoginScreen.class);
        login(email, "password1");
        app.waitFor(MainScreen.class);
        assertTrue(session().isLogin());
        // The session must take the id the backend gave at registration, not one of its own.
        assertEquals(id, session().getloginid());
        assertEquals(email, session().getLoginemail());
        assertEquals("Bob", session().getLoginusernamel());
    }

    @Test
    public void signUpAndLogInInTheAfternoonSendTheTimeOnTheTwentyFourHourClock() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now 15:xx.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Offset 15 minus the UTC hour makes it now 15:xx locally. Example: 09:xx UTC gives
        // GMT+06:00; %+03d writes the sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 15 - utcHour)));
        try {
            String email = email("eve");
            app.start(new Intent(RuntimeEnvironment.getApplication(), SignupScreen.class));
            app.type("sign_firstname", "Eve");
            app.type("sign_email", email);
            app.type("sign_password", "secret123");
            app.click("createaccount");
            app.waitFor(HearAcivity.class);
            Map<String, Object> user = backend.accounts.byEmail(email);
            // Either 15 or 16 is accepted, in case the hour turns over during the test; a 12-hour
            // clock would give 03.
            assertTrue((String) user.get("LOGINDATE"), ((String) user.get("LOGINDATE")).matches("\\d{4}-\\d\\d-\\d\\d 1[56]:.*"));

            // Removing the field proves that the log-in writes it again.
            user.remove("LOGINDATE");
            app.start(new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class));
            login(email, "secret123");
            app.waitFor(MainScreen.class);
            assertTrue((String) user.get("LOGINDATE"), ((String) user.get("LOGINDATE")).matches("\\d{4}-\\d\\d-\\d\\d 1[56]:.*"));
        } finally {
            // Restored even when an assertion fails, so later tests run in the original zone.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * J6 runs only up to the SDK: the button opens the SDK's log-in screen with its request. The code
     * after the SDK's callback needs Facebook's server and is not tested.
     */
    @Test
    public void facebookButtonStartsTheSdkLogIn() {
        List<Intent> sdkScreens = new ArrayList<>();
        ActivityLifecycleCallback watch = (activity, stage) -> {
            // Records only the SDK's own screen at creation, with the intent it was started with.
            if (stage == Stage.CREATED && activity instanceof FacebookActivity) sdkScreens.add(activity.getIntent());
        };
        // The watcher is registered only around the click and removed in finally, so it cannot
        // outlive this test.
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(watch);
        try {
            app.start(new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class));
            app.click("facebooklogin");
        } finally {
            ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(watch);
        }
        // Exactly one SDK screen, started with the action checked below.
        assertEquals(1, sdkScreens.size());
        assertEquals("NATIVE_WITH_FALLBACK", sdkScreens.get(0).getAction());
        // The SDK's screen closes here without a result; the app stays signed out on its log-in screen.
        assertTrue(app.current() instanceof LoginScreen);
        assertFalse(session().isLogin());
    }

    @Test
    public void forgotPasswordMailsANewOneForAKnownEmailAndRefusesAnUnknownOne() throws Exception {
        String email = email("cat");
        register("Cat", email, "oldpassword");
        app.start(new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class));
        app.click("forgetpassword");
        app.waitFor(ForgetPasswordScreen.class);

        // An unknown address first: refused, with no mail sent.
        app.type("forget_email", email("nobody"));
        app.click("forgetsubmit");
        assertEquals("Enter Valid Email!", dialogMessage());
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);

        // The outbox size is taken before the request, so the new mail is the one at this index.
        int mails = backend.accounts.outbox.size();
        app.type("forget_email", email);
        app.click("forgetsubmit");
        assertEquals("Please check your email for new password", dialogMessage());
        Map<String, Object> mail = backend.accounts.outbox.get(mails);
        assertEquals(email, mail.get("to"));
        String password = (String) backend.accounts.byEmail(email).get("PASSWORD");
        // The mail must end with the password the backend now holds, which the log-in below then
        // uses.
        assertTrue(((String) mail.get("body")).endsWith(password));
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(LoginScreen.class);
        login(email, password);
        app.waitFor(MainScreen.class);
    }

    @Test
    public void changePasswordInSettingsThenLogInWithIt() throws Exception {
        String email = email("dan");
        signIn(register("Dan", email, "firstpass"), email, "Dan");
        app.launch();
        app.waitFor(MainScreen.class);
        app.menu("setting");
        // The settings item swaps the main content fragment rather than starting a new screen.
        assertTrue(app.fragment("activity_main_content_fragment") instanceof FragmentMyAccount);
        assertEquals(email, app.text("account_email"));
        app.type("newpassword", "secondpass");
        app.type("confirmpassword", "secondpass");
        app.click("submitbtn");
        assertEquals("Your password has been changed", dialogMessage());
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("secondpass", backend.accounts.byEmail(email).get("PASSWORD"));

        app.menu("logout");
        // Confirms the log-out dialog.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(LogSignScreen.class);
        app.click("logsigntextview3");
        login(email, "secondpass");
        app.waitFor(MainScreen.class);
    }

    @Test
    public void signUpRefusesBadEntriesAndAnEmailAlreadyRegistered() throws Exception {
        String taken = email("fay");
        register("Fay", taken, "password1");
        // Taken after the first registration, so any account the failed sign-ups create would show
        // up as a rise.
        int users = backend.accounts.users().size();
        app.launch();
        app.waitFor(LogSignScreen.class);
        app.click("logsignbtn");
        app.waitFor(SignupScreen.class);
        app.type("sign_firstname", "Fay");
        app.type("sign_password", "password1");

        // No @ in the address: refused on the form, before any request.
        app.type("sign_email", "fay.example.com");
        app.click("createaccount");
        assertEquals("Please enter valid email ID", error("sign_email"));

        app.type("sign_email", email("fay"));
        // Seven characters, one short of the required eight.
        app.type("sign_password", "short12");
        app.pass(1000);
        app.click("createaccount");
        assertEquals("Password should be 8 characters long", error("sign_password"));

        app.type("sign_email", taken);
        app.type("sign_password", "password1");
        app.pass(1000);
        app.click("createaccount");
        // The server's refusal shows as a dialog and the form stays open.
        assertEquals("Email id already register", dialogMessage());
        assertTrue(app.current() instanceof SignupScreen);
        assertEquals(users, backend.accounts.users().size());
    }

    @Test
    public void logInShowsTheServersRefusal() throws Exception {
        String email = email("gus");
        register("Gus", email, "password1");
        app.start(new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class));
        // The right address with the wrong password.
        login(email, "password2");
        assertEquals("Invalid password", dialogMessage());
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);

        // An unregistered address.
        login(email("nobody"), "password1");
        assertEquals("This email id is not registered", dialogMessage());
        assertFalse(session().isLogin());
        assertTrue(app.current() instanceof LoginScreen);
    }

    @Test
    public void referralMustBeChosen() throws Exception {
        String email = email("hal");
        String id = register("Hal", email, "password1");
        signIn(id, email, "Hal");
        app.start(new Intent(RuntimeEnvironment.getApplication(), HearAcivity.class));
        Spinner spinner = (Spinner) app.view("spinner");
        app.waitFor(() -> spinner.getAdapter() != null);
        // Finish pressed with nothing chosen.
        app.click("finish");
        assertEquals("Please select appropriate option", Driver.toast());
        assertTrue(app.current() instanceof HearAcivity);
        // No referral may be stored for a refused choice.
        assertNull(backend.accounts.user(id).get("REFFERAL_SOURCE_ID"));
    }

    @Test
    public void aFailedReferralListLeavesTheScreenUsable() throws Exception {
        String email = email("kim");
        signIn(register("Kim", email, "password1"), email, "Kim");
        // The outage lasts until the try block ends.
        try (AutoCloseable outage = Driver.down("referral")) {
            app.start(new Intent(RuntimeEnvironment.getApplication(), HearAcivity.class));
            // Passes once no dialog is left, so the progress dialog must close even when the list
            // request fails.
            app.waitFor(() -> Driver.dialog() == null);
            app.back();
            // A refusal instead of the list.
            backend.on("referral", r -> stubs.backend.Backend.json("success", "F", "message", "No options"));
            app.start(new Intent(RuntimeEnvironment.getApplication(), HearAcivity.class));
            app.waitFor(() -> Driver.dialog() == null);
        }
    }

    @Test
    public void changePasswordRefusesShortOrDifferingEntries() throws Exception {
        String email = email("ida");
        String id = register("Ida", email, "firstpass");
        signIn(id, email, "Ida");
        app.launch();
        app.waitFor(MainScreen.class);
        app.menu("setting");
        app.type("newpassword", "short");
        app.type("confirmpassword", "short");
        app.click("submitbtn");
        // Five characters, under the eight-character minimum.
        assertEquals("Please enter minimum 8 characters", error("newpassword"));

        app.type("newpassword", "secondpass");
        app.type("confirmpassword", "secondpasx");
        app.click("submitbtn");
        assertEquals("Your password do not match", error("confirmpassword"));
        // Neither refusal may reach the backend.
        assertEquals("firstpass", backend.accounts.user(id).get("PASSWORD"));

        // The server refuses an address changed elsewhere: its message shows.
        backend.accounts.user(id).put("EMAIL", email("ida"));
        // The new password field still holds secondpass, so only the confirmation needs fixing.
        app.type("confirmpassword", "secondpass");
        app.click("submitbtn");
        assertEquals("Account not found", dialogMessage());
        assertEquals("firstpass", backend.accounts.user(id).get("PASSWORD"));
    }
}
