/*
 * Shows the signed-in user's saved addresses and lets the user pick one to send to the server.
 * sendrequest posts the user id to the address endpoint and fills two lists that match by index:
 * register holds one HTML summary per row, and addressDetailArrayList holds the fields behind it.
 * The nested adapter draws rows from both lists and keeps the chosen position in selectedcontact.
 * Binding the chosen row copies its id into selectedAddressId, which changeAddress sends. Rows
 * whose facility id is "0" cannot be chosen and open the edit screen instead. Any edit screen that
 * returns RESULT_OK for request code 1 triggers a full reload.
 */
package com.zenrafen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.onesignal.OneSignal;
import com.util.AddressDetail;
import com.util.AddressListModal;
import com.util.ApiNames;
import com.util.GeneralManager;
import com.util.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddressActivity extends AppCompatActivity {
    public static final int RETRIEVED = 101;
    private static final String TAG = "Adressactivity";
    private ProgressDialog pDialog;
    /**
     * Row positions marked as chosen, keyed by adapter position. Click handling and the load
     * response clear it before setting a key, so at most one position is true at a time.
     */
    private SparseBooleanArray selectedcontact = new SparseBooleanArray();
    private RecyclerView addressListview;
    private TextView taptextview, nocontacttextview;
    /**
     * Summary rows shown by the adapter, one per address, in server order. Index i here and index
     * i in addressDetailArrayList describe the same address, so both lists are always cleared and
     * filled together.
     */
    private ArrayList<AddressListModal> register = new ArrayList<>();
    /**
     * Per-address fields used for selection rules, the edit screen extras, the facility badge and
     * the avatar image, indexed like register.
     */
    private ArrayList<AddressDetail> addressDetailArrayList = new ArrayList<>();
    /**
     * selectedAddressId is written only in onBindViewHolder for the chosen row, reset to null on
     * each successful load, and read by changeAddress as ADDRESS_ID.
     */
    private String Address_ID, selectedAddressId;
    private ArrayList<String> LASTSELECTED = new ArrayList<>();
    private Button btnselect;
    private TextView choosecontact;

    private int ir;
    private ContactAdapter1 adapter;
    private SessionManager sessionManager;
    private LinearLayout nonetworklinearLayout;
    /**
     * id is the login id read once in onCreate and sent as USER_ID by changeAddress.
     */
    private String id, orderip, free_status, data, date_main;
    private int Image_limit, totalupload;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this activity get its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from request code 1 reloads. That code is used for every launch of the
        // edit screen from here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Empties both lists and notifies the adapter before reloading, so old rows are
                // not shown or clicked while the request runs. The response sets the selection
                // again.
                register.clear();
                selectedcontact.clear();
                selectedcontact.put(0, true);
                addressDetailArrayList.clear();
                adapter.notifyDataSetChanged();
                sendrequest();


            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar acts as the action bar, which supplies the menu from onCreateOptionsMenu and
        // the up arrow below.
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // Hides the title and shows the custom left-arrow icon as the up button.
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation arrow goes through backpress and onBackPressed, so it ends the
                // activity without setting a result.
                backpress(view);
            }
        });
        sessionManager = new SessionManager(AddressActivity.this);
        taptextview = findViewById(R.id.textView13);
        choosecontact = findViewById(R.id.choosecontact);
        nonetworklinearLayout = findViewById(R.id.nonetwork);
        nonetworklinearLayout.setVisibility(View.GONE);
        btnselect = findViewById(R.id.buttonselect);
        // The lists are fields with initial values, so clearing them here only matters if they
        // already hold data. Position 0 is seeded as chosen until a response replaces the
        // selection.
        register.clear();
        selectedcontact.clear();
        selectedcontact.put(0, true);
        addressDetailArrayList.clear();
        nocontacttextview = findViewById(R.id.nocontact);


        addressListview = findViewById(R.id.listView);


        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(AddressActivity.this);
        addressListview.setHasFixedSize(true);
        addressListview.setLayoutManager(mLayoutManager1);

        addressListview.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps the same register list object, so later changes to register reach it
        // after notifyDataSetChanged.
        adapter = new ContactAdapter1(this, register);
        addressListview.setAdapter(adapter);
        SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy, hh:mm a");
        // date_main holds the current time in a long month-name format, taken once when the screen
        // is created.
        date_main = df.format(Calendar.getInstance().getTime());
        // Photo limit, login id and order status come from the saved session.
        Image_limit = sessionManager.getPhotolimit();
        id = sessionManager.getloginid();
        free_status = sessionManager.getOrderstatus();
        // Without a connection the screen only shows a toast and sends no request, so the list
        // stays empty until the user triggers a reload.
        if (!GeneralManager.isNetworkAvailable(AddressActivity.this)) {
            Toast.makeText(AddressActivity.this, "no internet connection", Toast.LENGTH_SHORT).show();
        } else {
            System.out.print("Internet");
            sendrequest();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contactmenu, menu);
        // Returning true makes the inflated contact menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the new-address screen.
        addcontact(null);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filled asynchronously by the OneSignal callback in sendrequest. getParams reads it when the
     * request is sent, so it holds an empty string until the callback has run.
     */
    String player_id = "";

    /**
     * Loads the address list. It shows a blocking spinner, posts USER_ID and ANDROID_PLAYERID to
     * GET_ADDRESS_URL, and rebuilds both lists and the visible views from the reply.
     */
    private void sendrequest() {


        // Title and message are empty, indeterminate is false and cancelable is false, so the user
        // cannot dismiss the spinner. Each response path dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(AddressActivity.this, "", "", false, false);
        // Clears the dim flag so the list behind the spinner stays at full brightness.
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Requests the push player id. The handler only stores it in player_id and does not wait
        // for or resend the request.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
                player_id = playerId;
            }
        });
        StringRequest myReq = new StringRequest(Request.Method.POST,
                ApiNames.GET_ADDRESS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonobj = new JSONObject(response);
                            // Success needs the exact upper-case "T" here, while changeAddress
                            // accepts any case.
                            if (jsonobj.getString("success").equals("T")) {
                                Log.e("response", response);
                                // Dismisses only while the dialog is showing and its window
                                // exists. The same check is used at each exit point.
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        if (progressDialog.getWindow() != null)
                                            progressDialog.dismiss();
                                    }
                                }
                                // Both lists are cleared together so positions stay matched
                                // between the row text and the row details.
                                register.clear();
                                addressDetailArrayList.clear();
                                // A missing "addresses" key or a missing field inside the loop
                                // throws JSONException. The catch below handles it, and the list
                                // views are not updated.
                                JSONArray jsonarray = jsonobj.getJSONArray("addresses");

                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject obj = jsonarray.getJSONObject(i);


                                    // Getting json
                                    LASTSELECTED.add(obj.getString("LASTSELECTED"));
                                    String name = obj.getString("NAME");
                                    String address_1 = obj.getString("ADDRESS_1");
                                    String address_2 = obj.getString("ADDRESS_2");
                                    String address_3 = obj.getString("ADDRESS_3");
                                    String INMATE = obj.getString("INMATE");
                                    String STATE = obj.getString("STATE");
                                    String CITY = obj.getString("CITY");
                                    String ZIP = obj.getString("ZIP");
                                    String IMAGE = obj.getString("IMAGE");
                                    String ID = obj.getString("ID");
                                    String facilityid = obj.getString("FACILITY_ID");
                                    AddressDetail addressDetailobj = new AddressDetail();
                                    // FACILITY_INFO is read only when FACILITY_ID is not "0".
                                    // Addresses without a facility keep no facility name, city or
                                    // state on their detail object.
                                    if (!facilityid.equalsIgnoreCase("0")) {
                                        JSONObject facilityInfo = obj.getJSONObject("FACILITY_INFO");
                                        addressDetailobj.setFacilityname(facilityInfo.getString("name"));
                                        addressDetailobj.setFacilitycity(facilityInfo.getString("city"));
                                        addressDetailobj.setFacilitystate(facilityInfo.getString("state"));
                                    }
                                    addressDetailobj.setName(name);
                                    addressDetailobj.setFacilityid(facilityid);
                                    addressDetailobj.setAddressid(ID);
                                    addressDetailobj.setImagepath(IMAGE);
                                    addressDetailobj.setInmate(INMATE);
                                    addressDetailobj.setAddress1(address_1);
                                    addressDetailobj.setAddress2(address_2);
                                    addressDetailobj.setAddress3(address_3);
                                    addressDetailobj.setState(STATE);
                                    addressDetailobj.setCity(CITY);
                                    addressDetailobj.setZip(ZIP);
                                    addressDetailArrayList.add(addressDetailobj);


                                    // Picks one of four layouts so empty optional lines are left
                                    // out. For example, with ADDRESS_2 empty and ADDRESS_3 "Unit
                                    // 4", the row is the bold name and inmate, then ADDRESS_1,
                                    // then "Unit 4", then "CITY, STATE ZIP", each on its own line.
                                    if (address_2.isEmpty() && address_3.isEmpty()) {
                                        String format = "<b>" + name + " " + INMATE + "</b>" + "<br>" + address_1 + "<br>" + CITY + ", " + STATE + " " + ZIP;
                                        AddressListModal contactlistModal = new AddressListModal(format);

                                        register.add(contactlistModal);
                                    } else if (address_2.isEmpty()) {
                                        String format = "<b>" + name + " " + INMATE + "</b>" + "<br>" + address_1 + "<br>" + address_3 + "<br>" + CITY + ", " + STATE + " " + ZIP;
                                        AddressListModal contactlistModal = new AddressListModal(format);

                                        register.add(contactlistModal);


                                    } else if (address_3.isEmpty()) {
                                        String format = "<b>" + name + " " + INMATE + "</b>" + "<br>" + address_1 + "<br>" + address_2 + "<br>" + CITY + ", " + STATE + " " + ZIP;
                                        AddressListModal contactlistModal = new AddressListModal(format);

                                        register.add(contactlistModal);


                                    } else {

                                        String format = "<b>" + name + " " + INMATE + "</b>" + "<br>" + address_1 + "<br>" + address_2 + "<br>" + address_3 + "<br>" + CITY + ", " + STATE + " " + ZIP;
                                        AddressListModal contactlistModal = new AddressListModal(format);

                                        register.add(contactlistModal);
                                    }
                                }
                                // An empty list hides the list, the select button and the heading,
                                // and shows the hint and no-address texts.
                                if (register.size() == 0) {
                                    btnselect.setVisibility(View.GONE);
                                    nonetworklinearLayout.setVisibility(View.GONE);
                                    addressListview.setVisibility(View.GONE);
                                    taptextview.setVisibility(View.VISIBLE);
                                    nocontacttextview.setVisibility(View.VISIBLE);
                                    choosecontact.setVisibility(View.GONE);
                                } else {
                                    // Resets the selection on each load. Row 0 is marked only when
                                    // it has a facility. notifyDataSetChanged then rebinds row 0,
                                    // which copies its id into selectedAddressId.
                                    selectedcontact.clear();
                                    selectedAddressId = null;
                                    // Addresses without a facility are not preselected.
                                    if (!addressDetailArrayList.get(0).getFacilityid().equals("0")) {
                                        selectedcontact.put(0, true);
                                    }
                                    btnselect.setVisibility(View.VISIBLE);
                                    nonetworklinearLayout.setVisibility(View.GONE);
                                    addressListview.setVisibility(View.VISIBLE);
                                    choosecontact.setVisibility(View.VISIBLE);
                                    taptextview.setVisibility(View.GONE);
                                    nocontacttextview.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();

                                }


                            } else {
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        if (progressDialog.getWindow() != null)
                                            progressDialog.dismiss();
                                    }
                                }
                                // On a failed reply the server's message is shown in a long toast,
                                // and the list views stay as they were.
                                String message = jsonobj.getString("message");

                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Parse errors are only logged, apart from closing the spinner. The
                            // user sees no message.
                            e.printStackTrace();
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    if (progressDialog.getWindow() != null)
                                        progressDialog.dismiss();
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    if (progressDialog.getWindow() != null)
                                        progressDialog.dismiss();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network or timeout error swaps the list and select button for the no-network
                // layout. The tap and no-address texts are left as they were.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        if (progressDialog.getWindow() != null)
                            progressDialog.dismiss();
                    }
                }
                choosecontact.setVisibility(View.GONE);
                addressListview.setVisibility(View.GONE);
                nonetworklinearLayout.setVisibility(View.VISIBLE);
                btnselect.setVisibility(View.GONE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                SessionManager sessionManager = new SessionManager(AddressActivity.this);
                params.put("USER_ID", sessionManager.getloginid());
                params.put("ANDROID_PLAYERID", player_id);
                return params;

            }
        };
        // Uses an 8000 ms timeout with 0 retries and a backoff of 1.0, so Volley makes one attempt
        // and then reports an error.
        myReq.setRetryPolicy(new DefaultRetryPolicy(8000,
                0,
                1.0f));
        // Queued on the shared application request queue. The listeners above run later on the
        // main thread.
        AppData.getInstance().getRequestQueue().add(myReq);


    }

    /**
     * Sends the chosen address id with the user id to CHANGE_ADDRESS_URL. On success it returns
     * RESULT_OK to the caller and closes. changeselect calls it only when selectedAddressId is not
     * null.
     */
    private void changeAddress() {
        final ProgressDialog progressDialog = ProgressDialog.show(AddressActivity.this, "", "", false, false);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        StringRequest myReq = new StringRequest(Request.Method.POST,
                ApiNames.CHANGE_ADDRESS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The spinner is closed before parsing, so the dismissal in the catch
                        // block finds it already hidden.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                if (progressDialog.getWindow() != null)
                                    progressDialog.dismiss();
                            }
                        }
                        Log.e("response", response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Accepts "T" in any case. Any other value shows a fixed error text
                            // instead of a server message.
                            if (json.getString("success").equalsIgnoreCase("T")) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(AddressActivity.this, "Something yet wrong", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    if (progressDialog.getWindow() != null)
                                        progressDialog.dismiss();
                                }
                            }
                            e.printStackTrace();
                            Toast.makeText(AddressActivity.this, "Something yet wrong", Toast.LENGTH_SHORT).show();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        if (progressDialog.getWindow() != null)
                            progressDialog.dismiss();
                    }
                }

                // Any Volley error, including a timeout, is shown to the user as a network
                // problem.
                error.printStackTrace();
                Toast.makeText(AddressActivity.this, "No network available", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("USER_ID", id);
                params.put("ADDRESS_ID", selectedAddressId);
                return params;
            }
        };
        // Uses a 30000 ms timeout with one attempt and no retries.
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                1.0f));
        AppData.getInstance().getRequestQueue().add(myReq);

    }

    /**
     * Opens the edit screen in add mode with empty EDIT and ID extras. It ignores the view
     * argument, so the options menu can call it with null. Request code 1 makes onActivityResult
     * reload after a RESULT_OK.
     */
    public void addcontact(View view) {
        Intent i = new Intent(this, Edit_Address.class);
        i.putExtra("AADDNEW", "Address_new");
        i.putExtra("EDIT", "");
        i.putExtra("ID", "");
        startActivityForResult(i, 1);

    }

    public void backpress(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Closes without calling setResult, so the caller gets RESULT_CANCELED unless
        // changeAddress already set RESULT_OK.
        finish();


    }

    /**
     * Handler for the select button. It either prompts for a choice or sends the change.
     */
    public void changeselect(View view) {
        // selectedAddressId is null until a selected row has been bound in onBindViewHolder.
        if (selectedAddressId == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(" Please Select a Address");

            // The OK listener does nothing. The dialog button dismisses the dialog by default.
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            if (alertDialog.getWindow() != null)
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            alertDialog.show();
        } else {

            changeAddress();

        }


    }

    /**
     * Reloads the list from the no-network layout. Unlike onCreate, it does not check for a
     * connection first.
     */
    public void tryAgain(View v) {
        sendrequest();
    }

    /**
     * Draws each row's text from rows, which is register, and reads selection and details from the
     * activity's selectedcontact and addressDetailArrayList at the same position.
     */
    public class ContactAdapter1 extends RecyclerView.Adapter<ContactAdapter1.MyViewHolder> {
        private List<AddressListModal> rows;
        private Context context;

        /**
         * Click listeners are attached once per holder and call getAdapterPosition at click time,
         * so they act on whichever address the recycled view currently shows.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title, year, edit, factext;
            public LinearLayout linearlayout;
            public ImageView facimage, imageView;

            public MyViewHolder(View view) {
                super(view);


                title = view.findViewById(R.id.addressdesc);
                edit = view.findViewById(R.id.edit);
                this.facimage = view.findViewById(R.id.facimage);
                factext = view.findViewById(R.id.factext);
                linearlayout = view.findViewById(R.id.tick);
                imageView = view.findViewById(R.id.addressimage);
                linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Addresses with a facility can be selected; the others must be fixed first.
                        if (!addressDetailArrayList.get(getAdapterPosition()).getFacilityid().equalsIgnoreCase("0")) {
                            // Only one row can be selected, because the array is cleared before
                            // the new position is set. The full refresh rebinds the selected row
                            // so onBindViewHolder records its id in selectedAddressId.
                            selectedcontact.clear();
                            selectedcontact.put(getAdapterPosition(), true);
                            Log.e("click", String.valueOf(getAdapterPosition()));
                            adapter.notifyDataSetChanged();

                        } else {
                            // Opens the edit screen in edit mode with every field of the row, so
                            // the user can complete an address that has no facility. Request code
                            // 1 reloads the list after a RESULT_OK.
                            Intent i = new Intent(context, Edit_Address.class);
                            i.putExtra("ID", addressDetailArrayList.get(getAdapterPosition()).getAddressid());
                            i.putExtra("facilityid", addressDetailArrayList.get(getAdapterPosition()).getFacilityid());
                            i.putExtra("facilityname", addressDetailArrayList.get(getAdapterPosition()).getFacilityname());
                            i.putExtra("facilitycity", addressDetailArrayList.get(getAdapterPosition()).getFacilitycity());
                            i.putExtra("facilitystate", addressDetailArrayList.get(getAdapterPosition()).getFacilitystate());
                            i.putExtra("EDIT", "EDIT_add");
                            i.putExtra("edit_image", addressDetailArrayList.get(getAdapterPosition()).getImagepath());
                            i.putExtra("edit_name", addressDetailArrayList.get(getAdapterPosition()).getName());
                            i.putExtra("edit_ADDRESS_1", addressDetailArrayList.get(getAdapterPosition()).getAddress1());
                            i.putExtra("edit_ADDRESS_2", addressDetailArrayList.get(getAdapterPosition()).getAddress2());
                            i.putExtra("edit_ADDRESS_3", addressDetailArrayList.get(getAdapterPosition()).getAddress3());
                            i.putExtra("edit_INMATE", addressDetailArrayList.get(getAdapterPosition()).getInmate());
                            i.putExtra("edit_STATE", addressDetailArrayList.get(getAdapterPosition()).getState());
                            i.putExtra("edit_CITY", addressDetailArrayList.get(getAdapterPosition()).getCity());
                            i.putExtra("edit_ZIP", addressDetailArrayList.get(getAdapterPosition()).getZip());
                            startActivityForResult(i, 1);
                        }
                    }
                });
                // The Edit or FIX label opens the same edit screen for any row, whether or not it
                // has a facility.
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, Edit_Address.class);
                        i.putExtra("ID", addressDetailArrayList.get(getAdapterPosition()).getAddressid());
                        i.putExtra("facilityid", addressDetailArrayList.get(getAdapterPosition()).getFacilityid());
                        i.putExtra("facilityname", addressDetailArrayList.get(getAdapterPosition()).getFacilityname());
                        i.putExtra("facilitycity", addressDetailArrayList.get(getAdapterPosition()).getFacilitycity());
                        i.putExtra("facilitystate", addressDetailArrayList.get(getAdapterPosition()).getFacilitystate());
                        i.putExtra("EDIT", "EDIT_add");
                        i.putExtra("edit_image", addressDetailArrayList.get(getAdapterPosition()).getImagepath());
                        i.putExtra("edit_name", addressDetailArrayList.get(getAdapterPosition()).getName());
                        i.putExtra("edit_ADDRESS_1", addressDetailArrayList.get(getAdapterPosition()).getAddress1());
                        i.putExtra("edit_ADDRESS_2", addressDetailArrayList.get(getAdapterPosition()).getAddress2());
                        i.putExtra("edit_ADDRESS_3", addressDetailArrayList.get(getAdapterPosition()).getAddress3());
                        i.putExtra("edit_INMATE", addressDetailArrayList.get(getAdapterPosition()).getInmate());
                        i.putExtra("edit_STATE", addressDetailArrayList.get(getAdapterPosition()).getState());
                        i.putExtra("edit_CITY", addressDetailArrayList.get(getAdapterPosition()).getCity());
                        i.putExtra("edit_ZIP", addressDetailArrayList.get(getAdapterPosition()).getZip());
                        startActivityForResult(i, 1);
                    }
                });

            }
        }


        public ContactAdapter1(Context context, List<AddressListModal> rows) {
            this.context = context;
            this.rows = rows;
        }

        @Override
        public ContactAdapter1.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates each row with the activity as context, not the parent's context, and does
            // not attach it to the parent.
            View itemView = LayoutInflater.from(AddressActivity.this)
                    .inflate(R.layout.addressitem, parent, false);
            return new ContactAdapter1.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ContactAdapter1.MyViewHolder holder, final int position) {

            // Positions with no key count as not chosen.
            final boolean isChecked = selectedcontact.get(position, false);

            Log.e("view", "" + isChecked + position);

            if (isChecked) {
                // Selecting a row only records its position. The address id that changeAddress
                // sends is taken here, when that selected row is bound. Until a selected row has
                // been bound, selectedAddressId stays null and changeselect shows the prompt
                // instead of sending.
                selectedAddressId = addressDetailArrayList.get(position).getAddressid();
                // Binding the chosen row is the only place selectedAddressId is set, so a
                // selection that is never bound is never sent.
                holder.linearlayout.setBackgroundResource(R.drawable.placeholder_new);
            } else {
                holder.linearlayout.setBackgroundColor(Color.WHITE);
            }

            AddressListModal row = rows.get(position);
            // A facility id of "0" shows the facility warning image and text and labels the button
            // "FIX". Rows with a facility hide both and show "Edit".
            if (addressDetailArrayList.get(position).getFacilityid().equalsIgnoreCase("0")) {
                holder.facimage.setVisibility(View.VISIBLE);
                holder.factext.setVisibility(View.VISIBLE);
                holder.edit.setText("FIX");
            } else {
                holder.facimage.setVisibility(View.GONE);
                holder.factext.setVisibility(View.GONE);
                holder.edit.setText("Edit");
            }
            // Html.fromHtml turns the bold tags and line breaks built in sendrequest into styled
            // text.
            holder.title.setText(Html.fromHtml(row.getDescription()));
            try {

                // Loads the address image cropped to a circle. A 10% thumbnail shows first, and
                // the profile picture drawable covers loading and failure. Exceptions are only
                // logged.
                Glide.with(AddressActivity.this).
                        load(addressDetailArrayList.get(position).getImagepath()).
                        bitmapTransform(new CropCircleTransformation(AddressActivity.this)).

                        thumbnail(0.1f).placeholder(R.drawable.profilepic).
                        error(R.drawable.profilepic).into(holder.imageView);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The row count comes from register. Binding reads addressDetailArrayList at the same
            // positions, so the two lists must be the same length.
            return rows.size();
        }

    }
}
