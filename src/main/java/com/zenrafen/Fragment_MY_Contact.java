/*
 * Shows the logged-in user's saved contacts as a horizontal strip, with a detail panel for the
 * contact at selectedpos, and lets the user select, add, edit or remove a contact. The data comes
 * from the shared AppData.addressDetailArrayList. Each load or reload through AppData.findaddress
 * copies that list into the fragment's own list. The inner ContactAdapter reads that list and
 * selectedpos straight from the fragment, so both must be updated before the adapter is notified.
 * Adding and editing go through ContactActivity, and any OK result reloads the list; removing and
 * selecting post to the server with Volley, and a successful selection refreshes the shared list
 * and then opens UploadActivity. The host must be MainScreen, which onAttach stores and which is
 * used for progress dialogs, toasts and image loading.
 */
package com.zenrafen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.zalnevan.BaseFragment;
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

/**
 * Lifecycle order matters here: onAttach stores mainScreen, onViewCreated binds the views and
 * computes the strip sizing, and onResume renders from the shared list. The request callbacks then
 * touch those views directly.
 */
public class Fragment_MY_Contact extends BaseFragment {
    private static final String TAG = "Fragmentmycontact";
    /**
     * These two panels take turns: nocontact is shown for an empty list and detailview when a
     * contact is displayed. A failed first load hides both.
     */
    private LinearLayout nocontact, detailview;
    LinearLayout maincontainer;
    private RecyclerView addressListview;
    private ImageView selectimage;
    private SessionManager sessionManager;
    private TextView selectname, selectaddress, selectfacility;
    private MainScreen mainScreen;
    /**
     * Index into addressDetailArrayList of the contact shown in the detail panel and highlighted
     * in the strip. Each load, reload and removal resets it to 0, and a row tap sets it to the
     * tapped position.
     */
    private int selectedpos;
    /**
     * totalcontain is how many whole items of width R.dimen.test fit across the screen; it is set
     * once in onViewCreated.
     */
    private int totalcontain, addparam;
    /**
     * Screen width minus one item width. The strip is pinned to this width once the list holds at
     * least totalcontain entries.
     */
    private int gap;
    private Button btnAddressEdit;
    private Button btnRemoveContact;

    /**
     * The fragment's own copy of the shared list. addDataToArrayList replaces it with a fresh
     * copy, while removecontact removes from this copy in place, not from the shared list.
     */
    private ArrayList<AddressDetail> addressDetailArrayList = new ArrayList<>();
    /**
     * Null until updateScreen, contacactrequest or onfacilityedit creates one; onfacilityedit
     * reuses an existing one instead of replacing it.
     */
    private ContactAdapter adapter;

    /**
     * Holds the facility label last sent to the edit screen; only the Edit handler sets it.
     */
    String facility_name = "";


    @Override
    public void onAttach(Context context) {
        // Precondition: the host activity must be MainScreen, or this cast throws
        // ClassCastException. It is stored before super so that later lifecycle steps can use it.
        mainScreen = (MainScreen) context;
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            onfacilityedit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__add__contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        maincontainer = view.findViewById(R.id.maincontainer);
        // Built after onAttach has set mainScreen; its getloginid supplies the user id for every
        // request made here.
        sessionManager = new SessionManager(mainScreen);

        btnAddressEdit = view.findViewById(R.id.addressedit);
        btnRemoveContact = view.findViewById(R.id.removecontact);

        // Select sends the chosen contact to the server with isWeb true. That shows a progress
        // dialog and, once the refreshed list arrives, opens UploadActivity.
        view.findViewById(R.id.selectcontact).setOnClickListener(v -> {
            Methods.avoidDoubleClicks(v);
            Methods.avoidDoubleClicks(btnAddressEdit);
            Methods.avoidDoubleClicks(btnRemoveContact);
            // This compares the label's exact text: the one shown for a contact without a facility.
            if (selectfacility.getText().toString().equals("Facility not found tap on Edit for select facility")) {
                Toast.makeText(mainScreen, "Please Select Facility", Toast.LENGTH_SHORT).show();

            } else {
                // The size check guards selectedpos against an index past the end of the copy;
                // with an empty list nothing happens.
                if (addressDetailArrayList.size() > 0 && addressDetailArrayList.size() > selectedpos) {
                    changeselectedAddress(addressDetailArrayList.get(selectedpos).isPelipalContact(), sessionManager.getloginid(), addressDetailArrayList.get(selectedpos).getAddressid(), true);
                }
            }

        });//end of select contact


        // Add opens ContactActivity on its facility screen with request code 3. The new contact
        // appears through onActivityResult and onfacilityedit.
        view.findViewById(R.id.addcontact).setOnClickListener(v -> {
            Methods.avoidDoubleClicks(v);
            Intent intent = new Intent(mainScreen, ContactActivity.class);
            intent.putExtra("openfragment", "facilility");
            // The static flag on ContactActivity is cleared before each launch from this screen,
            // both here and in the Edit handler.
            ContactActivity.moveforward = false;
            startActivityForResult(intent, 3);

        });//end of add contact

        // Remove posts the selected contact's address id. The local list changes only after the
        // server answers with success "T".
        btnRemoveContact.setOnClickListener(v -> {
            Methods.avoidDoubleClicks(v);
            if (addressDetailArrayList.size() > 0 && addressDetailArrayList.size() > selectedpos) {

                removecontact(sessionManager.getloginid(), addressDetailArrayList.get(selectedpos).getAddressid());

            }

        });//end of remove contact

        // Edit passes each field of the selected contact to ContactActivity's edit screen with
        // request code 1, so the form opens pre-filled.
        btnAddressEdit.setOnClickListener(v -> {
            Methods.avoidDoubleClicks(v);
            if (addressDetailArrayList.size() > 0 && addressDetailArrayList.size() > selectedpos) {
                AddressDetail addressDetail = addressDetailArrayList.get(selectedpos);

                Intent intent = new Intent(mainScreen, ContactActivity.class);
                intent.putExtra("openfragment", "contactedit");
                // ID and facilityid identify the contact and its facility to the edit screen; the
                // remaining extras pre-fill form fields under their extra names.
                intent.putExtra("ID", addressDetail.getAddressid());
                // Uses the same "name- city, state" format as the detail panel. For example, name
                // North, city Austin and state TX give "North- Austin, TX".
                facility_name = addressDetail.getFacilityname() + "- " + addressDetail.getFacilitycity() + ", " + addressDetail.getFacilitystate();
                intent.putExtra("facilityname", facility_name);

                intent.putExtra("facilityid", addressDetail.getFacilityid());

                intent.putExtra("edit_image", addressDetail.getImagepath());
                intent.putExtra("edit_name", addressDetail.getName());
                intent.putExtra("edit_ADDRESS_1", addressDetail.getAddress1());
                intent.putExtra("edit_ADDRESS_2", addressDetail.getAddress2());
                intent.putExtra("edit_ADDRESS_3", addressDetail.getAddress3());
                intent.putExtra("edit_INMATE", addressDetail.getInmate());
                intent.putExtra("edit_STATE", addressDetail.getState());
                intent.putExtra("edit_CITY", addressDetail.getCity());
                intent.putExtra("edit_ZIP", addressDetail.getZip());


                ContactActivity.moveforward = false;

                startActivityForResult(intent, 1);

            }

        });//end of addresss edit

        nocontact = view.findViewById(R.id.nocontact);
        detailview = view.findViewById(R.id.detailView);
        selectimage = view.findViewById(R.id.selectimage);
        selectname = view.findViewById(R.id.selectname);
        selectaddress = view.findViewById(R.id.selectaddress);
        selectfacility = view.findViewById(R.id.selectfacility);


        addressListview = view.findViewById(R.id.listView);
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;

        // The cast truncates: with a 1080 px wide screen and a 300 px item dimension, totalcontain
        // = (int) 3.6 = 3.
        totalcontain = (int) (screenWidth / getActivity().getResources().getDimension(R.dimen.test));

        // Continuing that example, gap = 1080 - 300 = 780 px, the width the strip is pinned to
        // when it holds three or more contacts.
        gap = (int) (screenWidth - getActivity().getResources().getDimension(R.dimen.test));

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mainScreen, LinearLayoutManager.HORIZONTAL, false);
        addressListview.setHasFixedSize(true);

        addressListview.setLayoutManager(layoutManager);
        addressListview.setItemAnimator(new DefaultItemAnimator());

        // Only an empty shared list triggers a network fetch here. Otherwise onResume, which runs
        // after this, renders the cached list through updateScreen.
        if (AppData.addressDetailArrayList.size() <= 0) {
            contacactrequest();
        }


    }

    @Override
    public void onResume() {
        // Each resume with a non-empty shared list re-copies it, resets the selection to the first
        // contact and rebuilds the adapter.
        if (AppData.addressDetailArrayList.size() > 0) {
            updateScreen();
            // Only the non-Pelipal case is handled here. Hiding the buttons for a Pelipal contact
            // happens when the selected row is bound.
            if (addressDetailArrayList.size() > 0) {
                if (!addressDetailArrayList.get(0).isPelipalContact()) {
                    btnAddressEdit.setVisibility(View.VISIBLE);
                    btnRemoveContact.setVisibility(View.VISIBLE);
                }
            }
        }

        super.onResume();
    }

    /**
     * Takes a new copy, so later changes to the shared list do not show until the next copy. The
     * adapter sees the new list because it reads this field on every call.
     */
    private void addDataToArrayList() {

        addressDetailArrayList = new ArrayList<>(AppData.addressDetailArrayList);

    }

    /**
     * Renders the first contact from the shared list: it resets selectedpos, copies the list,
     * sizes the strip, sets a new adapter and fills the detail panel. Only onResume calls it, and
     * only when the shared list is non-empty.
     */
    private void updateScreen() {
        nocontact.setVisibility(View.GONE);
        detailview.setVisibility(View.VISIBLE);
        selectedpos = 0;
        addDataToArrayList();
        if (addressDetailArrayList.size() > 0) {
            // size > totalcontain - 1 means size >= totalcontain. With totalcontain 3, three or
            // more contacts pin the width to gap, while two let the strip wrap its content.
            if (addressDetailArrayList.size() > totalcontain - 1) {

                ViewGroup.LayoutParams params = addressListview.getLayoutParams();
                params.width = gap;
                addressListview.setLayoutParams(params);

            } else {
                ViewGroup.LayoutParams params = addressListview.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                addressListview.setLayoutParams(params);
            }
            // A new adapter is set on each call, so every row is bound against the fresh copy.
            adapter = new ContactAdapter(getActivity());
            addressListview.setAdapter(adapter);

            try {
                // Glide loads the photo asynchronously, cropped to a circle at 200 by 200 px, with
                // profilepic shown until it arrives. An exception thrown while starting the load
                // is only logged, so the text fields below are still filled.
                Glide.with(mainScreen).load(addressDetailArrayList.get(selectedpos).getImagepath())
                        .bitmapTransform(new CropCircleTransformation(mainScreen))
                        .crossFade()
                        .override(200, 200)
                        .placeholder(R.drawable.profilepic)
                        .into(selectimage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The label is the name, a space, '#', then the inmate value, for example "First Last
            // #12345".
            String name = addressDetailArrayList.get(selectedpos).getName() + " #" + addressDetailArrayList.get(selectedpos).getInmate();
            selectname.setText(name);
            AddressDetail addressDetail = addressDetailArrayList.get(selectedpos);
            // Each non-empty address line is followed by a newline and empty ones are skipped;
            // city, state and zip then form the last line. For example, "12 Main St", "", "" with
            // Austin, TX, 73301 gives "12 Main St\nAustin, TX 73301".
            String address = "";
            if (!addressDetail.getAddress1().isEmpty()) {
                address = address + addressDetail.getAddress1() + "\n";
            }
            if (!addressDetail.getAddress2().isEmpty()) {
                address = address + addressDetail.getAddress2() + "\n";
            }

            if (!addressDetail.getAddress3().isEmpty()) {
                address = address + addressDetail.getAddress3() + "\n";
            }

            address = address + addressDetail.getCity() + ", " + addressDetail.getState() + " " + addressDetail.getZip();

            selectaddress.setText(address);

            // A null facility name or the value "0" counts as no facility. The red message set in
            // that case is exactly the text the select button checks before allowing a selection.
            if (addressDetail.getFacilityname() != null && !addressDetail.getFacilityname().equalsIgnoreCase("0")) {
                selectfacility.setText(addressDetail.getFacilityname() + "- " + addressDetail.getFacilitycity() + ", " + addressDetail.getFacilitystate());
                selectfacility.setTextColor(ContextCompat.getColor(mainScreen, R.color.textcolor));
            } else {
                selectfacility.setText("Facility not found tap on Edit for select facility");
                selectfacility.setTextColor(Color.RED);
            }
        }

    }


    /**
     * First load from the network: shows the progress dialog, asks AppData.findaddress for the
     * user's contacts, then renders the first one. The callback's list decides only between the
     * empty and non-empty views; the rows come from the shared AppData list copied by
     * addDataToArrayList.
     */
    private void contacactrequest() {
        mainScreen.showprogessdialog();
        AppData.findaddress(getActivity(), sessionManager.getloginid(), new AddressListner() {
            @Override
            public void onSucess(String data, String status, ArrayList<AddressDetail> list) {
                // The dialog is closed before any view work, so it is gone whichever branch
                // follows.
                mainScreen.dissmisDialog();
                if (list.size() > 0) {
                    nocontact.setVisibility(View.GONE);
                    detailview.setVisibility(View.VISIBLE);

                    selectedpos = 0;

                    addDataToArrayList();

                    // The steps below match updateScreen: size the strip against totalcontain, set
                    // a new adapter and fill the detail panel for index 0.
                    if (Fragment_MY_Contact.this.addressDetailArrayList.size() > 0) {
                        if (addressDetailArrayList.size() > selectedpos) {
                            if (addressDetailArrayList.size() > totalcontain - 1) {

                                ViewGroup.LayoutParams params = addressListview.getLayoutParams();
                                params.width = gap;
                                addressListview.setLayoutParams(params);

                            } else {
                                ViewGroup.LayoutParams params = addressListview.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                addressListview.setLayoutParams(params);
                            }
                            adapter = new ContactAdapter(getActivity());
                            addressListview.setAdapter(adapter);

                            if (addressDetailArrayList.size() > 0) {
                                if (addressDetailArrayList.size() > selectedpos) {
                                    try {
                                        Glide.with(mainScreen).load(addressDetailArrayList.get(selectedpos).getImagepath())
                                                .bitmapTransform(new CropCircleTransformation(mainScreen))
                                                .crossFade()
                                                .override(200, 200)
                                                .placeholder(R.drawable.profilepic)
                                                .into(selectimage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String name = addressDetailArrayList.get(selectedpos).getName() + " #" + addressDetailArrayList.get(selectedpos).getInmate();
                                    selectname.setText(name);


                                    AddressDetail addressDetail = addressDetailArrayList.get(selectedpos);
                                    String address = "";
                                    if (!addressDetail.getAddress1().isEmpty()) {
                                        address = address + addressDetail.getAddress1() + "\n";
                                    }
                                    if (!addressDetail.getAddress2().isEmpty()) {
                                        address = address + addressDetail.getAddress2() + "\n";
                                    }

                                    if (!addressDetail.getAddress3().isEmpty()) {
                                        address = address + addressDetail.getAddress3() + "\n";
                                    }

                                    address = address + addressDetail.getCity() + ", " + addressDetail.getState() + " " + addressDetail.getZip();

                                    selectaddress.setText(address);

                                    if (addressDetail.getFacilityname() != null && !addressDetail.getFacilityname().equalsIgnoreCase("0")) {
                                        selectfacility.setText(addressDetail.getFacilityname() + "- " + addressDetail.getFacilitycity() + ", " + addressDetail.getFacilitystate());
                                        selectfacility.setTextColor(ContextCompat.getColor(mainScreen, R.color.textcolor));
                                    } else {
                                        selectfacility.setText("Facility not found tap on Edit for select facility");
                                        selectfacility.setTextColor(Color.RED);
                                    }


                                }
                            }
                        }
                    }
                } else {
                    // With no contacts an empty adapter is still set, so the strip shows zero rows
                    // instead of keeping earlier ones.
                    nocontact.setVisibility(View.VISIBLE);
                    detailview.setVisibility(View.GONE);
                    adapter = new ContactAdapter(getActivity());
                    addressListview.setAdapter(adapter);
                }

            }

            @Override
            public void onError(VolleyError volleyError) {
                // Both panels are hidden so that neither earlier contacts nor the empty message
                // shows while the connection prompt is up.
                nocontact.setVisibility(View.GONE);
                detailview.setVisibility(View.GONE);
                mainScreen.dissmisDialog();
                // The user has left the screen: there is nothing to ask again from.
                if (getActivity() == null) return;
                // The dialog cannot be dismissed by tapping outside or pressing Back. "Try again"
                // calls contacactrequest again, starting a fresh request with its own progress
                // dialog, and "Cancel" leaves both panels hidden.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Check Your Connection")
                        .setCancelable(false)
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                contacactrequest();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog undimmed; the null
                // check covers a dialog without a window.
                if (alert.getWindow() != null)
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                alert.show();
            }
        });
    }


    /**
     * Deletes one contact on the server by user and address id, then updates this screen locally.
     * The removed contact leaves the copy, and the first remaining contact becomes selected and is
     * sent to the server as the selected address, without a progress dialog and without opening
     * UploadActivity.
     */
    private void removecontact(final String userId, final String addressid) {
        mainScreen.showprogessdialog();
        StringRequest sq = new StringRequest(Request.Method.POST, ApiNames.REMOVE_ADDRESS_URL,
                response -> {
                    // The dialog is dismissed first. An empty body, or a "success" value other
                    // than "T", therefore ends with no dialog and no message.
                    mainScreen.dissmisDialog();
                    Log.e("response", "" + response);

                    try {
                        // An empty body skips parsing. A body that is not JSON, or lacks
                        // "success", throws and is reported by the catch below.
                        if (response.length() > 0) {
                            JSONObject jsonObj = new JSONObject(response);
                            // Only an exact, case-sensitive "T" counts as success here.
                            if (jsonObj.getString("success").equals("T")) {
                                if (addressDetailArrayList.size() > 0) {
                                    if (addressDetailArrayList.size() > selectedpos) {
                                        // selectedpos is the contact shown when Remove was tapped,
                                        // so that contact leaves this copy; the shared AppData
                                        // list is not changed here.
                                        addressDetailArrayList.remove(selectedpos);

                                        // The strip is resized for the shorter list with the same
                                        // rule used when loading. Going from three contacts to two
                                        // with totalcontain 3 switches from the fixed gap width
                                        // back to wrap content.
                                        if (addressDetailArrayList.size() > totalcontain - 1) {

                                            ViewGroup.LayoutParams params = addressListview.getLayoutParams();
                                            params.width = gap;
                                            addressListview.setLayoutParams(params);

                                        } else {
                                            ViewGroup.LayoutParams params = addressListview.getLayoutParams();
                                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            addressListview.setLayoutParams(params);
                                        }

                                        // The selection moves to the first remaining contact
                                        // before the adapter rebinds, so the highlight and button
                                        // visibility follow it.
                                        selectedpos = 0;
                                        adapter.notifyDataSetChanged();


                                        // refresh the shared address list after the removal
                                        AppData.findaddress(mainScreen, sessionManager.getloginid(), null);
                                        // The refresh above runs with a null listener and nothing
                                        // here waits for it; the screen is built from the local
                                        // copy. Removing the last contact switches to the empty
                                        // view and stops, so no selection is sent to the server.
                                        if (addressDetailArrayList.isEmpty()) {
                                            nocontact.setVisibility(View.VISIBLE);
                                            detailview.setVisibility(View.GONE);
                                            return;
                                        }

                                        try {
                                            Glide.with(mainScreen).load(addressDetailArrayList.get(selectedpos).getImagepath())
                                                    .bitmapTransform(new CropCircleTransformation(mainScreen))
                                                    .crossFade()
                                                    .override(200, 200)
                                                    .placeholder(R.drawable.profilepic)
                                                    .into(selectimage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        String name = addressDetailArrayList.get(selectedpos).getName() + " #" + addressDetailArrayList.get(selectedpos).getInmate();
                                        selectname.setText(name);


                                        AddressDetail addressDetail = addressDetailArrayList.get(selectedpos);
                                        String address = "";
                                        if (!addressDetail.getAddress1().isEmpty()) {
                                            address = address + addressDetail.getAddress1() + "\n";
                                        }
                                        if (!addressDetail.getAddress2().isEmpty()) {
                                            address = address + addressDetail.getAddress2() + "\n";
                                        }

                                        if (!addressDetail.getAddress3().isEmpty()) {
                                            address = address + addressDetail.getAddress3() + "\n";
                                        }

                                        address = address + addressDetail.getCity() + ", " + addressDetail.getState() + " " + addressDetail.getZip();

                                        selectaddress.setText(address);

                                        if (addressDetail.getFacilityname() != null && !addressDetail.getFacilityname().equalsIgnoreCase("0")) {
                                            selectfacility.setText(addressDetail.getFacilityname() + "- " + addressDetail.getFacilitycity() + ", " + addressDetail.getFacilitystate());
                                            selectfacility.setTextColor(ContextCompat.getColor(mainScreen, R.color.textcolor));
                                        } else {
                                            selectfacility.setText("Facility not found tap on Edit for select facility");
                                            selectfacility.setTextColor(Color.RED);
                                        }


                                        // With isWeb false, the new first contact is recorded as
                                        // selected on the server with no progress dialog and
                                        // without opening UploadActivity.
                                        changeselectedAddress(addressDetailArrayList.get(selectedpos).isPelipalContact(), sessionManager.getloginid(), addressDetailArrayList.get(selectedpos).getAddressid(), false);

                                    } else {
                                        nocontact.setVisibility(View.VISIBLE);
                                        detailview.setVisibility(View.GONE);
                                    }

                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any exception thrown while handling the response, including a JSON parse
                        // error, gets the same toast as a network failure.
                        mainScreen.dissmisDialog();
                        Toast.makeText(mainScreen, "no network available", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }, error -> {

            // Volley failures such as a timeout, no connection or an HTTP error status all give
            // the same toast.
            mainScreen.dissmisDialog();
            Toast.makeText(mainScreen, "no network available", Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("USER_ID", userId);
                params.put("ADDRESS_ID", addressid);

                return params;
            }
        };

        // A 30 s timeout with a retry count of 0, so a slow removal is reported as failed instead
        // of being sent again.
        sq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Queued on the app-wide request queue from AppData. Volley delivers the listeners on the
        // main thread, so they can touch views directly.
        AppData.getInstance().getRequestQueue().add(sq);

    }

    /**
     * A non-static inner adapter: on each call it reads the fragment's addressDetailArrayList and
     * selectedpos, and it toggles the fragment's edit and remove buttons. Replacing the list field
     * and calling notifyDataSetChanged is therefore enough to show new data.
     */
    public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {

        private Context context;

        public ContactAdapter(Context context) {
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // Rows are inflated with mainScreen as the context and not attached to parent, because
            // RecyclerView attaches them itself.
            View itemView = LayoutInflater.from(mainScreen)
                    .inflate(R.layout.addressitem1, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Only the selected row gets the colorPrimary line and sets the buttons. A Pelipal
            // contact makes edit and remove INVISIBLE, which keeps their space; any other contact
            // makes them VISIBLE.
            if (selectedpos == position) {
                holder.view1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                if (addressDetailArrayList.get(position).isPelipalContact()) {
                    btnAddressEdit.setVisibility(View.INVISIBLE);
                    btnRemoveContact.setVisibility(View.INVISIBLE);
                } else {
                    btnAddressEdit.setVisibility(View.VISIBLE);
                    btnRemoveContact.setVisibility(View.VISIBLE);
                }

            } else {
                holder.view1.setBackgroundColor(Color.TRANSPARENT);
            }

            AddressDetail addressDetail = addressDetailArrayList.get(position);

            if (addressDetail.getName() != null) {
                // Each space becomes a line break, so each word of the name sits on its own line:
                // "First Last" becomes "First\nLast". A null name shows blank.
                holder.name.setText(addressDetail.getName().replaceAll(" ", "\n"));
            } else {
                holder.name.setText("");
            }

            // The badge shows for contacts whose isPelipalContact flag is set; otherwise GONE
            // removes it from the row's layout.
            if (addressDetail.isPelipalContact()) {
                holder.tvIsPelipalAccount.setVisibility(View.VISIBLE);
            } else {
                holder.tvIsPelipalAccount.setVisibility(View.GONE);
            }

            try {
                // A null path starts no load. A path that fails to load falls back to profilepic
                // through error().
                if (addressDetailArrayList.get(position).getImagepath() != null) {
                    Glide.with(mainScreen).load(addressDetailArrayList.get(position).getImagepath())
                            .bitmapTransform(new CropCircleTransformation(mainScreen))
                            .crossFade()
                            .override(200, 200)
                            .placeholder(R.drawable.profilepic)
                            .error(R.drawable.profilepic)
                            .into(holder.imageView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Read live from the fragment field, so the count follows the latest copy or removal
            // at the next notify.
            return addressDetailArrayList.size();
        }


        /**
         * Binds one row. The constructor parameter view1 is the whole row, while the field
         * this.view1 is only its selectline highlight view.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView tvIsPelipalAccount;
            public ImageView imageView;
            public View view1;

            public MyViewHolder(final View view1) {
                super(view1);
                name = view1.findViewById(R.id.name);
                tvIsPelipalAccount = view1.findViewById(R.id.tv_isPelipalDot_raw);
                imageView = view1.findViewById(R.id.profilepic);
                this.view1 = view1.findViewById(R.id.selectline);
                // The click target is the whole row, not the highlight view.
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tapped while the list rebinds has no position yet (-1).
                        if (getAdapterPosition() >= 0 && getAdapterPosition() < addressDetailArrayList.size()) {
                            selectedpos = getAdapterPosition();
                            Log.e("contact", addressDetailArrayList.get(selectedpos).getAddressid());

                            // Applies the same button rule as onBindViewHolder at once, instead of
                            // waiting for the rebind.
                            if (addressDetailArrayList.get(getAdapterPosition()).isPelipalContact()) {
                                btnAddressEdit.setVisibility(View.INVISIBLE);
                                btnRemoveContact.setVisibility(View.INVISIBLE);
                            } else {
                                btnAddressEdit.setVisibility(View.VISIBLE);
                                btnRemoveContact.setVisibility(View.VISIBLE);
                            }


                            // Rebinding all rows moves the colorPrimary line to the new selection
                            // and reapplies the button rule through the selected row.
                            adapter.notifyDataSetChanged();
                            try {
                                Glide.with(mainScreen).load(addressDetailArrayList.get(selectedpos).getImagepath())
                                        .bitmapTransform(new CropCircleTransformation(mainScreen))
                                        .crossFade()
                                        .override(200, 200)
                                        .placeholder(R.drawable.profilepic)
                                        .into(selectimage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The detail panel is refilled in the same format as updateScreen: the
                            // name with '#' and the inmate value, the non-empty address lines,
                            // then city, state and zip.
                            String name = addressDetailArrayList.get(selectedpos).getName() + " #" + addressDetailArrayList.get(selectedpos).getInmate();
                            selectname.setText(name);

                            AddressDetail addressDetail = addressDetailArrayList.get(selectedpos);
                            String address = "";
                            if (!addressDetail.getAddress1().isEmpty()) {
                                address = address + addressDetail.getAddress1() + "\n";
                            }
                            if (!addressDetail.getAddress2().isEmpty()) {
                                address = address + addressDetail.getAddress2() + "\n";
                            }

                            if (!addressDetail.getAddress3().isEmpty()) {
                                address = address + addressDetail.getAddress3() + "\n";
                            }

                            address = address + addressDetail.getCity() + ", " + addressDetail.getState() + " " + addressDetail.getZip();
                            Log.e("addres", addressDetail.getAddress1());
                            Log.e("addres1", addressDetail.getAddress2());
                            Log.e("addres2", addressDetail.getAddress3());

                            selectaddress.setText(address);

                            // A missing facility brings back the red message, which blocks the
                            // select button until the contact is edited.
                            if (addressDetail.getFacilityname() != null && !addressDetail.getFacilityname().equalsIgnoreCase("0")) {
                                selectfacility.setText(addressDetail.getFacilityname() + "- " + addressDetail.getFacilitycity() + ", " + addressDetail.getFacilitystate());
                                selectfacility.setTextColor(ContextCompat.getColor(mainScreen, R.color.textcolor));
                            } else {
                                selectfacility.setText("Facility not found tap on Edit for select facility");
                                selectfacility.setTextColor(Color.RED);
                            }

                        }

                    }
                });
            }

        }

    }

    /**
     * Reloads after ContactActivity returns OK: fetches the list again, copies the shared list,
     * selects the first contact and redraws the strip and panel. Unlike contacactrequest, it
     * ignores the callback's list size and decides empty or not from the copy.
     */
    private void onfacilityedit() {
        mainScreen.showprogessdialog();
        AppData.findaddress(getActivity(), sessionManager.getloginid(), new AddressListner() {
            @Override
            public void onSucess(String data, String status, ArrayList<AddressDetail> list) {
                mainScreen.dissmisDialog();
                selectedpos = 0;

                addDataToArrayList();


                // The same sizing rule applies: size >= totalcontain pins the width to gap, and
                // fewer contacts wrap the content.
                if (Fragment_MY_Contact.this.addressDetailArrayList.size() > totalcontain - 1) {

                    ViewGroup.LayoutParams params = addressListview.getLayoutParams();
                    params.width = gap;
                    addressListview.setLayoutParams(params);

                } else {
                    ViewGroup.LayoutParams params = addressListview.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    addressListview.setLayoutParams(params);
                }
                // The existing adapter is kept, and notifying it is enough because the field it
                // reads has just been replaced; one made here is set on the list.
                if (adapter == null) {
                    adapter = new ContactAdapter(getActivity());
                    addressListview.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                Log.d("ListSize", "onSucess: ::  " + addressDetailArrayList.size());
                // The panels are switched only after the data is filled. An empty copy shows the
                // no-contact view, and the strip has zero rows after the notify above.
                if (addressDetailArrayList.size() > 0) {
                    if (addressDetailArrayList.size() > selectedpos) {
                        try {
                            Glide.with(mainScreen).load(addressDetailArrayList.get(selectedpos).getImagepath())
                                    .bitmapTransform(new CropCircleTransformation(mainScreen))
                                    .crossFade()
                                    .override(200, 200)
                                    .placeholder(R.drawable.profilepic)
                                    .into(selectimage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String name = addressDetailArrayList.get(selectedpos).getName() + " #" + addressDetailArrayList.get(selectedpos).getInmate();
                        selectname.setText(name);
                        AddressDetail addressDetail = addressDetailArrayList.get(selectedpos);
                        String address = "";
                        if (!addressDetail.getAddress1().isEmpty()) {
                            address = address + addressDetail.getAddress1() + "\n";
                        }
                        if (!addressDetail.getAddress2().isEmpty()) {
                            address = address + addressDetail.getAddress2() + "\n";
                        }

                        if (!addressDetail.getAddress3().isEmpty()) {
                            address = address + addressDetail.getAddress3() + "\n";
                        }

                        address = address + addressDetail.getCity() + ", " + addressDetail.getState() + " " + addressDetail.getZip();

                        selectaddress.setText(address);

                        if (addressDetail.getFacilityname() != null && !addressDetail.getFacilityname().equalsIgnoreCase("0")) {
                            selectfacility.setText(addressDetail.getFacilityname() + "- " + addressDetail.getFacilitycity() + ", " + addressDetail.getFacilitystate());
                            selectfacility.setTextColor(ContextCompat.getColor(mainScreen, R.color.textcolor));
                        } else {
                            selectfacility.setText("Facility not found tap on Edit for select facility");
                            selectfacility.setTextColor(Color.RED);
                        }

                    }

                    nocontact.setVisibility(View.GONE);

                    detailview.setVisibility(View.VISIBLE);


                } else {
                    nocontact.setVisibility(View.VISIBLE);
                    detailview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Unlike contacactrequest's error path, the panels keep their current contents
                // behind the prompt; "Try again" reruns this reload.
                mainScreen.dissmisDialog();
                if (getActivity() == null) return;
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Check Your Connection")
                        .setCancelable(false)
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                onfacilityedit();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        });
                AlertDialog alert = builder.create();
                if (alert.getWindow() != null)
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                alert.show();
            }
        });
    }

    /**
     * Posts the chosen contact as the user's selected address, refreshes the shared list and, when
     * isWeb is true, then opens UploadActivity. isWeb is true from the select button and false
     * after a removal. Only the true case shows a progress dialog, but each response and error
     * branch calls dissmisDialog.
     */
    private void changeselectedAddress(boolean isPelipalContact, final String userId, final String addressid, boolean isWeb) {
        if (isWeb) {
            mainScreen.showprogessdialog();
        }
        StringRequest sq = new StringRequest(Request.Method.POST, ApiNames.CHANGE_ADDRESS_URL,
                response -> {
                    Log.e("SELECTED Response", response);

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("success");

                        // Success here is compared ignoring case, unlike removecontact's exact
                        // "T"; any other value gives the "Something went wrong" toast.
                        if (result.equalsIgnoreCase("T")) {
                            // The list is fetched again before UploadActivity opens. The
                            // callback's list parameter shadows the fragment field of the same
                            // name, and the fragment's copy is not updated by this callback.
                            AppData.findaddress(mainScreen, userId, new AddressListner() {
                                @Override
                                public void onSucess(String data, String status, ArrayList<AddressDetail> addressDetailArrayList) {
                                    mainScreen.dissmisDialog();
                                    if (isWeb) {
                                        // The intent is built from the attached host activity when
                                        // there is one, otherwise from the cached mainScreen.
                                        if (getActivity() != null && isAdded()) {
                                            Intent intent = new Intent(getActivity(), UploadActivity.class);
                                            startActivity(intent);
                                        } else if (mainScreen != null) {
                                            Intent intent = new Intent(mainScreen, UploadActivity.class);
                                            startActivity(intent);
                                        }
                                    }

                                }

                                @Override
                                public void onError(VolleyError volleyError) {
                                    // A failed refresh only closes the dialog, so UploadActivity
                                    // does not open even though the server accepted the selection.
                                    mainScreen.dissmisDialog();

                                }
                            });
                        } else {
                            mainScreen.dissmisDialog();
                            Toast.makeText(mainScreen, "Something went wrong", Toast.LENGTH_SHORT).show();

                        }

                    } catch (JSONException e) {
                        // A body that is not JSON, or has no "success" key, closes the dialog
                        // without any message.
                        mainScreen.dissmisDialog();
                        e.printStackTrace();

                    }

                }, error -> {
            // Volley failures, including the 30 s timeout set below, close the dialog and show a
            // network toast.
            mainScreen.dissmisDialog();
            error.printStackTrace();
            Toast.makeText(mainScreen, "No network available", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("USER_ID", userId);
                // The same id is sent under INMATE_ID for a Pelipal contact and under ADDRESS_ID
                // otherwise.
                if (isPelipalContact) {
                    params.put("INMATE_ID", addressid);
                } else {
                    params.put("ADDRESS_ID", addressid);

                }
                return params;
            }
        };

        // No retries: a selection that times out after 30 s is reported through the error
        // listener, not posted again.
        sq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(sq);
    }

}
