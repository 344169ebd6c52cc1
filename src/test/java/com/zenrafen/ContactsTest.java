/*
 * Drives the app's contact screens end to end: the contact strip and its add and edit forms with
 * the facility search, the delivery address list, and PeliPALs. Each test signs in a freshly
 * registered user, seeds contacts straight through the backend where it needs them, then taps
 * through screens with the Driver behind `app`. Results are checked both on screen and in what the
 * backend holds for that user (`backend.contacts`). Static AppData caches are reset before each
 * test, so a test never sees another's contacts or facility.
 */
package com.zenrafen;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J18-J22: contacts, adding one through the facility search, facilities, delivery addresses, PeliPALs. */
public class ContactsTest extends AppTest {

    /**
     * ID the backend gave the user registered for this test; every seed and every backend lookup
     * below is keyed by it.
     */
    private String userId;

    @Before
    public void signIn() throws Exception {
        // A fresh process: no contacts or facilities cached from an earlier test.
        AppData.addressDetailArrayList.clear();
        // Later waits use a non-null appfacility as the sign that the form has loaded its
        // facility, so the value must not survive from an earlier test.
        AppData.appfacility = null;
        // nanoTime makes the address unique, so each test registers a new user with no contacts,
        // facilities or PeliPALs of its own.
        userId = Driver.post("register", "NAME", "Ann Lee", "EMAIL", "ann" + System.nanoTime() + "@example.com",
                "PASSWORD", "secret123", "PENPAL_NUMBER", "").getString("ID");
        // The session is set to that user and marked signed in, and each test's launch is then
        // expected to reach MainScreen.
        session().setloginid(userId);
        session().setIslogin(true);
    }

    @Test
    public void addsAContactThroughTheFacilitySearchAfterAgreeingToItsRules() throws Exception {
        openContacts();
        // With no contacts, the screen shows the empty notice and hides the detail panel.
        assertEquals(View.VISIBLE, app.view("nocontact").getVisibility());
        assertEquals(View.GONE, app.view("detailView").getVisibility());

        app.click("addcontact");
        app.waitFor(ContactActivity.class);
        app.type("contactname", "Marta Diaz");
        app.type("inmatenumber", "TX-4410");
        // A real PNG on disk, so its bytes can be compared with what the backend stores for the
        // contact.
        File photo = photo();
        app.click("addphoto");
        // Driver.answer hands the file back to the latest outside request (the photo pick) as its
        // data URI, with RESULT_OK.
        app.answer(photo);

        app.click("facilitytext");
        app.waitFor(FacilityActivity.class);
        // Search and pick are one step: pick waits for the filtered entries and taps the first
        // match.
        search("huntsville");
        app.pick("et_book_title", 0);
        app.click("facilitynext");
        app.waitFor(FacilityRulesActivity.class);
        assertEquals(3, ((RecyclerView) app.view("recycler_view")).getAdapter().getItemCount());
        app.click("iagree");
        app.waitFor(ContactActivity.class);
        // The form labels a facility as "name, city, state"; the strip on MainScreen uses "name-
        // city, state" instead.
        assertEquals("Pine Ridge Correctional Center, Huntsville, TX", app.text("facilitytext"));

        app.click("next");
        app.waitFor(() -> app.fragment("container") instanceof FragmentAddContact);
        app.type("address_1", "PO Box 1100");
        app.type("city", "Huntsville");
        app.click("state_edit");
        ((NumberPicker) app.view("statePicker")).setValue(43);
        app.click("btnDone");
        assertEquals("Texas", app.text("state_edit"));
        app.type("zipcode", "77342");
        app.click("submit");
        app.waitFor(() -> app.fragment("container") instanceof ConfirmContactFragment);
        // The confirm step joins the name and inmate number with " #", and the address as street,
        // then "city, state zip" on a second line.
        assertEquals("Marta Diaz #TX-4410", app.text("confirmname"));
        assertEquals("PO Box 1100\nHuntsville, TX 77342", app.text("confirmaddress"));
        app.click("confirm");
        // Saving ends in an AlertDialog; its positive button leads back to MainScreen.
        app.waitFor(() -> Driver.dialog() instanceof android.support.v7.app.AlertDialog);
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);

        app.waitFor(MainScreen.class);
        app.waitFor(() -> app.text("selectname").contains("Marta Diaz"));
        assertEquals(View.VISIBLE, app.view("detailView").getVisibility());
        assertEquals("Pine Ridge Correctional Center- Huntsville, TX", app.text("selectfacility"));
        // One address is stored, with the state as its two-letter code and facility ID "1" from
        // the pick; the photo bytes are stored under that address's ID.
        List<Map<String, Object>> saved = backend.contacts.addresses(userId);
        assertEquals(1, saved.size());
        Map<String, Object> contact = saved.get(0);
        assertEquals("TX-4410", contact.get("INMATE"));
        assertEquals("PO Box 1100", contact.get("ADDRESS_1"));
        assertEquals("TX", contact.get("STATE"));
        assertEquals("1", contact.get("FACILITY_ID"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), backend.contacts.photos.get(contact.get("ID")));
    }


    @Test
    public void sendingPhotosWithNoContactYetOpensTheAddContactIntroWhoseLinkLeadsToPelipals() {
        // No contact is seeded here, so sendphoto finds none and opens the add-contact intro
        // instead of the photo picker.
        app.launch();
        app.waitFor(MainScreen.class);
        app.click("sendphoto");
        app.waitFor(ContactActivity.class);
        assertEquals("ADD CONTACT", app.text("maintitle"));
        assertTrue(app.fragment("container") instanceof FragmentAddContactInfo);
        // The intro leaves a static flag set on ContactActivity.
        assertTrue(ContactActivity.moveforward);

        app.click("tv_addItHere_contactInfo");
        app.waitFor(MainScreen.class);
        // The intro's link goes back to MainScreen with the PeliPALs fragment in its content area.
        app.waitFor(() -> app.fragment("activity_main_content_fragment") instanceof PelipalsFragment);
        assertEquals("PELIPALS", app.text("activity_main_content_title"));
    }

    @Test
    public void aTypedFacilityThatMatchesNoneIsRefusedOrAdded() throws Exception {
        openContacts();
        app.click("addcontact");
        app.waitFor(ContactActivity.class);
        app.click("facilitytext");
        app.waitFor(FacilityActivity.class);
        // "nowhere creek" matches no facility, so next is refused with a toast while nothing is
        // picked.
        search("nowhere creek");
        app.click("facilitynext");
        assertEquals("please select appropriate facility", Driver.toast());

        // The only entry offered for an unknown name opens AddFacilityActivity.
        app.pick("et_book_title", 0);
        app.waitFor(AddFacilityActivity.class);
        app.type("addfacilityname", "Nowhere Creek Jail");
        app.type("addfacilitycity", "Boise");
        // The state is typed out in full but labelled and stored as its code, "ID".
        app.type("addfacilitystate", "Idaho");
        app.click("addfacilitysubmit");
        app.waitFor(ContactActivity.class);
        assertEquals("Nowhere Creek Jail, Boise, ID", app.text("facilitytext"));
        Map<String, Object> added = null;
        for (Map<String, Object> facility : backend.contacts.facilities.values()) {
            // The facility is looked up by name among all the backend holds; if none matches,
            // `added` stays null and the assertion below fails with a NullPointerException.
            if (facility.get("name").equals("Nowhere Creek Jail")) added = facility;
        }
        assertEquals("ID", added.get("state"));
    }

    @Test
    public void editsAContactThroughTheFacilityPopUp() throws Exception {
        // The seeded ID is kept to show that the edit updates this address rather than adding a
        // second one.
        String id = seed("Marta Diaz", "TX-4410", "1", "PO Box 1100", "Huntsville", "TX", "77342");
        openContacts();
        app.waitFor(() -> app.text("selectname").equals("Marta Diaz #TX-4410"));
        app.click("addressedit");
        app.waitFor(ContactActivity.class);
        // The same ContactActivity serves editing, titled differently and filled in from the
        // seeded address.
        assertEquals("EDIT CONTACT", app.text("maintitle"));
        assertEquals("Marta Diaz", app.text("contactname"));
        assertEquals("Pine Ridge Correctional Center, Huntsville, TX", app.text("facilitytext"));
        app.type("inmatenumber", "TX-9001");
        app.click("next");
        app.waitFor(() -> app.fragment("container") instanceof FragmentAddContact);
        assertEquals("PO Box 1100", app.text("address_1"));
        // The state is shown by its full name, though it was seeded as "TX".
        assertEquals("Texas", app.text("state_edit"));

        // The pop-up finds nothing for an unknown name (it adds no facility), is cleared and closed:
        // the facility is then known again by the label.
        app.click("tvBookTitle");
        search("nowhere creek");
        // The search shows a loading indicator; the entry count is read only once it is gone, so
        // an empty list means nothing was found.
        app.waitFor(() -> app.view("pb_loading_indicator").getVisibility() == View.GONE);
        assertEquals(0, ((android.widget.AutoCompleteTextView) app.view("et_book_title")).getAdapter().getCount());
        app.click("clear");
        // Back closes the pop-up, and no dialog is left open over the form.
        app.back();
        assertNull(Driver.dialog());
        app.type("address_1", "PO Box 2200");
        app.type("city", "Walker");
        app.click("submit");
        app.waitFor(() -> app.fragment("container") instanceof ConfirmContactFragment);
        app.click("confirm");
        app.waitFor(() -> Driver.dialog() instanceof android.support.v7.app.AlertDialog);
        // An edit confirms with its own message.
        assertEquals("Your contact has been updated.", dialogMessage());
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);

        app.waitFor(MainScreen.class);
        app.waitFor(() -> app.text("selectname").contains("TX-9001"));
        // City and street take the typed values, while state and zip keep the seeded ones.
        assertEquals("PO Box 2200\nWalker, TX 77342", app.text("selectaddress"));
        List<Map<String, Object>> saved = backend.contacts.addresses(userId);
        assertEquals(1, saved.size());
        assertEquals(id, saved.get(0).get("ID"));
        assertEquals("TX-9001", saved.get(0).get("INMATE"));
        assertEquals("PO Box 2200", saved.get(0).get("ADDRESS_1"));
        // The facility is unchanged after the pop-up was searched, cleared and closed.
        assertEquals("1", saved.get(0).get("FACILITY_ID"));
    }

    @Test
    public void theEditFormKeepsItsScrollAndKnowsAClearedFacilityByItsWholeLabel() throws Exception {
        // Added after Oakwood County Jail (Springfield, MO), whose label holds this one's.
        String facility = Driver.post("addfacility", "USER_ID", userId, "NAME", "County Jail", "CITY", "Springfield",
                "STATE", "MO").getJSONObject("FACILITY_INFO").getString("ID");
        // The contact is seeded with this new facility, so the form must find it by its own label.
        seed("Marta Diaz", "TX-4410", facility, "PO Box 1100", "Springfield", "MO", "65801");
        openContacts();
        app.waitFor(() -> app.text("selectfacility").equals("County Jail- Springfield, MO"));
        app.click("addressedit");
        app.waitFor(ContactActivity.class);
        app.click("next");
        app.waitFor(() -> app.fragment("container") instanceof FragmentAddContact && AppData.appfacility != null);
        android.support.v4.widget.NestedScrollView form = (android.support.v4.widget.NestedScrollView) app.view("nestedscrollview");
        // Scrolled away from the top before typing; a relayout must not move the form back.
        form.scrollTo(0, 200);
        app.type("zipcode", "65802");
        form.requestLayout(); // as the keyboard or an error shown does
        // Lets the clock run by 100 ms, so a scroll posted by the layout pass would have happened
        // before the check.
        app.pass(100);
        assertEquals(200, form.getScrollY());

        app.click("tvBookTitle");
        // The facility is cleared in the pop-up and then left alone; saving must still keep the
        // same facility ID, not the other facility whose label contains this one's.
        app.click("clear");
        app.back();
        app.click("submit");
        app.waitFor(() -> app.fragment("container") instanceof ConfirmContactFragment);
        app.click("confirm");
        app.waitFor(() -> Driver.dialog() instanceof android.support.v7.app.AlertDialog);
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(MainScreen.class);
        assertEquals(facility, backend.contacts.addresses(userId).get(0).get("FACILITY_ID"));
        app.waitFor(() -> app.text("selectname").equals("Marta Diaz #TX-4410"));
    }

    @Test
    public void aTapWhileTheStripRebindsIsIgnoredAndARefusedSelectionClosesItsProgress() throws Exception {
        // Two contacts, at strip positions 0 and 1 in seed order; the first one is kept for
        // removal later.
        String first = seed("Marta Diaz", "TX-4410", "1", "PO Box 1100", "Huntsville", "TX", "77342");
        seed("Joe Park", "CA-1200", "2", "PO Box 9200", "Fresno", "CA", "93706");
        openContacts();
        app.waitFor(() -> app.text("selectname").equals("Marta Diaz #TX-4410"));
        View marta = row(0), joe = row(1);
        // The two taps come with no settle between them: Joe's tap starts a rebind, Marta's tap
        // lands during it and is ignored, so Joe ends up shown.
        joe.performClick();
        marta.performClick();
        app.settle();
        assertEquals("Joe Park #CA-1200", app.text("selectname"));

        // Removed meanwhile on another phone: the server refuses to select it.
        row(0).performClick();
        // The address is removed straight through the backend, so the app still shows Marta while
        // the server no longer knows her.
        Driver.post("removeaddress", "USER_ID", userId, "ADDRESS_ID", first);
        app.click("selectcontact");
        app.waitFor(() -> "Something went wrong".equals(Driver.toast()));
        // After the refusal no dialog is left open and the screen stays on MainScreen.
        assertNull(Driver.dialog());
        assertTrue(app.current() instanceof MainScreen);
    }

    @Test
    public void leavingWhileAContactOrPelipalRequestIsPendingDoesNotCrash() throws Exception {
        // The latch holds the server's reply until the screen has been finished, so the answer
        // reaches a screen that is gone.
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        app.launch();
        app.waitFor(MainScreen.class);
        // Each getaddress request waits for the latch, up to 15 s, then fails as a network error,
        // so the failure arrives after the screen has finished.
        try (AutoCloseable held = Driver.serve("getaddress", real -> r -> {
            gate.await(15, java.util.concurrent.TimeUnit.SECONDS);
            throw new java.io.IOException("getaddress is unreachable (test outage)");
        })) {
            app.menu("contact");
            // The listener is registered after the request was sent, but the latch keeps that
            // request open, so its answer can't be missed.
            java.util.function.BooleanSupplier answered = Driver.answered("getaddress");
            app.current().finish();
            app.settle();
            gate.countDown();
            app.waitFor(answered);
        }

        java.util.concurrent.CountDownLatch gate2 = new java.util.concurrent.CountDownLatch(1);
        openPelipals();
        app.type("et_addPelipalNo", "1002");
        // This time the reply is real, only late; the backend still records the added PeliPAL even
        // though no screen is left to show it.
        try (AutoCloseable held = Driver.serve("pelipalcontact", real -> r -> {
            gate2.await(15, java.util.concurrent.TimeUnit.SECONDS);
            return real.handle(r);
        })) {
            app.click("btn_addAccountPelipal");
            java.util.function.BooleanSupplier answered = Driver.answered("pelipalcontact");
            app.current().finish();
            app.settle();
            gate2.countDown();
            app.waitFor(answered);
        }
        assertEquals(1, backend.contacts.pelipalContacts(userId).size());
    }

    @Test
    public void selectingAContactTellsTheServerAndOpensThePhotoPickerButOnlyWithAFacility() throws Exception {
        // Facility "0" gives this contact no facility, which the strip reports as not found.
        String first = seed("Marta Diaz", "TX-4410", "0", "12 Elm Street", "Austin", "TX", "73301");
        String second = seed("Joe Park", "CA-1200", "2", "PO Box 9200", "Fresno", "CA", "93706");
        openContacts();
        app.waitFor(() -> app.text("selectname").equals("Marta Diaz #TX-4410"));
        assertEquals("Facility not found tap on Edit for select facility", app.text("selectfacility"));
        app.click("selectcontact");
        assertEquals("Please Select Facility", Driver.toast());
        assertTrue(app.current() instanceof MainScreen);
        // Refused for lack of a facility: MainScreen stays, and the server's selection is still
        // Marta.
        assertEquals(first, backend.contacts.selected(userId).get("ID"));

        app.pass(1000);
        row(1).performClick();
        app.settle();
        assertEquals("Joe Park #CA-1200", app.text("selectname"));
        assertEquals("Cedar Valley State Prison- Fresno, CA", app.text("selectfacility"));
        app.click("selectcontact");
        app.waitFor(UploadActivity.class);
        // Joe has a facility, so selecting him opens UploadActivity, and the server's selection
        // becomes his ID.
        assertEquals(second, backend.contacts.selected(userId).get("ID"));
    }

    @Test
    public void removingContactsDownToNoneSelectsTheNextAndThenShowsTheEmptyList() throws Exception {
        String first = seed("Marta Diaz", "TX-4410", "1", "PO Box 1100", "Huntsville", "TX", "77342");
        String second = seed("Joe Park", "CA-1200", "2", "PO Box 9200", "Fresno", "CA", "93706");
        // The first seeded address is the server's selection before any screen is opened.
        assertEquals(first, backend.contacts.selected(userId).get("ID"));
        openContacts();
        app.waitFor(() -> app.text("selectname").equals("Marta Diaz #TX-4410"));

        app.click("removecontact");
        // Removing the selected contact makes the next one the server's selection; the wait also
        // allows for the moment when the selection is briefly null.
        app.waitFor(() -> backend.contacts.selected(userId) != null && second.equals(backend.contacts.selected(userId).get("ID")));
        assertEquals("Joe Park #CA-1200", app.text("selectname"));
        assertEquals(1, ((RecyclerView) app.view("listView")).getAdapter().getItemCount());
        assertEquals(1, backend.contacts.addresses(userId).size());

        app.pass(1000);
        app.click("removecontact");
        // With the last contact removed, the screen returns to the empty state, and the server has
        // no selection at all.
        app.waitFor(() -> app.view("nocontact").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, app.view("detailView").getVisibility());
        assertEquals(0, ((RecyclerView) app.view("listView")).getAdapter().getItemCount());
        assertTrue(backend.contacts.addresses(userId).isEmpty());
        assertNull(backend.contacts.selected(userId));
    }

    @Test
    public void addsAPelipalByNumberAndSendsPhotosFromItsDetail() throws Exception {
        // A normal contact is seeded first, so the refreshed list should hold 2 entries once the
        // PeliPAL is added.
        seed("Ann Marsh", "TX-1", "1", "1 Main St", "Huntsville", "TX", "77340");
        openPelipals();
        app.type("et_addPelipalNo", "1002");
        app.click("btn_addAccountPelipal");
        app.waitFor(() -> "Your loved one's account number has been added!".equals(Driver.toast()));
        RecyclerView list = (RecyclerView) app.view("lv_pelipalContactList");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, backend.contacts.pelipalContacts(userId).size());
        app.waitFor(() -> AppData.addressDetailArrayList.size() == 2);

        app.settle();
        list.getChildAt(0).performClick();
        app.waitFor(PelipalsContactDetailActivity.class);
        // The name, inmate number, address and facility all come from the account behind number
        // 1002.
        assertEquals("Dana Reyes CA-88410", app.text("selectname__pelipalDetail"));
        assertEquals("Cedar Valley State Prison\nPO Box 9200\nHousing unit on the envelope\nFresno, CA 93706", app.text("selectaddress_pelipalDetail"));
        assertEquals("Cedar Valley State Prison, Fresno, CA", app.text("selectfacility_pelipalDetail"));
        app.click("sendphoto");
        app.waitFor(UploadActivity.class);
        // The selection made from a PeliPAL detail gets the number with a "P" prefix as its ID,
        // and PELIPAL set to "1".
        assertEquals("P1002", backend.contacts.selected(userId).get("ID"));
        assertEquals("1", backend.contacts.selected(userId).get("PELIPAL"));
        // The picker takes the selection from the head of the refreshed list.
        assertTrue(AppData.addressDetailArrayList.get(0).isPelipalContact());
    }

    @Test
    public void aPelipalNumberMustBeGivenAndKnown() {
        openPelipals();
        // An empty number is refused locally with a toast.
        app.click("btn_addAccountPelipal");
        assertEquals("Please enter PeliPAL number", Driver.toast());

        app.type("et_addPelipalNo", "9999");
        app.click("btn_addAccountPelipal");
        // An unknown number is rejected by the server, and nothing is added on screen or in the
        // backend.
        app.waitFor(() -> "No PeliPAL account has this number".equals(Driver.toast()));
        assertEquals(0, ((RecyclerView) app.view("lv_pelipalContactList")).getChildCount());
        assertTrue(backend.contacts.pelipalContacts(userId).isEmpty());
    }

    @Test
    public void deliveryAddressListSelectsOnlyAnAddressWithAFacility() throws Exception {
        seed("Marta Diaz", "TX-4410", "0", "12 Elm Street", "Austin", "TX", "73301");
        String second = seed("Joe Park", "CA-1200", "2", "PO Box 9200", "Fresno", "CA", "93706");
        // AddressActivity is started directly, with no launch, so its list loads on its own.
        app.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressActivity.class));
        RecyclerView list = (RecyclerView) app.view("listView");
        // The wait checks both the adapter count and the laid-out children, because rows are read
        // with getChildAt next.
        app.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // The row without a facility (ID "0") shows FIX as its edit label.
        assertEquals("FIX", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.edit)).getText().toString());

        app.click("buttonselect");
        // With no address ticked, select only shows this message; its leading space is part of the
        // text.
        assertEquals(" Please Select a Address", dialogMessage());
        Driver.dialog().dismiss();

        list.getChildAt(1).findViewById(R.id.tick).performClick();
        app.settle();
        app.click("buttonselect");
        // Selecting the ticked address with a facility closes the screen, so no activity is left
        // in front.
        app.waitFor(() -> app.current() == null);
        assertEquals(second, backend.contacts.selected(userId).get("ID"));
    }

    // --- helpers

    private void openContacts() {
        app.launch();
        app.waitFor(MainScreen.class);
        app.menu("contact");
        // The contacts fragment replaces the content of MainScreen, so the test waits for it to
        // appear.
        app.waitFor(() -> app.fragment("activity_main_content_fragment") instanceof Fragment_MY_Contact);
        // The test waits until no dialog is showing before it reads or taps the screen.
        app.waitFor(() -> Driver.dialog() == null);
    }

    private void openPelipals() {
        app.launch();
        app.waitFor(MainScreen.class);
        app.menu("pelipal");
        app.waitFor(() -> app.fragment("activity_main_content_fragment") instanceof PelipalsFragment);
        app.waitFor(() -> Driver.dialog() == null);
    }

    /** The row at this position in the contacts strip. */
    private View row(int position) {
        RecyclerView list = (RecyclerView) app.view("listView");
        // Returns null when that position is not laid out, so callers wait for the strip first.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String dialogMessage() {
        // Reads the latest open dialog's message; with no dialog open, this throws a
        // NullPointerException.
        return ((android.widget.TextView) Driver.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A contact saved for the user through the backend's ADD_ADDRESS_URL; its ID. */
    private String seed(String name, String inmate, String facilityId, String address1, String city, String state, String zip)
            throws Exception {
        // Sends an empty ADDRESS_ID and empty second and third address lines; the ID of the new
        // address comes back in the reply's ADDRESS_ID.
        return Driver.post("addaddress", "USER_ID", userId, "ADDRESS_ID", "", "NAME", name, "INMATE", inmate,
                "FACILITY_ID", facilityId, "ADDRESS_1", address1, "ADDRESS_2", "", "ADDRESS_3", "",
                "CITY", city, "STATE", state, "ZIP", zip).getString("ADDRESS_ID");
    }

    /** Types into the facility search and lets its delayed filter run. */
    private void search(String text) {
        // The field gets focus before typing, as it would under a finger.
        app.view("et_book_title").requestFocus();
        app.type("et_book_title", text);
        app.pass(400);
    }

    private File photo() throws Exception {
        File file = File.createTempFile("contact", ".png");
        // An 8×8 bitmap compressed to PNG at quality 100 is enough for the byte-for-byte
        // comparison with the stored photo.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
