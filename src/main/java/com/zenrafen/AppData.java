/*
 * Application subclass that, at process start, records the shared context, the backend host and
 * the card-service key, sets the default font and starts push notifications. Its static methods
 * send Volley requests through one lazily created queue, parse the JSON replies and keep the
 * results in static lists and strings that screens read later. Volley delivers replies on the main
 * thread, so the caches are written and the listeners are called there. getInstance returns null
 * before onCreate, so no request method may run earlier.
 */
package com.zenrafen;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;
import com.syleZo.MyNotificationOpenedHandler;
import com.util.AddressDetail;
import com.util.ApiNames;
import com.util.FacilitiesModel;
import com.util.RewardModel;
import com.util.RuleModel;
import com.util.StateCodeandNameBean;
import com.util.StateListner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: one request queue, the backend's base URL (the "api_host" setting, or the
 * zenrafen.host system property where a run points it elsewhere), fonts, push set-up and the caches
 * the screens share.
 */
public class AppData extends Application {

    /**
     * The application context, set in onCreate and null before it.
     */
    public static Context context;
    /**
     * The base URL that request paths are appended to, for example host + "myrewardoption".
     */
    public static String host = "";
    public static String draveMexApiKey = "";
    /**
     * The raw JSON of the last balance reply whose status was "success". It is empty until such a
     * reply arrives.
     */
    public static String rewardresponse = "";
    /** The user's rewards (redeemed, not used yet), filled by getmyRewardOption; read by checkout and the rewards screens. */
    public static ArrayList<RewardModel> rewardModelArrayList = new ArrayList<>();

    /**
     * Set in onCreate. Android creates one Application object per process, so this holds that
     * single object.
     */
    private static AppData instance;
    private RequestQueue requestQueue;
    /** Set while an upload-finished notification is showing. */
    private boolean notificationActive;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // When the zenrafen.host system property is set, it overrides the host taken from
        // resources.
        host = System.getProperty("zenrafen.host", getString(R.string.api_host));
        draveMexApiKey = getString(R.string.dravemex_api_key);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Lato-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
    }

    public static synchronized AppData getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use with the application context, so it is not tied to any
        // activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /** Removes the upload-finished notification (id 108) once the user is back. */
    public void cacelnotification() {
        // Cancels only if activenotification was called since the last cancel. Repeated calls
        // after that do nothing.
        if (notificationActive) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(108);
            notificationActive = false;
        }
    }

    public void activenotification() {
        notificationActive = true;
    }

    /** Logs the signing key hash that Facebook log-in asks to be registered. */
    public static void getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) return;
            for (Signature signature : info.signatures) {
                // Each signing certificate is hashed with SHA-1 and logged in Base64, one log line
                // per signature.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyBoardFromView(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View is used in its place.
        if (view == null) view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps a card charge (DRAVEMEX_PAYMENT_URL's answer) in the "TransactionDetail" preferences,
     * which the checkout sends with OTHER_PAY_URL and then clears: transaction_id, transaction_tag,
     * type, card_holder, card_number, exp_date (a key the answer lacks is stored empty).
     */
    public static void saveToPreferences(Context context, JSONObject answer) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("TransactionDetail", Context.MODE_PRIVATE).edit();
        // This is a fixed set of keys, and every key is written even when the answer lacks it. So
        // values from an earlier charge never remain.
        for (String key : new String[]{"transaction_id", "transaction_tag", "type", "card_holder", "card_number", "exp_date"}) {
            editor.putString(key, answer.optString(key, ""));
        }
        // apply writes to disk asynchronously, but the new values are visible to readers at once.
        editor.apply();
    }

    /**
     * The US states of the billing-address picker (assets/info.json, "States": STATE and CODE),
     * read off the main thread and handed to the listener on it; onError when they cannot be read.
     */
    public static void getAllState(final Context context, final StateListner listner) {
        // The Handler is bound to the main looper, so the listener runs on the UI thread while the
        // file is read and parsed on the worker thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JSONArray states = readStates(context);
                final ArrayList<StateCodeandNameBean> list = new ArrayList<>();
                for (int i = 0; i < states.length(); i++) {
                    StateCodeandNameBean state = new StateCodeandNameBean();
                    state.setStateCode(states.getJSONObject(i).getString("CODE"));
                    state.setStateName(states.getJSONObject(i).getString("STATE"));
                    list.add(state);
                }
                // The list keeps the entries in file order, and each bean pairs one entry's CODE
                // and STATE.
                main.post(() -> listner.onSucess(list));
            } catch (Exception e) {
                // Any I/O or JSON failure, including a missing "States" key, reaches the listener
                // as a VolleyError that wraps the cause.
                main.post(() -> listner.onError(new VolleyError(e)));
            }
        }).start();
    }

    /** The "States" of assets/info.json: STATE (the name) and CODE of each. */
    static JSONArray readStates(Context context) throws IOException, JSONException {
        // try-with-resources closes the asset stream even when reading or parsing fails.
        try (InputStream in = context.getAssets().open("info.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            // The bytes are decoded as UTF-8 only after every chunk is read, so a multi-byte
            // character split across two 8 KB reads is decoded whole.
            return new JSONObject(out.toString("UTF-8")).getJSONArray("States");
        }
    }

    /**
     * The user's contacts and PeliPAL contacts (GET_ADDRESS_URL), replaced by every findaddress
     * that succeeds; the screens show and select from it.
     */
    public static ArrayList<AddressDetail> addressDetailArrayList = new ArrayList<>();
    /** The facilities of SEARCH_FACILITY_URL; null until they are first loaded. */
    public static ArrayList<FacilitiesModel> appfacility;

    /**
     * Loads the user's contacts (then the PeliPAL contacts) into addressDetailArrayList, then tells
     * the listener, which may be null: onSucess(response, message, the list).
     */
    public static void findaddress(final Context context, final String userid, final AddressListner listner) {
        StringRequest request = new StringRequest(
                Request.Method.POST, ApiNames.GET_ADDRESS_URL, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // A reply whose success is not T goes to the listener as an error carrying the
                // server's message, and the cached list is left untouched.
                if (!object.getString("success").equalsIgnoreCase("T")) {
                    if (listner != null) listner.onError(new VolleyError(object.optString("message")));
                    return;
                }
                ArrayList<AddressDetail> list = parseContacts(object.getJSONArray("addresses"), false);
                if (object.has("pelipals")) {
                    JSONArray pelipals = object.getJSONArray("pelipals");
                    // The selected contact comes first, whichever list it is in.
                    boolean pelipalSelected = pelipals.length() > 0 && pelipals.getJSONObject(0).optString("LASTSELECTED").equals("1");
                    // Example: take contacts C1, C2 and PeliPALs P1, P2, P3. If P1 has
                    // LASTSELECTED "1" the list becomes P1, P2, P3, C1, C2; otherwise it is C1,
                    // C2, P1, P2, P3. Only the first PeliPAL entry is checked.
                    list.addAll(pelipalSelected ? 0 : list.size(), parseContacts(pelipals, true));
                }
                // The shared list is cleared and refilled in place rather than replaced, so
                // holders of this same list object see the new contents. This happens only after
                // the whole reply has parsed, so a parse error keeps the old contacts.
                addressDetailArrayList.clear();
                addressDetailArrayList.addAll(list);
                // The listener receives the shared list itself.
                if (listner != null) listner.onSucess(response, object.optString("message"), addressDetailArrayList);
            } catch (JSONException e) {
                e.printStackTrace();
                // JSON errors reach the listener as a ParseError.
                if (listner != null) listner.onError(new ParseError(e));
            }
        }, error -> {
            if (listner != null) listner.onError(error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("USER_ID", userid);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        getInstance().getRequestQueue().add(request);
    }

    /**
     * Lists the user's PeliPAL contacts (get) or first adds the one with that PeliPAL number, then
     * tells the listener onSucess(success, total, the list). A refusal shows the server's message.
     */
    public static void GetandAddPelipalContact(final Context context, final String userid, final String pelipalNo,
                                               final boolean isGet, final AddressListner listner) {
        StringRequest request = new StringRequest(
                Request.Method.POST, host + "pelipalcontact", response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("success").equalsIgnoreCase("T")) {
                    // Unlike findaddress, this result is not stored in addressDetailArrayList, and
                    // every parsed entry is marked as a PeliPAL contact. The listener is called
                    // without a null check, so callers must pass one.
                    listner.onSucess(object.getString("success"), object.optString("totalcontact"),
                            parseContacts(object.getJSONArray("contacts"), true));
                } else {
                    // A refusal both shows the server's message as a toast and reports an error to
                    // the listener.
                    Toast.makeText(context, object.optString("message"), Toast.LENGTH_SHORT).show();
                    listner.onError(new VolleyError(object.optString("message")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listner.onError(new ParseError(e));
            }
        }, listner::onError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("USER_ID", userid);
                params.put("TYPE", isGet ? "get" : "add");
                params.put("PELIPAL_NO", pelipalNo);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        getInstance().getRequestQueue().add(request);
    }

    /** One contact per entry: the keys of GET_ADDRESS_URL's "addresses". */
    private static ArrayList<AddressDetail> parseContacts(JSONArray array, boolean pelipal)
            throws JSONException {
        ArrayList<AddressDetail> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getString throws on any missing key, so one incomplete entry makes the whole list
            // fail to parse.
            JSONObject obj = array.getJSONObject(i);
            AddressDetail detail = new AddressDetail();
            detail.setAddressid(obj.getString("ID"));
            detail.setName(obj.getString("NAME"));
            detail.setInmate(obj.getString("INMATE"));
            detail.setImagepath(obj.getString("IMAGE"));
            detail.setAddress1(obj.getString("ADDRESS_1"));
            detail.setAddress2(obj.getString("ADDRESS_2"));
            detail.setAddress3(obj.getString("ADDRESS_3"));
            detail.setCity(obj.getString("CITY"));
            detail.setState(obj.getString("STATE"));
            detail.setZip(obj.getString("ZIP"));
            detail.setFacilityid(obj.getString("FACILITY_ID"));
            // When FACILITY_ID is "0", FACILITY_INFO is not read and the facility fields stay
            // unset. Any other id requires FACILITY_INFO to be present.
            if (!detail.getFacilityid().equals("0")) {
                JSONObject facility = obj.getJSONObject("FACILITY_INFO");
                detail.setFacilityname(facility.getString("name"));
                detail.setFacilitycity(facility.getString("city"));
                detail.setFacilitystate(facility.getString("state"));
            }
            detail.setPelipalContact(pelipal);
            list.add(detail);
        }
        return list;
    }

    /** Reloads appfacility from SEARCH_FACILITY_URL (kept as it was when the load fails). */
    public static void loadnetworkdata() {
        StringRequest request = new StringRequest(
                Request.Method.GET, ApiNames.SEARCH_FACILITY_URL, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // A reply that is not a success leaves appfacility as it was.
                if (!object.getString("success").equalsIgnoreCase("T")) return;
                ArrayList<FacilitiesModel> facilities = new ArrayList<>();
                JSONArray data = object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    // rules stays null for a facility without a "rules" key, and becomes an empty
                    // list for an empty array.
                    ArrayList<RuleModel> rules = null;
                    if (c.has("rules")) {
                        rules = new ArrayList<>();
                        JSONArray array = c.getJSONArray("rules");
                        for (int k = 0; k < array.length(); k++) {
                            JSONObject rule = array.getJSONObject(k);
                            rules.add(new RuleModel(rule.getString("rule_name"), rule.getString("app_text"), rule.getString("image")));
                        }
                    }
                    FacilitiesModel facility = new FacilitiesModel(c.getString("ID"), c.getString("city"),
                            c.getString("name"), c.getString("note"), c.getString("number_of_photos"), rules,
                            c.getString("state"), c.getString("tags"));
                    // Any suggest value other than "0" marks the facility as a suggestion. That in
                    // turn requires address1, address2, address3 and zipcode to be present.
                    facility.setIssuggestion(!c.getString("suggest").equals("0"));
                    if (facility.issuggestion()) {
                        facility.setAddress1(c.getString("address1"));
                        facility.setAddress2(c.getString("address2"));
                        facility.setAddress3(c.getString("address3"));
                        facility.setZip(c.getString("zipcode"));
                    }
                    facilities.add(facility);
                }
                // The new list is assigned whole only after every entry has parsed, so readers
                // never see a half-filled list. A JSON error keeps the old list.
                appfacility = facilities;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace);
        // Network errors are only logged, and appfacility keeps its previous value.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        getInstance().getRequestQueue().add(request);
    }

    /**
     * Asks the loyalty service (served at host) for the user's PeliPOINTS balance and
     * transactions. A "success" reply is kept in rewardresponse, which the rewards hub reads.
     */
    public static void checkBalance(final String userid, final RewardListner listner) {
        StringRequest request = new StringRequest(
                Request.Method.POST, host + "api.php", response -> {
            try {
                // Only a status of "success" updates rewardresponse. The listener gets the raw
                // reply either way, even one that does not parse.
                if (new JSONObject(response).getString("status").equals("success")) {
                    rewardresponse = response;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listner.onSucess(response);
        }, listner::onError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", "YOUR_USER_ID");
                params.put("user_password", "YOUR_USER_PASSWORD");
                params.put("type", "balance");
                params.put("account_id", "YOUR_ACCOUNT_ID");
                params.put("campaign_id", "YOUR_CAMPAIGN_ID");
                // The user is identified to the loyalty service by their id, sent as code.
                params.put("code", userid);
                params.put("output", "JSON");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        getInstance().getRequestQueue().add(request);
    }

    /**
     * Loads the rewards the user holds into rewardModelArrayList (replacing what it held), then
     * tells the listener, which may be null.
     */
    public static void getmyRewardOption(final AvailableRewardListner listner, final String userid) {
        StringRequest request = new StringRequest(
                Request.Method.POST, host + "myrewardoption", response -> {
            ArrayList<RewardModel> rewards = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(response);
                // When success is not T, the list stays empty and still replaces
                // rewardModelArrayList, so a refusal clears the cached rewards.
                if (object.getString("success").equalsIgnoreCase("T")) {
                    JSONArray data = object.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject reward = data.getJSONObject(i);
                        // photo_count arrives as a string and is parsed. A non-number throws, and
                        // like any exception here it leaves rewardModelArrayList unchanged.
                        rewards.add(new RewardModel(reward.getString("ID"), reward.getString("title"),
                                reward.getString("type"), Integer.parseInt(reward.getString("photo_count"))));
                    }
                }
                rewardModelArrayList.clear();
                rewardModelArrayList.addAll(rewards);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener is called even after a parse failure, with whatever the shared list
            // holds at that point.
            if (listner != null) listner.onSucess(rewardModelArrayList);
        }, error -> {
            if (listner != null) listner.onError(error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("USER_ID", userid);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        getInstance().getRequestQueue().add(request);
    }
}
