package com.zenrafen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its user and the phone's system would, under Robolectric: starts the launcher,
 * follows every Activity the app starts, hands results back to the caller when one finishes, and
 * finds views by id name in the screen in front (or its open dialog). Used by the tests and by the
 * start tool. The backend stand-in runs once per JVM on a free loopback port.
 */
public class Driver {

    private static Backend backend;

    /** Starts the backend stand-in once and points the app's api_host setting at it. */
    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("zenrafen.host", backend.url());
        }
        return backend;
    }

    /** A form POST to the backend stand-in's endpoint, as the app sends it; the JSON reply. */
    public static org.json.JSONObject post(String endpoint, String... keysAndValues) throws java.io.IOException, org.json.JSONException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keysAndValues[i]).append('=').append(java.net.URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(backend().url() + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = connection.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /**
     * Takes the backend stand-in's endpoint down (it fails with HTTP 500, which reaches the app's
     * error listeners as a network failure) until the returned handle is closed.
     */
    @SuppressWarnings("unchecked")
    public static AutoCloseable down(String endpoint) throws ReflectiveOperationException {
        java.lang.reflect.Field field = Backend.class.getDeclaredField("endpoints");
        field.setAccessible(true);
        java.util.Map<String, Backend.Endpoint> endpoints = (java.util.Map<String, Backend.Endpoint>) field.get(backend());
        Backend.Endpoint real = endpoints.get(endpoint);
        endpoints.put(endpoint, r -> {
            throw new java.io.IOException(endpoint + " is unreachable (test outage)");
        });
        return () -> endpoints.put(endpoint, real);
    }

    /** Screens that called finishAffinity(), whose task below them goes too (ShadowAffinityActivity). */
    static final java.util.Set<Activity> AFFINITY_FINISHED = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The intent each screen was started with, to hand its result back against. */
    private final java.util.Map<Activity, Intent> startedWith = new java.util.HashMap<>();
    /** Outside requests (gallery, browser, share sheet, ...) the app sent, for the caller to answer. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<Activity> outsideFrom = new ArrayList<>();

    /** Starts the app from its launcher entry. */
    public Activity launch() {
        installProviders();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            startedWith.put(controller.get(), intent);
            controller.setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen in front, or null. */
    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Runs the main looper, follows started and finished activities, until nothing changes. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            if (!step()) return;
        }
    }

    private boolean step() {
        // A finished activity hands its result back and goes.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                if (AFFINITY_FINISHED.remove(a)) {
                    for (int j = 0; j < i; j++) stack.get(j).get().finish();
                }
                ShadowActivity shadow = shadowOf(a);
                Activity caller = i > 0 ? stack.get(i - 1).get() : null;
                c.pause().stop().destroy();
                stack.remove(i);
                if (caller != null && !caller.isFinishing()) {
                    Intent request = startedWith.remove(a);
                    try {
                        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
                    } catch (RuntimeException ignored) {
                        // No request was open for it.
                    }
                    ActivityController<? extends Activity> callerController = stack.get(i - 1);
                    if (caller == current()) callerController.restart().resume();
                }
                return true;
            }
        }
        // Robolectric keeps one queue of started intents for all screens: the sender is the screen
        // in front (the top of the stack), not the first screen asked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            if (next == null) continue;
            return startNext(c, next);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null && startNext(null, next);
    }

    private boolean startNext(ActivityController<? extends Activity> from, Intent next) {
        ComponentName component = next.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())
                && !isOwnClass(component.getClassName())) {
            outside.add(next);
            outsideFrom.add(from == null ? null : from.get());
            return true;
        }
        if ((next.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK)) != 0) {
            for (ActivityController<? extends Activity> c : stack) c.get().finish();
        }
        if (from != null && !from.get().isFinishing()) from.pause().stop();
        start(next);
        return true;
    }

    private static boolean isOwnClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Answers the latest outside request (a gallery pick, a share) as the system would: with these
     * files as its data (one as the data URI, several as clip data) and RESULT_OK.
     */
    public void answer(java.io.File... files) {
        Intent request = outside.get(outside.size() - 1);
        Activity from = outsideFrom.get(outsideFrom.size() - 1);
        Intent data = new Intent();
        if (files.length == 1) {
            data.setData(android.net.Uri.fromFile(files[0]));
        } else {
            android.content.ClipData clip = null;
            for (java.io.File f : files) {
                android.content.ClipData.Item item = new android.content.ClipData.Item(android.net.Uri.fromFile(f));
                if (clip == null) clip = new android.content.ClipData("photos", new String[]{"image/*"}, item);
                else clip.addItem(item);
            }
            data.setClipData(clip);
        }
        shadowOf(from == null ? current() : from).receiveResult(request, Activity.RESULT_OK, data);
        settle();
    }

    /**
     * Creates the content providers the manifest declares, as the phone does when the app's
     * process starts (Robolectric's test runner leaves them out), e.g. the Facebook SDK's
     * FacebookInitProvider that starts the SDK.
     */
    @SuppressWarnings("unchecked")
    public void installProviders() {
        try {
            android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (android.content.pm.ProviderInfo p : info.providers) {
                Robolectric.setupContentProvider(
                        (Class<? extends android.content.ContentProvider>) Class.forName(p.name), p.authority);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses back: a dialog open over the screen in front takes it, as on the phone, else that screen. */
    public void back() {
        android.content.Context owner = dialog() == null ? null : dialog().getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        if (owner == current()) dialog().onBackPressed();
        else current().onBackPressed();
        settle();
    }

    /** Waits (running the looper) until the condition holds, up to 15 s. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting in " + current());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the screen in front is of the given class. */
    public <T extends Activity> T waitFor(Class<T> screen) {
        waitFor(() -> screen.isInstance(current()));
        return screen.cast(current());
    }

    /** Lets the clock run by ms (delayed posts, animations). */
    public void pass(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }

    /** The view with this id name in the open dialog, else in the screen in front. */
    public View view(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.zenrafen");
        if (id == 0) throw new AssertionError("no id " + idName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = dialog.findViewById(id);
            if (v != null) return v;
        }
        View v = current().findViewById(id);
        if (v == null) throw new AssertionError("no view " + idName + " in " + current());
        return v;
    }

    public void click(String idName) {
        View v = view(idName);
        if (!v.performClick()) throw new AssertionError(idName + " did not take the click");
        settle();
    }

    /** Clicks the dialog's button (DialogInterface.BUTTON_POSITIVE etc.). */
    public void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle();
    }

    public void type(String idName, String text) {
        EditText e = (EditText) view(idName);
        e.setText(text);
        e.setSelection(e.getText().length());
        settle();
    }

    public void select(String idName, int position) {
        View v = view(idName);
        if (v instanceof AdapterView && ((AdapterView<?>) v).getOnItemClickListener() != null
                && !(v instanceof android.widget.Spinner)) {
            AdapterView<?> list = (AdapterView<?>) v;
            list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
        } else {
            ((AdapterView<?>) v).setSelection(position);
        }
        settle();
    }

    /**
     * Waits until the filter of this AutoCompleteTextView has found an entry at position, shows its
     * drop-down list (Robolectric gives the window no focus, so it does not open by itself) and taps
     * that entry.
     */
    public void pick(String idName, int position) {
        android.widget.AutoCompleteTextView field = (android.widget.AutoCompleteTextView) view(idName);
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > position);
        if (!field.isPopupShowing()) field.showDropDown();
        settle(); // lays the list out: the tap is on its row
        try {
            java.lang.reflect.Field popup = android.widget.AutoCompleteTextView.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ((android.widget.ListPopupWindow) popup.get(field)).performItemClick(position);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /**
     * Swipes a finger from right to left across the middle of the view (a pager turns to its next
     * page), through the screen's touch dispatch: a view with no room on the screen misses it.
     */
    public void swipe(String idName) {
        View v = view(idName);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f, from = at[0] + v.getWidth() * 0.9f, to = at[0] + v.getWidth() * 0.1f;
        long start = android.os.SystemClock.uptimeMillis();
        Activity screen = current();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + i * 20, action, from + (to - from) * i / 10, y, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        pass(1000);
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The fragment shown in the container with this id name. */
    public Fragment fragment(String containerIdName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(containerIdName, "id", "com.zenrafen");
        return ((FragmentActivity) current()).getSupportFragmentManager().findFragmentById(id);
    }

    /** Every view with an id and its text, one a line, for reading the screen. */
    public String dump() {
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        dump(current().getWindow().getDecorView(), "", out);
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            out.append("== dialog\n");
            dump(dialog.getWindow().getDecorView(), "", out);
        }
        if (toast() != null) out.append("== toast: ").append(toast()).append('\n');
        return out.toString();
    }

    private void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String name = null;
        if (v.getId() != View.NO_ID) {
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                name = null;
            }
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (name != null || (text != null && !text.isEmpty())) {
            out.append(indent).append(v.getClass().getSimpleName());
            if (name != null) out.append(" #").append(name);
            if (text != null && !text.isEmpty()) out.append(" \"").append(text.replace('\n', ' ')).append('"');
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }

    /** Stops what the app left running, so the next test starts clean. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                ActivityController<? extends Activity> c = stack.get(i);
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // Already gone.
            }
        }
        stack.clear();
        AppData.getInstance().getRequestQueue().stop();
    }
}
