/*
 * Collects a facility name, city and state, checks them, posts them with the logged-in user's id
 * and hands the created facility back to the caller as the activity result. The state field
 * autocompletes from the state names in assets/info.json. Names and codes are loaded into two
 * parallel lists, so the position of the typed name gives the code to send. On success the shared
 * facility list in AppData is reloaded before the result is set and the screen closes.
 */
package com.zenrafen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.util.ApiNames;
import com.util.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Adds a facility the search does not know (ADD_FACILITY_URL: name, city, state) and returns it to
 * FacilityActivity as addfacility, addcity, addstate and addfacilityid.
 */
public class AddFacilityActivity extends AppCompatActivity {
    private EditText etName, etCity;
    private AutoCompleteTextView etState;
    /**
     * loadStates fills states and codes together, so index i of one belongs with index i of the
     * other. submit relies on this pairing.
     */
    private final ArrayList<String> states = new ArrayList<>();
    private final ArrayList<String> codes = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font configured in AppData
        // to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_facility);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        toolbar.setNavigationOnClickListener(v -> finish());
        etName = (EditText) findViewById(R.id.addfacilityname);
        etCity = (EditText) findViewById(R.id.addfacilitycity);
        etState = (AutoCompleteTextView) findViewById(R.id.addfacilitystate);
        // The lists are filled before the adapter is built. If info.json cannot be read they stay
        // empty, and no typed state can pass submit's check.
        loadStates(this, states, codes);
        // Suggestions appear after the first typed character.
        etState.setThreshold(1);
        etState.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, states));
        findViewById(R.id.addfacilitysubmit).setOnClickListener(v -> submit());
    }

    /** The states of assets/info.json: names and their codes at matching positions. */
    static void loadStates(Context context, ArrayList<String> names, ArrayList<String> codes) {
        // Any read or parse failure is only logged. The screen still opens with whatever entries
        // were added.
        try {
            JSONArray array = AppData.readStates(context);
            for (int i = 0; i < array.length(); i++) {
                names.add(array.getJSONObject(i).getString("STATE"));
                codes.add(array.getJSONObject(i).getString("CODE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submit() {
        final String name = etName.getText().toString().trim();
        final String city = etCity.getText().toString().trim();
        // indexOf needs the trimmed text to equal a listed name exactly, including its case. A
        // partial or differently cased name gives -1 and fails the check below.
        int state = states.indexOf(etState.getText().toString().trim());
        // The fields are checked in the order name, city, state. The first empty or unknown one
        // gets the error and the focus, and no request is sent.
        if (name.isEmpty()) {
            etName.setError("Please enter the facility name");
            etName.requestFocus();
            return;
        }
        if (city.isEmpty()) {
            etCity.setError("Please enter the city");
            etCity.requestFocus();
            return;
        }
        if (state < 0) {
            etState.setError("Please enter the state");
            etState.requestFocus();
            return;
        }
        // The server is sent the state's code, not its name.
        final String code = codes.get(state);
        final String userId = new SessionManager(this).getloginid();
        StringRequest request = new StringRequest(Request.Method.POST, ApiNames.ADD_FACILITY_URL, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // A "success" of T, in any case, means the facility was created, and the new
                // record is then read from FACILITY_INFO.
                if (object.getString("success").equalsIgnoreCase("T")) {
                    JSONObject facility = object.getJSONObject("FACILITY_INFO");
                    // Starts a background reload of AppData.appfacility so later searches include
                    // the new facility. The result is returned without waiting for the reload.
                    AppData.loadnetworkdata();
                    Intent result = new Intent();
                    result.putExtra("addfacility", facility.getString("name"));
                    result.putExtra("addcity", facility.getString("city"));
                    result.putExtra("addstate", facility.getString("state"));
                    result.putExtra("addfacilityid", facility.getString("ID"));
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    // A refusal keeps the screen open and shows the server's message.
                    Toast.makeText(this, object.optString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A malformed reply or a missing key ends up here.
                e.printStackTrace();
                Toast.makeText(this, "technical issue try again later", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(this, "No network available", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("USER_ID", userId);
                params.put("NAME", name);
                params.put("CITY", city);
                params.put("STATE", code);
                return params;
            }
        };
        // A 30 s timeout with zero retries, so the POST is never re-sent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        AppData.getInstance().getRequestQueue().add(request);
    }
}
