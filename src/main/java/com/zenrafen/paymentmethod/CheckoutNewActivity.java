/*
 * Checkout screen that lists the logged-in user's saved cards from the local database and charges
 * the selected one. Placing an order on a card first tokenizes the card details with the
 * tokenization client. It then POSTs the returned token and the order amounts to the payment
 * endpoint with Volley, behind a shared loader the user cannot cancel. Adding a new method opens
 * PaymentOptionsActivity with request code 247, and its result is passed to this activity's
 * caller. A local broadcast receiver, live between onStart and onStop, finishes this screen or
 * opens the declined screen depending on an approval flag.
 */
package com.zenrafen.paymentmethod;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.SelectPaymentCardAdapter;
import com.android.volley.DefaultRetryPolicy;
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
import com.zenrafen.PaymentDesclined;
import com.zenrafen.R;
import com.dorraro.AppDatabase;
import com.dorraro.roommodel.CardDetailBean;
import com.util.ApiNames;
import com.util.Methods;
import com.util.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements OnClickListener itself; onClick dispatches by view id between the add-card row and
 * the place-order button.
 */
public class CheckoutNewActivity extends AppCompatActivity implements View.OnClickListener {

    Dialog dialog;
    SessionManager sessionManager;
    RecyclerView rl_cardList;
    LinearLayout ll_addnewCard;
    Button btn_placeOrder;
    /**
     * Static and public, so it outlives this instance; each payment start dismisses a
     * still-showing loader before replacing it, and the callbacks dismiss whichever loader is
     * current when they run.
     */
    public static Dialog customSavedPaymentLoader;
    SelectPaymentCardAdapter paymentCardAdapter;

    private AppDatabase appDatabase;
    /**
     * Holds only the cards whose login id equals the session login id, in stored order; onClick
     * indexes this list with the adapter's static selectedPosition.
     */
    List<CardDetailBean> cardDetailBeanList = new ArrayList<>();

    /**
     * Static amount string read from the launching intent; onAVSPaymentAuthVoid rewrites it
     * without its decimal point, so later readers in the same process see the changed value.
     */
    public static String totalAmount;
    TextView tv_totalAmount;
    public static ProgressDialog progressDialog_savedCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_new);
        // Sets the process-wide default font; attachBaseContext wraps the context so that font is
        // applied to this activity's views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("Lato-Light.ttf")
                .setFontAttrId(R.attr.fontPath).build());

        sessionManager = new SessionManager(this);
        // Null if the extra is missing; the string is shown as-is in the total label and sent as
        // both total and subtotal.
        totalAmount = getIntent().getStringExtra("totalAmount");

        // initView must run first, because initRecyclerView reads appDatabase and rl_cardList,
        // which initView assigns.
        initView();
        initRecyclerView();
    }

    private void initView() {
        rl_cardList = findViewById(R.id.lv_saveCardList_checkoutNew);
        ll_addnewCard = findViewById(R.id.ll_addnewpayment_checkoutNew);
        btn_placeOrder = findViewById(R.id.btn_placeOrder_checkoutNew);
        tv_totalAmount = findViewById(R.id.tv_totalAmount_checkoutNew);
        appDatabase = AppDatabase.getDatabase(this);
        // The raw extra is displayed with no currency formatting applied.
        tv_totalAmount.setText(totalAmount);
        ll_addnewCard.setOnClickListener(this);
        btn_placeOrder.setOnClickListener(this);
    }

    /**
     * BroadCastRecieverPayment
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started, so a result broadcast sent while it is
        // stopped is not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPaymentSuccess,
                new IntentFilter("PaymentSuccessForSavedCard"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaymentSuccess);
    }

    private BroadcastReceiver mPaymentSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as declined, since the default passed is false.
            boolean isApproved = intent.getBooleanExtra("isApproved", false);
            if (isApproved) {
                finish();
            } else {
                // Declined: this screen stays open underneath, and the declined screen is started
                // with the same totalAmount extra.
                Intent payment = new Intent(context, PaymentDesclined.class);
                payment.putExtra("totalAmount", totalAmount);
                startActivity(payment);
            }
        }
    };
    /**************
     * End BroadCastReceiver Payment
     ****************/

    private void initRecyclerView() {
        // Each stored card is compared against the session login id and only the matches are kept,
        // preserving their order.
        for (int i = 0; i < appDatabase.cardDetailBeanDao().getAllCards().size(); i++) {
            if (appDatabase.cardDetailBeanDao().getAllCards().get(i).getLoginId().equals(sessionManager.getloginid())) {
                cardDetailBeanList.add(appDatabase.cardDetailBeanDao().getAllCards().get(i));
            }
        }
        // The adapter is built over the filtered list, so positions it reports refer to
        // cardDetailBeanList.
        paymentCardAdapter = new SelectPaymentCardAdapter(this, cardDetailBeanList);
        rl_cardList.setHasFixedSize(true);
        rl_cardList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rl_cardList.setAdapter(paymentCardAdapter);
        paymentCardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // 999 marks a back press in the result; onActivityResult treats a 999 from
        // PaymentOptionsActivity as "stay open".
        setResult(999);
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets the default font configured in onCreate take
        // effect.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_addnewpayment_checkoutNew:
                Methods.avoidDoubleClicks(ll_addnewCard);
                Intent i_add = new Intent(this, PaymentOptionsActivity.class);
                i_add.putExtra("totalAmount", totalAmount);
                // 247 is the request code onActivityResult checks before passing the new-card
                // result on.
                startActivityForResult(i_add, 247);
                break;

            case R.id.btn_placeOrder_checkoutNew:
                AppData.hideKeyBoardFromView(this);
                Methods.avoidDoubleClicks(btn_placeOrder);
                // selectedPosition is static on the adapter, and -1 means nothing is selected.
                // With a selection, the order proceeds only if a connected network is judged fast
                // enough and the index lies inside cardDetailBeanList. Otherwise nothing happens
                // beyond any slow-connection toast.
                if (SelectPaymentCardAdapter.selectedPosition != -1) {
                    if (isSpeedAvailable()) {
                        if (cardDetailBeanList.size() > 0 && cardDetailBeanList.size() > SelectPaymentCardAdapter.selectedPosition) {

                            // Cards with this type skip tokenization and return RESULT_OK to the
                            // caller; every other card is charged from here.
                            if (cardDetailBeanList.get(SelectPaymentCardAdapter.selectedPosition).getCardType().equals("Paypal")) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                requestDraveMexPayment(cardDetailBeanList.get(SelectPaymentCardAdapter.selectedPosition));
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, "Select Your Card", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * request dravemex payment
     */
    private void requestDraveMexPayment(final CardDetailBean item) {
        // Inflate the Layout
        View customLayout = getLayoutInflater().inflate(R.layout.custom_payment_loader, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customLayout);
        // Dismisses a loader left showing by an earlier attempt, so only one is visible.
        if (customSavedPaymentLoader != null && customSavedPaymentLoader.isShowing()) {
            customSavedPaymentLoader.dismiss();
        }
        customSavedPaymentLoader = builder.create();
        customSavedPaymentLoader.getWindow().getAttributes().windowAnimations = R.style.animationForDialog;
        // The loader cannot be cancelled, so it stays up until one of the tokenization or payment
        // callbacks below dismisses it.
        customSavedPaymentLoader.setCancelable(false);
        customSavedPaymentLoader.show();
        // The transparent window background leaves only the inflated loader layout visible.
        customSavedPaymentLoader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DravemexConfiguration dravemexConfiguration = new DravemexConfiguration(
                "https://apiprod.fattlabs.com",
                AppData.draveMexApiKey);
        // Spaces are stripped from the card number and the slash from the expiry, e.g. "1234 5678
        // " becomes "12345678" and "MM/YY" becomes "MMYY"; the last four arguments are empty
        // strings.
        CreditCard creditCard = new CreditCard(
                item.getCardHolderName(),
                item.getCardNumber().trim().replace(" ", ""),
                item.getCardExp().replace("/", ""),
                item.getZipCode(), item.getAddress1(),
                item.getAddress2(), item.getCity(),
                item.getState(), "", "", "",
                ""
        );
        DravemexClient client = new DravemexClient(dravemexConfiguration);
        Log.d("onPaymentMethodCreated", "call tokenize ");
        // Tokenization is asynchronous; exactly one of the two listener methods decides whether a
        // charge is attempted.
        client.tokenize(creditCard, new DravemexClient.TokenizationListener() {
            @Override
            public void onPaymentMethodCreated(PaymentMethod paymentMethod) {
                // You have the payment_method_id
                Log.d("onPaymentMethodCreated", "success " + paymentMethod.getPersonName());
                // Only the payment method id is needed to charge; it is sent to requestPayment as
                // payment_method_id.
                String paymentToken = paymentMethod.getId();
                requestPayment(paymentToken);
            }

            @Override
            public void onPaymentMethodCreateError(String message) {
                // There were errors
                // Present error message to user
                Log.d("onPaymentMethodCreated", "fail " + message);
                try {
                    // The error text is parsed as JSON. If its first key holds an array, a generic
                    // card-details message is shown. If parsing fails or that value is not an
                    // array, the raw message is shown instead.
                    JSONObject jsonObject = new JSONObject(message);
                    String key = jsonObject.keys().next();
                    jsonObject.getJSONArray(key);
                    customSavedPaymentLoader.dismiss();
                    errorPopup("Invalid detail", "Enter valid card details.");

                } catch (JSONException e) {
                    // Some error in data
                    e.printStackTrace();
                    customSavedPaymentLoader.dismiss();
                    errorPopup("Invalid detail", message);
                }
            }
        });
    }

    /**
     * Uses the framework AlertDialog builder, not the support one used for the loader; the single
     * Ok button only dismisses the dialog.
     */
    public void errorPopup(String title, String message) {
        android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(this);
        build.setTitle(title);
        build.setMessage(message);
        build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        build.show();
    }

    /**
     * Request Payment
     */
    private void requestPayment(final String token_id) {
        // Form parameters come from getParams, and the response body is expected to be JSON with a
        // success field.
        StringRequest request = new StringRequest(Request.Method.POST, ApiNames.DRAVEMEX_PAYMENT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("fattResponse", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // success must equal "T", ignoring case; the whole response object is
                            // then saved to preferences before the screen closes. Any other value
                            // shows the server's message field, and the screen stays open.
                            if (jsonObject.getString("success").equalsIgnoreCase("T")) {
                                AppData.saveToPreferences(getApplicationContext(), jsonObject);
                                customSavedPaymentLoader.dismiss();
                                finish();
                            } else {
                                errorPopup("Invalid detail", jsonObject.getString("message"));
                                customSavedPaymentLoader.dismiss();
                            }
                        } catch (Exception e) {
                            customSavedPaymentLoader.dismiss();
                            errorPopup("Invalid detail", response);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures, timeouts and HTTP error statuses arrive here; the loader is
                // dismissed and the error's text is shown.
                errorPopup("Invalid detail", volleyError.toString());
                customSavedPaymentLoader.dismiss();
                volleyError.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when the request is sent. total and subtotal both carry totalAmount, and
                // price and tax come from CheckOutScreen statics. id is the current time in
                // milliseconds, so each build yields a new value.
                Map<String, String> params = new HashMap<>();
                params.put("payment_method_id", token_id);
                params.put("total", totalAmount);
                params.put("subtotal", totalAmount);
                params.put("price", CheckOutScreen.PRICE);
                params.put("tax", CheckOutScreen.SALE_TAX);
                params.put("item", "photos");
                params.put("id", "" + Calendar.getInstance().getTimeInMillis());
                params.put("user_id", sessionManager.getloginid());
                params.put("order_id", CheckOutScreen.uniqueOrderId);
                return params;
            }
        };
        // 30-second timeout with zero retries, so a POST that times out is reported as an error
        // and not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(request);
    }

    private boolean isSpeedAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // The decision comes from the first network in the list that reports CONNECTED. With
            // none connected, or no ConnectivityManager, it returns false without a toast.
            NetworkInfo connectionInfo[] = cm.getAllNetworkInfo();
            if (connectionInfo != null)
                for (NetworkInfo info : connectionInfo) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        boolean isSpeedGood = isConnectionSpeed(info.getType(), info.getSubtype());
                        if (!isSpeedGood) {
                            Toast.makeText(this, "Slow internet connection.", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        return true;
                    }
                }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Trace: RESULT_OK from the add-card flow passes RESULT_OK up and closes. 999, a back
        // press there, keeps this screen open. Any other code, such as RESULT_CANCELED, passes 501
        // up and closes. Results for other request codes are ignored.
        if (requestCode == 247 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 247 && resultCode != 999) {
            setResult(501);
            finish();
        }
    }

    /**
     * Starts an authorize-and-void address check for a card through RequestTask, behind the same
     * shared loader. The amount is sent without its decimal point, e.g. "12.50" becomes "1250",
     * and that stripped value is also written back to totalAmount.
     */
    public void onAVSPaymentAuthVoid(CardDetailBean item) {
        try {
            // Inflate the Layout
            View customLayout = getLayoutInflater().inflate(R.layout.custom_payment_loader, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(customLayout);
            if (customSavedPaymentLoader != null && customSavedPaymentLoader.isShowing()) {
                customSavedPaymentLoader.dismiss();
            }
            customSavedPaymentLoader = builder.create();
            customSavedPaymentLoader.getWindow().getAttributes().windowAnimations = R.style.animationForDialog;
            customSavedPaymentLoader.setCancelable(false);
            customSavedPaymentLoader.show();
            customSavedPaymentLoader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // RequestTask reads these arguments by position, so their order must stay as listed;
            // as in the tokenization path, the expiry loses its slash.
            String requestArgs[] = {"avsauthorizevoid", CheckoutNewActivity.totalAmount.replace(".", ""), "credit_card", "USD", item.getCardType(), item.getCardHolderName(), item.getCardNumber(), item.getCardExp().replace("/", ""),
                    item.getCardcvv(), item.getCity(), "US", "home", "212-515-1212", item.getAddress1(), item.getState(), item.getZipCode(), "abc@main.com"
            };
            CheckoutNewActivity.totalAmount = CheckoutNewActivity.totalAmount.replace(".", "");
            new RequestTask(this, false, false, "").execute(requestArgs);
        } catch (Exception e) {
            // Any exception is printed to standard output and not rethrown.
            System.out.println(e.getMessage());
        }
    }

    // Wi-Fi always counts as fast enough; mobile only for the listed faster network types.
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
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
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
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                // Any mobile subtype not listed above counts as too slow.
                default:
                    return false;
            }
        } else {
            // Connection types other than Wi-Fi and mobile, such as Ethernet, are treated as too
            // slow.
            return false;
        }
    }
}
