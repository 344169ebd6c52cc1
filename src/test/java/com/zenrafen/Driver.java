package com.zenrafen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

    /**
     * Starts the backend stand-in once and points the app's api_host setting at it, again at each
     * call: a sandbox of another graphics mode has its own stand-in, system properties are shared,
     * and the app may have started reading another sandbox's.
     */
    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("zenrafen.host", backend.url());
        AppData.host = backend.url();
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
    public static AutoCloseable down(String endpoint) throws ReflectiveOperationException {
        return serve(endpoint, real -> r -> {
            throw new java.io.IOException(endpoint + " is unreachable (test outage)");
        });
    }

    /**
     * Has the backend stand-in's endpoint answer as the given function of its real one makes it
     * (a server that answers otherwise, or late) until the returned handle is closed.
     */
    @SuppressWarnings("unchecked")
    public static AutoCloseable serve(String endpoint, java.util.function.UnaryOperator<Backend.Endpoint> how)
            throws ReflectiveOperationException {
        java.lang.reflect.Field field = Backend.class.getDeclaredField("endpoints");
        field.setAccessible(true);
        java.util.Map<String, Backend.Endpoint> endpoints = (java.util.Map<String, Backend.Endpoint>) field.get(backend());
        Backend.Endpoint real = endpoints.get(endpoint);
        endpoints.put(endpoint, how.apply(real));
        return () -> endpoints.put(endpoint, real);
    }

    /** From now on: whether the app has been handed the answer to a request to this endpoint. */
    public static BooleanSupplier answered(String endpoint) {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        AppData.getInstance().getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().startsWith(AppData.host + endpoint)) done.set(true);
        });
        return done::get;
    }

    /** Screens that called finishAffinity(), whose task below them goes too (ShadowAffinityActivity). */
    static final java.util.Set<Activity> AFFINITY_FINISHED = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The intent each screen was started with, to hand its result back against. */
    private final java.util.Map<Activity, Intent> startedWith = new java.util.HashMap<>();
    /** Outside requests (gallery, browser, share sheet, ...) the app sent, for the caller to answer. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<Activity> outsideFrom = new ArrayList<>();

    /**
     * Sets the device up as the phone the app is run on: on Wi-Fi (Robolectric's network is mobile
     * EDGE, which the card screens refuse as slow).
     */
    public static void setUpDevice() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) shadowOf(info).setConnectionType(ConnectivityManager.TYPE_WIFI);
        }
    }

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

    /** The view with this id name in an open dialog (the newest first), else in the screen in front. */
    public View view(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.zenrafen");
        if (id == 0) throw new AssertionError("no id " + idName);
        View v = find(id, null);
        if (v == null) throw new AssertionError("no view " + idName + " in " + current());
        return v;
    }

    /** The view with this id name, or else the one showing this text (a hidden one only if none shows). */
    public View viewOrText(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.zenrafen");
        View v = id == 0 ? null : find(id, null);
        if (v == null) v = find(0, name);
        if (v == null) throw new AssertionError("no view with the id or text " + name + " in " + current());
        return v;
    }

    /** In the open dialogs, newest first, then in the screen in front: by id, or else by text. */
    private View find(int id, String text) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).getWindow() != null) roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        View hidden = null;
        for (View root : roots) {
            List<View> found = new ArrayList<>();
            if (id != 0) found.add(root.findViewById(id));
            else withText(root, text, found);
            for (View v : found) {
                if (v != null && v.isShown()) return v;
                if (hidden == null) hidden = v;
            }
        }
        return hidden;
    }

    private static void withText(View v, String text, List<View> found) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) withText(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    /**
     * Taps the view with this id name, or else the one showing this text (its nearest clickable
     * parent, or the list row it is in, takes the tap, as under a finger). A hidden or disabled
     * view cannot be tapped.
     */
    public void click(String name) {
        View v = viewOrText(name);
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                tapRow((AdapterView<?>) v.getParent(), v, name);
                return;
            }
            v = (View) v.getParent();
        }
        tap(v, name);
    }

    private void tapRow(AdapterView<?> list, View row, String name) {
        if (!row.isShown()) throw new AssertionError(name + " is hidden: a finger cannot tap it");
        int position = list.getPositionForView(row);
        if (!list.performItemClick(row, position, list.getItemIdAtPosition(position))) {
            throw new AssertionError(name + " did not take the tap");
        }
        settle();
    }

    /** Taps the side-menu entry with this id name, opening the menu by its "☰ MENU" toggle when it is closed. */
    public void menu(String entry) {
        if (!view(entry).isShown()) click("☰ MENU");
        click(entry);
    }

    private void tap(View v, String name) {
        if (!v.isShown()) throw new AssertionError(name + " is hidden: a finger cannot tap it");
        if (!v.isEnabled()) throw new AssertionError(name + " is disabled: a finger cannot tap it");
        if (!v.performClick()) throw new AssertionError(name + " did not take the click");
        settle();
    }

    /**
     * Taps row position of a list, grid or recycler view (scrolled to it), or the view with this
     * id name or text inside that row (null: the row itself).
     */
    public void row(String listIdName, int position, String inside) {
        View list = view(listIdName);
        if (!list.isShown()) throw new AssertionError(listIdName + " is hidden: a finger cannot tap it");
        View row;
        if (list instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) list;
            recycler.scrollToPosition(position);
            settle();
            android.support.v7.widget.RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            row = holder == null ? null : holder.itemView;
        } else {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            adapterView.setSelection(position);
            settle();
            row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            if (row != null && inside == null && !row.isClickable()) {
                tapRow(adapterView, row, listIdName + " row " + position);
                return;
            }
        }
        if (row == null) throw new AssertionError(listIdName + " shows no row " + position);
        if (inside == null) {
            tap(row, listIdName + " row " + position);
            return;
        }
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(inside, "id", "com.zenrafen");
        View v = id == 0 ? null : row.findViewById(id);
        if (v == null) {
            List<View> found = new ArrayList<>();
            withText(row, inside, found);
            if (found.isEmpty()) throw new AssertionError("no view with the id or text " + inside + " in row " + position);
            v = found.get(0);
            for (int i = found.size() - 1; i >= 0; i--) {
                if (found.get(i).isShown()) v = found.get(i);
            }
            while (!v.isClickable() && v != row) v = (View) v.getParent();
        }
        tap(v, inside);
    }

    /** Pulls the pull-to-refresh layout with this id name down: it spins and calls its listener. */
    public void refresh(String idName) {
        android.support.v4.widget.SwipeRefreshLayout layout = (android.support.v4.widget.SwipeRefreshLayout) view(idName);
        if (!layout.isShown() || !layout.isEnabled()) throw new AssertionError(idName + " cannot be pulled");
        try {
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Clicks the button (DialogInterface.BUTTON_POSITIVE etc.) of the newest dialog open. */
    public void clickDialog(int which) {
        List<Dialog> open = dialogs();
        Dialog dialog = open.isEmpty() ? ShadowDialog.getLatestDialog() : open.get(open.size() - 1);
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

    /**
     * Picks the item at position of a list or spinner, swipes a pager to that page, or turns a
     * number picker to that value.
     */
    public void select(String idName, int position) {
        View v = view(idName);
        if (v instanceof android.support.v4.view.ViewPager) {
            ((android.support.v4.view.ViewPager) v).setCurrentItem(position);
        } else if (v instanceof android.widget.NumberPicker) {
            // A turn of the wheel sets the value and tells the listener (Robolectric's shadow keeps it).
            android.widget.NumberPicker picker = (android.widget.NumberPicker) v;
            int old = picker.getValue();
            picker.setValue(position);
            android.widget.NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
            if (listener != null && old != picker.getValue()) listener.onValueChange(picker, old, picker.getValue());
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getOnItemClickListener() != null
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

    /** The dialogs showing over the screen in front, oldest first (a closed screen's are gone). */
    public List<Dialog> dialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (!(c instanceof Activity) || c == current()) && !open.contains(d)) open.add(d);
        }
        return open;
    }

    /** The fragment shown in the container with this id name. */
    public Fragment fragment(String containerIdName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(containerIdName, "id", "com.zenrafen");
        return ((FragmentActivity) current()).getSupportFragmentManager().findFragmentById(id);
    }

    /** Toasts shown when dump() last ran. */
    private int toastsDumped;

    /** Every view with an id and its text, one a line, for reading the screen; the latest toast if new. */
    public String dump() {
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        dump(current().getWindow().getDecorView(), "", out);
        for (Dialog dialog : dialogs()) {
            if (dialog.getWindow() == null) continue;
            out.append("== dialog ").append(dialog.getClass().getSimpleName()).append('\n');
            dump(dialog.getWindow().getDecorView(), "", out);
        }
        if (ShadowToast.shownToastCount() != toastsDumped && toast() != null) out.append("== toast: ").append(toast()).append('\n');
        toastsDumped = ShadowToast.shownToastCount();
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
            if (!v.isEnabled()) out.append(" (disabled)");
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
        // As when the process ends: answers still on their way reach no later test.
        AppData.getInstance().getRequestQueue().cancelAll(request -> true);
        AppData.getInstance().getRequestQueue().stop();
    }
}
