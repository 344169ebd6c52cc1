/*
 * Collects card details, a billing address and a state for checkout, validates the form, then
 * charges the card in two network steps: a DravemexClient tokenizes the card, and the returned
 * payment-method id is posted with the order amounts to the app's payment endpoint. On the button
 * press the form fields are copied into member strings. The tokenization call, saveCardAndExit and
 * the mPaymentSuccess receiver later read those members, and the last two can store the card in
 * the local database before finishing. A static loader dialog, which cannot be cancelled, stays up
 * from tokenization until success, an error popup or exit. State choices come from a bundled asset
 * and countries from a server list, while a card-number watcher picks a brand icon and inserts
 * group spaces as the user types.
 */
package com.zenrafen.paymentmethod;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravemex.tokenization.models.CreditCard;
import com.dravemex.tokenization.models.PaymentMethod;
import com.dravemex.tokenization.networking.DravemexClient;
import com.dravemex.tokenization.networking.DravemexConfiguration;
import com.payeezypaymentUtils.RequestTask;
import com.zenrafen.AppData;
import com.zenrafen.CheckOutScreen;
import com.zenrafen.R;
import com.dorraro.AppDatabase;
import com.dorraro.roommodel.CardDetailBean;
import com.searchablespinner.SearchableSpinner;
import com.util.ApiNames;
import com.util.Methods;
import com.util.SessionManager;
import com.util.StateCodeandNameBean;
import com.util.StateListner;
import com.util.TwoDigitsCardTextWatcher;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements View.OnClickListener so that onClick handles the place-order button, which initView
 * registers.
 */
public class AddNewCardInformationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Obtained once in onCreate; both card-saving paths query and insert through its card DAO
     * directly inside their handlers.
     */
    private AppDatabase appDatabase;
    SessionManager sessionManager;

    // initialize view
    EditText et_cardHolderName, et_cardNumber, et_Exp, et_city, et_state, et_zipCode, et_cvv, et_address1, et_address2 ;
    CheckBox cb_saveCard;
    Button btn_placeOrder;
    TextView tv_totalAmount;
    SearchableSpinner spinner_country, spinner_State;
    /**
     * A copy of the form taken in onClick after validation passes. Tokenization and the
     * card-saving code read these members, not the views, so edits made after the press do not
     * change what is charged or saved.
     */
    String  cardHolderName, cardNumber, cardExp, cardCVV, address1, address2, city, state, zipCode, cardToken, mCardType;
    /**
     * Static and set from the launching intent in onCreate. It is shown in tv_totalAmount and sent
     * as both total and subtotal in requestPayment.
     */
    public static String totalAmount;

    // flag to get card image
    String cardTypeIndex = "-1";

    //get current date
    private int mYear, mMonth, mDay;
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the month/year picker.
     */
    static final int DATE_DIALOG_ID = 1;

    /**
     * Static so the tokenization and payment callbacks can reach it. Each payment path dismisses
     * any instance still showing before it creates a new one.
     */
    public static Dialog customAddPaymentLoader;
    public static ProgressDialog progressDialog_AddnewCard;

    //show card Images
    Integer[] imageArray = {R.drawable.visa, R.drawable.jcb, R.drawable.master, R.drawable.discover, R.drawable.amex};
    /**
     * Scratch values for the space-inserting step of the card-number watcher; tempString is set
     * back to null after each rewrite.
     */
    String tempString;
    char[] stringArray;

    // state list class
    List<StateCodeandNameBean> stateList = new ArrayList<>();
    /**
     * Set by the state spinner. The code "-1" marks the placeholder row, and onClick then falls
     * back to the text typed in et_state.
     */
    String stateCode;
    String stateName;

    /**
     * The layout is set before binding and initView. totalAmount is read before initView because
     * initView writes it into tv_totalAmount, and the country request starts last, once the views
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_card_information);
        ButterKnife.bind(this);

        sessionManager = new SessionManager(this);

        appDatabase = AppDatabase.getDatabase(this);

        // Sets the default font that the Calligraphy wrapper from attachBaseContext applies to
        // inflated views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("Lato-Light.ttf").setFontAttrId(R.attr.fontPath).build());

        totalAmount = getIntent().getStringExtra("totalAmount");

        initView();
        countryListApi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A local broadcast with this action and a true isApproved extra makes mPaymentSuccess
        // store the card if the box is checked, then finish. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPaymentSuccess,new IntentFilter("PaymentSuccessForAddNewCard"));
    }

    @Override
    public void onBackPressed() {
        // Reports 999 as the result when the user backs out; the payment paths call finish without
        // setting a result here.
        setResult(999);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaymentSuccess);
    }

    /**
     * Binds the views, fills the state spinner from the bundled asset, seeds mYear and mMonth from
     * the current date, and attaches the expiry and card-number watchers.
     */
    private void initView() {

        et_cardHolderName = this.findViewById(R.id.et_cardHolderName_addnewCard);
        et_cardNumber = this.findViewById(R.id.et_cardNumber_addnewCard);
        et_Exp = this.findViewById(R.id.et_cardExp_addnewCard);
        et_cvv = this.findViewById(R.id.et_cardCVV_addnewCard);

        et_address1 = this.findViewById(R.id.et_address1_addnewCard);
        et_address2 = this.findViewById(R.id.et_address2_addnewCard);
        et_city = this.findViewById(R.id.et_city_addnewCard);
        et_state = this.findViewById(R.id.et_state_addnewCard);
        et_zipCode = this.findViewById(R.id.et_zipcode_addnewCard);

        cb_saveCard = this.findViewById(R.id.cb_cardSave_addnewCard);
        btn_placeOrder = this.findViewById(R.id.btn_placeOrder_addnewCard);
        tv_totalAmount = this.findViewById(R.id.tv_totalAmount_addnewCard);

        spinner_State = findViewById(R.id.spinner_statelist);
        spinner_State.setTitle("Select State");

        btn_placeOrder.setOnClickListener(this);
        tv_totalAmount.setText(totalAmount);

        // Each entry of the asset's States array needs STATE and CODE strings. Any exception,
        // including one caused by a null from loadJSONFromAsset, is printed, and stateList keeps
        // the entries added before the failure.
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray m_jArry = obj.getJSONArray("States");

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String name = jo_inside.getString("STATE");
                String code = jo_inside.getString("CODE");
                StateCodeandNameBean scn = new StateCodeandNameBean();
                scn.setStateCode(code);
                scn.setStateName(name);
                stateList.add(scn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when parsing failed, so the spinner always gets at least the placeholder row.
        StateListSpinnerValue();

        // current date
        final Calendar c = Calendar.getInstance();
        // Only the year and month are seeded; mDay stays 0 until a date is picked.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);

        //set two digit automatically slash coming
        et_Exp.addTextChangedListener(new TwoDigitsCardTextWatcher(et_Exp));

        // get card image listener
        et_cardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first two characters are tested against each brand pattern. The loop
                // does not stop at a match, so a later matching pattern overwrites both the icon
                // and cardTypeIndex. The index i ties each pattern to imageArray[i] and to the
                // switch in getCardType.
                final String txt = s.toString();
                // The length check keeps substring(0, 2) from throwing on a one-character field.
                if (txt.length() >= 2) {
                    for (int i = 0; i < listOfPattern().size(); i++) {
                        if (txt.substring(0, 2).matches(listOfPattern().get(i))) {
                            et_cardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageArray[i], 0);
                            cardTypeIndex = String.valueOf(i);
                        }
                    }
                }

                //add space after 4 digits
                if (et_cardNumber.getText().length() == 5 || et_cardNumber.getText().length() == 10 || et_cardNumber.getText().length() == 15 || et_cardNumber.getText().length() == 20) {
                    // When the text reaches 5, 10, 15 or 20 characters, a space is appended and
                    // swapped with the character before it. Example: typing a fifth digit gives
                    // "12345", so tempString is "12345 " and lastChar is '5' (not 32, a space).
                    // The last two characters swap to "1234 5". The setText call re-enters this
                    // watcher at length 6, which matches no trigger length.
                    tempString = et_cardNumber.getText().toString() + " ";
                    int lastChar = tempString.charAt(tempString.length() - 2);
                    // Skips the swap when the character before the appended space is already a
                    // space, so an existing separator is left as typed.
                    if (lastChar != 32) {
                        stringArray = tempString.toCharArray();
                        stringArray[tempString.length() - 2] = stringArray[tempString.length() - 1];
                        stringArray[tempString.length() - 1] = (char) lastChar;
                        tempString = new String(stringArray);
                        et_cardNumber.setText(tempString);
                        // Moves the cursor to the end of the rewritten text so the next digit is
                        // appended after the inserted one.
                        et_cardNumber.setSelection(tempString.length());
                        tempString = null;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Here the whole text is tested, not a prefix, and the patterns are anchored with
                // ^ and $. This branch therefore only matches when the entire field equals a
                // pattern, such as "4" plus one digit; otherwise the icon set in onTextChanged
                // stays. An empty field restores the generic card icon but leaves cardTypeIndex as
                // it was last set.
                if (!et_cardNumber.getText().toString().equalsIgnoreCase("")) {
                    for (int i = 0; i < listOfPattern().size(); i++) {
                        if (et_cardNumber.getText().toString().matches(listOfPattern().get(i))) {
                            et_cardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageArray[i], 0);
                            cardTypeIndex = String.valueOf(i);
                        }
                    }
                } else {
                    et_cardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pay_with_card, 0);
                }
            }
        });
    }

    /**
     * Returns the whole info.json asset as UTF-8 text, or null on any exception. The buffer is
     * sized by available() and filled with a single read call.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            // Opening info.json file
            InputStream is = getAssets().open("info.json");

            int size = is.available();
            byte[] buffer = new byte[size];

            // read values in the byte array
            is.read(buffer);

            // close the stream
            is.close();

            // convert byte to string
            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    // Get state list from server
    private void getAllStateListAPI() {
        // On success, replaces stateList with the server's list and rebuilds the spinner, which
        // prepends the placeholder again. On error nothing happens, so the current list stays.
        AppData.getAllState(this, new StateListner() {
            @Override
            public void onSucess(ArrayList<StateCodeandNameBean> sList) {
                stateList = sList;
                StateListSpinnerValue();
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
    // State set in adapter
    private void StateListSpinnerValue() {
        // Inserts a "--Select State--" row with code "-1" at the front of stateList. It then
        // builds the name list from stateList in the same order, so one spinner position indexes
        // both. Each call adds one more placeholder at index 0.
        StateCodeandNameBean scn = new StateCodeandNameBean();
        scn.setStateCode("-1");
        scn.setStateName("--Select State--");
        Vector<StateCodeandNameBean> v = new Vector<>();
        v.add(scn);
        stateList.addAll(0, v);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < stateList.size(); i++) {
            list.add(stateList.get(i).getStateName());
        }
        //Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> state_list_adapter = new ArrayAdapter<String>(this, R.layout.raw_state_list_item, R.id.tv_stateCode_raw, list);
        // Specify the layout to use when the list of choices appears
        state_list_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner_State.setAdapter(state_list_adapter);
        state_list_adapter.notifyDataSetChanged();
        // The selected position is read back from stateList to capture the code and name that
        // onClick uses. Choosing the placeholder sets stateCode to "-1".
        spinner_State.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppData.hideKeyBoardFromView(AddNewCardInformationActivity.this);
                // Get selected state code
                stateCode = stateList.get(position).getStateCode();
                // Get selected state name
                stateName = stateList.get(position).getStateName();
                Log.d("SelectedState", "onItemSelected: " + stateName +"  ---  "+ stateCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AppData.hideKeyBoardFromView(AddNewCardInformationActivity.this);
            }
        });
    }

    // card pattern for detect card type
    public ArrayList<String> listOfPattern() {
        // Builds a fresh list on every call, including each loop iteration in the watchers. The
        // pattern order must match imageArray and the index switch in getCardType, because callers
        // use the match index for both.
        ArrayList<String> listOfPattern = new ArrayList<String>();

        String ptVisa = "^4[0-9]$";
        listOfPattern.add(ptVisa);
        String ptJCB = "^35[0-9]$";
        listOfPattern.add(ptJCB);
        String ptMasterCard = "^5[1-5]$";
        listOfPattern.add(ptMasterCard);
        String ptDiscover = "^6(?:011|5[0-9]{2})$";
        listOfPattern.add(ptDiscover);
        String ptAmex = "^3[47]$";
        listOfPattern.add(ptAmex);
        return listOfPattern;
    }

    // set custom font for view
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the configured font to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // button click listener
    @Override
    public void onClick(View view) {
        // avoidDoubleClicks runs on every press, before validation.
        switch (view.getId()) {
            case R.id.btn_placeOrder_addnewCard:
                AppData.hideKeyBoardFromView(this);
                Methods.avoidDoubleClicks(btn_placeOrder);
                // Validation reads the views, and only after it passes are the values copied into
                // members. At that point the card number still has its group spaces and the expiry
                // its slash; requestDraveMexPayment strips those later.
                if (isValidate()) {
                    cardHolderName = et_cardHolderName.getText().toString().trim();
                    cardNumber = et_cardNumber.getText().toString().trim();
                    cardExp = et_Exp.getText().toString().trim();
                    cardCVV = et_cvv.getText().toString().trim();
                    // cardTypeIndex is whatever the watchers last matched, or "-1", which
                    // getCardType turns into "Unknown".
                    mCardType = getCardType(cardTypeIndex);

                    // The address lines are kept untrimmed, unlike the other fields.
                    address1 = et_address1.getText().toString();
                    address2 = et_address2.getText().toString();
                    city = et_city.getText().toString().trim();
                    // When stateCode is null (no spinner selection yet) or "-1" (the placeholder),
                    // the typed et_state value is used; otherwise the spinner's stateName is used.
                    state = stateCode == null || stateCode.equals("-1") ? et_state.getText().toString().trim() : stateName;
                    zipCode = et_zipCode.getText().toString().trim();

                    // The charge starts only when isSpeedAvailable finds a connected network it
                    // rates fast enough; otherwise nothing happens beyond that method's toast.
                    if (isSpeedAvailable()) {
                        requestDraveMexPayment();
                    }
                }
                break;
        }
    }

    // Fattmercent payment gateway
    private void requestDraveMexPayment() {
        // Shows the blocking loader, then tokenizes the card asynchronously. On success it chains
        // into requestPayment, which from then on is responsible for dismissing the loader. On a
        // tokenization error the loader is dismissed here and a popup is shown.
        LayoutInflater inflater = getLayoutInflater();
        //Creating the View
        View customLayout = inflater.inflate(R.layout.custom_payment_loader, null);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        //Add the layout to the dialog
        builder.setView(customLayout);
        // Dismissing a loader still showing from an earlier attempt keeps only one on screen,
        // since the static field is overwritten next.
        if (customAddPaymentLoader != null && customAddPaymentLoader.isShowing())
            customAddPaymentLoader.dismiss();

        //Now finally show the AlertDialog
        customAddPaymentLoader = builder.create();
        // The window animation is set before show, and the transparent background after it.
        customAddPaymentLoader.getWindow().getAttributes().windowAnimations = R.style.animationForDialog;
        customAddPaymentLoader.setCancelable(false);
        customAddPaymentLoader.show();
        customAddPaymentLoader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        DravemexConfiguration configuration = new DravemexConfiguration("https://apiprod.fattlabs.com", AppData.draveMexApiKey);
        // Spaces are removed from the card number and the slash from the expiry, so "MM/YY" is
        // sent as "MMYY". The last four constructor arguments are empty strings.
        CreditCard creditCard = new CreditCard(cardHolderName, cardNumber.trim().replace(" ",""), cardExp.replace("/",""), zipCode,address1, address2, city, state, "", "", "", "");

        DravemexClient client = new DravemexClient(configuration);
        Log.d("onPaymentMethodCreated", "call tokenize ");

        client.tokenize(creditCard, new DravemexClient.TokenizationListener() {
            @Override
            public void onPaymentMethodCreated(PaymentMethod paymentMethod) {
                Log.d("onPaymentMethodCreated", "success " + paymentMethod.getPersonName());
                // The payment method's id is the token that requestPayment posts as
                // payment_method_id.
                String paymentToken = paymentMethod.getId();

                requestPayment(paymentToken);
            }

            @Override
            public void onPaymentMethodCreateError(String err) {
                Log.d("onPaymentMethodCreated", "fail " + err);
                // If err parses as a JSON object whose first key holds an array, a generic message
                // is shown. If err is not JSON, or that value is not an array, a JSONException is
                // thrown and err itself is shown.
                JSONObject jObj;
                try {
                    jObj = new JSONObject(err);
                    Iterator<String> keys = jObj.keys();
                    String errMsg = keys.next();
                    JSONArray jArr = jObj.getJSONArray(errMsg);
                    customAddPaymentLoader.dismiss();
                    errorPopup("Invalid detail", "Enter valid card details.");
                } catch (JSONException e) {
                    e.printStackTrace();
                    customAddPaymentLoader.dismiss();
                    errorPopup("Invalid detail", err);
                }
            }
        });
    }

    /**
     * Shows a framework AlertDialog with a single Ok button that only closes it; callers dismiss
     * the loader themselves.
     */
    public void errorPopup(String title, String msg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Posts the token and order values as form parameters. A success field equal to "T" in any
     * case saves the response to preferences and calls saveCardAndExit, and any other value shows
     * the response's message. A parse failure or network error dismisses the loader and shows the
     * raw text.
     */
    private void requestPayment(final String paymentToken) {
       StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiNames.DRAVEMEX_PAYMENT_URL,
               new Response.Listener<String>() {
                   @Override
                   public void onResponse(String response) {
                       Log.e("fattResponse", "" + response);

                       try
                       {
                           // Parsing json object response
                           JSONObject jObj = new JSONObject(response);
                           String success = jObj.getString("success");
                           if(success.equalsIgnoreCase("T"))
                           {
                               // Preferences are saved before saveCardAndExit, which dismisses the
                               // loader and finishes the activity.
                               AppData.saveToPreferences(getApplicationContext(), jObj);
                               saveCardAndExit();
                           }
                           else
                           {
                               // error response
                               errorPopup("Invalid detail", jObj.getString("message"));
                               // Here the popup is shown before the loader is dismissed, so only
                               // the popup remains afterward.
                               customAddPaymentLoader.dismiss();
                           }

                       }
                       catch(Exception e)
                       {
                           e.printStackTrace();
                           customAddPaymentLoader.dismiss();
                           errorPopup("Invalid detail", response);
                       }
                   }
               },
               new Response.ErrorListener() {
                   @Override
                   public void onErrorResponse(VolleyError error) {
                       error.printStackTrace();
                       customAddPaymentLoader.dismiss();
                       errorPopup("Invalid detail", error.toString());
                   }
               })
       {
           @Override
           protected Map<String, String> getParams() {
               // total and subtotal both carry totalAmount. price, tax and order_id come from
               // CheckOutScreen statics, which must already be set. id is the current time in
               // milliseconds, so each request sends a different value.
               Map<String, String> params = new HashMap<>();
               params.put("payment_method_id", paymentToken);
               params.put("total", totalAmount);
               params.put("subtotal",totalAmount);
               params.put("price", CheckOutScreen.PRICE);
               params.put("tax", CheckOutScreen.SALE_TAX);
               params.put("item", "photos");
               params.put("id", String.valueOf(Calendar.getInstance().getTimeInMillis()));
               params.put("user_id", sessionManager.getloginid());
               params.put("order_id", CheckOutScreen.uniqueOrderId);
               return params;
           }

       };
        // no retries, so the payment request is not sent twice
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Added to the request queue shared through AppData; Volley delivers both listeners on the
        // main thread.
        AppData.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Stores the card only when the box is checked and a number was captured, then always
     * dismisses the loader and finishes.
     */
    private void saveCardAndExit() {
        // save card details
        if (cb_saveCard.isChecked()) {
            // match card number
            if (cardNumber != null && !cardNumber.trim().isEmpty()) {
                // replace space
                cardNumber = cardNumber.replaceAll("\\D", "");

                // The replaceAll above removes every non-digit, so "1234 5678" becomes "12345678",
                // and the cardNumber member now holds that digits-only form.
                CardDetailBean addNewCard = new CardDetailBean();
                addNewCard.setCardHolderName(cardHolderName);
                addNewCard.setCardNumber(cardNumber);
                addNewCard.setCardExp(cardExp);
                // The CVV and token are stored as empty strings; the holder, number, expiry,
                // address, card type and login id are kept.
                addNewCard.setCardcvv("");
                addNewCard.setCardToken("");
                addNewCard.setAddress1(address1);
                addNewCard.setAddress2(address2);
                addNewCard.setCity(city);
                addNewCard.setZipCode(zipCode);
                addNewCard.setState(state);
                addNewCard.setCardType(mCardType);
                addNewCard.setPaypalEmail("testEmail");
                addNewCard.setLoginId(sessionManager.getloginid());

                // match duplicate entry to user
                boolean dublicate = false;
                // The duplicate test compares the digits-only number with every card returned by
                // getAllCards, and any match skips the insert. The loop keeps scanning after a
                // match.
                List<CardDetailBean> cDB = new ArrayList<>();
                cDB = appDatabase.cardDetailBeanDao().getAllCards();

                for (int i = 0; i < cDB.size(); i++) {
                    if (cardNumber.equals(cDB.get(i).getCardNumber())) {
                        dublicate = true;
                    }
                }
                if (!dublicate) {
                    appDatabase.cardDetailBeanDao().insertCard(addNewCard);
                }
            }
        }

        // Reached whether or not a card was saved.
        customAddPaymentLoader.dismiss();
        finish();
    }

    //validate user
    private boolean isValidate() {
        // Checks the fields in order and stops at the first failure with a toast. The expiry must
        // be exactly 5 characters, as in MM/YY. The CVV fails at lengths 1 or 2, so 3 or more
        // pass. Address, city, state and zip are trimmed before their empty checks.
        if (TextUtils.isEmpty(et_cardHolderName.getText().toString())) {
            Toast.makeText(this, "Please Enter Card Holder Name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(et_cardNumber.getText().toString())) {
            Toast.makeText(this, "Please Enter Card Number", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(et_Exp.getText().toString())) {
            Toast.makeText(this, "Please Enter Card Expiry date", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (et_Exp.getText().toString().length() != 5) {
            Toast.makeText(this, "Please Enter valid Expiry date", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(et_cvv.getText().toString())) {
            Toast.makeText(this, "Please Enter Card CVV", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (et_cvv.getText().toString().length() == 1 || et_cvv.getText().toString().length() == 2) {
            Toast.makeText(this, "Please Enter valid Card CVV", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(et_address1.getText().toString().trim())) {
            Toast.makeText(this, "Please enter your street address", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(et_city.getText().toString().trim())) {
            Toast.makeText(this, "Please enter your Town/City", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(et_state.getText().toString().trim())) {
            Toast.makeText(this, "Please enter your state", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(et_zipCode.getText().toString().trim())) {
            Toast.makeText(this, "Please enter zipcode", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // Date dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog; any other id returns null.
        switch (id) {
            case DATE_DIALOG_ID:
                return customDatePicker();
        }
        return null;
    }

    // Date set listener of the custom date picker
    DatePickerDialog.OnDateSetListener mDateSetListner = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Stores the picked values and rewrites the expiry field through updateDate.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDate();
        }
    };

    // Set date
    protected void updateDate() {
        // The month is zero-based, so mMonth 2 becomes 3 and is padded to "03". The year keeps
        // only its last two characters, giving "03/" plus two digits and a trailing space. The
        // method then calls showDialog with DATE_DIALOG_ID.
        String month, year;
        int mnth = mMonth + 1;

        if (mnth < 10)
            month = "0" + mnth;
        else
            month = Integer.toString(mnth);
        year = Integer.toString(mYear);
        year = year.substring(2);

        et_Exp.setText(new StringBuilder().append(month).append("/").append(year).append(" "));
        showDialog(DATE_DIALOG_ID);
    }

    // return date picker dialog with the day field hidden
    private DatePickerDialog customDatePicker() {
        // Uses reflection to find the dialog's private mDatePicker field, then looks inside the
        // DatePicker type for a field named mDayPicker or mDaySpinner and hides that view, so only
        // month and year remain. If no name matches, nothing is hidden; if any step throws, the
        // exception is swallowed. Either way the dialog is returned with whatever was hidden so
        // far.
        DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListner, mYear, mMonth, mDay);
        try {
            Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
                    // The fields are looked up on the declared type of mDatePicker, not on the
                    // runtime class of the picker object.
                    Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        if ("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = new Object();
                            dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return dpd;
    }

    /**
     * Repeats the card-saving steps of saveCardAndExit but does not touch the loader. A false or
     * missing isApproved extra leaves the screen open.
     */
    private BroadcastReceiver mPaymentSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", false);
            if (isApproved) {
                // save card details
                if (cb_saveCard.isChecked()) {
                    // match card number
                    if (cardNumber != null && !cardNumber.trim().isEmpty()) {
                        // replace space
                        cardNumber = cardNumber.replaceAll("\\D", "");

                        CardDetailBean addNewCard = new CardDetailBean();
                        addNewCard.setCardHolderName(cardHolderName);
                        addNewCard.setCardNumber(cardNumber);
                        addNewCard.setCardExp(cardExp);
                        addNewCard.setCardcvv("");
                        addNewCard.setCardToken("");
                        addNewCard.setAddress1(address1);
                        addNewCard.setAddress2(address2);
                        addNewCard.setCity(city);
                        addNewCard.setZipCode(zipCode);
                        addNewCard.setState(state);
                        addNewCard.setCardType(mCardType);
                        addNewCard.setPaypalEmail("testEmail");
                        addNewCard.setLoginId(sessionManager.getloginid());

                        // match duplicate entry to user
                        boolean dublicate = false;
                        List<CardDetailBean> cDB = new ArrayList<>();
                        cDB = appDatabase.cardDetailBeanDao().getAllCards();

                        for (int i = 0; i < cDB.size(); i++) {
                            if (cardNumber.equals(cDB.get(i).getCardNumber())) {
                                dublicate = true;
                            }
                        }
                        if (!dublicate) {
                            appDatabase.cardDetailBeanDao().insertCard(addNewCard);
                        }
                    }
                }
                // finish runs in the approved branch whether or not a card was saved.
                finish();
            }
        }
    };

    /**
     * Shows the same loader, then reads the views directly instead of the onClick copy and passes
     * them to a RequestTask whose first argument is "avsauthorizevoid". The local cardHolderName,
     * cardNumber, cardExp, city and state shadow the members, which stay unchanged. Country,
     * currency, phone and email are fixed values.
     */
    public void onAVSPaymentAuthVoid() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            //Creating the View
            View customLayout = inflater.inflate(R.layout.custom_payment_loader, null);

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            //Add the layout to the dialog
            builder.setView(customLayout);
            if (customAddPaymentLoader != null && customAddPaymentLoader.isShowing())
                customAddPaymentLoader.dismiss();

            //Now finally show the AlertDialog
            customAddPaymentLoader = builder.create();
            customAddPaymentLoader.getWindow().getAttributes().windowAnimations = R.style.animationForDialog;
            customAddPaymentLoader.setCancelable(false);
            customAddPaymentLoader.show();
            customAddPaymentLoader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            RequestTask requestTask = new RequestTask(this, true, false, "");
            String amount = totalAmount;

            String paymentMethod = "credit_card";
            String currency = "USD";
            String cardType = getCardType(cardTypeIndex);
            String cardHolderName = et_cardHolderName.getText().toString().trim();
            // Every non-digit is removed from the card number and the slash from the expiry,
            // matching the formats the tokenization path sends.
            String cardNumber = et_cardNumber.getText().toString().replaceAll("\\D", "");
            String cardExp = et_Exp.getText().toString().replace("/", "");
            String cardCVV = et_cvv.getText().toString();
            String countryCode = "US";
            String phoneType = "home";
            String phoneNumber = "212-515-1212";

            String address = et_address1.getText().toString().trim();
            String city = et_city.getText().toString().trim();
            // Taken from the spinner's stateName only, without the et_state fallback that onClick
            // uses.
            String state = stateName;
            String zipcode = et_zipCode.getText().toString();

            String emailAddress = "user@mail.example";
            String loginEmail = sessionManager.getLoginemail();

            requestTask.execute("avsauthorizevoid", amount, paymentMethod, currency, cardType, cardHolderName,
                    cardNumber, cardExp, cardCVV, city, countryCode, phoneType, phoneNumber, address,
                    state, zipcode, emailAddress, loginEmail);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    // Get card type
    private String getCardType(String cardTypeIndex) {
        // Turns the string index into an int, then into a name, in the same order as listOfPattern
        // and imageArray. Any value other than "0" to "4", including the initial "-1", leaves
        // index at -1 and returns "Unknown".
        String cardType = "Unknown";
        int index = -1;
        switch (cardTypeIndex) {
            case "0":
                index = 0;
                break;
            case "1":
                index = 1;
                break;
            case "2":
                index = 2;
                break;
            case "3":
                index = 3;
                break;
            case "4":
                index = 4;
                break;
        }
        switch (index) {
            case 0:
                cardType = "visa";
                break;
            case 1:
                cardType = "jcb";
                break;
            case 2:
                cardType = "Mastercard";
                break;
            case 3:
                cardType = "discover";
                break;
            case 4:
                cardType = "American Express";
                break;
        }
        return cardType;
    }

    public void countryListApi() {
        // Shows an undimmed progress dialog that cannot be cancelled, requests the country list,
        // and fills the country spinner with every entry's name when success is "T".
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "", false, false);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiNames.COUNTRY_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both listeners dismiss the progress dialog first, so it closes on
                        // success, failure or a parse error.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (progressDialog.getWindow() != null)
                                progressDialog.dismiss();
                        }

                        Log.e("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = new JSONArray();
                            // AppData.loadnetworkdata runs for every response that parses as JSON,
                            // before the success check.
                            AppData.loadnetworkdata();
                            if (jsonObject.getString("success").equalsIgnoreCase("T")) {
                                jsonArray = jsonObject.getJSONArray("Country");
                                List<String> stringList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    stringList.add(jsonObj.getString("name"));
                                }

                                setCountrySpinner(stringList);
                            }
                        } catch (Exception e) {
                            // A missing field or a non-JSON body is only printed, and the spinner
                            // is left unchanged.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (progressDialog.getWindow() != null) {
                                progressDialog.dismiss();
                            }
                        }
                        String text = error.toString();
                        // A NetworkError gets a fixed connection message; any other error shows
                        // its toString.
                        if (error instanceof NetworkError) {
                            text = "Cannot connect to Internet.Please check your connection!";
                        }
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        AppData.getInstance().getRequestQueue().add(stringRequest);
    }

    private void setCountrySpinner(List<String> stringList) {
        // Uses the same row layout as the state spinner. The loop does not stop, so the last name
        // equal to "UNITED STATES", ignoring case, is selected; with none, the spinner stays on
        // its first entry.
        System.out.println("!@@stringList.size() = " + stringList.size());
        ArrayAdapter<String> arraySpinnerAdapter = new ArrayAdapter<String>(this, R.layout.raw_state_list_item, R.id.tv_stateCode_raw, stringList);
        arraySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_country.setAdapter(arraySpinnerAdapter);
        arraySpinnerAdapter.notifyDataSetChanged();
        for (int i = 0; i < stringList.size(); i++) {
            if (stringList.get(i).equalsIgnoreCase("UNITED STATES")) {
                spinner_country.setSelection(i);
            }
        }
        // The selected country is not stored anywhere; the listener only hides the keyboard.
        spinner_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppData.hideKeyBoardFromView(AddNewCardInformationActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AppData.hideKeyBoardFromView(AddNewCardInformationActivity.this);
            }
        });
    }

    /**
     * Only the first network in the CONNECTED state decides. Wi-Fi or a fast mobile subtype
     * returns true; a slow one shows a toast and returns false. With no connected network, or no
     * ConnectivityManager, it returns false with no message.
     */
    private boolean isSpeedAvailable() {
        boolean isSpeed = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (NetworkInfo ni : netInfo) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        if (isConnectionSpeed(ni.getType(), ni.getSubtype())) {
                            isSpeed = true;
                        } else {
                            Toast.makeText(this, "Slow internet connection.", Toast.LENGTH_SHORT).show();
                            isSpeed = false;
                        }
                        break;
                    }
                }
            }
        }
        return isSpeed;
    }

    /**
     * Wi-Fi always counts as fast. For mobile, 1xRTT, CDMA, EDGE, GPRS, iDEN and unknown subtypes
     * count as slow, and the other listed subtypes as fast. Any unlisted subtype, and any other
     * connection type, counts as slow. Example: TYPE_MOBILE with NETWORK_TYPE_LTE returns true,
     * and with NETWORK_TYPE_EDGE returns false.
     */
    public boolean isConnectionSpeed(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return false;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }
}
