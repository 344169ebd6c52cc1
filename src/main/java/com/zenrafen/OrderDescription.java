/*
 * Shows one order whose JSON arrives in the launching intent, and lets the user cancel it or reach
 * support. onCreate parses that JSON once into order_array, then fills in the status timeline,
 * recipient address, price breakdown, photo grid and contact links from it. A cancel request goes
 * either to cancelOrderApi (a GET carrying a payment type) or to cancelOmoniPayOrder (a POST),
 * chosen from the order's payment fields. A local broadcast receiver, registered from onStart
 * until onDestroy, can also trigger cancelOrderApi for an order sent in the broadcast. Both cancel
 * paths end, on success, by opening MainScreen and finishing this screen.
 */
package com.zenrafen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MyAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.util.ApiNames;
import com.util.Methods;
import com.util.Order_array;
import com.util.SessionManager;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OrderDescription extends AppCompatActivity {

  /**
   * Set once in onCreate and read afterwards by the click listeners, the cancel routing and
   * chatWithUs; the broadcast receiver decodes its own separate order instead.
   */
  private Order_array order_array;
  private LocalBroadcastManager broadcaster;
  private RelativeLayout _trackOrderLayout;
  /**
   * The deduction row and its amount text; they are made visible only when the order's
   * isPelipalNumber flag is set.
   */
  LinearLayout ll_pelipalAmountView;
  /**
   * Shared by every cancelOrderApi call, which shows it before sending and dismisses it on each
   * outcome.
   */
  ProgressDialog prgDialog;
  TextView tv_pelipalTotalAmount;
  private SessionManager sessionManager;

  /**
   * Wraps the base context with Calligraphy so custom fonts from the library apply to this
   * activity's views.
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_description);
    // Not cancelable, so the user cannot close it while a cancel request is in flight.
    prgDialog = new ProgressDialog(this);
    // Set Progress Dialog Text
    prgDialog.setMessage("waiting...");
    // Set Cancelable as False
    prgDialog.setCancelable(false);
    sessionManager = new SessionManager(OrderDescription.this);

    // The launching intent must carry extras with the order JSON under "key"; Gson turns it into
    // the Order_array that the rest of onCreate reads.
    String jsonObject = getIntent().getExtras().getString("key");

    Gson gson = new Gson();
    order_array = gson.fromJson(jsonObject, new TypeToken<Order_array>() {
    }.getType());
    broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());

    Log.d("orderArray", "onCreate: " + order_array.toString());
    ((TextView) findViewById(R.id.orderid)).setText("#" + order_array.getOrder_id());

    // The tracking row opens a USPS tracking page for the order's tracking number in a browser;
    // with an empty number it only shows a toast.
    _trackOrderLayout = findViewById(R.id.rlTrackOrder);
    _trackOrderLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!order_array.getTracking_no().equals("")) {
          String url = "https://tools.usps.com/go/TrackConfirmAction.action?tLabels=" + order_array.getTracking_no();
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(url));
          startActivity(i);
        } else {
          Toast.makeText(getApplicationContext(), "Tracking number not found!", Toast.LENGTH_SHORT).show();
        }
      }
    });
    TextView processing = findViewById(R.id.processing);
    TextView processingdesc = findViewById(R.id.processingdesc);
    ImageView statusImage = findViewById(R.id.statusimage);
    TextView printing = findViewById(R.id.printing);
    TextView printingdesc = findViewById(R.id.printingdesc);
    TextView shipped = findViewById(R.id.shipped);
    TextView shippeddesc = findViewById(R.id.shippeddesc);
    TextView arrival = findViewById(R.id.arrival);
    TextView arrivaldesc = findViewById(R.id.arrivaldesc);


    // These views are set up before the status branches below, because those branches recolour or
    // hide them.
    TextView cancelOrder = findViewById(R.id.tvCancelOrder);
    RelativeLayout rlCancelOrder = findViewById(R.id.rlCancelOrder);
    ll_pelipalAmountView = findViewById(R.id.ll_pelipalView_orderDesc);
    tv_pelipalTotalAmount = findViewById(R.id.tv_pelipaltotalAmount_orderDesc);

    // The confirm dialog cannot be dismissed by tapping outside it; only "Yes" routes to a cancel
    // call, and "No" just closes it.
    cancelOrder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // hide keyboard
        AppData.hideKeyBoardFromView(OrderDescription.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDescription.this);
        builder.setMessage("Are you sure you want to cancel this order?");

        builder.setPositiveButton("Yes", (dialog, id) -> {
          // Null, empty or "Google_Pay" sends PAYMENT_TYPE 1. A full peliPAL payment (not partial)
          // sends type 2. Otherwise IsOmniPay "1" goes through the OmniPay cancel; any other case
          // is cancelled as the broadcast below does (type 0 with a Payeezy tag, else 1).
          if ((order_array.getPaymentMethod() != null && !order_array.getPaymentMethod().isEmpty() && !(order_array.getPaymentMethod().equals("Google_Pay")))) {

            if ((order_array.isPelipalNumber()) && !(order_array.isPartialPayment())) {
              cancelOrderApi(order_array.getOrder_id(), order_array.getInmate_credit(), 2, order_array);

            } else if (order_array.getPaymentMethod()!=null) {
              if (order_array.getIsOmniPay().equals("1")) {
                cancelOmoniPayOrder(order_array.getOrder_id());
              } else {
                cancelOrderApi(order_array.getOrder_id(), order_array.getInmate_credit(), order_array.getPayeezyTransactionTag().equals("") ? 1 : 0, order_array);
              }
            }
          } else {

            cancelOrderApi(order_array.getOrder_id(), order_array.getInmate_credit(), 1, order_array);
          }
        });

        builder.setNegativeButton(
                "No",
                (dialog, id) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();

      }
    });
    // The cancel row is offered only while the status is PROCESSING, compared case-insensitively;
    // every other status hides it.
    if (order_array.getDescstatus().equalsIgnoreCase("PROCESSING")) {
      rlCancelOrder.setVisibility(View.VISIBLE);
    } else {
      rlCancelOrder.setVisibility(View.GONE);
    }

    // Exactly one status branch applies, matched case-insensitively; the four timeline states swap
    // the status image and turn their own label and description to the highlight colour. Other
    // values leave the layout as inflated.
    if (order_array.getDescstatus().equalsIgnoreCase("PROCESSING")) {
      statusImage.setImageResource(R.mipmap.statusa);
      processing.setTextColor(Color.parseColor("#016086"));
      processingdesc.setTextColor(Color.parseColor("#016086"));
    } else if (order_array.getDescstatus().equalsIgnoreCase("PRINTING")) {
      statusImage.setImageResource(R.mipmap.statusb);
      printing.setTextColor(Color.parseColor("#016086"));
      printingdesc.setTextColor(Color.parseColor("#016086"));
    } else if (order_array.getDescstatus().equalsIgnoreCase("SHIPPED")) {
      statusImage.setImageResource(R.mipmap.statusc);
      // The tracking row is made visible only in the SHIPPED state.
      _trackOrderLayout.setVisibility(View.VISIBLE);
      shipped.setTextColor(Color.parseColor("#016086"));
      shippeddesc.setTextColor(Color.parseColor("#016086"));
    } else if (order_array.getDescstatus().equalsIgnoreCase("ARRIVAL/INSPECTION")) {
      statusImage.setImageResource(R.mipmap.statusd);
      arrival.setTextColor(Color.parseColor("#016086"));
      arrivaldesc.setTextColor(Color.parseColor("#016086"));
    } else if (order_array.getDescstatus().equalsIgnoreCase("RETURNED")) {
      findViewById(R.id.returnlay).setVisibility(View.VISIBLE);
      findViewById(R.id.designlay).setVisibility(View.GONE);
      findViewById(R.id.llRefundCancelled).setVisibility(View.GONE);
    } else if (order_array.getDescstatus().equalsIgnoreCase("FOLLOWUPNEEDED")) {
      ((TextView) findViewById(R.id.title)).setText("ISSUE FOUND");
      // The link span covers the last 35 characters, which are exactly "Learn more about\nour
      // Return Policy." (16 + 1 newline + 18).
      String subHeader = "We found an issue with your order,\n" +
              "return by the facility " +
              "Learn more about\nour Return Policy.";

      ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View textView) {

          // Guards the link against repeated taps before the web view opens.
          Methods.avoidDoubleClicks(textView);
          Intent intent = new Intent(OrderDescription.this, WebViewActivity.class);
          intent.putExtra("url", "https://help.example/hc/en-us/articles/220111707");
          startActivity(intent);
        }

        // Keeps the span's link colour but drops the underline.
        @Override
        public void updateDrawState(TextPaint ds) {
          super.updateDrawState(ds);
          ds.setUnderlineText(false);
        }
      };

      SpannableString ss = new SpannableString(subHeader);
      ss.setSpan(clickableSpan, subHeader.length() - 35, subHeader.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ((TextView) findViewById(R.id.subheader)).setText(ss);
      ((TextView) findViewById(R.id.subheader)).setMovementMethod(LinkMovementMethod.getInstance());
      findViewById(R.id.returnlay).setVisibility(View.VISIBLE);
      findViewById(R.id.designlay).setVisibility(View.GONE);
      findViewById(R.id.llRefundCancelled).setVisibility(View.GONE);
    } else if (order_array.getDescstatus().equalsIgnoreCase("REFUNDED")) {
      findViewById(R.id.returnlay).setVisibility(View.GONE);
      findViewById(R.id.designlay).setVisibility(View.GONE);
      findViewById(R.id.llRefundCancelled).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.titleRefCan)).setText("REFUNDED");
      ((TextView) findViewById(R.id.subheaderRefCan)).setText(!refundCancelMessage.equals("") ? refundCancelMessage : "Your order has been refunded and\n" +
              "should take 7-10 business days to\n" +
              "be reflected in your account.");

    } else if (order_array.getDescstatus().equalsIgnoreCase("CANCELLED")) {
      findViewById(R.id.returnlay).setVisibility(View.GONE);
      findViewById(R.id.designlay).setVisibility(View.GONE);
      findViewById(R.id.llRefundCancelled).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.titleRefCan)).setText("CANCELLED");
      ((TextView) findViewById(R.id.subheaderRefCan)).setText(!refundCancelMessage.equals("") ? refundCancelMessage : "Your order has been cancelled. If\n" +
              "you have any questions, please\n" +
              "email support@mail.example");

    }

    ImageView profilePic = findViewById(R.id.profilepic);
    // Loads the order image cropped to a circle, with a placeholder while loading; any exception
    // is only printed, so the rest of the screen still gets built.
    try {
      Glide.with(this)
              .load(order_array.getImagepath())
              .bitmapTransform(new CropCircleTransformation(this))
              .placeholder(R.drawable.profilepic)
              .into(profilePic);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The facility line is added with its trailing newline only when a facility name exists.
    String faname = "";
    if (!order_array.getFacilityname().isEmpty()) {
      faname = order_array.getFacilityname() + "\n";
    }

    TextView address = findViewById(R.id.address);
    // The four branches cover every mix of empty address2 and address3, and skip empty lines. For
    // example, with only address3 empty the text reads recipient and inmate, then facility, then
    // address1, address2, then "city state zip".
    if (order_array.getAddress2().isEmpty() && order_array.getAddress3().isEmpty()) {
      String basetext1 = order_array.getOrder_recipt() + " " + order_array.getInmate() + "\n";
      String basetext2 = order_array.getAddress1() + "\n" + order_array.getCity() + " " + order_array.getState() + " " + order_array.getZip();
      address.setText(basetext1 + faname + basetext2);
    } else if (order_array.getAddress2().isEmpty()) {
      String basetext1 = order_array.getOrder_recipt() + " " + order_array.getInmate() + "\n";
      String basetext2 = order_array.getAddress1() + "\n" + order_array.getAddress3() + "\n" + order_array.getCity() + " " + order_array.getState() + " " + order_array.getZip();
      address.setText(basetext1 + faname + basetext2);
    } else if (order_array.getAddress3().isEmpty()) {
      String basetext1 = order_array.getOrder_recipt() + " " + order_array.getInmate() + "\n";
      String basetext2 = order_array.getAddress1() + "\n" + order_array.getAddress2() + "\n" + order_array.getCity() + " " + order_array.getState() + " " + order_array.getZip();
      address.setText(basetext1 + faname + basetext2);
    } else {
      String basetext1 = order_array.getOrder_recipt() + " " + order_array.getInmate() + "\n";
      String basetext2 = order_array.getAddress1() + "\n" + order_array.getAddress2() + "\n" +
              order_array.getAddress3() + "\n" + order_array.getCity() + " " + order_array.getState() + " "
              + order_array.getZip();
      address.setText(basetext1 + faname + basetext2);
    }


    TextView quantity = findViewById(R.id.quantity);
    if (order_array.ismessage()) {
      // With a message attached, the count is one less than the array size: 5 entries display as
      // "4 Photos".
      quantity.setText(order_array.getPhotosOrderArray().size() - 1 + " Photos");
      TextView messageprice = findViewById(R.id.messageprice);
      // Only the exact strings "0.00" and "0.0" display as FREE; any other value, including "0",
      // is shown after a dollar sign.
      if (order_array.getMessageprice().equals("0.00") || order_array.getMessageprice().equals("0.0"))
        messageprice.setText("FREE");
      else messageprice.setText("$" + order_array.getMessageprice());

      findViewById(R.id.messagelayout).setVisibility(View.VISIBLE);
    } else {
      quantity.setText(order_array.getPhotosOrderArray().size() + " Photos");
    }

    TextView price = findViewById(R.id.price);

    TextView total = findViewById(R.id.total);

    // Strips the dollar sign before checking for "free" case-insensitively, so "$FREE" and "free"
    // both make the total read FREE.
    String value = order_array.getPrice().replace("$", "");
    if (value.equalsIgnoreCase("free")) {
      total.setText("FREE");
      price.setText(order_array.getPrice());
    } else {
      try {
        // The item price is the total less tax and message price. For example, "$12.50" with tax
        // "0.50" and message "1.00" gives $11.00.
        float totalprice = Float.parseFloat(value);
        float saletax = Float.parseFloat(order_array.getSaletax());
        float messageprice = Float.parseFloat(order_array.getMessageprice());
        float product = totalprice - saletax - messageprice;
        price.setText("$" + String.format(Locale.US, "%.02f", product));

        ((TextView) findViewById(R.id.saletax)).setText("$" + order_array.getSaletax());

        total.setText(order_array.getPrice());
      } catch (NumberFormatException e) {
        price.setText(order_array.getPrice());
        total.setText(order_array.getPrice());
      }

    }
    // A points value of exactly "0" hides the points row.
    if (!order_array.getEarnpoints().equals("0"))
      ((TextView) findViewById(R.id.points)).setText(order_array.getEarnpoints() + " peliPOINTS");
    else {
      findViewById(R.id.pointlay).setVisibility(View.GONE);
    }

    // This block runs after the price block above and overwrites what it set for price and total.
    if (order_array.isPelipalNumber()) {
      if(order_array.isPartialPayment()){
        ll_pelipalAmountView.setVisibility(View.VISIBLE);
        tv_pelipalTotalAmount.setText("-$" + order_array.getPelipalAmount());
        total.setText("" + order_array.getPrice());

        // In a partial payment the full price is the amount paid plus the deducted amount. For
        // example, paid "$5.00", deducted "10.00", tax "0.75" and message "0" give a full price of
        // 15.00 and an item price of $14.25.
        float paidPrice = (Float.parseFloat(order_array.getPrice().replace("$", "")));
        float pelipay_amount = Float.parseFloat(order_array.getPelipalAmount());

        float fullPrice = (paidPrice + pelipay_amount);
        float saletax = Float.parseFloat(order_array.getSaletax());
        float messageprice = Float.parseFloat(order_array.getMessageprice());
        float product = fullPrice - saletax - messageprice;

        price.setText("$" + String.format(Locale.US, "%.02f", product));

      }else {
        // Without a partial payment the whole price is shown as the deduction and the total as
        // $0.00. A price of "$12.50" displays "-$12.50".
        ll_pelipalAmountView.setVisibility(View.VISIBLE);
        tv_pelipalTotalAmount.setText("-" + order_array.getPrice());
        total.setText("$0.00");
      }
    }

    RecyclerView recyclerView = findViewById(R.id.recycler_view);
    // Nested scrolling is turned off on the photo list, which is laid out in two vertical
    // staggered columns with equal spacing on both axes.
    ViewCompat.setNestedScrollingEnabled(recyclerView, false);
    int spacingInPixels = (int) getResources().getDimension(R.dimen.card_field_padding);
    recyclerView.addItemDecoration(new SpacingDecoration(spacingInPixels, spacingInPixels, false));
    // The number of Columns
    StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(mLayoutManager);

    MyAdapter mAdapter = new MyAdapter(order_array.getPhotosOrderArray(), OrderDescription.this, true);
    recyclerView.setAdapter(mAdapter);

    final TextView question = findViewById(R.id.question);
    final String phrase = "Question about your order? Contact Us";

    Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
    // We need a SpannableStringBuilder here in order to apply multiple Spans to certain portions of the string
    SpannableStringBuilder sb = new SpannableStringBuilder(phrase);
    CustomTypefaceSpan reguler = new CustomTypefaceSpan("", tf);
    // The phrase is 37 characters long, so index 27 splits it just before the last 10, "Contact
    // Us". The first part is regular grey and the link part is bold blue.
    sb.setSpan(reguler, 0, phrase.length() - 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    ForegroundColorSpan greyColor = new ForegroundColorSpan(Color.GRAY);
    sb.setSpan(greyColor, 0, phrase.length() - 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    CustomTypefaceSpan bold = new CustomTypefaceSpan("", tfBold);
    sb.setSpan(bold, phrase.length() - 10, phrase.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    ForegroundColorSpan blueColor = new ForegroundColorSpan(Color.parseColor("#029ad7"));
    sb.setSpan(blueColor, phrase.length() - 10, phrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    question.setText(sb);

    question.setOnClickListener(v -> {
      // starting Zendesk HelpDesk when click on contact us
          startActivity(new Intent(OrderDescription.this, ContactZendeskActivity.class));
        });


  }

  /**
   * Cancels through the separate POST endpoint, with ORDER_ID and the logged-in user id from the
   * session as form parameters. A non-cancelable, undimmed progress dialog covers the request.
   */
  private void cancelOmoniPayOrder(String orderId) {
    Log.e("method" ,"regular");
    final ProgressDialog progressDialog = ProgressDialog.show(this, "", "loading", false, false);
    if (progressDialog.getWindow() != null) {
      progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    new Gson().toJson(order_array);
    StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, ApiNames.CANCEL_ORDER_OMINI,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                // Each exit path dismisses the progress dialog only while it is still showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                  if (progressDialog.getWindow() != null) {
                    progressDialog.dismiss();
                  }
                }
                Log.e("inwokews",""+response);
                try {
                  JSONObject jsonObject = new JSONObject(response);
                  String success = jsonObject.getString("success");
                  String message = jsonObject.getString("message");
                  // A "T" success value gives a success dialog whose Ok opens MainScreen with
                  // isFromOrder and finishes this screen. Any other value shows the server's
                  // message in a "Payment Declined" popup.
                  if (success.equals("T")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDescription.this);
                    builder.setTitle("Success");
                    builder.setMessage(message);
                    builder.setPositiveButton("Ok", (dialog, which) -> {
                      dialog.dismiss();
                      Intent intent = new Intent(OrderDescription.this, MainScreen.class);
                      intent.putExtra("isFromOrder", true);
                      startActivity(intent);
                      finish();
                    });
                    builder.setCancelable(false);
                    builder.show();
                  } else {
                    errorPopup("Payment Declined",jsonObject.getString("message"));
                  }
                } catch (Exception e) {
                  // Any parse failure, including a missing "success" or "message" key, leads to
                  // the same "No network available!" dialog as a transport error.
                  if (progressDialog != null && progressDialog.isShowing()) {
                    if (progressDialog.getWindow() != null) {
                      progressDialog.dismiss();
                    }
                  }
                  android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(OrderDescription.this);
                  builder.setMessage("No network available!")
                          .setCancelable(false)
                          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                              dialog.cancel();
                            }
                          });
                  android.support.v7.app.AlertDialog alert = builder.create();
                  if (alert.getWindow() != null) {
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                  }
                  alert.show();                }
              }
            }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        // error
        if (progressDialog != null && progressDialog.isShowing()) {
          if (progressDialog.getWindow() != null) {
            progressDialog.dismiss();
          }
        }
        Log.e("err",error.toString());
        // Like the parse-failure dialog, this one can only be closed with its OK button, and its
        // window is not dimmed.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(OrderDescription.this);
        builder.setMessage("No network available!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                  }
                });
        android.support.v7.app.AlertDialog alert = builder.create();
        if (alert.getWindow() != null) {
          alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        alert.show();
      }
    }) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> param = new HashMap<String, String>();
        param.put("ORDER_ID", orderId);
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        String userId = sessionManager.getloginid();
        param.put("USER_ID", userId);
        return param;
      }
    };
    // The timeout is 30 seconds with zero retries, so a timed-out cancel request is not sent a
    // second time.
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    AppData.getInstance().getRequestQueue().add(stringRequest);  }

  /**
   * Filled from the server message when cancelOrderApi succeeds, and shown in that success dialog.
   * When non-empty, onCreate would use it in place of the default refund or cancel text.
   */
  String refundCancelMessage = "";

  public void backpress(View v) {
    finish();
  }


  /**
   * Gives the chat the user's name and email from the session, plus a note that holds the email
   * and the order number, before opening the chat screen.
   */
  public void chatWithUs(View v) {
    VisitorInfo visitorInfo = new VisitorInfo.Builder()
            .name(sessionManager.getLoginusernamel())
            .email(sessionManager.getLoginemail())
            .note("My Emailid: " + sessionManager.getLoginemail() + " My OrderId: #" + order_array.getOrder_id())
            .build();

    ZopimChat.setVisitorInfo(visitorInfo);
    Intent chatActivity = new Intent(this, ZopimChatActivity.class);
    startActivity(chatActivity);
  }


  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registered on start and removed only on destroy, so broadcasts are still received while the
    // screen is stopped; dropped first so that a restart does not register it twice.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelOrder);
    LocalBroadcastManager.getInstance(this).registerReceiver(mCancelOrder, new IntentFilter("OrderHistory"));

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelOrder);
  }

  /**
   * Handles "OrderHistory" broadcasts whose "OrderHis" bundle holds order JSON under "orderID". It
   * decodes that JSON into a local order, which hides the field, so the cancel applies to the
   * broadcast's order and not the one on screen.
   */
  private BroadcastReceiver mCancelOrder = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      Bundle orderHis = intent.getBundleExtra("OrderHis");
      String orderIdJson = orderHis.getString("orderID");

      Gson gson = new Gson();
      Order_array order_array = gson.fromJson(orderIdJson, new TypeToken<Order_array>() {
      }.getType());

      if (!orderIdJson.equals("") && !order_array.getOrder_id().equals("")) {

        // An empty transaction tag sends payment type 1, and any tag sends 0. No other payment
        // fields are checked on this path.
        if (order_array.getPayeezyTransactionTag().equals("")) {
          cancelOrderApi(order_array.getOrder_id(), order_array.getInmate_credit(), 1, order_array);

        } else {
          cancelOrderApi(order_array.getOrder_id(), order_array.getInmate_credit(), 0, order_array);
        }

      }
    }
  };

  /**
   * Sends ORDER_ID, INMATE_CREDIT and PAYMENT_TYPE as query parameters on a GET. Types seen here
   * are 0, 1 and 2, chosen by the callers.
   */
  private void cancelOrderApi(String orderId, String inmateCredit, int paymentType, Order_array order_array) {

    prgDialog.show();
    StringRequest cancelOrderReq = new StringRequest(Request.Method.GET,
            ApiNames.CANCEL_ORDER + "?ORDER_ID=" + orderId + "&INMATE_CREDIT=" + inmateCredit + "&PAYMENT_TYPE=" + paymentType, response -> {

      try {
        JSONObject jsonObject = new JSONObject(response);
        String success = jsonObject.getString("success");
        String message = jsonObject.getString("message");
        // On "T" the server message is stored in refundCancelMessage and shown. Ok then returns to
        // MainScreen with isFromOrder and finishes this screen.
        if (success.equals("T")) {

          refundCancelMessage = message;

          prgDialog.dismiss();
          AlertDialog.Builder builder = new AlertDialog.Builder(OrderDescription.this);
          builder.setTitle("Success");
          builder.setMessage(refundCancelMessage);
          builder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(OrderDescription.this, MainScreen.class);
            intent.putExtra("isFromOrder", true);
            startActivity(intent);
            finish();
          });
          builder.setCancelable(false);
          builder.show();
        } else {
          prgDialog.dismiss();
        }

      } catch (Exception e) {
        e.printStackTrace();
        prgDialog.dismiss();
      }
    }, error -> {
      // Transport errors and timeouts end here and show a toast. The request uses the same
      // 30-second, no-retry policy as the other cancel call.
      prgDialog.dismiss();
      Toast.makeText(OrderDescription.this, "Cannot connect to Internet.Please check your connection!", Toast.LENGTH_SHORT).show();
    });
    cancelOrderReq.setRetryPolicy(new DefaultRetryPolicy(
            30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    AppData.getInstance().getRequestQueue().add(cancelOrderReq);

  }
  /**
   * Unlike the other dialogs here, this one stays cancelable, so a tap outside or Back also closes
   * it.
   */
  public void errorPopup(String title,String message){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
          }
        });
    builder.show();
  }
}
