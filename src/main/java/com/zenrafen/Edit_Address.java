/*
 * Address screen that prefills its fields from the launching intent when an address id is present,
 * lets the user pick a facility in another activity, then validates and posts the form. The state
 * field shows full names from one list while the request sends the entry at the same index of a
 * parallel code list. The facility choice lives in four string fields, replaced from the picker's
 * result. Only a success answer from the server ends the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.util.ApiNames;
import com.util.SessionManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Adds a delivery address ("AADDNEW") or edits one (extras ID, facility*, edit_*), facility found
 * through FacilityActivity, and saves it with ADD_ADDRESS_URL (ADDRESS_ID empty for a new one).
 * Finishes with RESULT_OK once saved.
 */
public class Edit_Address extends AppCompatActivity {
    /**
     * Request code that onActivityResult checks to recognise the facility picker's result.
     */
    private static final int PICK_FACILITY = 21;
    private EditText etName, etInmate, etAddress1, etAddress2, etAddress3, etCity, etZip;
    private AutoCompleteTextView etState;
    private TextView tvFacility;
    /**
     * addressId stays empty for a new address and is sent that way; facilityId "0" means no
     * facility chosen, which save rejects.
     */
    private String addressId = "", facilityId = "0";
    private String facilityName = "", facilityCity = "", facilityState = "";
    /**
     * Filled together by loadStates and read index by index, so entry i of states belongs to entry
     * i of codes.
     */
    private final ArrayList<String> states = new ArrayList<>();
    private final ArrayList<String> codes = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        toolbar.setNavigationOnClickListener(v -> finish());
        etName = (EditText) findViewById(R.id.edit_name);
        etInmate = (EditText) findViewById(R.id.edit_inmate);
        etAddress1 = (EditText) findViewById(R.id.edit_address1);
        etAddress2 = (EditText) findViewById(R.id.edit_address2);
        etAddress3 = (EditText) findViewById(R.id.edit_address3);
        etCity = (EditText) findViewById(R.id.edit_city);
        etState = (AutoCompleteTextView) findViewById(R.id.edit_state);
        etZip = (EditText) findViewById(R.id.edit_zip);
        tvFacility = (TextView) findViewById(R.id.edit_facility);
        AddFacilityActivity.loadStates(this, states, codes);
        // Suggestions start from the first typed character.
        etState.setThreshold(1);
        etState.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, states));

        Intent intent = getIntent();
        // A missing ID extra leaves addressId empty, which selects add mode and skips the prefill.
        if (intent.getStringExtra("ID") != null) addressId = intent.getStringExtra("ID");
        if (!addressId.isEmpty()) {
            etName.setText(intent.getStringExtra("edit_name"));
            etInmate.setText(intent.getStringExtra("edit_INMATE"));
            etAddress1.setText(intent.getStringExtra("edit_ADDRESS_1"));
            etAddress2.setText(intent.getStringExtra("edit_ADDRESS_2"));
            etAddress3.setText(intent.getStringExtra("edit_ADDRESS_3"));
            etCity.setText(intent.getStringExtra("edit_CITY"));
            // The stored value is a code; its index gives the name to show. An unknown or missing
            // code leaves the field blank, so save will ask for a state.
            int state = codes.indexOf(intent.getStringExtra("edit_STATE"));
            if (state >= 0) etState.setText(states.get(state));
            etZip.setText(intent.getStringExtra("edit_ZIP"));
            String id = intent.getStringExtra("facilityid");
            // A facility id of "0", or none, keeps the no-facility default, so the user must pick
            // one before saving.
            if (id != null && !id.equals("0")) {
                facilityId = id;
                facilityName = intent.getStringExtra("facilityname");
                facilityCity = intent.getStringExtra("facilitycity");
                facilityState = intent.getStringExtra("facilitystate");
                tvFacility.setText(facilityName + ", " + facilityCity + ", " + facilityState);
            }
        }
        tvFacility.setOnClickListener(v -> {
            Intent facility = new Intent(this, FacilityActivity.class);
            facility.putExtra("facilityname", facilityName);
            facility.putExtra("facilitycity", facilityCity);
            facility.putExtra("facilitystate", facilityState);
            facility.putExtra("facilitytext", tvFacility.getText().toString());
            startActivityForResult(facility, PICK_FACILITY);
        });
        findViewById(R.id.edit_save).setOnClickListener(v -> save());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick that carries data replaces the facility; cancelling keeps the
        // previous choice.
        if (requestCode == PICK_FACILITY && resultCode == RESULT_OK && data != null) {
            facilityId = data.getStringExtra("facilityid");
            facilityName = data.getStringExtra("facilityname");
            facilityCity = data.getStringExtra("facilitycity");
            facilityState = data.getStringExtra("facilitystate");
            // A facility just added comes named "name, city, state" already.
            tvFacility.setText(facilityName.contains(", ") ? facilityName
                    : facilityName + ", " + facilityCity + ", " + facilityState);
            // Clears the error save may have set while no facility was chosen.
            tvFacility.setError(null);
        }
    }

    private void save() {
        final Map<String, String> params = new HashMap<>();
        // The text must equal a listed name exactly after trimming; text matching no name, such as
        // a partial entry, gives -1 and fails the state check.
        int state = states.indexOf(etState.getText().toString().trim());
        if (etName.getText().toString().trim().isEmpty()) {
            etName.setError("Please enter the name");
            etName.requestFocus();
        } else if (etAddress1.getText().toString().trim().isEmpty()) {
            etAddress1.setError("Please enter your address");
            etAddress1.requestFocus();
        } else if (etCity.getText().toString().trim().isEmpty()) {
            etCity.setError("Please enter your City");
            etCity.requestFocus();
        } else if (state < 0) {
            etState.setError("Please enter your State");
            etState.requestFocus();
        } else if (facilityId.equals("0")) {
            tvFacility.setError("Please select the facility");
        } else {
            // The user id comes from the stored session; an empty ADDRESS_ID makes this a new
            // address, otherwise that address is updated.
            params.put("USER_ID", new SessionManager(this).getloginid());
            params.put("ADDRESS_ID", addressId);
            params.put("FACILITY_ID", facilityId);
            params.put("NAME", etName.getText().toString().trim());
            params.put("INMATE", etInmate.getText().toString().trim());
            params.put("ADDRESS_1", etAddress1.getText().toString().trim());
            params.put("ADDRESS_2", etAddress2.getText().toString().trim());
            params.put("ADDRESS_3", etAddress3.getText().toString().trim());
            params.put("CITY", etCity.getText().toString().trim());
            // Sends the code at the matched index, not the name shown.
            params.put("STATE", codes.get(state));
            params.put("ZIP", etZip.getText().toString().trim());
            StringRequest request = new StringRequest(Request.Method.POST, ApiNames.ADD_ADDRESS_URL, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing "success" key throws into the catch and shows the generic error;
                    // any value other than "T" shows the server's message, or an empty toast if
                    // there is none.
                    if (object.getString("success").equalsIgnoreCase("T")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "technical issue try again later", Toast.LENGTH_SHORT).show();
                }
            }, error -> Toast.makeText(this, "No network available", Toast.LENGTH_SHORT).show()) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
            // 30 second timeout with no retries, so Volley never resends a slow save.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
            AppData.getInstance().getRequestQueue().add(request);
        }
    }
}
