/*
 * Asks the user how they heard about the app and stores the answer on the server. onCreate fetches
 * the option list with a GET request. Once it parses, setadapter fills a spinner whose last entry
 * is a hint kept out of the dropdown. Picking a real option stores its ID in referalid.
 * finishClick posts that ID with the login ID; on a success reply it sets a session flag and opens
 * the tour, closing this screen and those beneath it.
 */
package com.zenrafen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Fentefen.Take_a_Tour;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.util.ApiNames;
import com.util.ReferalModel;
import com.util.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HearAcivity extends AppCompatActivity {

    private ArrayList<ReferalModel> referalModels=new ArrayList<>();
    private ProgressDialog progressDialog;
    private String referalid;
    private int pos;
    private Spinner referralSpinner;
    private SessionManager sessionManager;
    /**
     * Wraps the base context for Calligraphy so its fonts apply to views this activity inflates;
     * this has to happen here, before onCreate inflates the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hear_acivity);
        sessionManager=new SessionManager(HearAcivity.this);
        referralSpinner = findViewById(R.id.spinner);
        // Not cancelable, so the user cannot use the screen until the list request has answered.
        progressDialog = ProgressDialog.show(this, "", "", false, false);
        // Removes the dimming a dialog normally casts over the screen behind it.
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiNames.REFERRAL_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed on both reply and error, but only while it is still
                // showing and has a window.
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (null != progressDialog.getWindow())
                        progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Only an exact, case-sensitive "T" fills the spinner. Any other value, or a
                    // missing key or malformed JSON landing in the catch, leaves the spinner empty
                    // with no message.
                    if (jsonObject.getString("success").equals("T"))
                    {
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject object=jsonArray.getJSONObject(i);
                            referalModels.add(new ReferalModel(object.getString("ID"),object.getString("referral_option")));
                        }
                        // Reverses the server order, so data [A, B, C] is shown as C, B, A. Index
                        // i in referalModels still matches spinner position i, because setadapter
                        // adds names in this list's order.
                        Collections.reverse(referalModels);
                        setadapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (null != progressDialog.getWindow())
                        progressDialog.dismiss();
                }
            }
        });
        // 30-second timeout with zero retries and a backoff multiplier of 1.0, so a failed call is
        // sent only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        AppData.getInstance().getRequestQueue().add(stringRequest);
    }

    private void setadapter() {
        // Names are added in referalModels order with the prompt string appended last, so the
        // prompt's index equals the count this adapter reports.
        final ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Log.e("count", "" + getCount());
                Log.e("pos", "" + position);
                // Matches the prompt's index, which is the position chosen by the setSelection
                // call below. The row's text is cleared and the prompt string is set as its hint
                // instead.
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount() - 1; // you dont display last item. It is used as hint.
            }

        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (ReferalModel referalModel:referalModels)
        {
            adapter.add(referalModel.getName());
        }
        adapter.add("How did you hear about us?");

        referralSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards the prompt position. With three options the prompt sits at 3 and getCount
                // returns 3, so choosing it leaves referalid as it was: null until a real option
                // is picked.
                if (position<adapter.getCount()) {
                    referalid = referalModels.get(position).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        referralSpinner.setAdapter(adapter);
        Log.e("count", "" + adapter.getCount());
        // Starts the closed spinner on the prompt, position 3 when there are three options; a
        // selection callback for it falls under the guard above.
        referralSpinner.setSelection(adapter.getCount());
    }

    public void finishClick(View view) {

        // Nothing is sent until a real option has been picked.
        if (referalid==null)
        {
            Toast.makeText(this, "Please select appropriate option", Toast.LENGTH_SHORT).show();
        }

        else
        {
            progressDialog = ProgressDialog.show(this, "", "", false, false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            StringRequest request = new StringRequest(StringRequest.Method.POST, ApiNames.UPDATE_REFERRAL_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (null != progressDialog.getWindow())
                            progressDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        // Unlike the list request, this success check ignores case.
                        if (jsonObject.getString("success").equalsIgnoreCase("T"))
                        {
                            // Records in the session that the answer was accepted. Any other reply
                            // only closes the dialog and keeps the user on this screen.
                            sessionManager.setusergivereview(true);
                            openTour();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (null != progressDialog.getWindow())
                            progressDialog.dismiss();
                    }
                }
            })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params=new HashMap<>();
                    params.put("USER_ID",sessionManager.getloginid());
                    params.put("REFFERAL_SOURCE_ID",referalid);

                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            AppData.getInstance().getRequestQueue().add(request);
        }

    }

    /**
     * FLAG_ACTIVITY_NO_ANIMATION skips the transition. finishAffinity closes this activity and
     * those below it with the same affinity, so Back does not return to this question.
     */
    private void openTour() {
        Intent intent = new Intent(this, Take_a_Tour.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finishAffinity();
    }
}
