/*
 * Shows the order summary for the current photo cart (photos, optional message, sales tax,
 * delivery date, recipient address) and runs payment for it. onCreate filters the saved favorites
 * against the cropped images into imageid, prices the photos by count tier, then gettoken(true)
 * fetches the Braintree client token and chains into getaddress, which loads the address and tax
 * and derives the total kept in totl; for a pelipal contact it then calls checkSufficientBalance.
 * A click on the payment button goes to the account order, to a payment-selection activity
 * (results arrive under request code 247), or to freeUpload. Each path whose server call succeeds
 * calls payDone, which confirms the order, deletes the local photo files and opens ThankYouScreen.
 * All requests share one lazily created ProgressDialog, prgDialog, and the static PRICE, SALE_TAX
 * and uniqueOrderId values.
 */
package com.zenrafen;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.bumptech.glide.Glide;
import com.zenrafen.paymentmethod.CheckoutNewActivity;
import com.zenrafen.paymentmethod.PaymentOptionsActivity;
import com.dorraro.AppDatabase;
import com.dorraro.roommodel.CardDetailBean;
import com.util.ApiNames;
import com.util.AppConstant;
import com.util.LatestModel;
import com.util.Methods;
import com.util.RewardModel;
import com.util.SessionManager;
import com.util.UploadData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The Braintree listener interfaces let the BraintreeFragment created in onActivityResult report
 * the PayPal nonce, a cancel or an error back to this activity.
 */
public class CheckOutScreen extends AppCompatActivity implements PaymentMethodNonceCreatedListener,
        BraintreeErrorListener,BraintreeCancelListener{

    /**
     * Photo price plus message price, written by getaddress's getParams via String.valueOf; for
     * example a "$5.00" photo price with message price "1.0" gives "6.0".
     */
    public static String PRICE="0.0";
    /**
     * Request code checked in onActivityResult for the DropInActivity result.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * clientToken is the raw body returned by gettoken; Address_ID and PeliPalNumber come from
     * getaddress; order_id is set by whichever order request succeeds; date_main and date_address
     * are fixed once in onCreate.
     */
    private String clientToken,nounce,date_address,name,order_id,Address_ID,PeliPalNumber,date_main,image;
    private SessionManager sessionManager;
    private TextView nameaddress,total,price,quantity,saletax,estimatedelivery,messagequantity,messageprice,pelipoints,tv_pelipalTotal;
    private Button paymentbutton;
    private ScrollView scrollView;
    private RelativeLayout relativeLayout;
    private ProgressDialog prgDialog;
    private LinearLayout messagelayout,ll_congratsSection,ll_pelipalBalanceAvailable;
    /**
     * Sales tax rounded to two decimals in getaddress; it stays 0.0 when the server sends "0".
     */
    private double saletaxdouble;
    /**
     * Refers to the same list object as UploadFragment.cropedbitmap, which payDone clears on
     * success.
     */
    private ArrayList<LatestModel> selectedimage;
    /**
     * Sales tax string sent as SALES_TAX by googleOrCardPaymentsendRequest; getaddress sets it to
     * the raw server value first and then to the two-decimal form when it isn't "0".
     */
    public static String SALE_TAX="0.0";
    private boolean iswantenable;
    /**
     * Order total without the "$" sign, e.g. "10.69"; set by getaddress only while the button
     * label isn't "PROCESS", and sent as the amount for non-contact payments.
     */
    private String totl;
    /**
     * Read once from the launching intent; it selects the partial-payment parameters, the account
     * payment path and the "COMPLETE" button label.
     */
    private boolean isPelipalContact;

    /**
     * Set by getUniqueOrderId before makePayment and reset to "" after a successful card or Google
     * payment.
     */
    public static String uniqueOrderId="";
    /**
     * Filled by checkSufficientBalance from pelipal_credit and TotalAmount; both stay "0" if that
     * call never succeeds.
     */
    String pelipalDeductAmount="0";
    String pelipalTotalAmount="0";
    AppDatabase appDatabase;
    /**
     * Upload ids of the photos and message in this order; sent as PHOTO_ID in List.toString form,
     * e.g. "[12, 15]".
     */
    private ArrayList<String> imageid = new ArrayList<>();
    private boolean freeornot = false ;
    /**
     * Filled from the CheckReward result (request code 111) and passed on to ThankYouScreen.
     */
    private String myrewardid="";
    private String rewardtitle="";
    /**
     * True only when checkSufficientBalance gets a TotalAmount of exactly "0.00", meaning the
     * balance covers the whole order; onStartClick then skips online payment.
     */
    private boolean isPelipalbalanceAvailable  =false;
    /**
     * Sent as RETURNADDRESSID with every order request; "0" when the launching intent carries no
     * RETURNADDRESSID.
     */
    String contact_id = "0";

    /**
     * Builds the screen, filters the cart, prices the photos and starts the token and address
     * requests; a recreated activity closes its task instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_out_screen1);

        // Both extras are read before the saved-state check, so they apply even on the
        // finishAffinity path.
        isPelipalContact=getIntent().getBooleanExtra("isPelipalContact",false);
        contact_id=getIntent().getStringExtra("RETURNADDRESSID");
        // A missing extra falls back to "0" so the later request maps never get a null
        // RETURNADDRESSID.
        if(getIntent().getStringExtra("RETURNADDRESSID")==null){
            contact_id="0";
        }
        System.out.println("!@@@contact_id = " + contact_id);
        ll_pelipalBalanceAvailable=findViewById(R.id.ll_pelipalBalanceAvailable);
        ll_congratsSection=findViewById(R.id.congrats);
        tv_pelipalTotal=findViewById(R.id.tv_pelipalsAccounttotal);
        paymentbutton = findViewById(R.id.button5);
        appDatabase=AppDatabase.getDatabase(CheckOutScreen.this);
        // Contacts get the "COMPLETE" label, which the click handler routes into onStartClick;
        // other users keep the layout's label.
        if (isPelipalContact){
            ll_congratsSection.setVisibility(View.GONE);
            paymentbutton.setText("COMPLETE");
        }else{
            ll_congratsSection.setVisibility(View.VISIBLE);
        }

        // A recreated activity (for example after process death) is not rebuilt: finishAffinity
        // closes it together with the activities below it in the task.
        if(savedInstanceState!=null){
            finishAffinity();
        }else{
            sessionManager=new SessionManager(this);
            TextView refundnotoffer=findViewById(R.id.refundnotoffer);
            Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf");
            Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

            SpannableStringBuilder refundText = new SpannableStringBuilder("We cannot offer a refund if your order is denied by the facility for the following reason:");
            // The bold span covers indices 0 to 25, the opening clause and its trailing space; the
            // regular span runs from 25 to 90, which is the full length of the sentence, so
            // editing the text means moving both indices.
            refundText.setSpan (new CustomTypefaceSpan("", bold), 0, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            refundText.setSpan (new CustomTypefaceSpan("", regular), 25, 90, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            refundnotoffer.setText(refundText);


            saletax=findViewById(R.id.saletax);
            pelipoints=findViewById(R.id.points);
            messagequantity=findViewById(R.id.messagequantity);
            messageprice=findViewById(R.id.messageprice);
            // getExtras() must not be null here; the message row and its price appear only when
            // "ismessage" is 1.
            if (getIntent().getExtras().getInt("ismessage",0)==1){
                findViewById(R.id.messagelayout).setVisibility(View.VISIBLE);
                messagequantity.setText("1 Message");
                String mon="$"+sessionManager.getMessageprice();
                // Only the exact string "0.0" is shown as FREE; any other form of zero is shown
                // with a "$".
                if(sessionManager.getMessageprice().equals("0.0")){
                    mon="FREE";
                }

                messageprice.setText(mon);
            }

            // Empties the upload cache folder; if the folder is missing, listFiles returns null
            // and the resulting exception is swallowed by the empty catch.
            String imageCache=getApplicationContext().getCacheDir().toString()+"/pelipostjigsupload123";
            File cacheFolder=new File(imageCache);
            try {
                for (File file:cacheFolder.listFiles()){
                    Log.e("file",file.getAbsolutePath());
                    file.delete();
                }
            }catch (Exception e){

            }

            relativeLayout=findViewById(R.id.noconnectionrelative);
            scrollView=findViewById(R.id.scroll);


            quantity=findViewById(R.id.quantity);

            // Ids are rebuilt from scratch on each fresh start of this screen.
            imageid.clear();

            // Creates and shows the shared progress dialog; it stays up until the token and
            // address chain finishes or fails.
            showProgressDialogInAPI();
            ArrayList<UploadData> favorites = sessionManager.getFavorites();

            ArrayList<String> croppedPaths = new ArrayList<>();
            ArrayList<String> verify = new ArrayList<>();
            // add this part for verify imageid
            selectedimage=UploadFragment.cropedbitmap;
            // Collects the file paths of the cropped images, used below to decide which favorites
            // belong to this order.
            for(int i=0;i<selectedimage.size();i++){
                croppedPaths.add(selectedimage.get(i).getFilepath());
            }


            ArrayList<UploadData> favuploaditems=new ArrayList<>();
            // Keeps a favorite only if its path is among the cropped paths and not seen before;
            // message entries add their id but aren't kept. Example: favorites [a, a,
            // messagepath1, b] with cropped [a] keep only the first a and give imageid [id(a),
            // id(messagepath1)].
            for(int i=0;i<favorites.size();i++){
                String filename=favorites.get(i).getUploadimagepath();
                // The verify list drops a second favorite with the same image path, so a photo is
                // counted and charged once.
                if(croppedPaths.contains(filename) && !verify.contains(filename) ){
                    favuploaditems.add(favorites.get(i));
                    verify.add(filename);
                    imageid.add(favorites.get(i).getUploadid());
                }else if(filename.contains("messagepath")){
                    imageid.add(favorites.get(i).getUploadid());
                    verify.add(filename);

                }
            }


            //log for verify imageid
            Log.e("image---------------",imageid.toString()+imageid.size());
            System.out.println("!@@@contact_id = " + contact_id);

            // Replaces the stored favorites with the filtered list, so every later
            // getFavorites().size() counts only the photos kept above.
            sessionManager.removeFavoriteall();
            sessionManager.saveFavorites(favuploaditems);



            price=findViewById(R.id.price);
            total=findViewById(R.id.total);
            nameaddress=findViewById(R.id.name);
            // Order time as month name, day, year and 12-hour time with an AM/PM marker, sent as
            // ORDERDATETIME in the order requests.
            @SuppressLint("SimpleDateFormat") DateFormat formatdate = new SimpleDateFormat("MMMM d, yyyy, hh:mm a");
            date_main = formatdate.format(Calendar.getInstance().getTime());
            paymentbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Methods.avoidDoubleClicks(v);
                    // Blocked users only get the denial dialog, whose buttons do nothing further.
                    if(sessionManager.isBlocked()){

                        showDeleteAlertDialog("Order Denied","Please contact customer service at support@photoapp.example.",false);

                    }else{
                        // The label decides the path: "COMPLETE" or "PROCEED" starts payment, and
                        // any other label, such as the "PROCESS" set after a reward is chosen,
                        // offers the free reward order.
                        String buttonText=paymentbutton.getText().toString();
                        if(buttonText.equals("COMPLETE") || buttonText.equals("PROCEED")){

                            onStartClick(v);
                        }else{
                            // The reward dialog is cancelable; only its OK button calls
                            // freeUpload.
                            showDeleteAlertDialog("Congratulations!","Your order was redeemed with your PeliPOINTS Rewards. Thank you for being our loyal customer!",true);

                        }
                    }
                }
            });
            // If any reward has type "FREE Photos" (case-insensitive), CheckReward is opened with
            // the photo count; its result arrives later under request code 111.
            boolean isfindreward = false;
            if(AppData.rewardModelArrayList.size()>0)
            {
                for(RewardModel rewardModel : AppData.rewardModelArrayList)
                {
                    if(rewardModel.getType().equalsIgnoreCase("FREE Photos"))
                    {
                        isfindreward=true;
                        break;
                    }
                }
                if (isfindreward)
                {
                    // startActivityForResult returns at once, so onCreate still prices the photos
                    // and loads the address; a chosen reward overwrites the price and total
                    // afterwards.
                    Intent intent1 = new Intent(this, CheckReward.class);
                    intent1.putExtra("size",sessionManager.getFavorites().size());
                    startActivityForResult(intent1,111);

                }
            }

            // Price tiers by photo count: 1 to 3, 4 to 5, 6 to 10 and 11 to 23. For example 4
            // photos use getPricing4to5 for both user types.
            int photoCount=sessionManager.getFavorites().size();
            estimatedelivery=findViewById(R.id.estimatedelivery);

            quantity.setText(photoCount+" Photos");
            // Only the 1 to 3 tier differs between an order status of "FREE" and any other status;
            // counts outside 1 to 23 match no tier and throw a NullPointerException carrying both
            // path lists.
            if(sessionManager.getOrderstatus().equalsIgnoreCase("FREE")) {
                if(photoCount>0 && photoCount<=3) {
                    price.setText("$" + sessionManager.getPrice1to3newuser());
                }else if(photoCount>=4 && photoCount<=5) {
                    price.setText("$" + sessionManager.getPricing4to5());
                } else if(photoCount>5 && photoCount<=10) {
                    price.setText("$"+sessionManager.getPricing6to10());
                } else if(photoCount>10 && photoCount<=23){
                    price.setText("$"+sessionManager.getPricing11to23());
                }else  throw new NullPointerException("error"+croppedPaths.toString()+"and verifier"+verify.toString());
            }else{
                // The same tiers for other order statuses, with getPrice1to3olduser for the
                // smallest tier.
                if(photoCount>0 && photoCount<=3) {
                    price.setText("$"+sessionManager.getPrice1to3olduser());
                }else if(photoCount>=4 && photoCount<=5) {
                    price.setText("$" + sessionManager.getPricing4to5());
                } else if(photoCount>5 && photoCount<=10) {
                    price.setText("$"+sessionManager.getPricing6to10());
                }else if(photoCount>10 && photoCount<=23){
                    price.setText("$"+sessionManager.getPricing11to23());
                }else  throw new NullPointerException("error"+croppedPaths.toString()+"and verifier"+verify.toString());
            }
            // Delivery-date request value in yyyy-MM-dd form, sent by getaddress as DELIVERY_DATE.
            @SuppressLint("SimpleDateFormat") DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
            date_address = df1.format(Calendar.getInstance().getTime());
            // The dialog already exists here, so showProgressDialogInAPI does nothing and show()
            // redisplays it.
            showProgressDialogInAPI();
            prgDialog.show();
            // Starts the chain: token first, then getaddress, because the token is needed later
            // for BraintreeFragment and the declined screen.
            gettoken(true);
        }
    }

    /**
     * Creates the shared dialog once and shows it immediately; later calls leave the instance
     * alone, so each caller also calls prgDialog.show() to bring back a dismissed dialog.
     */
    private void showProgressDialogInAPI() {
        if (prgDialog==null){
            prgDialog = ProgressDialog.show(CheckOutScreen.this, "", "waiting ...", false,false);
            // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog undimmed.
            if(prgDialog.getWindow() != null) {
                prgDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
    }

    /**
     * Places an order without payment at FREE_ORDER_URL; a "T" reply with a non-empty "Order Id"
     * continues into payDone("free").
     */
    private void freeUpload() {
        freeornot = true;
        showProgressDialogInAPI();
        prgDialog.show();
        // A reply other than "T" only dismisses the dialog, and a malformed reply only logs the
        // stack trace.
        StringRequest sr = new StringRequest(Request.Method.POST, ApiNames.FREE_ORDER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("FREE UPLOAD response", response);
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();
                }
                try {
                    JSONObject jobj = new JSONObject(response);
                    String success = jobj.getString("success");

                    // Restores the summary view in case an earlier failure switched it to the
                    // no-connection layout.
                    if (success.equalsIgnoreCase("T")) {


                        scrollView.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.GONE);

                        String orderid = jobj.getString("Order Id");
                        Log.e("orderid", orderid);
                        order_id = orderid;
                        if(!order_id.isEmpty()) {

                            payDone("free");
                        }
                    }
                } catch (JSONException e) {
                    if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                        prgDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();
                }
                // Any network failure shows a non-cancelable alert whose OK sends the whole free
                // order again.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(CheckOutScreen.this);
                builder1.setMessage("You have not connection try again").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        freeUpload();
                    }
                });
                AlertDialog alert11 = builder1.create();
                if (alert11.getWindow() != null) {
                    alert11.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                alert11.show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // PHOTO_ID is sent empty here, unlike the paid order requests, which send imageid.
                params.put("PHOTO_ID", "");
                params.put("USER_ID", sessionManager.getloginid());
                params.put("DEVICE", "Android");
                params.put("IP", AppConstant.ip);
                params.put("ORDERDATETIME", date_main);
                params.put("RETURNADDRESSID",contact_id);

                return params;
            }
        };
        // A 30-second timeout with zero retries: Volley sends this POST once, and a timeout goes
        // straight to the error listener.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // All requests go through the shared queue from AppData.getInstance().
        AppData.getInstance().getRequestQueue().add(sr);
    }

    /**
     * Pays from the account only when the contact's balance covers the whole total; every other
     * case first gets an order id from the server and then opens payment selection.
     */
    public void onStartClick(View view) {
        if (isPelipalContact && isPelipalbalanceAvailable){
            paymentWithPelipalAccount();
        }
        else{
            getUniqueOrderId();
        }
    }

    /**
     * Picks the payment screen from the saved cards of the logged-in user: with at least one card
     * CheckoutNewActivity, otherwise PaymentOptionsActivity; both report back under request code
     * 247.
     */
    private void makePayment() {
        // Cards stored for other logins are skipped by comparing getLoginId with the session login
        // id.
        List<CardDetailBean> list = new ArrayList<>();
        for (int i=0;i<appDatabase.cardDetailBeanDao().getAllCards().size();i++){
            if (appDatabase.cardDetailBeanDao().getAllCards().get(i).getLoginId().equals(sessionManager.getloginid()))
            list.add(appDatabase.cardDetailBeanDao().getAllCards().get(i));
        }
        if (list.size()>0){
            Intent checkoutIntent=new Intent(getApplicationContext(), CheckoutNewActivity.class);
            // Contacts are charged only pelipalTotalAmount, the part left after the balance
            // deduction; others are charged totl.
            if (isPelipalContact){
                checkoutIntent.putExtra("totalAmount",pelipalTotalAmount);
            }
            else{
                checkoutIntent.putExtra("totalAmount",totl);
            }

            startActivityForResult(checkoutIntent,247);
        }else{

            Intent checkoutIntent=new Intent(getApplicationContext(), PaymentOptionsActivity.class);
            if (isPelipalContact){
                checkoutIntent.putExtra("totalAmount",pelipalTotalAmount);
            }
            else{
                checkoutIntent.putExtra("totalAmount",totl);
                // uniqueOrderId is passed only to PaymentOptionsActivity and only for
                // non-contacts.
                checkoutIntent.putExtra("uniqueOrderId",uniqueOrderId);
            }
            startActivityForResult(checkoutIntent,247);
        }
    }

    /**
     * The requestCode groups are separate if statements, and the 247 results form one else-if
     * chain keyed on resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The drop-in result: OK turns the nonce into a sendrequest call, cancel dismisses the
        // dialog, and any other result logs the error and refetches the token without reloading
        // the address.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                // An empty id list throws instead of sending a payment that names no photos.
                if (imageid.size()>0){
                    PaymentMethodNonce paymentMethodNonce = result.getPaymentMethodNonce();
                    nounce=paymentMethodNonce.getNonce();
                    Log.e("nounce", nounce);
                    sendrequest(nounce);
                }else{
                    throw new NullPointerException("empty id list");
                }

            } else if (resultCode == RESULT_CANCELED) {
                // Cancel only hides the dialog; the button state stays as it is.
                if (prgDialog != null&&prgDialog.isShowing()&&prgDialog.getWindow()!=null){
                    prgDialog.dismiss();
                }
            } else {
                showProgressDialogInAPI();
                prgDialog.show();
                Exception error = (Exception) data.getSerializableExtra(DropInActivity.EXTRA_ERROR);
                Log.e("error", error.getMessage());
                // gettoken(false) only refreshes clientToken and dismisses the dialog when done.
                gettoken(false);
            }
        }
        // Request code 123: OK with ids sends the returned nonce and disables the button; cancel
        // goes back to MainScreen and closes this task.
        if(requestCode == 123){
            if(resultCode == RESULT_OK&&imageid.size()>0){
                nounce = data.getExtras().getString("nounce");
                Log.e("nounce", nounce);
                sendrequest(nounce);
                paymentbutton.setEnabled(false);
            }else if(resultCode == RESULT_CANCELED){
                startActivity(new Intent(this,MainScreen.class));
                finishAffinity();
            }
        }
        // A chosen reward changes the label to "PROCESS", so the next click offers freeUpload;
        // getaddress also skips its total calculation once this label is set.
        if (requestCode==111){

            if(resultCode == RESULT_OK){
                paymentbutton.setText("PROCESS");
                // Reward id and title come from the CheckReward result extras.
                myrewardid = data.getStringExtra("rewardid");
                rewardtitle = data.getStringExtra("rewardtitle");
                total.setText("FREE");
                price.setText("FREE");
                findViewById(R.id.congrats).setVisibility(View.GONE);
            }
        }
        // OK from payment selection starts a PayPal one-time payment with an authorize intent in
        // USD through a BraintreeFragment built from clientToken; the nonce returns in
        // onPaymentMethodNonceCreated.
        if ( requestCode == 247 && resultCode == RESULT_OK) {

            BraintreeFragment mBraintreeFragment = null;
            try {
                mBraintreeFragment = BraintreeFragment.newInstance(this, clientToken);

            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            // Contacts are charged the remainder after the balance, others the full total.
            String amount=totl;
            if (isPelipalContact){
                amount=pelipalTotalAmount;
            }
            PayPalRequest request = new PayPalRequest(amount)
                    .currencyCode("USD")
                    .intent("authorize");

            PayPal.requestOneTimePayment(mBraintreeFragment, request);
            // The button stays disabled until onCancel, onError with an ErrorWithResponse, or a
            // request error enables it again.
            paymentbutton.setEnabled(false);

        }

        else if(requestCode == 247 && resultCode == 1001){
            // Result code 1001 sends the order with isGooglePayment true; the parameters come from
            // the TransactionDetail preferences either way.
            googleOrCardPaymentsendRequest(true);
        }
        else if(requestCode == 247 && resultCode == 999){
            // nothing to do for this result
        }
        else if(requestCode == 247 && resultCode == 1010){
            // Result code 1010 reopens payment selection through makePayment.
            makePayment();

        }
        else if(requestCode == 247){
            // Every other result code for 247, RESULT_CANCELED included, sends the order to
            // OTHER_PAY_URL with isGooglePayment false.
            googleOrCardPaymentsendRequest(false);
        }
    }

    /**
     * Asks the server how much of totl the contact's balance covers and updates the balance row,
     * total, label and points to match.
     */
    private void checkSufficientBalance() {
        showProgressDialogInAPI();
        prgDialog.show();

        // AMOUNT is totl, so this must run after getaddress has set it; getaddress calls it right
        // after computing the total.
        StringRequest sr = new StringRequest(Request.Method.POST, ApiNames.IF_SUFF_BAL_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();

                }
                Log.e("Total response", response);
                try {

                    JSONObject obj = new JSONObject(response);
                    String success = obj.getString("success");
                    String message = obj.getString("message");

                    if(success.equals("T")){
                        // pelipal_credit is the amount taken from the balance, TotalAmount what is
                        // left to pay.
                        pelipalDeductAmount = obj.getString("pelipal_credit");
                        pelipalTotalAmount = obj.getString("TotalAmount");
                        ll_pelipalBalanceAvailable.setVisibility(View.VISIBLE);


                        // Only the exact string "0.00" counts as full coverage; the balance row
                        // then shows the whole totl as deducted and the label keeps "COMPLETE", so
                        // onStartClick pays from the account.
                        if (pelipalTotalAmount.equals("0.00")){
                            isPelipalbalanceAvailable=true;
                            tv_pelipalTotal.setText("-$"+totl);
                            total.setText("$0.00");
                        }
                        else{
                            // Partial coverage: the remainder becomes the shown total and the
                            // label becomes "PROCEED", so onStartClick goes through
                            // getUniqueOrderId and makePayment.
                            isPelipalbalanceAvailable=false;
                            tv_pelipalTotal.setText("-$"+pelipalDeductAmount);
                            total.setText("$"+pelipalTotalAmount);
                            paymentbutton.setText("PROCEED");

                            double remainingAmount=Double.parseDouble(pelipalTotalAmount);

                            // Points are ten per dollar of the remainder before tax; this method
                            // runs only for contacts, so the zero-points branch is the one taken
                            // here.
                            if (sessionManager.IsActivated() && !isPelipalContact){
                                pelipoints.setText(((int)((remainingAmount-saletaxdouble) * 10.0))+" "+"peliPOINTS");
                            }else{
                                pelipoints.setText("0 peliPOINTS");
                            }
                        }

                    }
                    else{
                        // Without a "T" reply the whole total is paid online: the flag is cleared
                        // and the label set to "PROCEED".
                        isPelipalbalanceAvailable=false;
                        paymentbutton.setText("PROCEED");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request error re-enables the button so the user can try the payment.
                paymentbutton.setEnabled(true);
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();
                }
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.e("id", "hello" + imageid.toString());

                Map<String, String> params = new HashMap<>();
                // PeliPalNumber is the value parsed by getaddress.
                params.put("AMOUNT", totl);
                params.put("PELIPAL_NUMBER", PeliPalNumber);
                params.put("USER_ID", sessionManager.getloginid());
                return params;
            }

            // Shows the raw error body from the server as a toast, or a no-connection text when
            // the body is null, then lets Volley build the error as usual.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                NetworkResponse response = volleyError.networkResponse;

                try {
                    if(response.data != null) {
                        String json = new String(
                                response.data, "UTF-8");
                        Log.d("!@@@ CARD ERROR" + "Body", json);
                        Toast.makeText(CheckOutScreen.this, json, Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(CheckOutScreen.this, "Cannot connect to Internet.Please check your connection!", Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.parseNetworkError(volleyError);
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(sr);
    }
    /**
     * Places the order paid fully from the contact's balance at PELI_ORDER_URL; a "T" reply
     * continues into payDone, and any other reply only hides the dialog.
     */
    private void paymentWithPelipalAccount() {
        showProgressDialogInAPI();
        prgDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, ApiNames.PELI_ORDER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();

                }
                Log.e("PelipalAccount response", response);
                try {

                    JSONObject obj = new JSONObject(response);
                    String success = obj.getString("success");
                    String message = obj.getString("message");

                    if(success.equals("T")){
                        // The "free" status passed on is replaced by "PeliPal" in payDone, because
                        // isPelipalContact is true on this path.
                        order_id = obj.getString("Order Id");
                        payDone("free");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();
                }
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.e("id", "hello" + imageid.toString());

                Map<String, String> params = new HashMap<>();
                params.put("AMOUNT", totl);
                params.put("PELIPAL_NUMBER", PeliPalNumber);
                params.put("ADDRESS_ID", Address_ID);
                params.put("USER_ID", sessionManager.getloginid());
                params.put("ORDERDATETIME", date_main);
                // The ids go as the List.toString text, e.g. "[12, 15]".
                params.put("PHOTO_ID", imageid.toString());


                params.put("DEVICE", "Android");
                params.put("IP", AppConstant.ip);
                params.put("RETURNADDRESSID",contact_id);


                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                NetworkResponse response = volleyError.networkResponse;

                try {
                    if(response.data != null) {
                        String json = new String(
                                response.data, "UTF-8");
                        Log.d("!@@@ CARD ERROR" + "Body", json);
                        Toast.makeText(CheckOutScreen.this, json, Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(CheckOutScreen.this, "Cannot connect to Internet.Please check your connection!", Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.parseNetworkError(volleyError);
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(sr);
    }

    /**
     * Fetches an order id from PAZZ_PAY_URL before payment selection opens; only a "T" reply
     * continues into makePayment, other replies and parse errors only dismiss the dialog.
     */
    private void getUniqueOrderId() {
        showProgressDialogInAPI();
        prgDialog.show();

        StringRequest sr = new StringRequest(Request.Method.POST, ApiNames.PAZZ_PAY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();

                }
                Log.e("OrderId response", response);
                try {

                    JSONObject obj = new JSONObject(response);
                    String success = obj.getString("success");
                    String message = obj.getString("message");

                    if(success.equals("T")){
                        // This reply uses the key "Order_Id", unlike the "Order Id" key read by
                        // the order requests.
                        uniqueOrderId = obj.getString("Order_Id");
                        makePayment();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();
                }
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("USER_ID", sessionManager.getloginid());


                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                NetworkResponse response = volleyError.networkResponse;

                try {
                    if(response.data != null) {
                        String json = new String(
                                response.data, "UTF-8");
                        Log.d("!@@@ CARD ERROR" + "Body", json);
                        Toast.makeText(CheckOutScreen.this, json, Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(CheckOutScreen.this, "Cannot connect to Internet.Please check your connection!", Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.parseNetworkError(volleyError);
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(sr);
    }

    /**
     * Sends the order paid by card or Google Pay to OTHER_PAY_URL, using transaction data read
     * from the TransactionDetail preferences; the isGooglePayment argument doesn't change the
     * request built here.
     */
    private void googleOrCardPaymentsendRequest(boolean isGooglePayment) {
        showProgressDialogInAPI();
        prgDialog.show();
        // Read in getParams, when Volley builds the request body.
        SharedPreferences sharedPreferences= getSharedPreferences("TransactionDetail",Context.MODE_PRIVATE);



        StringRequest sr = new StringRequest(Request.Method.POST, ApiNames.OTHER_PAY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("CardPayment==", response);
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();
                }
                try {

                    JSONObject obj = new JSONObject(response);
                    String success = obj.getString("success");
                    String message = obj.getString("message");

                    // Success clears uniqueOrderId so the next order fetches a new id, then
                    // confirms the photos through payDone("pay").
                    if(success.equals("T")){
                        order_id = obj.getString("Order Id");
                        uniqueOrderId="";
                        payDone("pay");
                    }else{
                        // A declined payment disables the button and opens PaymentDesclined with
                        // the amount and token; its result comes back under request code 247.
                        paymentbutton.setEnabled(false);
                        Intent intent1 = new Intent(getApplicationContext(),PaymentDesclined.class);
                        // a PeliPAL contact's balance pays part: the card is charged the rest
                        intent1.putExtra("totalAmount", isPelipalContact ? pelipalTotalAmount : totl);
                        intent1.putExtra("token", clientToken);
                        startActivityForResult(intent1, 247);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure re-enables the button so the user can pay again.
                paymentbutton.setEnabled(true);
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();
                }
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.e("id", "hello" + imageid.toString());

                Map<String, String> params = new HashMap<>();
                // Contacts send a partial payment: AMOUNT is the remainder and the balance
                // deduction goes in both PELIPALAMOUNT and INMATE_CREDIT; others send the full
                // totl with zeros.
                if (isPelipalContact){
                    params.put("ISPARTIALPAYMENT","TRUE");
                    params.put("AMOUNT", pelipalTotalAmount);
                    params.put("PELIPALAMOUNT", pelipalDeductAmount);
                    params.put("PELIPALNUMBER", PeliPalNumber);
                    params.put("INMATE_CREDIT", pelipalDeductAmount);
                }
                else{
                    params.put("ISPARTIALPAYMENT","FALSE");
                    params.put("AMOUNT", totl);
                    params.put("PELIPALAMOUNT", "0");
                    params.put("PELIPALNUMBER", "0");
                    params.put("INMATE_CREDIT", "0");
                }
                // uniqueOrderId is the id from getUniqueOrderId; the same order id is used for the
                // payment record.
                params.put("ORDERID", uniqueOrderId);
                params.put("ADDRESS_ID", Address_ID);
                params.put("USER_ID", sessionManager.getloginid());
                params.put("ORDERDATETIME", date_main);
                params.put("PHOTO_ID", imageid.toString());
                params.put("DEVICE", "Android");
                params.put("PAYMENT", "YES");
                params.put("IP", AppConstant.ip);
                params.put("RETURNADDRESSID",contact_id);

                // Missing preference keys fall back to empty strings.
                params.put("PAYEEZYTRANSACTIONID", sharedPreferences.getString("transaction_id", ""));
                params.put("PAYEEZYTRANSACTIONTAG", sharedPreferences.getString("transaction_tag", ""));
                params.put("PAYMENTMETHOD", sharedPreferences.getString("type", ""));

                params.put("CARDHOLDERNAME", sharedPreferences.getString("card_holder", ""));
                params.put("CARDNUMBER", sharedPreferences.getString("card_number", ""));
                params.put("EXYDATE", sharedPreferences.getString("exp_date", ""));
                params.put("CVV", "");

                // Uses the static SALE_TAX string, e.g. "0.70", while payDone sends saletaxdouble.
                params.put("SALES_TAX", SALE_TAX);
                // only the keys are printed, the values hold card data
                System.out.println("requestParams = " + params.keySet().toString());


                //clear sharedPrefrence
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The stored transaction is cleared once it has been read into this request, so it
                // can't be sent again with a later order.
                editor.clear();
                editor.apply();

                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                NetworkResponse response = volleyError.networkResponse;

                try {
                    if(response.data != null) {
                        String json = new String(
                                response.data, "UTF-8");
                        Log.d("!@@@ CARD ERROR" + "Body", json);
                        Toast.makeText(CheckOutScreen.this, json, Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.parseNetworkError(volleyError);
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(sr);
    }


    /**
     * Sends a Braintree nonce (from drop-in, request code 123 or PayPal) with the order to
     * PAYMENT_URL; success confirms through payDone("pay"), decline opens PaymentDesclined.
     */
    private void sendrequest(final String nounce) {

        showProgressDialogInAPI();
        prgDialog.show();


        StringRequest sr = new StringRequest(Request.Method.POST, ApiNames.PAYMENT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();
                }
                Log.e("sendrequest response", response);
                try {

                    JSONObject obj = new JSONObject(response);
                    String success = obj.getString("success");
                    String message = obj.getString("message");

                    // Unlike the card path, uniqueOrderId isn't reset here.
                    if(success.equals("T")){
                        order_id = obj.getString("Order Id");
                        payDone("pay");
                    }
                    else{
                        paymentbutton.setEnabled(false);
                        Intent intent1 = new Intent(getApplicationContext(),PaymentDesclined.class);
                        // a PeliPAL contact's balance pays part: the card is charged the rest
                        intent1.putExtra("totalAmount", isPelipalContact ? pelipalTotalAmount : totl);
                        intent1.putExtra("token", clientToken);
                        startActivityForResult(intent1, 247);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request error enables the button again for another attempt.
                paymentbutton.setEnabled(true);
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();
                }
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.e("id", "hello" + imageid.toString());

                Map<String, String> params = new HashMap<>();
                // Same partial-payment split as the card request, but the amount key here is
                // lowercase "amount".
                if (isPelipalContact){
                    params.put("ISPARTIALPAYMENT","TRUE");
                    params.put("amount", pelipalTotalAmount);
                    params.put("PELIPALAMOUNT", pelipalDeductAmount);
                    params.put("PELIPALNUMBER", PeliPalNumber);
                }
                else{
                    params.put("ISPARTIALPAYMENT","FALSE");
                    params.put("amount", totl);
                    params.put("PELIPALAMOUNT", "0");
                    params.put("PELIPALNUMBER", "0");

                }
                // Uses the method's nounce parameter, not the field of the same name.
                params.put("payment_method_nonce", nounce);
                params.put("ADDRESS_ID", Address_ID);
                params.put("USER_ID", sessionManager.getloginid());
                params.put("ORDERDATETIME", date_main);
                params.put("PHOTO_ID", imageid.toString());
                params.put("DEVICE", "Android");
                params.put("IP", AppConstant.ip);
                params.put("RETURNADDRESSID",contact_id);

                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                NetworkResponse response = volleyError.networkResponse;

                try {
                    if(response.data != null) {
                        String json = new String(
                                response.data, "UTF-8");
                        Log.d("!@@@ CARD ERROR" + "Body", json);
                        Toast.makeText(CheckOutScreen.this, json, Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(CheckOutScreen.this, "Cannot connect to Internet.Please check your connection!", Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.parseNetworkError(volleyError);
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(sr);
    }

    /**
     * Confirms the paid or free order at UPDATE_IMAGE_URL, then clears the local cart and moves to
     * ThankYouScreen; every failure shows a non-cancelable alert whose OK calls payDone again, so
     * it repeats until the server answers "T".
     */
    final void payDone(final String orderstatus) {
        // Uses its own local dialog rather than prgDialog, so it can be dismissed independently of
        // the payment request dialogs.
        ProgressDialog progressDialog = ProgressDialog.show(CheckOutScreen.this, "", "", false,false);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        StringRequest sr = new StringRequest(Request.Method.POST, ApiNames.UPDATE_IMAGE_URL, new Response.Listener<String>() {

            @Override

            public void onResponse(String response) {
                Log.d("payDone", response);
                if (progressDialog != null && progressDialog.isShowing() && progressDialog.getWindow() != null) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jobj = new JSONObject(response);
                    String success = jobj.getString("success");
                    String message = jobj.getString("message");
                    // Success clears the static cropped list first; selectedimage refers to the
                    // same list, so it is emptied too.
                    if (success.equalsIgnoreCase("T")) {
                        UploadFragment.cropedbitmap.clear();
                        // The favorites are read before removeFavoriteall, because their paths
                        // name the files to delete.
                        ArrayList<UploadData> uploads = sessionManager.getFavorites();
                        // delete the uploaded image files
                        for (int i = 0; i < uploads.size(); i++) {
                            File imageFile = new File(uploads.get(i).getUploadimagepath());
                            imageFile.delete();
                            Log.e("delete", "sucess" + uploads.get(i).getUploadimagepath());
                        }
                        Log.d("AllData", "onResponse: " + order_id +"\n"+  totl +"\n" );

                        // Favorites are removed only after the files are gone and before the
                        // thank-you screen opens, so a finished order leaves no cart behind.
                        sessionManager.removeFavoriteall();
                        Intent intent = new Intent(getApplicationContext(), ThankYouScreen.class);
                        intent.putExtra("orderid", order_id);
                        // Contacts always get the "PeliPal" status; others keep the status passed
                        // in, "free" or "pay".
                        if (isPelipalContact){
                            intent.putExtra("orderstatus","PeliPal");
                        }
                        else{
                            intent.putExtra("orderstatus",orderstatus);
                        }
                        intent.putExtra("pelipalDeductAmount",pelipalDeductAmount);
                        intent.putExtra("pelipalTotalAmount",pelipalTotalAmount);
                        intent.putExtra("IsPelipalContact",isPelipalContact);
                        intent.putExtra("totalpay", totl);
                        // The summary values are copied from the displayed views, so they carry
                        // the "$" signs and the "FREE" text shown there.
                        intent.putExtra("photopay", price.getText().toString());
                        intent.putExtra("quantity", quantity.getText().toString());
                        intent.putExtra("ismessage",getIntent().getExtras().getInt("ismessage",0));
                        intent.putExtra("saletax", saletax.getText().toString());
                        intent.putExtra("delivery", estimatedelivery.getText().toString());
                        intent.putExtra("addressurl", image);
                        intent.putExtra("address", nameaddress.getText().toString());
                        // Free orders report zero points; paid ones report the shown points only
                        // when sessionManager.ispelipointActivate() is true.
                        intent.putExtra("points",orderstatus.equals("free")?"0 peliPOINTS" :sessionManager.ispelipointActivate()? pelipoints.getText().toString() :"0 peliPOINTS");
                        intent.putExtra("myrewardid",myrewardid);
                        startActivity(intent);
                        // finishAffinity closes this screen and the activities below it, so going
                        // back from ThankYouScreen doesn't return to checkout.
                        finishAffinity();
                    }
                    else
                    {
                        // The server message is shown, and OK sends the same confirmation again
                        // with the same order status.
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(CheckOutScreen.this);
                        builder1.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                payDone(orderstatus);
                                dialog.dismiss();

                            }
                        });
                        AlertDialog alert11 = builder1.create();
                        if (alert11.getWindow() != null)
                            alert11.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        alert11.show();


                    }

                }  catch (JSONException e) {
                    // A malformed reply shows the parse message, and OK retries the confirmation.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(CheckOutScreen.this);
                    builder1.setMessage(e.getMessage()).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            payDone(orderstatus);
                            dialog.dismiss();

                        }
                    });
                    AlertDialog alert11 = builder1.create();


                    alert11.show();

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


                // Maps the Volley error type to a message; NoConnectionError is a subclass of
                // NetworkError in Volley, so the first branch catches it, with the same text.
                String message = error.toString();
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet.Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet.Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet.Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                AlertDialog.Builder builder1 = new AlertDialog.Builder(CheckOutScreen.this);
                // OK dismisses the alert and retries with the same order status, so a dropped
                // connection doesn't lose the confirmation.
                builder1.setMessage(message + "\ndon't forget press OK button").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        payDone(orderstatus);

                    }
                });
                AlertDialog alert11 = builder1.create();
                if (alert11.getWindow() != null)
                    alert11.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                alert11.show();
            }
        }) {
            // Builds the confirmation body; order_id and Address_ID must already be set by the
            // earlier requests.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String isMessage="";
                if(getIntent().getExtras().getInt("ismessage",0)==1){
                    isMessage="1";
                }else{
                    isMessage="0";
                }
                Log.e("isnote",isMessage);
                // Free orders earn zero; otherwise the points text is stripped of its suffix, e.g.
                // "117 peliPOINTS" becomes "117".
                String earnPoints="0";
                if(orderstatus.equals("free")){
                    earnPoints="0";
                }else{
                    earnPoints=pelipoints.getText().toString().replaceAll(" peliPOINTS","");
                }
                Map<String, String> params = new HashMap<>();
                params.put("PHOTO_ID", imageid.toString());
                params.put("ORDERID", order_id);
                params.put("ADDRESS_ID", Address_ID);
                params.put("EARN_POINTS", earnPoints);
                // MESSAGE_PRICE is sent only when the order includes a message.
                if(isMessage.equals("1")){
                    params.put("MESSAGE_PRICE", sessionManager.getMessageprice());
                }
                params.put("IS_MESSAGE", isMessage);
                // Sent as the double's string form, e.g. 0.7 gives "0.7" and no tax gives "0.0".
                params.put("SALES_TAX", ""+saletaxdouble);
                return params;
            }
        };
        // A 30-second timeout with no retry, so a timeout goes to the alert retry above.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        AppData.getInstance().getRequestQueue().add(sr);
    }

    /**
     * Fetches the Braintree client token; with isneedaddress true a good token leads on to
     * getaddress, otherwise it only refreshes clientToken.
     */
    private void gettoken(final boolean isneedaddress) {
        // freeornot is set to false whenever a token is requested.
        freeornot = false;
        StringRequest sr = new StringRequest(Request.Method.POST, ApiNames.GET_TOKEN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("gettoken TESPONSE", response);
                // The whole response body is the token; an empty body is handled like a failed
                // request.
                clientToken = response;
                if(clientToken.isEmpty()){
                    // empty token: show the no-connection view
                    if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                        prgDialog.dismiss();
                    }
                    // Only the initial load switches to the no-connection view; the refresh after
                    // a drop-in error keeps the summary visible.
                    if(isneedaddress) {
                        scrollView.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(isneedaddress) {
                        // The dialog stays up here because getaddress dismisses it once the
                        // address arrives.
                        getaddress();
                    }else{
                        if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                            prgDialog.dismiss();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();
                }
                if(isneedaddress) {
                    scrollView.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Identifies the user's Braintree record to the server.
                params.put("BRAINTREEID", sessionManager.getBraintree());

                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppData.getInstance().getRequestQueue().add(sr);
    }

    /**
     * Loads the recipient address, sales tax, delivery date and pelipal number, fills the summary,
     * and computes the total kept in totl; for contacts it then checks the balance.
     */
    private void getaddress() {
        StringRequest sr = new StringRequest(Request.Method.POST, ApiNames.SELECT_ADD_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getaddress RESPONSE", response);
                // Any response, even one without "T", shows the summary and enables the button;
                // the failure branches below disable it again.
                scrollView.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.GONE);

                iswantenable = true;
                paymentbutton.setEnabled(true);
                Log.e("SELECT response", response);
                try {
                    // getString throws JSONException for any missing key, and that ends in the
                    // catch, which disables the button.
                    JSONObject jobj = new JSONObject(response);
                    String success = jobj.getString("success");

                    if (success.equalsIgnoreCase("T")) {
                        if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                            prgDialog.dismiss();
                        }
                        scrollView.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.GONE);



                        // EMAIL, PRESENT_ADDRESS and the FACILITY_INFO object are also read, so a
                        // reply without them counts as malformed.
                        name=jobj.getString("NAME");
                        jobj.getString("EMAIL");
                        jobj.getString("PRESENT_ADDRESS");
                        String address_1= jobj.getString("ADDRESS_1");
                         image=jobj.getString("IMAGE");
                        String address_2= jobj.getString("ADDRESS_2");
                        String address_3= jobj.getString("ADDRESS_3");
                        String inmate_no= jobj.getString("INMATE");
                        String region= jobj.getString("STATE");
                        String city= jobj.getString("CITY");
                        String zipcode= jobj.getString("ZIP");
                        String date= jobj.getString("Delivery date");
                        String saletx= jobj.getString("SALES_TAX");
                        SALE_TAX = saletx;
                        // Address_ID and PeliPalNumber are needed later by the order and balance
                        // requests.
                        Address_ID = jobj.getString("ID");
                        PeliPalNumber = jobj.getString("PELIPALNUMBER");

                        jobj.getJSONObject("FACILITY_INFO");
                        String facilityName = jobj.getJSONObject("FACILITY_INFO").getString("name");
                        Log.e("!@@FacilityName",facilityName);


                        Log.e("addid", Address_ID);
                        ImageView profile_image = findViewById(R.id.profilepic);
                        try {
                            // Glide loads the address image into the profile view as a circle;
                            // loading failures only print the stack trace.
                            Glide.with(CheckOutScreen.this)
                                    .load(image)
                                    .bitmapTransform(new CropCircleTransformation(CheckOutScreen.this))
                                    .placeholder(R.drawable.profilepic)
                                    .into(profile_image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        nameaddress.setVisibility(View.VISIBLE);
                        String addressText ="";
                        String nameText = "";
                        // Empty address_2 or address_3 lines are left out. Example: empty
                        // address_2 and address_3 "Unit 4" gives name and inmate number, facility
                        // (if any), address_1, "Unit 4", then "city, region zip".
                        if (address_2.isEmpty() && address_3.isEmpty()) {
                            addressText =  address_1 + "\n" + city + ", " + region + " " + zipcode;
                            nameText = name+ " " + inmate_no;
                            // The facility line is added only when facilityName is not empty.
                            nameaddress.setText(nameText+"\n"+((!facilityName.isEmpty())?facilityName+"\n":"")+addressText);
                        }
                        else if(address_2.isEmpty() && !address_3.isEmpty())
                        {
                            addressText =  address_1 + "\n" + address_3 + "\n" + city + ", " + region + " " + zipcode;
                            nameText = name+ " " + inmate_no;
                            nameaddress.setText(nameText+"\n"+((!facilityName.isEmpty())?facilityName+"\n":"")+addressText);
                        }
                        else if(!address_2.isEmpty() && address_3.isEmpty())
                        {
                            addressText =  address_1 + "\n" + address_2 + "\n" + city + ", " + region + " " + zipcode;
                            nameText = name+ " " + inmate_no;
                            nameaddress.setText(nameText+"\n"+((!facilityName.isEmpty())?facilityName+"\n":"")+addressText);
                        }
                        else
                        {
                            addressText =  address_1 + "\n" + address_2 + "\n" + address_3 + "\n" + city + ", " + region + " " + zipcode;
                            nameText = name+ " " + inmate_no;
                            nameaddress.setText(nameText+"\n"+((facilityName.isEmpty())?"":facilityName+"\n")+addressText);
                        }

                        // Skipped after a reward set the label to "PROCESS", so the FREE price is
                        // never parsed.
                        if(!paymentbutton.getText().toString().equals("PROCESS")){
                            // substring(1) drops the leading "$" from the price text set in
                            // onCreate.
                            double nameprice = Double.parseDouble(price.getText().toString().substring(1));
                            if (!messageprice.getText().toString().equalsIgnoreCase("FREE")){
                                Double.parseDouble(messageprice.getText().toString().substring(1));
                            }




                            sessionManager.getsaletaxHashmap();
                            // Only the exact string "0" skips tax parsing; any other value is
                            // parsed, rounded to two decimals and shown.
                            if(!saletx.equals("0")){
                                saletaxdouble = (Float.parseFloat(saletx));
                                // Locale.US keeps a decimal point, so Double.parseDouble can read
                                // the rounded string back; e.g. "0.7" becomes "0.70" and 0.7.
                                saletx = String.format(Locale.US, "%.2f", saletaxdouble);
                                saletaxdouble=Double.parseDouble(saletx);
                                SALE_TAX = saletx;
                                saletax.setText("$"+saletx);
                            }else{
                                saletax.setText("$"+" 0.00");
                            }

                            // Total = photo price + tax, plus the stored message price when the
                            // message row is shown. Example: $9.99, tax 0.70 and no message give
                            // 10.69.
                            if (findViewById(R.id.messagelayout).getVisibility()==View.VISIBLE){
                                nameprice=nameprice+saletaxdouble;
                                nameprice=nameprice+Double.parseDouble(sessionManager.getMessageprice());
                            }else{
                                nameprice=nameprice+saletaxdouble;
                            }

                            // pellpost point caluculation
                            if (sessionManager.IsActivated() && !isPelipalContact){
                                // Ten points per dollar before tax, truncated by the int cast: a
                                // total of 10.69 with tax 0.70 gives 99 points.
                                pelipoints.setText(((int)((nameprice-saletaxdouble) * 10.0))+" "+"peliPOINTS");
                            }else{
                                pelipoints.setText("0 peliPOINTS");
                            }
                            // Rounded to two decimals with a decimal point, e.g. "10.69".
                            String tota = String.format(Locale.US, "%.2f", nameprice);

                            total.setText("$"+tota);

                            String el= total.getText().toString();
                            // totl is the shown total without "$"; the payment and balance
                            // requests send it as the amount.
                            totl=el.substring(1);
                        }
                        // The delivery date text from the reply is shown as is.
                        estimatedelivery.setText(date);

                        // For contacts the balance check runs only after totl is set, because it
                        // sends totl as AMOUNT.
                        if (isPelipalContact){
                            checkSufficientBalance();
                        }

                    } else {
                        // A reply without "T" disables payment and shows a toast.
                        paymentbutton.setEnabled(false);
                        if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                            prgDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(),"something yet wrong",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply disables payment as well.
                    paymentbutton.setEnabled(false);
                    if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                        prgDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request error disables payment and shows the no-connection view, from which
                // tryagainCheckOut restarts the chain.
                paymentbutton.setEnabled(false);
                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                    prgDialog.dismiss();
                }
                scrollView.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }) {

            // Builds the address request body and, as a side effect, sets the static PRICE to the
            // photo price plus any message price.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String isMessage = "0";
                if(getIntent().getExtras().getInt("ismessage",0)==1){
                    isMessage="1";
                }else{
                    isMessage="0";
                }
                Double totalPrice = 0.0;
                // A free-photos reward picked while the checkout loads shows the price as FREE.
                String photoprice = price.getText().toString().equals("FREE") ? "$0" : price.getText().toString();
                // With a message the stored message price is added, e.g. "$5.00" and "1.0" give
                // 6.0; substring(1) removes the "$".
                if(isMessage.equals("1")){
                    totalPrice = Double.parseDouble(photoprice.substring(1))+Double.parseDouble(sessionManager.getMessageprice());

                }else {
                    totalPrice = Double.parseDouble(photoprice.substring(1));
                }

                PRICE = String.valueOf(totalPrice);

                // TOTAL is sent without tax, since the tax comes back in this reply.
                Map<String, String> params = new HashMap<>();
                params.put("USER_ID" , sessionManager.getloginid());
                params.put("DELIVERY_DATE", date_address);
                params.put("TOTAL", PRICE);
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(sr);
    }

    /**
     * Wraps the base context with CalligraphyContextWrapper so the library's fonts apply to this
     * activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Click handler named in the layout; it goes through onBackPressed so both exits behave the
     * same.
     */
    public void backpress(View view)
    {
       onBackPressed();

    }
    /**
     * Back only finishes this activity, without the task clearing used after an order completes.
     */
    @Override
    public void onBackPressed() {


        finish();


    }
    /**
     * Retry handler from the no-connection view: shows the dialog again and restarts the token and
     * address chain.
     */
    public void tryagainCheckOut (View view)
    {
        showProgressDialogInAPI();
        prgDialog.show();
        gettoken(true);
    }
    /**
     * Opens the privacy policy page in the device browser.
     */
    public void viewPrivacyPolicy(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://photoapp.example/privacypolicy"));
        startActivity(browserIntent);
    }

    /**
     * Opens ContactActivity with "openfragment" set to "re".
     */
    public void viewFullPrivacy(View view) {
        Intent intent1=new Intent(CheckOutScreen.this,ContactActivity.class);
        intent1.putExtra("openfragment","re");
        startActivity(intent1);
    }

    /**
     * Offers a choice between paying the whole order from the balance and paying online.
     */
    public void sufficientBalanceAvailableDailog(String message){
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CheckOutScreen.this);
        builder.setMessage(message);
        builder.setPositiveButton("Pay with Prepaid balance", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                paymentWithPelipalAccount();
            }
        });

        // Paying online goes straight to makePayment, without a new order id from
        // getUniqueOrderId.
        builder.setNegativeButton("Pay online", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                makePayment();
            }
        });


        builder.show();
    }

    /**
     * Asks whether to pay online when the balance isn't enough; "Yes" opens payment selection,
     * "No" only closes the dialog.
     */
    public void InsufficientBalanceAvailableDailog(String message){
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CheckOutScreen.this);
        builder.setMessage(message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                makePayment();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });


        builder.show();
    }

    /**
     * Receives the nonce from the PayPal flow started in onActivityResult; for a PayPal account it
     * first saves the account locally, then sends any non-empty nonce through sendrequest.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Send nonce to server
        String nonce = paymentMethodNonce.getNonce();

        // Only PayPal nonces are saved as CardDetailBean records; other nonce types go straight to
        // sending.
        if (paymentMethodNonce instanceof PayPalAccountNonce) {
            PayPalAccountNonce payPalAccountNonce = (PayPalAccountNonce) paymentMethodNonce;

            // Access additional information
            String email = payPalAccountNonce.getEmail();
            String firstName = payPalAccountNonce.getFirstName();
            String lastName = payPalAccountNonce.getLastName();
            String phone = payPalAccountNonce.getPhone();
            boolean isavail=false;


            // Looks for a saved record with the same PayPal email across all stored cards,
            // whatever their login id.
            for (int i=0;i<appDatabase.cardDetailBeanDao().getAllCards().size();i++){
                Log.d("test", "onPaymentMethodNonceCreated: "+appDatabase.cardDetailBeanDao().getAllCards().get(i).getPaypalEmail()+"=="+email);
                // Concatenating with "" turns a null email into the text "null" before comparing.
                if (appDatabase.cardDetailBeanDao().getAllCards().get(i).getPaypalEmail().equals(""+email))
                    isavail=true;
            }
            if (!isavail){
                // A new record stores the PayPal account with empty card fields and the current
                // login id, so makePayment counts it among this user's saved cards next time.
                CardDetailBean cardDetailBean= new CardDetailBean();
                cardDetailBean.setCardHolderName(""+firstName+" "+lastName);
                cardDetailBean.setPaypalEmail(""+email);
                cardDetailBean.setCardType("Paypal");
                cardDetailBean.setLoginId(sessionManager.getloginid());
                cardDetailBean.setCardNumber("");
                cardDetailBean.setCardExp("");
                cardDetailBean.setCardcvv("");
                cardDetailBean.setCardToken("");
                cardDetailBean.setAddress1("");
                cardDetailBean.setAddress2("");
                cardDetailBean.setCity("");
                cardDetailBean.setZipCode("");
                cardDetailBean.setState("");
                appDatabase.cardDetailBeanDao().insertCard(cardDetailBean);
            }
            payPalAccountNonce.getBillingAddress();
            payPalAccountNonce.getShippingAddress();
        }

        Log.d("nounce", "onPaymentMethodNonceCreated: "+nonce);
        // An empty nonce sends nothing, leaving the button disabled.
        if(!nonce.equals(""))
            sendrequest(nonce);
    }

    /**
     * Re-enables the button disabled when the PayPal flow started, so the user can choose again.
     */
    @Override
    public void onCancel(int requestCode) {
        paymentbutton.setEnabled(true);
    }

    /**
     * Only ErrorWithResponse errors are handled: an expiration month problem is shown as a toast
     * and the button is enabled; other exceptions leave the button disabled.
     */
    @Override
    public void onError(Exception error) {
        if ( error instanceof ErrorWithResponse) {
            ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;
            BraintreeError cardErrors = errorWithResponse.errorFor("creditCard");
            if (cardErrors != null) {
                BraintreeError expirationMonthError = cardErrors.errorFor("expirationMonth");
                if (expirationMonthError != null) {
                    // There is an issue with the credit card's expiration month
                    Toast.makeText(this, ""+expirationMonthError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            paymentbutton.setEnabled(true);
        }
    }
    /**
     * isFree true shows a cancelable dialog whose OK places the free reward order; false shows a
     * non-cancelable notice whose two buttons only close it.
     */
    private void showDeleteAlertDialog(String title, String message,boolean isFree) {

        if(isFree) {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            freeUpload();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                            dialog.dismiss();

                        }
                    })
                    .show();
        }else {
            // Both button handlers are empty; AlertDialog dismisses itself when either button is
            // pressed.
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing


                        }
                    })
                    .show();
        }
    }

}
