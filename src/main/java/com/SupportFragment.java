/*
 * Support screen where the signed-in user picks one of their orders and sends a message about it
 * by email. Once the view exists, ButterKnife binds the fields and the session supplies the login
 * email and user id. callListofOrderAPI then fetches the user's order ids over Volley to fill the
 * spinner. Submit runs checkForValidations and then sendEmail, which builds the body from the
 * chosen order and the typed message and hands it to an email app chooser.
 */
package com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrafen.AppData;
import com.zenrafen.R;
import com.util.ApiNames;
import com.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.tv_email)
    TextView tv_email;

    @BindView(R.id.ib_back )
    ImageButton ib_back ;

    @BindView(R.id.tv_title )
    TextView tv_title ;


    @BindView(R.id.et_message )
    EditText et_message ;

    @BindView(R.id.btn_submit )
    Button btn_submit ;

    @BindView(R.id.spinner_dropdown )
    Spinner spinner_dropdown ;

    SessionManager sessionManager ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        return view; }


        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs here because the views exist only after onCreateView returns, and every
        // bound field is null before this line.
        ButterKnife.bind(this,view);
        sessionManager = new SessionManager(getContext());
        tv_title.setText("SUPPORT");
        btn_submit.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        tv_email.setText(sessionManager.getLoginemail());
        // The order list is fetched again each time the view is created.
        callListofOrderAPI();
    }

    private void setOrderSpinner(List<String> spinnerArray) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>( getContext(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_dropdown.setAdapter(adapter);
        spinner_dropdown.setPrompt("Order Numbers"	);

    }

    private void callListofOrderAPI() {
        final List<String> categories = new ArrayList<String>();
        // The dialog is not cancelable, so it stays up until one of the two Volley listeners
        // dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "loading", false, false);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // The user id from the session goes in as the USER_ID query parameter.
        String url = ApiNames.LIST_ORDERS_URL+"?USER_ID="+sessionManager.getloginid();

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing() && progressDialog.getWindow() != null) {
                            progressDialog.dismiss();
                        }
                        JSONObject resp = null;
                        try {
                            resp = new JSONObject(response);
                            // Any value other than "T" leaves the spinner without an adapter.
                            // getSelectedItem then returns null, and checkForValidations blocks
                            // submit.
                            if(resp.getString("success").equals("T"))
                            {
                                JSONArray jsonArray = resp.getJSONArray("orders");
                                for(int l = 0 ; l < jsonArray.length();l++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(l);
                                   String id =  jsonObject.getString("ORDERID");
                                   categories.add(id);
                                    // This is called inside the loop, so the spinner gets a fresh
                                    // adapter for each order. With ids 11, 12 and 13 it is set
                                    // three times, and the last adapter holds all three.
                                    setOrderSpinner(categories);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the spinner stays empty, so validation
                        // refuses submit.
                        progressDialog.dismiss();
                    }
                }
                );
        // Volley runs the request off the main thread and delivers both listeners on it, so they
        // can touch views directly.
        AppData.getInstance().getRequestQueue().add(jsObjRequest);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btn_submit :
                if(checkForValidations())
                {
                    sendEmail();
                }
                break;

                case R.id.ib_back :
                    getActivity().finish();
                    break;
        }

    }

    /**
     * Checks run in order: an order must be selected, then the trimmed message must be non-empty.
     * The first failure shows a toast and stops.
     */
    private boolean checkForValidations() {
        if(spinner_dropdown.getSelectedItem() == null)
        {
            Toast.makeText(getContext(),"Please select your orders",Toast.LENGTH_SHORT).show();
            return false ;
        }

        if(et_message.getText().toString().trim().isEmpty())
        {
            Toast.makeText(getContext(),"Message Can not be blank.",Toast.LENGTH_SHORT).show();
            return false ;
        }
        return true ;
    }

    private void sendEmail() {
        String order_num = "" ;
        // Selecting the entry that reads "No Order Number", in any case, drops the prefix. For
        // example, order 1234 with message Hi gives "Order Number :1234\nHi", while that entry
        // gives " Hi".
        if(spinner_dropdown.getSelectedItem().toString().equalsIgnoreCase ("No Order Number"))
        {
            order_num = " " ;
        }

        else
        {
            order_num = "Order Number :"+spinner_dropdown.getSelectedItem().toString().trim()+"\n";
        }
         String message = order_num+et_message.getText().toString() ;



        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Order Support");
        email.putExtra(Intent.EXTRA_TEXT, message);
        //need this to prompts email client only
        email.setType("message/rfc822");
        // The chooser lets the user pick which app sends the mail.
        startActivity(Intent.createChooser(email, "Select Email Sending App :"));
    }
}
