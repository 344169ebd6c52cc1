/*
 * Lists the user's PeliPAL contacts and lets them add one by number. initView triggers a "get"
 * request with an empty number, and the add button sends the typed number with the flag set to
 * false. Both go through Pelipalcontactrequest, which shows a progress dialog and calls
 * AppData.GetandAddPelipalContact. A non-empty result replaces the list and rebuilds the
 * RecyclerView adapter. After an add, the shared address list is also refreshed before the dialog
 * closes.
 */
package com.zenrafen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.adapter.PelipalContactAdapter;
import com.android.volley.VolleyError;
import com.util.AddressDetail;
import com.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class PelipalsFragment extends Fragment {
    View view;
    ArrayList<AddressDetail> addressDetailList = new ArrayList<>();
    RecyclerView recyclerView_pelipalList;
    PelipalContactAdapter pelipalContactAdapter;
    Button btn_addPelipalContact;
    EditText et_pelipalNo;
    private SessionManager sessionManager;
    ProgressDialog progressDialog;

    public static PelipalsFragment newInstance(String param1, String param2) {
        PelipalsFragment fragment = new PelipalsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // view must be assigned before initView, because every findViewById there goes through it.
        view = inflater.inflate(R.layout.fragment_pelipals, container, false);
        initView();
        return view;
    }

    /**
     * Creates a new adapter on each call instead of updating the old one, passing the login id
     * along with the list.
     */
    private void recyclerListInit(List<AddressDetail> addressDetailArrayList) {
        pelipalContactAdapter = new PelipalContactAdapter(getActivity(), addressDetailArrayList, sessionManager.getloginid());
        recyclerView_pelipalList.setHasFixedSize(true);
        recyclerView_pelipalList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView_pelipalList.setAdapter(pelipalContactAdapter);
        pelipalContactAdapter.notifyDataSetChanged();
    }

    private void initView() {
        sessionManager = new SessionManager(getActivity());
        recyclerView_pelipalList = view.findViewById(R.id.lv_pelipalContactList);
        btn_addPelipalContact = view.findViewById(R.id.btn_addAccountPelipal);
        et_pelipalNo = view.findViewById(R.id.et_addPelipalNo);
        // Runs as soon as the view is built: an empty number with the "get" flag loads the current
        // contacts.
        Pelipalcontactrequest("", true);
        btn_addPelipalContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppData.hideKeyBoardFromView(getActivity());
                // An empty field shows a toast and sends no request.
                if (!TextUtils.isEmpty(et_pelipalNo.getText().toString())) {
                    Pelipalcontactrequest(et_pelipalNo.getText().toString(), false);
                } else {
                    Toast.makeText(getActivity(), "Please enter PeliPAL number", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Creates a new dialog on every call and overwrites the field. Callbacks dismiss whatever
     * dialog the field holds when they complete, so with overlapping calls an older dialog can
     * stay on screen. The message is set after show() and depends on whether this is a load or an
     * add.
     */
    private void Pelipalcontactrequest(String pelipalNo, final boolean isGetpelipalcontact) {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (isGetpelipalcontact)
            progressDialog.setMessage("Get PeliPALS contact");
        else
            progressDialog.setMessage("Add PeliPAL contact");
        AppData.GetandAddPelipalContact(getActivity(), sessionManager.getloginid(), pelipalNo, isGetpelipalcontact, new AddressListner() {
            @Override
            public void onSucess(String success, String totalcontact, ArrayList<AddressDetail> addressdetail) {
                // Left (rotated or closed) while waiting: the views and activity are gone.
                if (getActivity() == null) return;
                // An empty result only closes the dialog. The list, adapter and input text stay as
                // they were.
                if (addressdetail.size() > 0) {
                    et_pelipalNo.setText("");
                    addressDetailList.clear();
                    // The list is copied, so the adapter does not hold the callback's own list
                    // object.
                    addressDetailList = new ArrayList<AddressDetail>(addressdetail);
                    recyclerListInit(addressDetailList);
                    // After a successful add, the dialog stays up until the shared address list
                    // has been refetched, whether that refetch succeeds or fails.
                    if (!isGetpelipalcontact) {
                        Toast.makeText(getContext(), "Your loved one's account number has been added!", Toast.LENGTH_SHORT).show();
                        AppData.findaddress(getActivity(), sessionManager.getloginid(), new AddressListner() {
                            @Override
                            public void onSucess(String success, String totalcontact, ArrayList<AddressDetail> addressdetail) {
                                if (progressDialog!=null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            }
                            @Override
                            public void onError(VolleyError error) {
                                if (progressDialog!=null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed request only closes the dialog and shows no message to the user.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
