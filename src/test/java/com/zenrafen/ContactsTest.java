package com.zenrafen;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J18-J22: contacts, adding one through the facility search, facilities, delivery addresses, PeliPALs. */
public class ContactsTest extends AppTest {

    private String userId;

    @Before
    public void signIn() throws Exception {
        // A fresh process: no contacts or facilities cached from an earlier test.
        AppData.addressDetailArrayList.clear();
        AppData.appfacility = null;
        org.robolectric.shadows.ShadowLog.stream = System.out;
        userId = post("register", "NAME", "Ann Lee", "EMAIL", "ann" + System.nanoTime() + "@example.com",
                "PASSWORD", "secret123", "PENPAL_NUMBER", "").getString("ID");
        session().setloginid(userId);
        session().setIslogin(true);
    }

    @Test
    public void addsAContactThroughTheFacilitySearchAfterAgreeingToItsRules() throws Exception {
        openContacts();
        assertEquals(View.VISIBLE, app.view("nocontact").getVisibility());
        assertEquals(View.GONE, app.view("detailView").getVisibility());

        app.click("addcontact");
        app.waitFor(ContactActivity.class);
        app.type("contactname", "Marta Diaz");
        app.type("inmatenumber", "TX-4410");
        File photo = photo();
        app.click("addphoto");
        app.answer(photo);
        System.out.println("DEBUG cache " + java.util.Arrays.toString(app.current().getCacheDir().list()) + " " + app.outside);

        app.click("facilitytext");
        app.waitFor(FacilityActivity.class);
        search("huntsville");
        app.pick("et_book_title", 0);
        app.click("facilitynext");
        app.waitFor(FacilityRulesActivity.class);
        assertEquals(3, ((RecyclerView) app.view("recycler_view")).getAdapter().getItemCount());
        app.click("iagree");
        app.waitFor(ContactActivity.class);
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
        assertEquals("Marta Diaz #TX-4410", app.text("confirmname"));
        assertEquals("PO Box 1100\nHuntsville, TX 77342", app.text("confirmaddress"));
        app.click("confirm");
        app.waitFor(() -> Driver.dialog() instanceof android.support.v7.app.AlertDialog);
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);

        app.waitFor(MainScreen.class);
        System.out.println("DEBUG " + backend.contacts.addresses(userId) + AppData.addressDetailArrayList.size());
        app.pass(2000);
        System.out.println("DEBUG " + app.dump());
        app.waitFor(() -> app.text("selectname").contains("Marta Diaz"));
        assertEquals(View.VISIBLE, app.view("detailView").getVisibility());
        assertEquals("Pine Ridge Correctional Center- Huntsville, TX", app.text("selectfacility"));
        List<Map<String, Object>> saved = backend.contacts.addresses(userId);
        assertEquals(1, saved.size());
        Map<String, Object> contact = saved.get(0);
        assertEquals("TX-4410", contact.get("INMATE"));
        assertEquals("PO Box 1100", contact.get("ADDRESS_1"));
        assertEquals("TX", contact.get("STATE"));
        assertEquals("1", contact.get("FACILITY_ID"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), backend.contacts.photos.get(contact.get("ID")));
    }

    // --- helpers

    private void openContacts() {
        app.launch();
        app.waitFor(MainScreen.class);
        app.click("contact");
        app.waitFor(() -> app.fragment("activity_main_content_fragment") instanceof Fragment_MY_Contact);
    }

    /** Types into the facility search and lets its delayed filter run. */
    private void search(String text) {
        app.view("et_book_title").requestFocus();
        app.type("et_book_title", text);
        app.pass(400);
    }

    private File photo() throws Exception {
        File file = File.createTempFile("contact", ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A form POST to the backend stand-in's endpoint, as the app sends it. */
    private JSONObject post(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
