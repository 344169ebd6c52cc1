/*
 * Shows an editable return-address form, prefilled from the stored address row if the database has
 * one. On Next it validates the form, writes the address back as row id 1 and moves on to the
 * summary screen. Two launch values are read from the arguments after prefill and passed unchanged
 * to the summary fragment. Address lines one and two share one stored field joined by " , ", so
 * prefill splits on that separator and saving joins the lines with it again. State names and codes
 * are also loaded from a bundled JSON asset into two parallel lists.
 */
package com.zenrafen.returnaddress;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.zenrafen.R;
import com.dorraro.AppDatabase;
import com.dorraro.roommodel.RetunAddressBean;
import com.util.SessionManager;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnAddFragment extends BaseReturnFragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    Button btn_next;
    AutoCompleteTextView et_state;
    EditText et_name;
    EditText et_add_1;
    EditText et_add_2;
    EditText et_city;
    EditText et_zip;
    EditText et_country;
    CheckBox cb_check;
    AppDatabase appDatabase;
    /**
     * Defaults kept when the arguments lack the key; getBundleData overwrites them otherwise.
     */
    boolean isPelipalContact = false;
    /**
     * Parallel lists: index i holds a STATE name here and its CODE in country_code, both filled by
     * setStateSpinner.
     */
    private ArrayList<String> country = new ArrayList<>();
    private ArrayList<String> country_code = new ArrayList<>();
    int ismessage = 0;
    /**
     * Replaced in onViewCreated by the database read, which yields null when no row is stored yet.
     */
    RetunAddressBean returnAddList = new RetunAddressBean();

    public ReturnAddFragment() {
    }
    /**
     * isPelipalContact and ismessage are passed unchanged to the next screen.
     */
    public static ReturnAddFragment newInstance(boolean isPelipalContact, int ismessage) {
        // The values are stored under ARG_PARAM1 and ARG_PARAM2 so they survive fragment
        // recreation; getBundleData reads them back under the same keys.
        ReturnAddFragment fragment = new ReturnAddFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isPelipalContact);
        args.putInt(ARG_PARAM2, ismessage);
        fragment.setArguments(args);
        return fragment;
    }


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_return_add, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any field is used: it fills btn_next and the input fields from the
        // inflated layout, and until then they are null.
        ButterKnife.bind(this, view);
        btn_next.setOnClickListener(this);
        appDatabase = AppDatabase.getDatabase(rActivity);
        // Reads the stored address; null means nothing was saved yet, and the form stays empty.
        returnAddList = appDatabase.cardDetailBeanDao().getAllAddress();
        if(returnAddList != null){
            et_name.setText(returnAddList.getFull_name());
            et_city.setText(returnAddList.getCity());
            et_state.setText(returnAddList.getState());
            et_country.setText(returnAddList.getCountry());
            et_zip.setText(returnAddList.getZip());
            cb_check.setChecked(returnAddList.isSavedAddress());
            String fullAddress = returnAddList.getFull_add();
            // Example: "12 Main St , Apt 4" splits into "12 Main St" and "Apt 4"; a value without
            // the separator goes wholly into line one and line two is left untouched.
            if(returnAddList.getFull_add().contains(" , ")){
                String[] parts = fullAddress.split(" , ");
                et_add_1.setText(parts[0]);
                et_add_2.setText(parts[1]);
            }else{
                et_add_1.setText(returnAddList.getFull_add());
            }
        }
        getBundleData();
        setStateSpinner();
    }
    private void setStateSpinner() {
        // Cleared first, so a repeated onViewCreated, such as returning from the back stack, does
        // not append the same states again.
        country.clear();
        country_code.clear();
        try {
            // Any failure here, including an asset that could not be read, is caught below and
            // leaves the lists empty or only partly filled.
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            // Expects {"States":[{"STATE":...,"CODE":...},...]}; if a key is missing from an
            // entry, the loop stops at that entry.
            JSONArray states = obj.getJSONArray("States");
            for (int i = 0; i < states.length(); i++) {
                JSONObject state = states.getJSONObject(i);
                country.add(state.getString("STATE"));
                country_code.add(state.getString("CODE"));
            }
            Log.e("country", country.toString());
            Log.e("code", country_code.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getBundleData() {
        // Arguments exist only when the fragment was built through newInstance; otherwise the
        // field defaults stay.
        if (getArguments() != null) {
            Bundle b = this.getArguments();
            if (b.containsKey(ARG_PARAM1)) {
                isPelipalContact = b.getBoolean(ARG_PARAM1);
            }
            if (b.containsKey(ARG_PARAM2)) {
                ismessage = b.getInt(ARG_PARAM2);
            }
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                if(checkForValidations()) {
                    SessionManager sessionManager = new SessionManager(rActivity);
                    String fullAddress = "";
                   // Example: lines "12 Main St" and "Apt 4" are stored as "12 Main St , Apt 4",
                   // the form that the prefill code splits; an empty line two stores line one
                   // alone.
                   if(et_add_2.getText().toString().trim().isEmpty()) {
                       fullAddress = et_add_1.getText().toString().trim();
                   }else {
                        fullAddress = et_add_1.getText().toString().trim()+ " , "+et_add_2.getText().toString().trim();
                    }
                    RetunAddressBean retunAddress = new RetunAddressBean();
                    retunAddress.setCity(et_city.getText().toString().trim());
                    retunAddress.setCountry(et_country.getText().toString().trim());
                    retunAddress.setFull_add(fullAddress);
                    retunAddress.setState(et_state.getText().toString().trim());
                    retunAddress.setFull_name(et_name.getText().toString().trim());
                    // The row is tied to the logged-in user from the session.
                    retunAddress.setUser_id(sessionManager.getloginid());
                    retunAddress.setZip(et_zip.getText().toString().trim());
                    retunAddress.setSavedAddress(cb_check.isChecked());
                    // With the fixed id 1, every save from this form targets the same row id.
                    retunAddress.setId(1);
                    appDatabase.cardDetailBeanDao().insertAddresss(retunAddress);
                    // Only the launch values are passed on; the summary reads the just-saved row
                    // back from the database.
                    rActivity.pushFragmentDontIgnoreCurrent(ReturnAddListFragment.newInstance(isPelipalContact,
                            ismessage), 3);
                }
                break;
        }
    }
    private boolean checkForValidations() {
        // Checks run top to bottom and stop at the first empty field, so only that field shows an
        // error. Line two is optional.
        if(et_name.getText().toString().trim().isEmpty()) {
            et_name.setError("Enter your Full Name.");
            return false;
        } if(et_add_1.getText().toString().trim().isEmpty()) {
            et_add_1.setError("Enter addresss.");
            return false;
        }if(et_city.getText().toString().trim().isEmpty()) {
            et_city.setError("Enter City.");
            return false;
        }  if(et_state.getText().toString().trim().isEmpty()) {
            et_state.setError("Enter State.");
            return false;
        }  if(et_zip.getText().toString().trim().isEmpty()) {
            et_zip.setError("Enter Zip.");
            return false;
        } if(et_country.getText().toString().trim().isEmpty()) {
            et_country.setError("Enter Country.");
            return false;
        }
        return true;
    }
    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; returns
     * null if opening or reading fails.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("info.json");
            int size = is.available();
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
}
