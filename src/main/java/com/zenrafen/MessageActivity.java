/*
 * The note's text survives across visits as rows of note_table keyed by draft_id. onCreate reuses
 * the last row's id and restores its text when that row is an unsaved working copy (issave 0);
 * otherwise it starts one id past that row. onPause writes the working copy under currentId.
 * saveDraft writes it as saved (issave 1) and advances currentId, so later edits go to a new row.
 * copyDatabaseIfMissing must run before the helper is built. nextBtnClick renders the text into
 * the static messageBitmap before starting ServerUpload.
 */
package com.zenrafen;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.DraveVia.ZenrafenDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The note printed with the photos. The note in progress is kept in ZenrafenDbHelper's note_table
 * (issave 0) whenever the screen is left, and restored on return; "Save draft" keeps a copy
 * (issave 1) that "Drafts" can bring back. Next renders the note into messageBitmap, a 4x6 page
 * that ServerUpload uploads with the photos (ismessage 1).
 */
public class MessageActivity extends AppCompatActivity {

    /** The rendered note, read by ServerUpload. */
    public static Bitmap messageBitmap;

    /**
     * The sizes are pixels: 1200 by 1800 is the 2:3 ratio of a 4x6 page, which is 300 pixels per
     * inch on both sides.
     */
    private static final int PAGE_WIDTH = 1200;
    private static final int PAGE_HEIGHT = 1800;
    /**
     * Applied on every side, this leaves a text width of 1200 - 2 * 100 = 1000 pixels.
     */
    private static final int MARGIN = 100;

    private ZenrafenDbHelper dbHelper;
    private EditText note;
    private TextView count;
    /**
     * The draft_id that the next write from this screen goes under.
     */
    private int currentId;
    private int maxLength;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        note = (EditText) findViewById(R.id.et_note);
        count = (TextView) findViewById(R.id.tv_note_count);
        // Used here only as the counter's second number, as in "37/" followed by this value.
        maxLength = getResources().getInteger(R.integer.message_max_length);
        note.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int c, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int c) { }
            @Override public void afterTextChanged(Editable s) { showCount(); }
        });

        // Runs before the helper is built, so the file exists when getLastDraft_id queries it.
        copyDatabaseIfMissing();
        dbHelper = new ZenrafenDbHelper(this);
        // With no rows, or a null id, lastId stays -1 and currentId starts at 0. If the last row
        // is 4 and saved, currentId becomes 5. If row 4 is an unsaved copy, currentId stays 4 and
        // its text is restored.
        int lastId = -1;
        try (Cursor cursor = dbHelper.getLastDraft_id()) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) lastId = cursor.getInt(0);
        }
        currentId = lastId + 1;
        if (lastId >= 0) {
            try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                    "select draft_text, issave from note_table where draft_id = ?", new String[]{String.valueOf(lastId)})) {
                // Only an unsaved working copy is put back in the editor; a saved draft can be
                // reached only through Drafts.
                if (cursor.moveToFirst() && cursor.getInt(1) == 0) {
                    currentId = lastId;
                    note.setText(cursor.getString(0));
                }
            }
        }
        // Also sets the counter when nothing was restored, e.g. "0/" plus the maximum.
        showCount();
    }

    /** The helper opens draft_db1.sqlite without creating it: the app ships it in its assets. */
    private void copyDatabaseIfMissing() {
        File db = getDatabasePath(ZenrafenDbHelper.DBNAME);
        if (db.exists()) return;
        db.getParentFile().mkdirs();
        try (InputStream in = getAssets().open(ZenrafenDbHelper.DBNAME); OutputStream out = new FileOutputStream(db)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (Exception e) {
            // A partly copied file is removed, so the next start copies it again instead of
            // opening it. The exception then ends the screen's creation.
            db.delete();
            throw new IllegalStateException("Cannot install " + ZenrafenDbHelper.DBNAME, e);
        }
    }

    private void showCount() {
        count.setText(note.length() + "/" + maxLength);
    }

    private String text() {
        return note.getText().toString().trim();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An empty or whitespace-only note writes nothing, so any earlier row under currentId is
        // left untouched.
        if (!text().isEmpty()) {
            dbHelper.insertinto_Db(currentId, text(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        dbHelper.closeDatabase();
        dbHelper.close();
        super.onDestroy();
    }

    public void backpress(View view) {
        onBackPressed();
    }

    public void saveDraft(View view) {
        if (text().isEmpty()) {
            note.setError(getString(R.string.message_empty));
            return;
        }
        dbHelper.insertinto_Db(currentId, text(), 1);
        // After saving under 5, the next pause writes the working copy under 6 and leaves the
        // saved draft unchanged.
        currentId++;
        Toast.makeText(this, R.string.message_draft_saved, Toast.LENGTH_SHORT).show();
    }

    public void showDrafts(View view) {
        final ArrayList<String> drafts = new ArrayList<>();
        // Higher ids were written later, so the newest saved draft is listed first.
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select draft_text from note_table where issave = ? order by draft_id desc", new String[]{"1"})) {
            while (cursor.moveToNext()) drafts.add(cursor.getString(0));
        }
        if (drafts.isEmpty()) {
            Toast.makeText(this, R.string.message_no_drafts, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.message_drafts)
                .setItems(drafts.toArray(new String[0]), (dialog, which) -> {
                    // Picking a draft only loads its text into the editor. It is written later as
                    // the working copy under currentId, not back into the saved row.
                    note.setText(drafts.get(which));
                    note.setSelection(note.length());
                })
                .setNegativeButton(R.string.upload_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void nextBtnClick(View view) {
        if (text().isEmpty()) {
            note.setError(getString(R.string.message_empty));
            return;
        }
        // The page reaches ServerUpload through the static field; the Intent carries only flags.
        messageBitmap = render(text());
        Intent intent = new Intent(this, ServerUpload.class);
        intent.putExtra("ismessage", 1);
        // Passes on the caller's isPelipalContact flag, which is false when absent.
        intent.putExtra("isPelipalContact", getIntent().getBooleanExtra("isPelipalContact", false));
        startActivity(intent);
    }

    /** The note as a white 4x6 portrait page with the text wrapped inside the margins. */
    static Bitmap render(String text) {
        Bitmap page = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        StaticLayout layout = new StaticLayout(text, paint, PAGE_WIDTH - 2 * MARGIN, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
        // Moves the origin to the top-left margin, so the layout draws at (100, 100).
        canvas.translate(MARGIN, MARGIN);
        layout.draw(canvas);
        return page;
    }
}
