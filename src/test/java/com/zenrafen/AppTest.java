package com.zenrafen;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.backend.Backend;

/**
 * Base of the app's tests: the backend stand-in, the driver, a clean stop after each test, and the
 * way the signed-in user's photos go from the launcher to their upload.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Driver app = new Driver();
    protected Backend backend;

    @BeforeClass
    public static void startBackend() {
        Driver.backend();
    }

    @Before
    public void setUpBackend() {
        backend = Driver.backend();
        Driver.setUpDevice();
        // A fresh process: nothing picked, cached or opened by an earlier test.
        UploadFragment.cropedbitmap.clear();
        UploadFragment.isfromprevious = false;
        MessageActivity.messageBitmap = null;
        AppData.addressDetailArrayList.clear();
        com.dorraro.AppDatabase.destroyInstance();
    }

    @After
    public void closeApp() {
        app.close();
    }

    protected SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** A fresh process's PeliPOINTS: no balance read, no earn tasks or catalogue kept by the screens. */
    protected static void forgetRewards() {
        AppData.rewardresponse = "";
        try {
            for (Class<?> screen : new Class<?>[]{EarnRewards.class, RedeemReward.class}) {
                for (java.lang.reflect.Field f : screen.getDeclaredFields()) {
                    if (f.getType() == java.util.ArrayList.class && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        ((java.util.List<?>) f.get(null)).clear();
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the launcher: the main screen's "send photos". */
    protected void openUpload() {
        app.launch();
        app.waitFor(MainScreen.class);
        int limit = Integer.parseInt(String.valueOf(backend.accounts.user(session().getloginid()).get("photos_limit")));
        app.waitFor(() -> session().getPhotolimit() == limit);
        app.click("sendphoto");
        app.waitFor(UploadActivity.class);
    }

    /** From the launcher: these photos picked from the gallery, then their review. */
    protected void pickAndReview(File... photos) {
        openUpload();
        app.click("btn_gallery");
        app.answer(photos);
        app.waitFor(() -> UploadFragment.cropedbitmap.size() == photos.length);
        openReview();
    }

    protected void openReview() {
        app.click("btn_upload_next");
        app.waitFor(CropImagescren.class);
    }

    /** The review's next and its confirmation: the photos are uploaded (ServerUpload). */
    protected void confirmReview() {
        app.click("next");
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** A PNG of upright stripes of equal width, one a colour. */
    protected static byte[] png(int w, int h, int... colors) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) b.setPixel(x, y, colors[x * colors.length / w]);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    protected static File photo(int w, int h, int... colors) throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png(w, h, colors));
        }
        return file;
    }
}
