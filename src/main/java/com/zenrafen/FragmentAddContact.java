/*
 * Collects the facility and mailing address for a contact, checks the form, and passes the filled
 * Contact_User_Data to ConfirmContactFragment, which later calls saveContact to send it. The
 * facility list is fetched on a background thread into AppData.appfacility when that list is null,
 * and it feeds the autocomplete in the facility pop-up. Picking a facility marked as a suggestion
 * can prefill the address fields. State names and codes are read from an asset into two lists kept
 * at matching positions, so the form shows names while requests carry codes. The Submit handler
 * fills the string fields that the save requests send, so it must run before saveContact.
 */
package com.zenrafen;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.BookAutoCompleteAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnevan.BaseContactFragment;
import com.model.Contact_User_Data;
import com.util.AddressDetail;
import com.util.ApiNames;
import com.util.FacilitiesModel;
import com.util.Methods;
import com.util.RuleModel;
import com.util.SessionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAddContact extends BaseContactFragment {
    /**
     * Optional file sent as the "fileName" part of both save requests. It is left out of the
     * request when null.
     */
    File finalFile;
    private Button Submit;
    private ImageView circleImageView;
    private String Edit_image;
    /**
     * Shows the chosen facility's name. When no facility was picked from the list, its text is
     * treated as a typed facility name.
     */
    private TextView tvBookTitle;
    /**
     * Sent as FACILITY_ID. It is set when a list item is picked, when a typed name matches the
     * list, or from the add-facility response.
     */
    private String facilityid;
    /**
     * Autocomplete field inside the facility pop-up. It is replaced each time the pop-up is built.
     */
    private DelayAutoCompleteTextView bookTitle;
    /**
     * Facility picked from the pop-up. It is null until an item is picked, and the pop-up's clear
     * button resets it. Submit uses it directly when it has an id.
     */
    private FacilitiesModel book;
    private ArrayAdapter arrayAdapter;
    /**
     * State names. Index i here pairs with index i in country_code, so a name found at index 5 has
     * its code at index 5.
     */
    private ArrayList<String> country = new ArrayList<>();
    private ArrayList<String> country_code = new ArrayList<>();
    private EditText Address_1;
    private EditText Address_line2;
    private EditText Address_line3;
    private AutoCompleteTextView State_edit;
    private EditText City_add;
    private EditText Zip;
    private int result = -1;
    private SessionManager sessionManager;
    /**
     * When non-empty, saveContact updates the existing address instead of adding one.
     */
    String AddressID;
    /**
     * This and the next five fields hold the trimmed form values captured by Submit. The save
     * tasks read them later, on a background thread.
     */
    private String strAddress_1;
    private String strAddress_line2;
    private String strAddress_line3;
    private String strState_edi;
    private String strcity_add;
    private String strzip;
    /**
     * Current facility pop-up. The background fetch attaches its adapter only while this dialog is
     * showing.
     */
    private Dialog selectFacilityDialog;
    /**
     * Key under which newInstance stores the contact.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private BookAutoCompleteAdapter bookAutoCompleteAdapter;
    Contact_User_Data contact_user_data;

    static {
        // Runs once when the class loads. It lets AppCompat inflate vector drawables from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Stores the contact in the arguments Bundle, so it survives fragment recreation.
     * getBundleData reads it back in onViewCreated.
     */
    public static FragmentAddContact newInstance(Contact_User_Data contact_user_data) {
        FragmentAddContact fragment = new FragmentAddContact();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, contact_user_data);
        fragment.setArguments(args);


        return fragment;
    }

    /**
     * Leaves contact_user_data unchanged when there are no arguments or the key is absent.
     */
    void getBundleData() {
        if (getArguments() == null)
            return;

        Bundle bundle = getArguments();
        if (bundle.containsKey(ARG_PARAM1)) {
            contact_user_data = bundle.getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here, after onCreateView has returned. contact_user_data is therefore
        // still null while the view is built, and is first used just below.
        getBundleData();
        // The facility and the address already chosen (or those of the contact being edited).
        if (contact_user_data != null) {
            // Keeping the contact's facility lets Submit take the direct path without reopening
            // the pop-up.
            book = contact_user_data.getFacility_data();
            tvBookTitle.setText(contact_user_data.getFacilityData());
            Address_1.setText(contact_user_data.getAddress1());
            Address_line2.setText(contact_user_data.getAddress2());
            Address_line3.setText(contact_user_data.getAddress3());
            City_add.setText(contact_user_data.getCity());
            // The contact stores a state code, which is mapped back to its name through the paired
            // lists. A code that is not in the list leaves the state field empty.
            if (country_code.contains(contact_user_data.getState()))
                State_edit.setText(country.get(country_code.indexOf(contact_user_data.getState())));
            Zip.setText(contact_user_data.getZipCode());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_contact, container, false);
        // Created before the listeners below, which read the login id from it when a request is
        // built.
        sessionManager = new SessionManager(cActivity);
        // The scroll view belongs to the host activity, not to this layout. The listener removes
        // itself after the first layout pass, so the form opens at the top and stays where scrolled.
        final NestedScrollView scrollView = getActivity().findViewById(R.id.nestedscrollview);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scrollView.scrollTo(0, 0);
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                    }
                }
        );

        TextView searchHint = rootView.findViewById(R.id.searchhint);
        Typeface italic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Italic.ttf");
        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");


        SpannableStringBuilder cs = new SpannableStringBuilder("SEARCH BY CITY and select facility");
        // "SEARCH BY CITY" covers indexes 0 to 14 and gets the regular face. The remaining 20
        // characters, indexes 14 to 34, get italic; 34 is the full length.
        cs.setSpan(new CustomTypefaceSpan("", regular), 0, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        cs.setSpan(new CustomTypefaceSpan("", italic), 14, 34, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        searchHint.setText(cs);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Italic.ttf");
        Submit = rootView.findViewById(R.id.submit);

        // Starts the fetch early, so the list may already be cached when the user opens the
        // pop-up.
        if (AppData.appfacility == null)
            loadnetworkdata();


        tvBookTitle = rootView.findViewById(R.id.tvBookTitle);
        tvBookTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppData.hideKeyBoardFromView(getActivity());
                Methods.avoidDoubleClicks(view);
                // Each tap builds a fresh pop-up, and showSelectFacilityPopUp dismisses any one
                // still showing.
                showSelectFacilityPopUp();
            }
        });

        SpannableStringBuilder cs1 = new SpannableStringBuilder("Inmate Mailing Address 2 (optional)");
        cs1.setSpan(new CustomTypefaceSpan("", font), 25, 35, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView t = rootView.findViewById(R.id.addresstext2);
        t.setText(cs1);
        SpannableStringBuilder cs1a = new SpannableStringBuilder("Inmate Mailing Address 3 (optional)");
        cs1a.setSpan(new CustomTypefaceSpan("", font), 25, 35, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView t1 = rootView.findViewById(R.id.addresstext3);
        t1.setText(cs1a);
        Address_1 = rootView.findViewById(R.id.address_1);
        Address_line2 = rootView.findViewById(R.id.addreline2);
        Address_line3 = rootView.findViewById(R.id.address_line3);
        State_edit = rootView.findViewById(R.id.state_edit);
        // Clearing first keeps the lists from gaining duplicates when the view is built again on
        // the same instance.
        country.clear();
        country_code.clear();
        try {
            // Any failure here is caught and only printed. That includes the asset being
            // unreadable, in which case loadJSONFromAsset returns null and parsing throws. The
            // lists then keep whatever pairs were added before the failure.
            JSONObject obj = new JSONObject(loadJSONFromAsset());


            JSONArray contacts = obj.getJSONArray("States");

            // state names and their codes, kept at matching positions
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject c = contacts.getJSONObject(i);


                country.add(c.getString("STATE"));
                country_code.add(c.getString("CODE"));


            }
            Log.e("country", country.toString());
            Log.e("code", country_code.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        City_add = rootView.findViewById(R.id.city);
        Zip = rootView.findViewById(R.id.zipcode);

        // Typed suggestions come from the same name list that the picker and the validation use.
        arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, country);
        State_edit.setOnClickListener(v -> openStatePicker(cActivity, country, State_edit, country_code));

        // Suggestions appear after the first typed character.
        State_edit.setThreshold(1);
        State_edit.setAdapter(arrayAdapter);


        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed values are stored in fields because the save tasks send them after this
                // handler returns.
                strAddress_1 = Address_1.getText().toString().trim();
                strAddress_line2 = Address_line2.getText().toString().trim();
                strAddress_line3 = Address_line3.getText().toString().trim();
                strState_edi = State_edit.getText().toString().trim();
                strcity_add = City_add.getText().toString().trim();
                strzip = Zip.getText().toString().trim();

                if (strAddress_1.isEmpty()) {
                    Address_1.setError("Please enter your address");
                    Address_1.requestFocus();


                } else if (strcity_add.isEmpty()) {
                    City_add.setError("Please enter your City");
                    City_add.requestFocus();

                } else if (!country.contains(State_edit.getText().toString().trim())) {
                    State_edit.setError("Please enter your State");
                    State_edit.requestFocus();

                } else {
                    try {
                        // Direct path: a facility picked from the list, or carried over from the
                        // contact, supplies both the id and the facility data.
                        if (book != null && book.getId() != null) {
                            facilityid = book.getId();
                            contact_user_data.setFacility_id(facilityid);
                            contact_user_data.setAddress1(Address_1.getText().toString().trim());
                            contact_user_data.setAddress2(Address_line2.getText().toString().trim());
                            contact_user_data.setAddress3(Address_line3.getText().toString().trim());
                            contact_user_data.setCity(strcity_add);
                            // Name to code through the paired lists. If the name sits at index 3
                            // in country, the code is taken from index 3 in country_code.
                            // Validation above ensures indexOf is not -1.
                            String loc_state_code = country_code.get(country.indexOf(State_edit.getText().toString().trim()));
                            contact_user_data.setState(loc_state_code);
                            contact_user_data.setZipCode(Zip.getText().toString().trim());
                            contact_user_data.setFacilityData(tvBookTitle.getText().toString());
                            contact_user_data.setFacility_data(book);

                            cActivity.pushFragmentIgnoreCurrent(ConfirmContactFragment.newInstance(contact_user_data), 3);

                        } else {
                            // With no usable picked facility, an empty title blocks submission.
                            // Otherwise the typed title is looked up by name.
                            if (tvBookTitle.getText().toString().isEmpty()) {
                                tvBookTitle.setError("please enter facility");
                            } else {

                                // Here the title is matched against the adapter's strings: the
                                // first entry whose label ("name, city, state") or name is the
                                // title, ignoring case, wins. The matching index is then used
                                // directly in AppData.appfacility, so the adapter's array must
                                // keep the same order as that list.
                                String[] labels = bookAutoCompleteAdapter.getStringarray();
                                String typedName = tvBookTitle.getText().toString();
                                for (int i = 0; i < labels.length; i++) {


                                    // Index i is used both for the adapter's label array and for
                                    // AppData.appfacility.
                                    if (labels[i].equalsIgnoreCase(typedName) || AppData.appfacility.get(i).getName().equalsIgnoreCase(typedName)) {
                                        contact_user_data.setAddress1(strAddress_1);
                                        contact_user_data.setAddress2(Address_line2.getText().toString().trim());
                                        contact_user_data.setAddress3(Address_line3.getText().toString().trim());
                                        contact_user_data.setCity(strcity_add);
                                        String loc_state_code = country_code.get(country.indexOf(State_edit.getText().toString().trim()));

                                        contact_user_data.setState(loc_state_code);
                                        contact_user_data.setZipCode(Zip.getText().toString().trim());
                                        contact_user_data.setFacilityData(typedName);
                                        facilityid = AppData.appfacility.get(i).getId();
                                        contact_user_data.setFacility_id(facilityid);
                                        // On this path book is null or has no id, so the id comes
                                        // from the matched list entry and not from book.
                                        contact_user_data.setFacility_data(book);


                                        cActivity.pushFragmentIgnoreCurrent(ConfirmContactFragment.newInstance(contact_user_data), 3);
                                        // Returning here stops the fallback below from running
                                        // after a match.
                                        return;


                                    }

                                }

                                // no known facility matched the typed name
                                contact_user_data.setAddress1(Address_1.getText().toString().trim());
                                contact_user_data.setAddress2(Address_line2.getText().toString().trim());
                                contact_user_data.setAddress3(Address_line3.getText().toString().trim());
                                contact_user_data.setCity(strcity_add);
                                String loc_state_code = country_code.get(country.indexOf(State_edit.getText().toString().trim()));
                                contact_user_data.setState(loc_state_code);
                                contact_user_data.setZipCode(Zip.getText().toString().trim());
                                contact_user_data.setFacilityData(typedName);
                                contact_user_data.setFacility_data(book);
                                // "0" marks a facility the server does not know yet. saveContact
                                // checks for it and posts the facility before saving the address.
                                contact_user_data.setFacility_id("0");

                                cActivity.pushFragmentIgnoreCurrent(ConfirmContactFragment.newInstance(contact_user_data), 3);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }
        });
        return rootView;
    }

    /**
     * ConfirmContactFragment calls this once the user confirms (it sets finalFile and AddressID):
     * an edit updates the contact, a facility known only by its typed name is added first, else the
     * contact is saved.
     */
    void saveContact() {
        // AddressID is checked first, so an edit takes the update path even when the facility id
        // is "0".
        if (AddressID != null && !AddressID.isEmpty()) new Editaddress().execute();
        else if ("0".equals(contact_user_data.getFacility_id())) sendrequst();
        else new FullAddress().execute();
    }

    /**
     * Fetches the facility list on a new thread and parses it into FacilitiesModel objects. It
     * then publishes the list to AppData.appfacility and posts to the UI thread to attach the
     * adapter if the pop-up is open.
     */
    private void loadnetworkdata() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(ApiNames.SEARCH_FACILITY_URL);
                    System.out.println("!@@@u = " + u);
                    URLConnection conn = u.openConnection();


                    // Connecting and reading may each wait up to 20 seconds before throwing into
                    // the outer catch.
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));


                    StringBuilder response = new StringBuilder();
                    String line = "";
                    // readLine drops line breaks. The joined text still parses because JSON treats
                    // line breaks as whitespace.
                    while ((line = bufferedReader.readLine()) != null) {
                        response.append(line);
                    }
                    bufferedReader.close();
                    JSONObject json = new JSONObject(response.toString());
                    System.out.println("!@@@response = " + json);

                    try {
                        ArrayList<FacilitiesModel> facilities = new ArrayList<>();
                        Log.e("res", "come");

                        // Only a "T" success value, in any case, replaces the cached list. Any
                        // other value leaves AppData.appfacility unchanged.
                        if (json.getString("success").equalsIgnoreCase("T")) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Both branches build the same model. They differ only in that the
                                // rules array becomes RuleModel objects when present, and null
                                // otherwise.
                                if (jsonObject.has("rules")) {
                                    ArrayList<RuleModel> rules = new ArrayList<>();
                                    JSONArray jsonRules = jsonObject.getJSONArray("rules");
                                    for (int ik = 0; ik < jsonRules.length(); ik++) {
                                        JSONObject jsonRule = jsonRules.getJSONObject(ik);
                                        RuleModel ruleModel = new RuleModel(jsonRule.getString("rule_name"), jsonRule.getString("app_text"), jsonRule.getString("image"));
                                        rules.add(ruleModel);
                                    }
                                    FacilitiesModel facility = new FacilitiesModel(jsonObject.getString("ID"), jsonObject.getString("city"), jsonObject.getString("name"), jsonObject.getString("note"), jsonObject.getString("number_of_photos"), rules, jsonObject.getString("state"), jsonObject.getString("tags"));
                                    // A "suggest" value of "0" means no mailing address is read.
                                    // Any other value also reads the address fields that the
                                    // pop-up uses for prefilling.
                                    if (jsonObject.getString("suggest").equals("0")) {
                                        facility.setIssuggestion(false);
                                    } else {
                                        facility.setIssuggestion(true);
                                        facility.setAddress1(jsonObject.getString("address1"));
                                        facility.setAddress2(jsonObject.getString("address2"));
                                        facility.setAddress3(jsonObject.getString("address3"));
                                        facility.setZip(jsonObject.getString("zipcode"));


                                    }
                                    facilities.add(facility);


                                } else {
                                    FacilitiesModel facility = new FacilitiesModel(jsonObject.getString("ID"), jsonObject.getString("city"), jsonObject.getString("name"), jsonObject.getString("note"), jsonObject.getString("number_of_photos"), null, jsonObject.getString("state"), jsonObject.getString("tags"));
                                    if (jsonObject.getString("suggest").equals("0")) {
                                        facility.setIssuggestion(false);
                                    } else {
                                        facility.setIssuggestion(true);
                                        facility.setAddress1(jsonObject.getString("address1"));
                                        facility.setAddress2(jsonObject.getString("address2"));
                                        facility.setAddress3(jsonObject.getString("address3"));
                                        facility.setZip(jsonObject.getString("zipcode"));


                                    }
                                    facilities.add(facility);

                                }


                            }
                            // The list is assigned only after every entry is parsed. A parse
                            // failure part way through therefore leaves the previous list in
                            // place.
                            AppData.appfacility = facilities;
                            Log.e("facilitysize", "" + AppData.appfacility.size());

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // When the pop-up is closed, the adapter is not needed now.
                                    // The next showSelectFacilityPopUp builds one from
                                    // AppData.appfacility.
                                    if (selectFacilityDialog != null && selectFacilityDialog.isShowing() && bookTitle != null && AppData.appfacility != null) {
                                        bookAutoCompleteAdapter = new BookAutoCompleteAdapter(getActivity(), bookTitle, AppData.appfacility);
                                        bookTitle.setAdapter(bookAutoCompleteAdapter);
                                    }
                                }
                            });


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    // Reached on connection, read or top-level parse failures. The toast is shown
                    // only while the fragment is still attached to an activity.
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(() -> Toast.makeText(activity, "no network available", Toast.LENGTH_SHORT).show());
                }


            }
        });

        thread.start();
    }

    /**
     * Posts the typed facility name, city and state code. On success it stores the new facility id
     * and continues with FullAddress. On an error or a failed parse, it only dismisses the
     * progress dialog.
     */
    private void sendrequst() {
        // A non-cancelable dialog blocks input until a response or error arrives.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "", false, false);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiNames.ADD_FACILITY_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing())
                            if (progressDialog.getWindow() != null)
                                progressDialog.dismiss();

                        Log.e("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Called before the success check, so it runs on every parsable
                            // response.
                            AppData.loadnetworkdata();
                            if (jsonObject.getString("success").equalsIgnoreCase("T")) {
                                JSONObject facilityInfo = jsonObject.getJSONObject("FACILITY_INFO");
                                // FullAddress reads this field when it sends FACILITY_ID, so it
                                // must be set before the task starts.
                                facilityid = "" + facilityInfo.getString("ID");
                                contact_user_data.setFacility_id(facilityid);
                                new FullAddress().execute();


                            }


                        } catch (Exception e) {

                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing())
                            if (progressDialog.getWindow() != null)
                                progressDialog.dismiss();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("USER_ID", sessionManager.getloginid());
                params.put("NAME", tvBookTitle.getText().toString());
                params.put("CITY", City_add.getText().toString());
                params.put("STATE", country_code.get(country.indexOf(State_edit.getText().toString().trim())));

                //returning parameters
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        // Zero retries with a 30 second timeout gives a single attempt. The backoff multiplier of
        // 1.0 has nothing to act on.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        stringRequest.setRetryPolicy(policy);
        AppData.getInstance().getRequestQueue().add(stringRequest);

    }

    /**
     * Reads the "info.json" asset as UTF-8 text, or returns null on any error.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("info.json");

            int size = is.available();

            // The buffer is sized from available() and filled by one read call.
            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }
        return json;
    }

    /**
     * Update request. Its field initializers run when saveContact constructs it on the UI thread,
     * so the progress dialog appears at construction.
     */
    private class Editaddress extends AsyncTask<String, String, String> {
        /**
         * Taken from the view when the task is created, so the background step reads only this
         * string.
         */
        final String stateCode = country_code.get(country.indexOf(State_edit.getText().toString().trim()));
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "", false, false);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        @Override
        protected String doInBackground(String... resource) {
            if (!isCancelled()) {
                FileBody bin = null;
                if (finalFile != null) {
                    bin = new FileBody(finalFile);
                }

                MultipartEntity reqEntity = new MultipartEntity();
                if (bin != null) {
                    reqEntity.addPart("fileName", bin);


                }
                try {
                    reqEntity.addPart("USER_ID", new StringBody(sessionManager.getloginid()));
                    // A non-empty ADDRESS_ID makes this an update. FullAddress sends an empty one.
                    reqEntity.addPart("ADDRESS_ID", new StringBody(AddressID));
                    reqEntity.addPart("NAME", new StringBody(contact_user_data.getName()));
                    reqEntity.addPart("INMATE", new StringBody(contact_user_data.getInmate()));
                    reqEntity.addPart("FACILITY_ID", new StringBody(facilityid));
                    reqEntity.addPart("ADDRESS_1", new StringBody(strAddress_1));
                    reqEntity.addPart("ADDRESS_2", new StringBody(strAddress_line2));
                    reqEntity.addPart("ADDRESS_3", new StringBody(strAddress_line3));
                    reqEntity.addPart("STATE", new StringBody(stateCode));
                    reqEntity.addPart("CITY", new StringBody(strcity_add));
                    reqEntity.addPart("ZIP", new StringBody(strzip));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost post = new HttpPost(ApiNames.ADD_ADDRESS_URL);
                    post.setEntity(reqEntity);
                    // The body is returned only on HTTP 200. Another status falls through to null,
                    // and an exception returns its text.
                    HttpResponse response = httpClient.execute(post);
                    int respStatus = response.getStatusLine().getStatusCode();
                    if (respStatus == HttpStatus.SC_OK) {
                        String responseStr = EntityUtils.toString(response.getEntity());
                        return responseStr;

                    }
                } catch (Exception e) {
                    return e.toString();
                }


            }

            // A null or non-JSON result makes the parse in onPostExecute throw, which shows the
            // toast.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing())
                if (progressDialog.getWindow() != null)
                    progressDialog.dismiss();
            Log.e("response", "" + result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Compared with equals, so only an upper-case "T" counts here. Any other value
                // dismisses the progress dialog and shows nothing more.
                if (jsonObject.getString("success").equals("T")) {

                    //Display success message
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Not cancelable, so the activity ends only through OK. OK reports RESULT_OK
                    // to the caller and then finishes.
                    builder.setMessage("Your contact has been updated.").setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.cancel();
                            FragmentAddContact.this.getActivity().setResult(Activity.RESULT_OK);
                            cActivity.finish();

                        }
                    });
                    AlertDialog alert = builder.create();
                    if (alert.getWindow() != null)
                        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    alert.show();

                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), "no network available", Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }

        }


    }

    /**
     * Adds a new address. It sends an empty ADDRESS_ID and the facilityid set earlier, by a pick,
     * a name match or sendrequst.
     */
    private class FullAddress extends AsyncTask<String, String, String> {
        final String stateCode = country_code.get(country.indexOf(State_edit.getText().toString().trim()));
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "", false, false);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        @Override
        protected String doInBackground(String... resource) {
            if (!isCancelled()) {
                FileBody bin = null;
                if (finalFile != null) {
                    bin = new FileBody(finalFile);
                }

                MultipartEntity reqEntity = new MultipartEntity();
                if (bin != null) {
                    reqEntity.addPart("fileName", bin);


                }
                try {
                    reqEntity.addPart("USER_ID", new StringBody(sessionManager.getloginid()));
                    reqEntity.addPart("ADDRESS_ID", new StringBody(""));
                    reqEntity.addPart("NAME", new StringBody(contact_user_data.getName()));
                    reqEntity.addPart("INMATE", new StringBody(contact_user_data.getInmate()));
                    reqEntity.addPart("FACILITY_ID", new StringBody(facilityid));
                    reqEntity.addPart("ADDRESS_1", new StringBody(strAddress_1));
                    reqEntity.addPart("ADDRESS_2", new StringBody(strAddress_line2));
                    reqEntity.addPart("ADDRESS_3", new StringBody(strAddress_line3));
                    reqEntity.addPart("STATE", new StringBody(stateCode));
                    reqEntity.addPart("CITY", new StringBody(strcity_add));
                    reqEntity.addPart("ZIP", new StringBody(strzip));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost post = new HttpPost(ApiNames.ADD_ADDRESS_URL);
                    post.setEntity(reqEntity);
                    HttpResponse response = httpClient.execute(post);
                    int respStatus = response.getStatusLine().getStatusCode();
                    if (respStatus == HttpStatus.SC_OK) {
                        String responseStr = EntityUtils.toString(response.getEntity());
                        if (responseStr == null)
                            return "";
                        else
                            return responseStr;

                    }
                } catch (Exception e) {
                    return e.toString();
                }


            }

            // "" fails JSON parsing in onPostExecute, which routes non-200 and cancelled runs to
            // the toast.
            return "";

        }

        @Override
        protected void onPostExecute(String result) {
            // On success the progress dialog stays up until the address lookup answers.
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("success").equals("T")) {
                    // Chooses between the follow-up dialog, with its photo and main menu choices,
                    // and a plain saved message.
                    if (ContactActivity.moveforward) {
                        AppData.findaddress(getActivity(), sessionManager.getloginid(), new AddressListner() {
                            @Override
                            public void onSucess(String response, String message, ArrayList<AddressDetail> addressDetails) {
                                // The progress dialog is dismissed here only when the lookup
                                // succeeds.
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                final View v = inflater.inflate(R.layout.dialoglay, null);
                                builder.setView(v);

                                v.findViewById(R.id.sendphoto).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the upload screen and finishes the host activity,
                                        // so Back does not return to this form.
                                        Intent intent = new Intent(getActivity(),
                                                UploadActivity.class);
                                        startActivity(intent);
                                        cActivity.finish();
                                    }
                                });
                                v.findViewById(R.id.mainmenu).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        getActivity().finish();
                                    }
                                });


                                AlertDialog dialog = builder.create();

                                // The dialog window scales from 0 to 1 and fades in over 600 ms.
                                // The animation starts just before show.
                                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
                                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
                                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                                ObjectAnimator animBlur = ObjectAnimator.ofPropertyValuesHolder(dialog.getWindow().getDecorView(), scaleX, scaleY, alpha);
                                animBlur.setDuration(600);
                                animBlur.start();
                                dialog.show();
                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        });
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Your contact has been saved.").setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // RESULT_OK tells the launching screen that a contact was saved
                                // before the activity closes.
                                getActivity().setResult(Activity.RESULT_OK);

                                getActivity().finish();


                            }
                        });
                        AlertDialog alert = builder.create();
                        if (alert.getWindow() != null) {
                            alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                        alert.show();
                    }


                }

            } catch (Exception e) {
                // Reached when the result is not JSON, such as "" or an exception's text. It
                // dismisses the progress dialog and shows the toast.
                if (progressDialog != null && progressDialog.isShowing())
                    if (progressDialog.getWindow() != null)
                        progressDialog.dismiss();
                Toast.makeText(getActivity(), "technical issue try again later", Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }

        }


    }

    /**
     * Shows a bottom-sheet wheel over the state names. Each scroll writes the shown name into the
     * field at once, and Done writes the current one and closes the sheet.
     */
    private void openStatePicker(Context context, ArrayList<String> country, EditText stateField, ArrayList<String> code) {
        View sheetView = getLayoutInflater().inflate(R.layout.popup_state_picker, null);
        Button btn_done = sheetView.findViewById(R.id.btnDone);
        NumberPicker picker = sheetView.findViewById(R.id.statePicker);
        picker.setMinValue(0);
        // Values 0 to size−1 map to the displayed names by index. With 50 names, for example, the
        // range is 0 to 49.
        picker.setMaxValue(country.size() - 1);
        picker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the wheel's text from being editable, so no keyboard
        // opens.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final String[] stateNames = country.toArray(new String[country.size()]);
        picker.setDisplayedValues(stateNames);
        // Text that is not a listed name gives indexOf −1. With wrapping off, NumberPicker moves a
        // value below the minimum to 0, so the wheel starts at the first state.
        if (!stateField.getText().toString().trim().equals(""))
            picker.setValue(country.indexOf(stateField.getText().toString().trim()));
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(sheetView);


        // The field follows the wheel while it scrolls, so closing the sheet without Done still
        // keeps the last name shown.
        picker.setOnValueChangedListener((statePicker, oldVal, newVal) -> stateField.setText(country.get(newVal)));
        btn_done.setOnClickListener(v -> {
            stateField.setText(country.get(picker.getValue()));
            mBottomSheetDialog.dismiss();
        });
        mBottomSheetDialog.show();
    }

    /**
     * Builds a new pop-up view each time and closes any earlier pop-up. It attaches the
     * autocomplete from the cached list, or starts a fetch when there is none. A picked item sets
     * book and facilityid, and a suggestion offers to prefill the address.
     */
    private void showSelectFacilityPopUp() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_select_facility, null);
        bookTitle = view.findViewById(R.id.et_book_title);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setView(view);
        if (selectFacilityDialog != null && selectFacilityDialog.isShowing()) {
            selectFacilityDialog.dismiss();
        }
        ProgressBar progressBar = view.findViewById(R.id.pb_loading_indicator);
        bookTitle.setThreshold(1);
        bookTitle.setLoadingIndicator(progressBar);
        // Clears book as well as the text, so Submit falls back to matching the typed name.
        view.findViewById(R.id.clear).setOnClickListener(view1 -> {
            bookTitle.setText("");
            book = null;
        });
        if (AppData.appfacility != null) {
            bookAutoCompleteAdapter = new BookAutoCompleteAdapter(getActivity(), bookTitle, AppData.appfacility);
            bookTitle.setAdapter(bookAutoCompleteAdapter);
        } else
            loadnetworkdata();
        bookTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // book is assigned before the id check. An item without an id is kept in book, but
                // the title and dialogs stay unchanged.
                book = (FacilitiesModel) adapterView.getItemAtPosition(i);
                String fac = book.getName();
                Log.e("id", "" + fac);
                if (book.getId() != null) {
                    facilityid = book.getId();
                    if (book.issuggestion()) {

                        String name = book.getAddress1() + "\n";
                        String address2;
                        String address3;
                        if (book.getAddress2().isEmpty())
                            address2 = "";
                        else
                            address2 = book.getAddress2() + "\n";
                        if (book.getAddress3().isEmpty())
                            address3 = "";
                        else
                            address3 = book.getAddress3() + "\n";
                        String facilityaddress = book.getCity() + ", " + book.getState() + ", " + book.getZip();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        TextView title = new TextView(getActivity());
                        title.setGravity(Gravity.CENTER);
                        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
                        title.setTypeface(font);
                        title.setTextColor(Color.BLACK);
                        title.setPadding(10, 20, 10, 15);
                        title.setTextSize(18);
                        title.setText("We found the following mailing address for the facility you selected:");
                        builder.setMessage("We found the following mailing address for the facility you selected:\n\n" + name + address2 + address3 + facilityaddress +
                                "\n\nDo you want to use this address for your loved one?(Note: You can modify the address on the next screen)").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Fills each field and puts the cursor at the end of its text. The
                                // state is shown by name only when its code is in the list.
                                Address_1.setText(book.getAddress1());
                                Address_1.setSelection(book.getAddress1().length());
                                Address_line2.setText(book.getAddress2());
                                Address_line2.setSelection(book.getAddress2().length());
                                Address_line3.setText(book.getAddress3());
                                Address_line3.setSelection(book.getAddress3().length());
                                City_add.setText(book.getCity());
                                City_add.setSelection(book.getCity().length());
                                if (country_code.contains(book.getState()))
                                    State_edit.setText(country.get(country_code.indexOf(book.getState())));
                                Zip.setText(book.getZip());
                                Zip.setSelection(book.getZip().length());


                                dialogInterface.dismiss();
                                selectFacilityDialog.dismiss();
                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                selectFacilityDialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        if (alert.getWindow() != null) {
                            alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                        }
                        // Not cancelable, so the user must answer YES or NO.
                        alert.setCancelable(false);
                        alert.show();
                        WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
                        // The message view can be found only after show, which installs the
                        // dialog's content.
                        TextView textView = alert.findViewById(android.R.id.message);
                        textView.setGravity(Gravity.CENTER);

                    } else {
                        selectFacilityDialog.dismiss();

                    }
                    // Set for any item that has an id, whether or not the suggestion prompt
                    // appears.
                    tvBookTitle.setText(book.getName());
                }
            }
        });
        selectFacilityDialog = builder.create();
        // The window animation is set before show, so it applies when the dialog opens.
        selectFacilityDialog.getWindow().getAttributes().windowAnimations = R.style.animationForFacilityDialog;
        selectFacilityDialog.show();
        // After show, the window gets a transparent background and is stretched to fill the
        // screen.
        selectFacilityDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        selectFacilityDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
