/*
 * Builds its layout in code and decodes the intent's image once, finishing with RESULT_CANCELED if
 * it cannot be read. B&W redraws the current bitmap at zero saturation, so repeated presses keep
 * working on the result. Done saves it as a JPEG at quality 95, named with the current time, and
 * cancels instead if the write fails.
 */
package com.dsphotoeditor.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the DS Photo Editor SDK's editor screen (not served), kept plain: shows the image
 * given as the intent's data, offers one filter (black and white), and on "Done" writes the image
 * to the folder named by "ds_photo_editor_output_directory" (under the app's files) and hands
 * back RESULT_OK with that file's URI as data. "Cancel" hands back RESULT_CANCELED.
 */
public class DsPhotoEditorActivity extends Activity {

    public static final String EXTRA_OUTPUT_DIRECTORY = "ds_photo_editor_output_directory";

    private Bitmap image;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(button("Cancel", () -> {
            setResult(RESULT_CANCELED);
            finish();
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button("B&W", this::blackAndWhite), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button("Done", this::done), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        Uri source = getIntent().getData();
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            image = null;
        }
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmap(image);
    }

    private Button button(String text, Runnable action) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(v -> action.run());
        return b;
    }

    private void blackAndWhite() {
        Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(image, 0, 0, paint);
        image = out;
        imageView.setImageBitmap(image);
    }

    private void done() {
        String folder = getIntent().getStringExtra(EXTRA_OUTPUT_DIRECTORY);
        File dir = new File(getFilesDir(), folder != null ? folder : "ds_photo_editor");
        dir.mkdirs();
        File out = new File(dir, "edited" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            image.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(out));
        setResult(RESULT_OK, data);
        finish();
    }
}
