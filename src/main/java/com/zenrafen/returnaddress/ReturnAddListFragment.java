/*
 * Shows the stored return address as a formatted summary and lets the user edit it or submit it.
 * Edit clears the host's back stack and reopens the entry form. Next sends the stored fields to
 * the server as query parameters of a POST. When the server reports success, it starts the
 * checkout screen with the returned address id and the two launch values, then finishes the host
 * activity. The address comes from the local database, so a row must be stored before this
 * fragment is shown.
 */
package com.zenrafen.returnaddress;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrafen.AppData;
import com.zenrafen.CheckOutScreen;
import com.zenrafen.R;
import com.dorraro.AppDatabase;
import com.dorraro.roommodel.RetunAddressBean;
import com.util.ApiNames;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnAddListFragment extends BaseReturnFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    Button btn_next;
    TextView tv_edit;
    TextView tv_address;
    /**
     * Defaults kept when the arguments lack the key; getBundleData overwrites them otherwise.
     */
    boolean isPelipalContact = false;
    AppDatabase appDatabase;
    int ismessage = 0;
    /**
     * Loaded from the database in onViewCreated and reused on submit, so the request carries
     * exactly what was displayed.
     */
    RetunAddressBean returnAddList;

    public ReturnAddListFragment() {
    }
    /**
     * Uses the same argument keys as ReturnAddFragment.newInstance, so both screens read the
     * launch values the same way.
     */
    public static ReturnAddListFragment newInstance(boolean isPelipalContact, int ismessage) {
        ReturnAddListFragment fragment = new ReturnAddListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isPelipalContact);
        args.putInt(ARG_PARAM2, ismessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reurn_add_list, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Runs before the database read, so a parcelable stored under ARG_PARAM3 would be replaced
        // by the stored row.
        getBundleData();
        appDatabase = AppDatabase.getDatabase(rActivity);
        // Requires a stored row: the host shows this screen only after it finds or writes one, and
        // ReturnAddFragment shows it only after saving one.
        returnAddList = appDatabase.cardDetailBeanDao().getAllAddress();
        btn_next.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        // Example: "12 Main St , Apt 4" becomes two lines, and the summary reads the name, the
        // address lines, "City, State Zip" and the country, each on its own line.
        String address = returnAddList.getFull_add().replace(" , ", "\n");
        tv_address.setText(returnAddList.getFull_name()+"\n"+address+"\n"+ returnAddList.getCity()+", "+returnAddList.getState()+" "+returnAddList.getZip()+"\n"+returnAddList.getCountry());
    }

    private void getBundleData() {
        if (getArguments() != null) {
            Bundle b = this.getArguments();
            if (b.containsKey(ARG_PARAM1)) {
                isPelipalContact = b.getBoolean(ARG_PARAM1);
            }
            if (b.containsKey(ARG_PARAM2)) {
                ismessage = b.getInt(ARG_PARAM2);
            }
            if (b.containsKey(ARG_PARAM3)) {
                returnAddList = b.getParcelable(ARG_PARAM3);
            }
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                callSavedAddresssList();
                break;
            case R.id.tv_edit:
                // Clears the back stack, then pushes the form with the same 0 argument the host
                // uses for its first screen after the address fetch.
                rActivity.clearBackStack();
                rActivity.pushFragmentDontIgnoreCurrent(ReturnAddFragment.newInstance(isPelipalContact,
                        ismessage), 0);
                break;
        }
    }

    // Percent-encodes a query parameter value, keeping spaces as %20.
    private static String encodeParam(String value) {
        // Example: "12 Main St+1" encodes to "12+Main+St%2B1" and becomes "12%20Main%20St%2B1"; a
        // literal plus is already %2B at that point, so only the encoded spaces are rewritten.
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset Java always supports, so this fallback only rewrites spaces and
            // leaves other characters unencoded.
            return value.replaceAll(" ", "%20");
        }
    }

    private void callSavedAddresssList() {
        // The dialog cannot be cancelled (last argument false), so it stays until one of the
        // listeners below dismisses it.
        final ProgressDialog prgDialog =
                ProgressDialog.show(rActivity, "", "waiting ...", false,
                        false);
        if (prgDialog.getWindow() != null) {
            // Removes the dimming of the screen behind the dialog.
            prgDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        prgDialog.show();

        // The text fields are percent-encoded; the user id and the savedAddress boolean are
        // appended as they are, for example "&savedAddress=true".
        String api_url = ApiNames.RETURN_ADD_URL + "?USER_ID=" + returnAddList.getUser_id() + "&Full_Name="+encodeParam(returnAddList.getFull_name())+"&Mailing_Address="
                +encodeParam(returnAddList.getFull_add())+"&State="+
                encodeParam(returnAddList.getState()) + "&City="+encodeParam(returnAddList.getCity())+
                "&Country="+encodeParam(returnAddList.getCountry())+"&Postal_Code="+encodeParam(returnAddList.getZip())+
                "&savedAddress="+returnAddList.isSavedAddress();

        System.out.println("!@@@api_url = " + api_url);
        // Volley delivers both listeners on the main thread, so they can dismiss the dialog and
        // start activities directly.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jobj = new JSONObject(response);
                    prgDialog.dismiss();
                    // getString throws JSONException when a key is missing, and the catch below
                    // only dismisses the dialog.
                    String success = jobj.getString("success");
                    String message = jobj.getString("message");
                    // Only "T" counts as success; any other value shows the server's message as a
                    // toast and keeps the summary open for another try.
                    if (success.equals("T")) {
                        JSONObject json_obj = jobj.getJSONObject("returnaddresses");
                        // The ID is read as a string and passed on to checkout without parsing.
                        String RETURNADDRESSID = json_obj.getString("ID");
                        System.out.println("!@@ RETURNADD response = " + response);
                        Intent i = new Intent(rActivity, CheckOutScreen.class);
                        i.putExtra("ismessage", ismessage);
                        i.putExtra("isPelipalContact", isPelipalContact);
                        i.putExtra("RETURNADDRESSID", RETURNADDRESSID);
                        startActivity(i);
                        // Finishing the host closes the whole return-address flow after checkout
                        // starts.
                        rActivity.finish();

                    } else {
                        Toast.makeText(rActivity, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    prgDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors only close the dialog, leaving the summary open so Next
                // can be pressed again.
                prgDialog.dismiss();
            }
        });

        // Uses the app-wide queue with Volley's default retry policy, unlike the address fetch in
        // the host activity.
        AppData.getInstance().getRequestQueue().add(jsonObjectRequest);

    }
}
