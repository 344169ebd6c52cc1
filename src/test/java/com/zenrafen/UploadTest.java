/*
 * Tests the photo upload flow screen by screen against the test backend: each test registers a
 * fresh user with one contact through Driver.post, marks the session signed in, then drives the
 * app and checks three things, the shared UploadFragment.cropedbitmap list, the files in the photo
 * directory and the records the backend keeps in backend.uploads. The contact's facility decides
 * whether confirming the review leads straight to CheckOutScreen or first to the return address
 * form. Failures are made with Driver.down, or Driver.serve answering with an HTML page, each
 * scoped to a try-with-resources block so the retry after it meets the normal endpoint.
 */
package com.zenrafen;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dorraro.AppDatabase;
import com.zenrafen.returnaddress.ReturnAddFragment;
import com.zenrafen.returnaddress.ReturnAddListFragment;
import com.zenrafen.returnaddress.ReturnAddressListActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J23-J27: pick photos, review them, add a message, upload, and the return address. */
public class UploadTest extends AppTest {

    /** Facilities of the backend stand-in: Pine Ridge takes plain mail, Cedar Valley wants a return address. */
    private static final String PINE_RIDGE = "1";
    private static final String CEDAR_VALLEY = "2";

    /**
     * Set by signInWithContactAt; imagesOf and latestReturnAddress filter the backend's records by
     * it.
     */
    private String userId;

    // --- J23 pick

    @Test
    public void picksTwoGalleryPhotosAndOneFromGooglePhotosAndReachesTheReview() throws Exception {
        signInWithContactAt(PINE_RIDGE);
        openUpload();
        // 23 is the limit for a new user here; thePhotoLimitHolds lowers it through photos_limit.
        assertEquals("0 of 23 photos", app.text("tv_photo_count"));

        app.click("btn_gallery");
        // Answers the pending picker request with two files, a 40x60 and a 60x40 picture.
        app.answer(photo(40, 60, Color.RED), photo(60, 40, Color.BLUE));
        app.waitFor(() -> UploadFragment.cropedbitmap.size() == 2);

        app.click("btn_google_photos");
        app.waitFor(GooglePhotosActivity.class);
        // row lays the list out first so the first view holder exists; the photo counts only once
        // tvGSignOut is also clicked, as the wait for a third entry shows.
        row("rvGPhotos", 0).findViewById(R.id.iv_photo1).performClick();
        app.click("tvGSignOut");
        app.waitFor(() -> UploadFragment.cropedbitmap.size() == 3);
        assertEquals("3 of 23 photos", app.text("tv_photo_count"));
        // The library's first picture, red 400x600.
        assertEquals(600, UploadFragment.cropedbitmap.get(2).getCropBitmap().getHeight());
        // One file per picked photo in the photo directory.
        assertEquals(3, photoDir().list().length);

        openReview();
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void thePhotoLimitHolds() throws Exception {
        signInWithContactAt(PINE_RIDGE);
        // Lowered on the backend user record before the upload screen opens, so the screen reads
        // the new limit.
        backend.accounts.user(userId).put("photos_limit", 2);
        openUpload();

        app.click("btn_gallery");
        app.answer(photo(40, 60, Color.RED), photo(40, 60, Color.GREEN), photo(40, 60, Color.BLUE));
        app.waitFor(() -> UploadFragment.cropedbitmap.size() == 2);
        // Three offered against a limit of 2: the first two are kept and the dialog names both
        // counts.
        assertTrue(dialogText().contains("Only 2 of the 3 photos were added"));
        assertEquals("2 of 2 photos", app.text("tv_photo_count"));

        // At the limit a further gallery click only shows a dialog, so no new outside request may
        // appear.
        int asked = app.outside.size();
        app.click("btn_gallery");
        assertTrue(dialogText().contains("up to 2 photos"));
        assertEquals(asked, app.outside.size());
    }

    // --- J24 review

    @Test
    public void deletesAPhotoInTheReview() throws Exception {
        signInWithContactAt(PINE_RIDGE);
        pickAndReview(photo(40, 60, Color.RED), photo(60, 40, Color.BLUE));
        // Kept to prove the delete also removes the file on disk.
        File first = new File(UploadFragment.cropedbitmap.get(0).getFilepath());

        row("recyclerview", 0).findViewById(R.id.deltetext2).performClick();
        app.settle();
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, UploadFragment.cropedbitmap.size());
        assertFalse(first.exists());
        // The remaining entry is the 60-wide one, so the first entry was the one removed.
        assertEquals(60, UploadFragment.cropedbitmap.get(0).getCropBitmap().getWidth());

        app.back();
        app.waitFor(UploadActivity.class);
        assertEquals("1 of 23 photos", app.text("tv_photo_count"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropsAfterTheFirstTimeTourThenFiltersAndUploadsTheEditedPhotos() throws Exception {
        signInWithContactAt(PINE_RIDGE);
        // The first photo is 60x40 and striped, so the crop's position can be checked from its
        // colours.
        pickAndReview(photo(60, 40, Color.GREEN, Color.RED, Color.BLUE, Color.YELLOW), photo(40, 60, Color.RED));
        File before = new File(UploadFragment.cropedbitmap.get(0).getFilepath());

        // First edit: the tour, then the cropper at 4:6.
        app.row("recyclerview", 0, "Crop");
        app.waitFor(ImageEditTour.class);
        // Its first page shows; the last offers DONE.
        assertEquals("Step 1: Place your photo", app.text("headtitle"));
        assertTrue(app.view("headtitle").getGlobalVisibleRect(new android.graphics.Rect()));
        app.select("viewpager", 1);
        app.click("done");
        app.waitFor(com.theartofdev.edmodo.cropper.CropImageActivity.class);
        app.click("Crop");
        // The crop gives the entry a new file path rather than rewriting the old file.
        app.waitFor(() -> !UploadFragment.cropedbitmap.get(0).getFilepath().equals(before.getPath()));
        app.waitFor(() -> !before.exists()); // removed once the list points at the new file
        File cropped = new File(UploadFragment.cropedbitmap.get(0).getFilepath());
        assertTrue(cropped.exists());
        // The cropped file stays in the photo directory.
        assertEquals(photoDir(), cropped.getParentFile());

        // The tour was seen: the filter opens the editor at once.
        String second = UploadFragment.cropedbitmap.get(1).getFilepath();
        // Back on the review screen before the second edit.
        app.waitFor(CropImagescren.class);
        app.row("recyclerview", 1, "Filter");
        app.waitFor(com.dsphotoeditor.sdk.activity.DsPhotoEditorActivity.class);
        app.click("B&W");
        app.click("Done");
        app.waitFor(() -> !UploadFragment.cropedbitmap.get(1).getFilepath().equals(second));
        app.waitFor(() -> !new File(second).exists());
        // Both edited photos are kept as files of their own.
        assertTrue(new File(UploadFragment.cropedbitmap.get(0).getFilepath()).exists());
        assertTrue(new File(UploadFragment.cropedbitmap.get(1).getFilepath()).exists());
        // Only the two edited files remain: each original is removed once replaced.
        assertEquals(2, photoDir().list().length);

        // The backend gets the crop: the centred 4:6 window (columns 17-42 of the red and blue
        // stripes), and the filtered photo in grey.
        confirmReview();
        app.waitFor(CheckOutScreen.class);
        List<Uploads.Image> images = imagesOf(userId);
        Bitmap crop = BitmapFactory.decodeByteArray(images.get(0).bytes, 0, images.get(0).bytes.length);
        // A 4:6 window on a 40-high photo is 40*4/6 = 26.67, truncated to 26 wide, and centred it
        // starts at (60-26)/2 = 17, ending at column 42.
        assertEquals(26, crop.getWidth());
        assertEquals(40, crop.getHeight());
        // Crop columns 1 and 10 are source columns 18 and 27, 15 and 24 are source columns 32 and
        // 41.
        for (int x : new int[]{1, 10}) assertColor(Color.RED, crop.getPixel(x, 20));
        for (int x : new int[]{15, 24}) assertColor(Color.BLUE, crop.getPixel(x, 20));
        Bitmap grey = BitmapFactory.decodeByteArray(images.get(1).bytes, 0, images.get(1).bytes.length);
        assertEquals(40, grey.getWidth());
        // Grey means equal channels; the red channel is read first and the other two must match
        // it.
        int red = Color.red(grey.getPixel(20, 30));
        assertColor(Color.rgb(red, red, red), grey.getPixel(20, 30));
        // A value strictly between 0 and 255 rules out an all-black or all-white result.
        assertTrue(red > 0 && red < 255);
    }

    /**
     * Compares red, green and blue separately, each within 24, and ignores alpha; the message
     * shows both colours in hex.
     */
    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), 24);
        assertEquals(message, Color.green(expected), Color.green(actual), 24);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 24);
    }

    // --- J25 message, J26 upload

    @Test
    public void aMessageIsKeptAsADraftAndUploadedAsAPage() throws Exception {
        signInWithContactAt(PINE_RIDGE);
        openUpload();
        app.click("btn_gallery");
        app.answer(photo(40, 60, Color.RED));
        app.waitFor(() -> UploadFragment.cropedbitmap.size() == 1);
        ((CheckBox) app.view("cb_add_note")).setChecked(true);
        openReview();
        confirmReview();
        app.waitFor(MessageActivity.class);

        app.type("et_note", "Hello Bob, miss you!");
        app.click("btn_save_draft");
        // The text is changed after saving, so restoring the draft must bring the saved text back.
        app.type("et_note", "Something else");
        app.click("btn_drafts");
        ListView drafts = ((android.support.v7.app.AlertDialog) Driver.dialog()).getListView();
        // Position 0 picks the first saved draft from the dialog's list.
        drafts.performItemClick(null, 0, 0);
        app.settle();
        assertEquals("Hello Bob, miss you!", app.text("et_note"));

        app.click("btn_note_next");
        app.waitFor(CheckOutScreen.class);
        List<Uploads.Image> images = imagesOf(userId);
        // One photo plus the message, which is uploaded as an image of its own.
        assertEquals(2, images.size());
        Bitmap page = BitmapFactory.decodeByteArray(images.get(1).bytes, 0, images.get(1).bytes.length);
        // The message page is rendered at 1200x1800, the same 2:3 shape as the photos.
        assertEquals(1200, page.getWidth());
        assertEquals(1800, page.getHeight());
        assertEquals(1, app.current().getIntent().getIntExtra("ismessage", 0));
    }

    @Test
    public void uploadsEveryPhotoThenOpensCheckout() throws Exception {
        signInWithContactAt(PINE_RIDGE);
        pickAndReview(photo(40, 60, Color.RED), photo(60, 40, Color.BLUE));
        confirmReview();
        app.waitFor(CheckOutScreen.class);
        List<Uploads.Image> images = imagesOf(userId);
        assertEquals(2, images.size());
        assertEquals(60, BitmapFactory.decodeByteArray(images.get(1).bytes, 0, images.get(1).bytes.length).getWidth());
        // The session keeps one upload record per photo sent.
        assertEquals(2, session().getFavorites().size());
        // A default of -1 proves the extra was set to 0, not left out.
        assertEquals(0, app.current().getIntent().getIntExtra("ismessage", -1));
    }

    @Test
    public void aRefusedUploadIsTriedAgainWithoutResendingWhatArrived() throws Exception {
        signInWithContactAt(PINE_RIDGE);
        pickAndReview(photo(40, 60, Color.RED), photo(60, 40, Color.BLUE));
        // The first photo was sent before the server went down.
        com.util.UploadData sent = new com.util.UploadData();
        sent.setUploadid("earlier");
        sent.setUploadimagepath(UploadFragment.cropedbitmap.get(0).getFilepath());
        session().addFavorite(sent);
        // uploadimage fails only inside this block; closing it before the retry lets the second
        // attempt reach the server.
        try (AutoCloseable down = Driver.down("uploadimage")) {
            confirmReview();
            app.waitFor(ServerUpload.class);
            app.waitFor(() -> dialogText().contains("no internet connection"));
            // The photo recorded as sent counts as done: 1 of 2.
            assertEquals("1/2 completed", app.text("noofcomplete"));
        }
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(CheckOutScreen.class);
        List<Uploads.Image> images = imagesOf(userId);
        assertEquals(1, images.size());
        assertEquals(60, BitmapFactory.decodeByteArray(images.get(0).bytes, 0, images.get(0).bytes.length).getWidth());
    }

    @Test
    public void aPhotoTheServerRefusesAndAFailedAddressLookupAreTriedAgain() throws Exception {
        signInWithContactAt(PINE_RIDGE);
        pickAndReview(photo(40, 60, Color.RED));
        // The server refuses the photo: it knows no such user.
        session().setloginid("0");
        confirmReview();
        app.waitFor(ServerUpload.class);
        app.waitFor(() -> dialogText().contains("no internet connection"));
        assertEquals("0/1 completed", app.text("noofcomplete"));
        // The real id is restored before the retry, so the photo now goes through.
        session().setloginid(userId);
        // With selectadd down the photo is sent (1/1) but the address lookup after it fails and
        // shows the dialog again.
        try (AutoCloseable down = Driver.down("selectadd")) {
            app.clickDialog(DialogInterface.BUTTON_POSITIVE);
            app.waitFor(() -> dialogText().contains("no internet connection"));
            assertEquals("1/1 completed", app.text("noofcomplete"));
        }
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(CheckOutScreen.class);
        // Only the accepted attempt left an image on the backend.
        assertEquals(1, imagesOf(userId).size());
    }

    // --- J26 / J27 return address

    @Test
    public void aFacilityThatWantsAReturnAddressGetsItSavedAndReloaded() throws Exception {
        openReturnAddressForm();

        fillReturnAddress("Ann Lee", "12 Oak Rd", "Unit 4", "Austin", "TX", "78701", "United States");
        ((CheckBox) app.view("cb_check")).setChecked(true);
        app.click("btn_next");
        app.waitFor(() -> app.fragment("container") instanceof ReturnAddListFragment);
        assertEquals("Ann Lee\n12 Oak Rd\nUnit 4\nAustin, TX 78701\nUnited States", app.text("tv_address"));
        app.click("btn_next");

        app.waitFor(CheckOutScreen.class);
        Map<String, Object> saved = latestReturnAddress();
        // The backend stores both address lines joined by " , ".
        assertEquals("12 Oak Rd , Unit 4", saved.get("Mailing_Address"));
        assertEquals("United States", saved.get("Country"));
        assertEquals("true", saved.get("savedAddress"));
        // Checkout receives the id of the saved backend record.
        assertEquals(saved.get("ID"), app.current().getIntent().getStringExtra("RETURNADDRESSID"));

        // On a phone that has no copy, the next order reloads it from the server.
        AppDatabase.getDatabase(app.current()).cardDetailBeanDao().clearAddressTable();
        app.start(new android.content.Intent(app.current(), ReturnAddressListActivity.class).putExtra("ismessage", 0));
        app.waitFor(() -> app.fragment("container") instanceof ReturnAddListFragment);
        assertEquals("Ann Lee\n12 Oak Rd\nUnit 4\nAustin, TX 78701\nUnited States", app.text("tv_address"));
    }

    @Test
    public void aReturnAddressWithABlankFieldIsNotSaved() throws Exception {
        openReturnAddressForm();
        // Count before the attempt, to prove nothing new reaches the backend.
        int saved = backend.uploads.returnAddresses.size();

        // The city of only spaces counts as blank, while the empty second line is optional and
        // gets no error.
        fillReturnAddress("Ann Lee", "12 Oak Rd", "", "  ", "TX", "78701", "United States");
        app.click("btn_next");
        assertEquals("Enter City.", ((EditText) app.view("et_city")).getError().toString());
        assertNull(((EditText) app.view("et_add_2")).getError());
        assertTrue(app.fragment("container") instanceof ReturnAddFragment);
        // Nothing is stored locally either: the DAO returns null here.
        assertNull(AppDatabase.getDatabase(app.current()).cardDetailBeanDao().getAllAddress());
        assertEquals(saved, backend.uploads.returnAddresses.size());
    }

    @Test
    public void aReturnAddressFetchThatFailsOrCannotBeReadLeavesItToTheLocalCopy() throws Exception {
        signInWithContactAt(CEDAR_VALLEY);
        android.content.Intent open = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                ReturnAddressListActivity.class).putExtra("ismessage", 0);
        // With the fetch failing and no local copy, the empty form opens.
        try (AutoCloseable down = Driver.down("getreturnaddress")) {
            app.start(open);
            app.waitFor(() -> app.fragment("container") instanceof ReturnAddFragment);
        }
        // The second line is empty, so the list shows four lines.
        fillReturnAddress("Ann Lee", "12 Oak Rd", "", "Austin", "TX", "78701", "United States");
        app.click("btn_next");
        app.waitFor(() -> app.fragment("container") instanceof ReturnAddListFragment);

        // The reply is an HTML page that can't be read; the handler ignores the real one and the
        // list still shows the local copy.
        try (AutoCloseable page = Driver.serve("getreturnaddress", real -> r -> "<html>Service unavailable</html>")) {
            app.start(open);
            app.waitFor(() -> app.fragment("container") instanceof ReturnAddListFragment);
        }
        assertEquals("Ann Lee\n12 Oak Rd\nAustin, TX 78701\nUnited States", app.text("tv_address"));
    }

    @Test
    public void aPostalCodeWithASpaceIsSavedWholeAfterAnUnreadableReplyLetTheUserTryAgain() throws Exception {
        openReturnAddressForm();
        fillReturnAddress("Ann Lee", "10 Downing St", "", "London", "LDN", "SW1A 2AA", "United Kingdom");
        app.click("btn_next");
        app.waitFor(() -> app.fragment("container") instanceof ReturnAddListFragment);

        // The save reply can't be read; once its dialog closes the user stays on the list and can
        // try again.
        try (AutoCloseable page = Driver.serve("returnadd", real -> r -> "<html>Service unavailable</html>")) {
            app.click("btn_next");
            app.waitFor(() -> Driver.dialog() == null);
        }
        app.click("btn_next");
        app.waitFor(CheckOutScreen.class);
        // The postal code keeps its inner space.
        assertEquals("SW1A 2AA", latestReturnAddress().get("Postal_Code"));
    }

    // --- helpers

    /** A new user with one contact at the facility (the backend selects a user's first contact). */
    /** A user whose contact is at a facility that wants a return address, one photo sent, at the empty form. */
    private void openReturnAddressForm() throws Exception {
        // Cedar Valley's contact routes the review to the return address form.
        signInWithContactAt(CEDAR_VALLEY);
        pickAndReview(photo(40, 60, Color.RED));
        confirmReview();
        app.waitFor(() -> app.current() instanceof ReturnAddressListActivity
                && app.fragment("container") instanceof ReturnAddFragment);
    }

    /**
     * A unique email from System.nanoTime lets each call register a new user; its id comes from
     * the reply's ID field, and the login id and flag set in the session mark it signed in without
     * the sign-in screens.
     */
    private void signInWithContactAt(String facilityId) throws Exception {
        userId = Driver.post("register", "NAME", "Ann Lee", "EMAIL", "ann" + System.nanoTime() + "@example.com",
                "PASSWORD", "secret123", "PENPAL_NUMBER", "").getString("ID");
        Driver.post("addaddress", "USER_ID", userId, "ADDRESS_ID", "", "FACILITY_ID", facilityId, "NAME", "Bob Lee",
                "INMATE", "CA-1001", "ADDRESS_1", "PO Box 9200", "ADDRESS_2", "", "ADDRESS_3", "",
                "CITY", "Fresno", "STATE", "CA", "ZIP", "93706");
        session().setloginid(userId);
        session().setIslogin(true);
    }

    private void fillReturnAddress(String name, String line1, String line2, String city, String state, String zip, String country) {
        app.type("et_name", name);
        app.type("et_add_1", line1);
        app.type("et_add_2", line2);
        app.type("et_city", city);
        app.type("et_state", state);
        app.type("et_zip", zip);
        app.type("et_country", country);
    }

    private RecyclerView list() {
        return (RecyclerView) app.view("recyclerview");
    }

    /** The row at position of the list, laid out on a phone-sized screen. */
    private View row(String listId, int position) {
        RecyclerView list = (RecyclerView) app.view(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The messages of the dialogs showing (a progress dialog may be on top of the one that tells). */
    private static String dialogText() {
        StringBuilder text = new StringBuilder();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.widget.TextView message = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            if (message != null) text.append(message.getText()).append('\n');
        }
        return text.toString();
    }

    /**
     * Filters the backend's images by owner, keeping the order the map gives.
     */
    private List<Uploads.Image> imagesOf(String user) {
        List<Uploads.Image> mine = new ArrayList<>();
        for (Uploads.Image image : backend.uploads.images.values()) {
            if (image.userId.equals(user)) mine.add(image);
        }
        return mine;
    }

    /**
     * Keeps the last matching record in the map's order; null when the user has none.
     */
    private Map<String, Object> latestReturnAddress() {
        Map<String, Object> latest = null;
        for (Map<String, Object> address : backend.uploads.returnAddresses.values()) {
            if (userId.equals(address.get("USER_ID"))) latest = address;
        }
        return latest;
    }

    /**
     * Resolved against the current activity's files directory, so it needs a current screen.
     */
    private File photoDir() {
        return new File(app.current().getFilesDir(), "pelipostjigsfile");
    }
}
