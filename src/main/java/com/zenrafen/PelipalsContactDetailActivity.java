/*
 * Shows one contact's details from the AddressDetail passed in the intent, then sends the user on
 * to uploading a photo for that contact. The "send photo" tap depends on the shared
 * AppData.addressDetailArrayList. If that list holds entries, changeselectedAddress makes this
 * contact the selected address on the server, refetches the addresses and opens UploadActivity. If
 * it is empty, contactrequest fetches the addresses first and opens either ContactActivity or
 * UploadActivity. Both network paths use the same lazily built progress dialog and close it
 * through the same checks.
 */
package com.zenrafen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.util.AddressDetail;
import com.util.ApiNames;
import com.util.Methods;
import com.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PelipalsContactDetailActivity extends AppCompatActivity {
    /**
     * This default instance is replaced in onCreate by the parcelable from the intent.
     */
    AddressDetail addressDetail = new AddressDetail();
    TextView tv_address, tv_name, tv_selectFacility;
    ImageView iv_profilephoto;
    private SessionManager sessionManager;
    LinearLayout sendphoto;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pelipals_contact_detail);
        sessionManager = new SessionManager(this);
        // Sets Lato-Bold as the default font that Calligraphy-wrapped contexts apply to text
        // views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("Lato-Bold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // Precondition: the launching intent must carry extras with a parcelable under
        // "AddressDetail", otherwise the following lines throw.
        addressDetail = getIntent().getExtras().getParcelable("AddressDetail");
        Log.d("addressdetail", "onCreate: "+addressDetail.toString());
        initView();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initView() {
        tv_address = findViewById(R.id.selectaddress_pelipalDetail);
        tv_name = findViewById(R.id.selectname__pelipalDetail);
        tv_selectFacility = findViewById(R.id.selectfacility_pelipalDetail);
        iv_profilephoto = findViewById(R.id.selectimage_pelipalDetail);
        sendphoto=findViewById(R.id.sendphoto);
        // Each non-empty street line gets its own line, followed by "city, state zip". For
        // example, "12 Oak St", "", "", "Reno", "NV", "89501" gives "12 Oak St\nReno, NV 89501".
        // The three street getters must not return null, because isEmpty is called on them.
        String address = addressDetail.getAddress1().isEmpty() ? "" : addressDetail.getAddress1() + "\n";
        address += addressDetail.getAddress2().isEmpty() ? "" : addressDetail.getAddress2() + "\n";
        address += addressDetail.getAddress3().isEmpty() ? "" : addressDetail.getAddress3() + "\n";
        address += addressDetail.getCity() + ", " + addressDetail.getState() + " " + addressDetail.getZip();
        tv_address.setText(address);
        String nameWithPrisionNo = addressDetail.getName() + " " + addressDetail.getInmate();
        tv_name.setText(nameWithPrisionNo);
        // Loads the photo cropped to a circle at 200x200, showing profilepic until it loads. Any
        // exception is only printed, so the placeholder or an empty view stays.
        try {
            Glide.with(PelipalsContactDetailActivity.this)
                    .load(addressDetail.getImagepath())
                    .bitmapTransform(new CropCircleTransformation(PelipalsContactDetailActivity.this))
                    .crossFade()
                    .override(200, 200)
                    .placeholder(R.drawable.profilepic)
                    .into(iv_profilephoto);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing facility name, or the value "0", hides the facility line completely instead of
        // showing empty text.
        if (addressDetail.getFacilityname() != null && !addressDetail.getFacilityname().equalsIgnoreCase("0")) {
            tv_selectFacility.setText(addressDetail.getFacilityname() + ", " + addressDetail.getFacilitycity() + ", " + addressDetail.getFacilitystate());
            tv_selectFacility.setTextColor(ContextCompat.getColor(this, R.color.textcolor));

        } else
            tv_selectFacility.setVisibility(View.GONE);
        sendphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.avoidDoubleClicks(sendphoto);
                // A non-empty shared list means addresses were already loaded, so only the
                // server-side selection needs changing. Otherwise they are fetched first.
                if (AppData.addressDetailArrayList.size() > 0) {
                    changeselectedAddress(sessionManager.getloginid());
                } else {
                    contactrequest();
                }
            }
        });

    }

    private void contactrequest() {
        showprogessdialog();
        AppData.findaddress(PelipalsContactDetailActivity.this, sessionManager.getloginid(), new AddressListner() {
            @Override
            public void onSucess(String success, String totalcontact, ArrayList<AddressDetail> addressdetail) {
                dissmisDialog();
                // The decision uses the shared AppData list, not the addressdetail argument of the
                // callback.
                if (AppData.addressDetailArrayList.size() == 0) {
                    Intent intent = new Intent(PelipalsContactDetailActivity.this, ContactActivity.class);
                    intent.putExtra("openfragment", "");
                    // The static flag is set before ContactActivity starts, so it can be read
                    // there when that activity is created.
                    ContactActivity.moveforward=true;
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PelipalsContactDetailActivity.this, UploadActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(VolleyError error) {
                dissmisDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(PelipalsContactDetailActivity.this);
                builder.setMessage("Check Your Connection");
                // The alert cannot be dismissed from outside, so the user must choose between Try
                // again, which repeats the whole request with a fresh progress dialog, and Cancel.
                builder.setCancelable(false);

                builder.setPositiveButton(
                        "Try again",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                contactrequest();
                            }
                        });

                builder.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                // The window can be null here, so the dim flag is only cleared when it exists.
                if (alert.getWindow() != null) {
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                alert.show();
            }
        });
    }

    /**
     * Builds the dialog once and reuses it on every later call. It cannot be cancelled and does
     * not dim the screen. Any failure while showing it is only printed.
     */
    public void showprogessdialog() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("loading....");
                if (progressDialog.getWindow() != null) {
                    progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                progressDialog.setCancelable(false);
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses only when the dialog exists, is showing and still has a window, so calling it
     * twice is harmless.
     */
    public void dissmisDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog.getWindow() != null)
                progressDialog.dismiss();
        }
    }

    /**
     * POSTs USER_ID and this contact's address id as INMATE_ID. The dialog is closed as soon as
     * any response arrives. Only a "success" value of "T" (any case) leads to refetching the
     * addresses and then opening UploadActivity. That refetch runs with no progress dialog, and it
     * opens the upload screen whatever the returned list contains.
     */
    private void changeselectedAddress(final String userid) {
        showprogessdialog();
        StringRequest request = new StringRequest(Request.Method.POST, ApiNames.CHANGE_ADDRESS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (progressDialog.getWindow() != null)
                        progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equalsIgnoreCase("T")) {
                        AppData.findaddress(PelipalsContactDetailActivity.this, userid, new AddressListner() {
                            @Override
                            public void onSucess(String success, String totalcontact, ArrayList<AddressDetail> addressdetail) {
                                Intent upload = new Intent(PelipalsContactDetailActivity.this, UploadActivity.class);
                                startActivity(upload);
                            }

                            @Override
                            public void onError(VolleyError error) {
                                Toast.makeText(PelipalsContactDetailActivity.this, "No network available", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        // Any other "success" value, including "F", shows a generic toast and
                        // leaves the user on this screen.
                        Toast.makeText(PelipalsContactDetailActivity.this, "Something yet wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (progressDialog.getWindow() != null)
                            progressDialog.dismiss();
                    }
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (progressDialog.getWindow() != null)
                        progressDialog.dismiss();
                }
                error.printStackTrace();
                Toast.makeText(PelipalsContactDetailActivity.this, "No network available", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramhash = new HashMap<String, String>();
                paramhash.put("USER_ID", userid);
                paramhash.put("INMATE_ID", addressDetail.getAddressid());
                return paramhash;

            }
        };
        // The request gets a 30-second timeout and zero retries, so it is sent once and a timeout
        // goes to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(request);

    }
}
