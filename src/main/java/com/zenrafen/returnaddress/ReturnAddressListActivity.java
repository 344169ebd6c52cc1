/*
 * Hosts the return-address flow. On creation it reads two launch values from the starting intent,
 * then fetches the user's address from the server and picks the first fragment. A fetched address
 * overwrites the local row; otherwise, whether a local row exists decides between the summary and
 * the entry form. The launch values go into whichever fragment is pushed and from there on to
 * checkout. Fragments reach this activity through the reference BaseReturnFragment caches, and the
 * push and back-stack methods are inherited.
 */
package com.zenrafen.returnaddress;

import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrafen.AppData;
import com.zenrafen.ISLContactActivity;
import com.zenrafen.R;
import com.dorraro.AppDatabase;
import com.dorraro.roommodel.RetunAddressBean;
import com.util.ApiNames;
import com.util.SessionManager;

import java.net.URLDecoder;

import org.json.JSONObject;

public class ReturnAddressListActivity extends ISLContactActivity {

    /**
     * Used by the response callbacks to read and write the local address row.
     */
    AppDatabase appDatabase;
    /**
     * Defaults kept only if the intent lacks these extras; see getBundleData.
     */
    boolean isPelipalContact = false;
    int ismessage = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retun_add_address_list);
        appDatabase = AppDatabase.getDatabase(this);
        // The launch values are read before the request is sent, because the callbacks pass them
        // into the fragments.
        getBundleData();
        // No fragment is shown until the request completes or fails; the retry policy below limits
        // this to one 30-second attempt.
        callgetAddressAPI();
    }

    /**
     * Fetches the user's return address. On "T" the server copy replaces the local row and the
     * summary is shown. On any other reply, one it cannot read, or none, the local row decides:
     * the summary if one exists, otherwise the entry form.
     */
    private void callgetAddressAPI() {
        // The login id serves as the query parameter and also as the user id stored on the saved
        // row.
        SessionManager sessionManager = new SessionManager(ReturnAddressListActivity.this);
        StringRequest sr = new StringRequest(Request.Method.GET,
                ApiNames.GET_RETURN_ADDRESS + "?USER_ID="
                        + sessionManager.getloginid(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        RetunAddressBean retunAddress = new RetunAddressBean();
                        System.out.println("!@@@response.toString() = " + response
                                .toString());
                        try {
                            JSONObject response_obj = new JSONObject(response);
                            String success = response_obj
                                    .getString("success");
                            String message = response_obj
                                    .getString("message");
                            // Example reply:
                            // {"success":"T","message":...,"returnaddresses":{"ID":"7",...}}
                            // stores a local row with id 7.
                            if (success.equals("T")) {
                                JSONObject json_obj = response_obj.getJSONObject("returnaddresses");
                                // Every key read here must be present, or getString throws and the
                                // catch below falls back to the local row.
                                String ID = json_obj.getString("ID");
                                String USER_ID = json_obj.getString("USER_ID");
                                String Full_Name = json_obj.getString("Full_Name");
                                String Mailing_Address = json_obj.getString("Mailing_Address");
                                String City = json_obj.getString("City");
                                String State = json_obj.getString("State");
                                String Postal_Code = json_obj.getString("Postal_Code");
                                // Only Country is URL-decoded, so "United%20States" becomes
                                // "United States"; the other fields are stored as received.
                                String Country = URLDecoder.decode(json_obj.getString("Country"), "UTF-8");
                                String savedAddress = json_obj.getString("savedAddress");
                                // The table is cleared only after all keys were read, so a reply
                                // missing a key never reaches the clear.
                                if (appDatabase.cardDetailBeanDao().getAllAddress() != null) {
                                    appDatabase.cardDetailBeanDao().clearAddressTable();
                                }
                                retunAddress.setCity(City);
                                retunAddress.setCountry(Country);
                                retunAddress.setFull_add(Mailing_Address);
                                retunAddress.setState(State);
                                retunAddress.setFull_name(Full_Name);
                                // The user id comes from the session, not from the reply.
                                retunAddress.setUser_id(sessionManager.getloginid());
                                retunAddress.setZip(Postal_Code);
                                retunAddress.setSavedAddress(false);
                                // A non-numeric ID throws and is caught below.
                                retunAddress.setId(Integer.parseInt(ID));
                                // The server's ID becomes the local primary key, whereas
                                // ReturnAddFragment saves with id 1.
                                appDatabase.cardDetailBeanDao().insertAddresss(retunAddress);
                                // The summary reads the row just written back from the database in
                                // its own onViewCreated.
                                pushFragmentDontIgnoreCurrent(ReturnAddListFragment.newInstance(isPelipalContact, ismessage), 0);
                            } else {
                                // A reply other than "T" leaves the local data untouched, and the
                                // existing row, if any, is shown.
                                if (appDatabase.cardDetailBeanDao().getAllAddress() != null) {
                                    pushFragmentDontIgnoreCurrent(ReturnAddListFragment.newInstance(isPelipalContact, ismessage), 0);
                                } else {
                                    pushFragmentDontIgnoreCurrent(ReturnAddFragment.newInstance(isPelipalContact, ismessage), 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // As for any other reply: the local row decides.
                            pushFragmentDontIgnoreCurrent(appDatabase.cardDetailBeanDao().getAllAddress() != null
                                    ? ReturnAddListFragment.newInstance(isPelipalContact, ismessage)
                                    : ReturnAddFragment.newInstance(isPelipalContact, ismessage), 0);
                        }
                    }
                }, new Response.ErrorListener() {

            // On a network or HTTP error the local row decides, as for any other reply.
            @Override
            public void onErrorResponse(VolleyError error) {
                pushFragmentDontIgnoreCurrent(appDatabase.cardDetailBeanDao().getAllAddress() != null
                        ? ReturnAddListFragment.newInstance(isPelipalContact, ismessage)
                        : ReturnAddFragment.newInstance(isPelipalContact, ismessage), 0);
            }
        }) {

            // Returns the same result as Volley's default parsing, so onErrorResponse receives the
            // error unchanged.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                try {
                    if (volleyError.networkResponse != null) {
                        byte[] jsonBytes = volleyError.networkResponse.data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.parseNetworkError(volleyError);
            }
        };
        // A 30000 ms timeout with 0 retries means one attempt, after which the error listener
        // falls back to the local row.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide queue; responses arrive on the main thread, so the callbacks push
        // fragments directly.
        AppData.getInstance().getRequestQueue().add(sr);

    }

    private void getBundleData() {
        // getExtras() is used directly, so the starting intent must carry extras; the two values
        // default to 0 and false when their keys are absent.
        ismessage = getIntent().getExtras().getInt("ismessage", 0);
        isPelipalContact = getIntent().getBooleanExtra("isPelipalContact", false);
    }

    /**
     * Defers entirely to the inherited back handling.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();

    }
}
