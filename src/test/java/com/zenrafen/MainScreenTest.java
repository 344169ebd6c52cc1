/*
 * Exercises the signed-in main screen end to end under Robolectric: each test registers or fakes
 * an account, edits the shared backend's state, launches the app and drives it through the app and
 * Driver helpers. The helpers carry one order that every test relies on. A session filled by
 * signedIn must exist before home launches the app, because launch reads the session and the
 * backend answers the resume fetches. Tests that change the backend's pricing, version, banners or
 * chat switch restore them in finally blocks so later tests see the defaults.
 */
package com.zenrafen;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10-J17: the main screen, its menu and the screens it opens. */
public class MainScreenTest extends AppTest {

    /** Signs up a new user at the backend stand-in and keeps the account in the session. */
    private Map<String, Object> signedIn(String name) throws Exception {
        // The nanoTime suffix makes every registration use a new email, so repeated runs and tests
        // never collide on an existing account.
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        // Fields go as name and value pairs; an empty PENPAL_NUMBER registers the account without
        // a pen pal.
        JSONObject reply = Driver.post("register", "NAME", name, "EMAIL", email, "PASSWORD", "secret123", "PENPAL_NUMBER", "");
        String id = reply.getString("ID");
        // Copying the reply into the session makes the app start as if this user had already
        // logged in, skipping the sign-in screens.
        session().setloginid(id);
        session().setLoginusername(name);
        session().setLoginemail(email);
        session().setpromocode(reply.getString("PROMOCODE"));
        session().setjoindate(reply.getString("JOINDATE"));
        session().setIslogin(true);
        // Returns the backend's live account map, so a caller that puts keys into it changes what
        // the server reports on the next fetch.
        return backend.accounts.user(id);
    }

    /**
     * Callers read home views right after this, so it waits both for MainScreen and for
     * HomeFragment to fill the content container.
     */
    private MainScreen home() {
        app.launch();
        MainScreen screen = app.waitFor(MainScreen.class);
        app.waitFor(() -> app.fragment("activity_main_content_fragment") instanceof HomeFragment);
        return screen;
    }

    /** A text of the home fragment (the menu uses some of its ids too). */
    private String homeText(String idName) {
        // Ids are looked up by name at runtime, so the name must match a view id in the
        // com.zenrafen resources.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.zenrafen");
        return ((android.widget.TextView) app.fragment("activity_main_content_fragment").getView().findViewById(id)).getText().toString();
    }

    private void openMenu(String entry, Class<?> fragment) {
        app.menu(entry);
        app.waitFor(() -> fragment.isInstance(app.fragment("activity_main_content_fragment")));
        // Without this pause the next menu tap in a sequence would be dropped.
        app.pass(1000); // a tapped entry is off for a second
    }

    @Test
    public void menuEntriesOpenTheirScreensUnderTheProfileHeader() throws Exception {
        signedIn("Ann");
        home();
        assertEquals("Ann", app.text("username"));
        // The date must read as a capitalised month word followed by a four-digit year starting
        // with 20.
        assertTrue(app.text("membersince").matches("Member since [A-Z][a-z]+ 20\\d\\d"));

        openMenu("contact", Fragment_MY_Contact.class);
        assertEquals("CONTACTS", app.text("activity_main_content_title"));
        openMenu("pricing", Fragment_Pricing.class);
        openMenu("pelipal", PelipalsFragment.class);
        assertEquals("PELIPALS", app.text("activity_main_content_title"));
        // Another entry opens even when the one before it was pushed on the stack.
        openMenu("orderhistory", Fragment_OrderHistory.class);
        openMenu("pelipoints", FragmentRewardActivate.class);
        assertEquals("REWARDS!", app.text("activity_main_content_title"));
        openMenu("setting", FragmentMyAccount.class);
        openMenu("close", HomeFragment.class);
        // Closing the menu returns to the home fragment, whose image is shown again.
        assertEquals(View.VISIBLE, app.view("pelipostimage").getVisibility());

        // J14: support (the help centre) and the return policy open in the in-app browser.
        app.menu("support");
        app.waitFor(WebViewActivity.class);
        // The help centre address must reach the address bar unchanged.
        assertEquals("https://support.example/hc/en-us", app.text("addressbar"));
        app.back();
        app.waitFor(MainScreen.class);
        app.menu("returnpolicy");
        WebViewActivity web = app.waitFor(WebViewActivity.class);
        assertTrue(app.text("addressbar").startsWith("https://"));
        // The Done button leaves the browser the same way back does.
        app.click("tvWebDone");
        app.waitFor(MainScreen.class);

        // J9: logging out asks first, then clears the session and returns to the sign-in choice.
        app.menu("logout");
        app.clickDialog(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertTrue(session().isLogin());
        // The pause clears the one-second block on the logout entry so the second tap is handled.
        app.pass(1000);
        app.menu("logout");
        app.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        app.waitFor(LogSignScreen.class);
        assertFalse(session().isLogin());
        // The browser opened for the return policy must not outlive the sign-out.
        assertTrue(web.isDestroyed());
        // Shown at once: only the launcher's sign-in choice fades in.
        assertEquals(1f, app.view("logsignbtn").getAlpha(), 0.01f);
    }

    @Test
    public void resumeKeepsTheServersLimitPricesTaxBlockAndChatSwitch() throws Exception {
        Map<String, Object> user = signedIn("Ben");
        // Server-side account fields are set before launch so the resume fetch returns them
        // instead of the registration defaults.
        user.put("photos_limit", 7);
        user.put("order_status", "OLD");
        user.put("BLOCKED", "1");
        // The old price is kept so finally can restore it for later tests sharing the backend.
        String before = backend.home.pricing.get("photo10_price");
        backend.home.pricing.put("photo10_price", "12.49");
        backend.home.chatOnline = true;
        try {
            home();
            // The resume fetch is asynchronous, so the test waits for the limit to land in the
            // session before checking the other fields.
            app.waitFor(() -> session().getPhotolimit() == 7);
            assertEquals("OLD", session().getOrderstatus());
            assertTrue(session().isBlocked());
            assertEquals("12.49", session().getPricing6to10());
            // The CA rate is not set here; it comes from the backend's default tax table.
            assertEquals("7.25", session().getsaletaxHashmap().get("CA"));
            assertEquals(View.VISIBLE, app.view("chatview").getVisibility());
            // With chat online the chat entry replaces the profile entry in the menu.
            assertEquals(View.GONE, app.view("profileview").getVisibility());

            openMenu("pricing", Fragment_Pricing.class);
            // Prices are shown as the photo count followed by the server's price, so 12.49 gives
            // "10 photos for $12.49".
            assertEquals("10 photos for $12.49", app.text("photo10"));
            assertEquals("5 photos for $" + backend.home.pricing.get("photo5_price"), app.text("photo5"));

            // J15 chat: opens the chat window for this account.
            app.menu("chatview");
            app.waitFor(ZopimChatActivity.class);
        } finally {
            backend.home.pricing.put("photo10_price", before);
            backend.home.chatOnline = false;
        }
    }

    @Test
    public void anUnknownAccountKeepsItsLimitButStillGetsThePrices() {
        // The timestamped id matches no registered account, so the server has no user data to
        // return.
        session().setloginid("unknown" + System.nanoTime());
        session().setIslogin(true);
        session().setPhotolimit(5);
        home();
        // Prices come from a separate answer, so they still arrive for an unknown account; the
        // test waits for them.
        app.waitFor(() -> !session().getPricing11to23().isEmpty());
        // The locally set limit of 5 survives because no account data overwrites it.
        assertEquals(5, session().getPhotolimit());
        assertEquals("", session().getOrderstatus());
        assertEquals(View.GONE, app.view("chatview").getVisibility());
    }

    @Test
    public void aNewerServerVersionForcesTheUpdate() throws Exception {
        signedIn("Cal");
        // The app reports version 1.0, so a server value of 1.0.1 is newer and must force the
        // update.
        backend.home.androidVersion = "1.0.1";
        try {
            home();
            app.waitFor(() -> Driver.dialog() != null);
            // The update button both signs the user out and sends the store link outside the app.
            app.click("btnUpdatePopUp");
            app.waitFor(LogSignScreen.class);
            assertFalse(session().isLogin());
            // app.outside collects intents sent outside the app; the newest is last.
            Intent store = app.outside.get(app.outside.size() - 1);
            assertEquals("https://play.google.com/store/apps/details?id=com.zenrafen&hl=en", store.getDataString());
        } finally {
            backend.home.androidVersion = "1.0";
        }
    }

    @Test
    public void theSameServerVersionShowsNoUpdate() throws Exception {
        signedIn("Dee");
        java.util.concurrent.atomic.AtomicBoolean checked = new java.util.concurrent.atomic.AtomicBoolean();
        // compareAndSet(false, …) can only turn the flag true when the finished request is the
        // version check; once true it stays true, since later calls expect false.
        AppData.getInstance().getRequestQueue().addRequestFinishedListener(
                request -> checked.compareAndSet(false, request.getUrl().endsWith("mobileapp_version_info/versioninfo.php")));
        home();
        // the check's answer was handled
        app.waitFor(checked::get);
        // After the answer was handled, no update dialog may be showing.
        assertNull(Driver.dialog());
        assertTrue(session().isLogin());
    }

    @Test
    public void homeShowsPointsReportsTheDeviceAndOpensPopUpBanners() throws Exception {
        Map<String, Object> user = signedIn("Fay");
        String id = String.valueOf(user.get("ID"));
        // Forty points are credited under a reference unique to this account.
        backend.rewards.credit(id, 40, "test" + id);
        home();
        app.waitFor(() -> homeText("pelipoints").equals("YOUR PELIPOINTS: 40"));
        assertEquals("40 PeliPOINTS", app.text("mypelipoints"));
        // With 40 points the session marks the account activated; the zero-point test below
        // expects it unactivated.
        assertTrue(session().IsActivated());
        app.waitFor(() -> backend.home.devices.containsKey(id));
        // The device report carries the app version, here 1.0.
        assertEquals("1.0", backend.home.devices.get(id).get("App_Version"));

        // The launcher fetched the banners; the first, a pop-up, shows its text.
        ImageView banner = (ImageView) app.view("imageview");
        // The banner loads asynchronously, so the click waits for its image.
        app.waitFor(() -> banner.getDrawable() != null);
        app.click("imageview");
        // The pop-up banner's text appears as the dialog's message.
        assertEquals(backend.home.banners.get(0).get("text"),
                ((android.widget.TextView) Driver.dialog().findViewById(android.R.id.message)).getText().toString());

        // J13 send photos: without a contact the app asks for one first.
        Driver.dialog().dismiss();
        // This fresh account has no contact, so sending photos opens the contact screen instead.
        app.click("sendphoto");
        app.waitFor(ContactActivity.class);
    }

    @Test
    public void aLinkBannerOpensItsLinkAndNoPointsShowZero() throws Exception {
        signedIn("Gus");
        // Moving the link banner from index 1 to the front makes it the one the home image shows.
        Map<String, Object> link = backend.home.banners.remove(1);
        backend.home.banners.add(0, link);
        try {
            home();
            app.waitFor(() -> homeText("pelipoints").equals("YOUR PELIPOINTS: 0"));
            assertFalse(session().IsActivated());
            app.click("imageview");
            app.waitFor(WebViewActivity.class);
            assertEquals(link.get("link"), app.text("addressbar"));
        } finally {
            // Moves the link banner from the front back to the end of the list.
            backend.home.banners.add(backend.home.banners.remove(0));
        }
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheAppOrTellsTheOpenApp() throws Exception {
        signedIn("Hal");
        MainScreen first = home();
        List<Intent> broadcasts = new ArrayList<>();
        // A local receiver records every push broadcast the app sends, in order, for the checks
        // below.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("MainActivity_Br_Push"));
        // The ActivityManager shadow decides whether the app counts as running in front when a
        // push is tapped.
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);

        // A push shows a notification; tapped in the background, it starts the app afresh at its
        // launcher, which goes on to the main screen.
        Push.receive("Zenrafen", "Your photos are on their way");
        app.settle();
        Notification shown = Push.showing().get(0);
        assertEquals("Your photos are on their way", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The phone opens only what the manifest declares: OneSignal's receiver takes the tap.
        assertTrue(shadowOf(shown.contentIntent).isBroadcast());
        // An empty process list makes the app look closed, so the tap must start it afresh.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        Push.tap();
        app.settle();
        MainScreen screen = app.waitFor(MainScreen.class);
        assertTrue(first.isDestroyed());
        assertTrue(screen.getIntent().getBooleanExtra("ISFROMNOTI", false));
        // The default true means a missing extra fails the check; the extra must say false.
        assertFalse(broadcasts.get(0).getBooleanExtra("ISAPPOPEN", true));

        // In front: only the running app is told.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // A foreground process entry for this package makes the app count as open.
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(front));
        Push.receive("Zenrafen", "Your order has shipped");
        app.settle();
        Push.tap();
        app.settle();
        assertEquals(screen, app.current());
        // Here the default false means the extra must be present and true.
        assertTrue(broadcasts.get(1).getBooleanExtra("ISAPPOPEN", false));
    }

    @Test
    public void inviteShowsThePromoCodeAndSharesIt() throws Exception {
        Map<String, Object> user = signedIn("Ivy");
        String code = String.valueOf(user.get("PROMOCODE"));
        home();
        openMenu("setting", FragmentMyAccount.class);
        app.click("account_invite");
        assertEquals(code, app.text("promotext"));
        app.click("promotext");
        assertEquals("Copied to clipboard", Driver.toast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must be exactly the promo code.
        assertEquals(code, clipboard.getText().toString());
        app.click("btnTextInvite");
        Intent sms = app.outside.get(app.outside.size() - 1);
        assertEquals("sms:", sms.getDataString());
        // The message body quotes the code in single quotes.
        assertTrue(sms.getStringExtra("sms_body").contains("'" + code + "'"));

        // A tablet without a messaging app: the user is told, the app stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        app.click("btnTextInvite");
        assertEquals("No messaging app found", Driver.toast());
        assertTrue(app.current() instanceof MainScreen);
    }

    @Test
    public void browserSearchesTheWordsAsTyped() {
        app.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "https://support.example/hc/en-us"));
        // Text that is not an address is sent to a search instead of loaded directly.
        app.type("addressbar", "salt & pepper #1 +2 100%");
        app.click("Go");
        // Each character is percent-encoded, spaces as %20 not +: "&" becomes %26, "#" %23, "+"
        // %2B and "%" %25.
        assertEquals("https://www.google.com/search?q=salt%20%26%20pepper%20%231%20%2B2%20100%25",
                shadowOf((android.webkit.WebView) app.view("webview")).getLastLoadedUrl());
    }

    @Test
    public void aRecycledUserRowLosesTheFirstRowsFont() {
        // A plain FrameLayout is enough as the parent that getView inflates rows against.
        com.adapter.UsersAdapter adapter = new com.adapter.UsersAdapter(RuntimeEnvironment.getApplication(), new String[]{"Ann", "Ben"});
        android.widget.FrameLayout list = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, list);
        android.widget.TextView name = (android.widget.TextView) row.findViewById(R.id.itemname);
        // The typeface given to row 0 is kept to compare by reference after recycling.
        android.graphics.Typeface first = name.getTypeface();
        // Scrolled: the view that showed row 0 shows row 1.
        adapter.getView(1, row, list);
        assertEquals("Ben", name.getText().toString());
        assertFalse(first == name.getTypeface());
    }
}
