/*
 * Drives the app interactively: it launches the app, waits until the current screen is no longer
 * MainActivity, prints a dump of the screen, then reads command lines either from the "commands"
 * property split on ';' or one at a time from standard input. Each line is split into at most
 * three words and handed by run(String[]) to the app driver from AppTest. After most commands the
 * session prints the outside requests recorded since the previous command and a fresh dump; the
 * shown counter carries that position from one command to the next.
 */
package com.zenrafen;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start tool's session (run by {@link Start}, not by the test run): starts the launcher
 * against the backend stand-in and takes commands from the "commands" property (';'-separated)
 * or standard input: dump, type ID TEXT, click ID|TEXT, row ID POSITION [ID|TEXT], pick ID POSITION,
 * refresh ID, dialog positive|negative|neutral, select ID POSITION, back, wait MS, answer FILE...,
 * screenshot FILE.png, push TEXT, notification, quit.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession extends AppTest {

    /** Outside requests printed so far. */
    private int shown;

    /**
     * Being a JUnit test lets Start run it through JUnitCore; returning normally ends the session
     * as a success.
     */
    @Test
    public void run() throws Exception {
        System.out.println("Backend stand-in at " + backend.url());
        app.launch();
        app.waitFor(() -> !(app.current() instanceof MainActivity)); // the splash fetches the banners first
        System.out.print(app.dump());
        List<String> commands = new ArrayList<>();
        String given = System.getProperty("commands");
        if (given != null) commands.addAll(Arrays.asList(given.split(";")));
        // With the property set no reader is opened, so the loop only walks the list.
        BufferedReader in = given == null ? new BufferedReader(new InputStreamReader(System.in)) : null;
        int i = 0;
        while (true) {
            String line;
            if (in != null) {
                System.out.print("> ");
                System.out.flush();
                line = in.readLine();
            } else {
                // Running past the end of the list yields null, which ends the session like the
                // end of input.
                line = i < commands.size() ? commands.get(i++) : null;
            }
            if (line == null || line.trim().equals("quit")) return;
            line = line.trim();
            // Blank lines, and the empty pieces that ";;" leaves in the property, are skipped
            // without a dump.
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                // A limit of 3 keeps the rest of the line whole: "type et_note hi there" gives
                // type, et_note and "hi there".
                run(line.split(" ", 3));
            } catch (Throwable t) {
                // Any failure, parse errors and assertion errors included, is printed and the
                // session goes on.
                System.out.println("! " + t);
            }
        }
    }

    private void run(String[] c) throws Exception {
        switch (c[0]) {
            // Nothing to do here; the listing and dump after the switch do the work.
            case "dump":
                break;
            case "type":
                app.type(c[1], c.length > 2 ? c[2] : "");
                break;
            case "click":
                // Rejoining the second and third words lets a label with spaces be clicked by its
                // text.
                app.click(c[1] + (c.length > 2 ? " " + c[2] : ""));
                break;
            case "row":
                // The third word is split again: "row recyclerview 0 Crop" gives position 0 and
                // target Crop; without a third word c[2] throws and the loop prints it.
                String[] rest = c[2].split(" ", 2);
                app.row(c[1], Integer.parseInt(rest[0]), rest.length > 1 ? rest[1] : null);
                break;
            case "pick":
                app.pick(c[1], Integer.parseInt(c[2]));
                break;
            case "refresh":
                app.refresh(c[1]);
                break;
            case "dialog":
                // -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
                // BUTTON_NEUTRAL; any word but positive or negative means neutral.
                app.clickDialog(c[1].equals("positive") ? -1 : c[1].equals("negative") ? -2 : -3);
                break;
            case "select":
                app.select(c[1], Integer.parseInt(c[2]));
                break;
            case "back":
                app.back();
                break;
            case "wait":
                // Runs on wall-clock time: each round calls app.pass(50) and sleeps 20 ms, until
                // MS real milliseconds have gone by.
                long end = System.currentTimeMillis() + Long.parseLong(c[1]);
                while (System.currentTimeMillis() < end) {
                    app.pass(50);
                    Thread.sleep(20);
                }
                break;
            case "answer":
                // The names are rejoined and split on single spaces, so any number can be given:
                // "answer a.png b.png c.png" answers with three files.
                String[] names = (c[1] + (c.length > 2 ? " " + c[2] : "")).split(" ");
                File[] files = new File[names.length];
                for (int k = 0; k < names.length; k++) files[k] = new File(names[k]);
                app.answer(files);
                break;
            case "push":
                // The rest of the line is the message text, empty when none is given; the newest
                // notification is taken to be the last one in Push.showing().
                Push.receive("Zenrafen", c.length > 1 ? c[1] + (c.length > 2 ? " " + c[2] : "") : "");
                app.settle();
                List<Notification> notifications = Push.showing();
                System.out.println("notifications showing: " + notifications.size() + (notifications.isEmpty() ? ""
                        : ", newest: " + notifications.get(notifications.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT)));
                break;
            case "notification":
                Push.tap();
                app.settle();
                break;
            case "screenshot":
                View root = app.current().getWindow().getDecorView();
                // Bitmap.createBitmap rejects a zero width or height, so a decor view not yet laid
                // out still gets a 1x1 bitmap.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(c[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + c[1]);
                // Returns before the request listing and dump below.
                return;
            default:
                System.out.println("? dump | type ID TEXT | click ID|TEXT | row ID POS [ID|TEXT] | pick ID POS | refresh ID"
                        + " | dialog positive|negative|neutral | select ID POS | back | wait MS | answer FILE... | screenshot FILE | push TEXT | notification | quit");
                // Unknown commands print the usage and skip the listing and dump as well.
                return;
        }
        // Only requests added since the last command are printed: with shown at 2 and three
        // recorded, one line appears; a wrapped EXTRA_INTENT is shown after "for".
        for (Intent o : app.outside.subList(shown, app.outside.size())) {
            Intent inner = o.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("outside request: " + o + (inner != null ? " for " + inner : ""));
        }
        shown = app.outside.size();
        System.out.print(app.dump());
    }
}
