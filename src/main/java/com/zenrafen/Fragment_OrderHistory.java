/*
 * Loads the signed-in user's order history from the server and shows it as a list of order cards.
 * orderHistory posts the user id with Volley. Its success callback hands the raw JSON to a new
 * worker thread, which builds a local list of Order_array records and then switches to the UI
 * thread to replace order_deatils and rebuild the adapter. OrderHistoryAdapter reads order_deatils
 * directly, so that list is changed only on the UI thread, and tapping a card sends the chosen
 * order as JSON to OrderDescription. Pull-to-refresh and the retry button both rerun the same
 * request, and a network error swaps the list for the retry panel.
 */
package com.zenrafen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adapter.MyAdapter;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.zalnevan.BaseFragment;
import com.google.gson.Gson;
import com.util.ApiNames;
import com.util.Methods;
import com.util.Order_array;
import com.util.PhotosOrder;
import com.util.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_OrderHistory extends BaseFragment {
    private RecyclerView listView;
    private LinearLayout nonetworklinearLayout;
    private OrderHistoryAdapter adapter;
    int sdk = android.os.Build.VERSION.SDK_INT;
    private ProgressDialog prgDialog;
    private MainScreen mainScreen;
    /**
     * Shared scratch value for parsed order dates; it is written only inside the block
     * synchronized on inputFormat, because parsing runs on worker threads.
     */
    private Date date;
    private JSONObject         objPhotoDetail;
    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Server dates arrive as numeric month/day/four-digit year and are shown with the full month
     * name, a two-digit day, a comma with no space, then the year.
     */
    String inputPattern = "MM/dd/yyyy";
    String outputPattern = "MMMM dd,yyyy";
    /**
     * SimpleDateFormat is not thread-safe, so both formatters are used only while holding the lock
     * on inputFormat.
     */
    SimpleDateFormat inputFormat     = new SimpleDateFormat(inputPattern);
    SimpleDateFormat outputFormat    = new SimpleDateFormat(outputPattern);

    /**
     * Backing list for OrderHistoryAdapter; replaced as a whole on the UI thread after each
     * successful load, and cleared by the retry button.
     */
    private ArrayList<Order_array> order_deatils = new ArrayList<Order_array>();
    private String refundCancelMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach in the fragment lifecycle, so mainScreen is already set here; the
        // dialog is not cancelable, so it stays until one of the response paths dismisses it.
        prgDialog = ProgressDialog.show(mainScreen, "", "waiting ...", false, false);

        // no dimmed background behind the progress dialog
        if (prgDialog.getWindow() != null) {
            prgDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

    }

    @Override
    public void onAttach(Context context) {
        // The host activity must be a MainScreen or this cast throws; it is kept as the Context
        // for dialogs, layout managers, inflation and Glide.
        mainScreen = (MainScreen) context;
        super.onAttach(context);
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment__order_history, container, false);

        swipeRefreshLayout = rootview.findViewById(R.id.pulltorefresh);
        // A pull reruns the request without clearing the list first, so the current cards stay
        // visible until the new result replaces them.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               orderHistory();
            }
        });

        nonetworklinearLayout = rootview.findViewById(R.id.nonetwork);
        Button btnRetry = rootview.findViewById(R.id.Retry);
        // Retry empties the list before refetching; the retry panel itself is hidden again only
        // when a successful response arrives.
        btnRetry.setOnClickListener(view -> {
            Methods.avoidDoubleClicks(view);
            order_deatils.clear();
            orderHistory();
        });
        // The retry panel starts hidden and is shown only by the Volley error listener.
        nonetworklinearLayout.setVisibility(View.GONE);
        order_deatils.clear();
        listView = rootview.findViewById(R.id.order_list2);
        ViewCompat.setNestedScrollingEnabled(listView, false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mainScreen);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mainScreen, R.dimen.zero, R.dimen.space2);
        listView.addItemDecoration(itemDecoration);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        if (order_deatils.size() > 0) {
            // Builds the adapter only when there are orders to show; otherwise the request below
            // fills the list and sets the adapter later.
            setOrderAdapter();
        }
        // Every time the view is created a fresh request is sent and the progress dialog is shown
        // again.
        orderHistory();
        return rootview;
    }

    /**
     * A new adapter is created on each call; it holds no copy of the data and always reads
     * order_deatils.
     */
    private void setOrderAdapter() {
        adapter = new OrderHistoryAdapter(mainScreen);
        listView.setAdapter(adapter);
    }

    /**
     * Sends one POST and routes the outcome to one of four paths: orders parsed, server reports no
     * orders, parse failure, or network error. Each path dismisses the progress dialog, and every
     * path but the no-orders one stops the refresh spinner.
     */
    private void orderHistory() {
        prgDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiNames.MY_ORDER_HISTORY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Volley delivers this callback on the main thread, so the JSON parsing is
                        // moved to a new thread and only the final view changes are posted back.
                        new Thread(new Runnable() {
                            public void run() {
                                // Orders are collected into this local list so order_deatils is
                                // never touched off the UI thread; if parsing throws partway,
                                // nothing collected here is shown.
                                final ArrayList<Order_array> orders = new ArrayList<Order_array>();
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    // Only the exact string "T" counts as success; any other value
                                    // leads to the no-orders dialog, and a missing key throws
                                    // JSONException into the catch below.
                                    if (jsonObj.getString("success").equals("T")) {

                                        JSONArray jsonArray = jsonObj.getJSONArray("orders");

                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            Order_array order = new Order_array();
                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            String ordderdate = obj.getString("ORDERDATETIME");
                                            // A date that fails to parse is only logged; that
                                            // order's date is not set and the rest of the order is
                                            // still read.
                                            try {

                                                synchronized (inputFormat) {
                                                    date = inputFormat.parse(ordderdate);
                                                    order.setOrder_date(outputFormat.format(date));
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            order.setIsOmniPay(obj.getString("IS_OMNIPAY"));
                                            order.setOrder_id(obj.getString("ORDERID"));
                                            order.setImagepath(obj.getString("ADDRESSIMAGE"));
                                            order.setOrder_status(obj.getString("PWINTYORDERSTATUS"));
                                            order.setOrder_recipt(obj.getString("NAME"));
                                            order.setSaletax(obj.getString("SALES_TAX"));
                                            order.setPrice(obj.getString("PRICE"));
                                            // An IS_MESSAGE of "0" gives false; any other value,
                                            // including an empty string, gives true.
                                            order.setIsmessage(!obj.getString("IS_MESSAGE").equals("0"));
                                            order.setEarnpoints(obj.getString("EARN_POINTS"));
                                            order.setInmate(obj.getString("INMATE"));
                                            order.setMessageprice(obj.getString("MESSAGE_PRICE"));
                                            order.setDescstatus(obj.getString("STATUS"));
                                            order.setAddress1(obj.getString("ADDRESS_1"));
                                            order.setAddress2(obj.getString("ADDRESS_2"));
                                            order.setAddress3(obj.getString("ADDRESS_3"));
                                            order.setState(obj.getString("STATE"));
                                            order.setCity(obj.getString("CITY"));
                                            order.setZip(obj.getString("ZIP"));
                                            // org.json getBoolean accepts a JSON boolean or the
                                            // strings "true"/"false" and throws for anything else,
                                            // which drops the whole response into the catch.
                                            order.setPartialPayment(obj.getBoolean("ISPARTIALPAYMENT"));
                                            order.setPelipalAmount(obj.getString("PELIPALAMOUNT"));
                                            order.setFacilityname(obj.getString("facilityname"));
                                            order.setTracking_no(obj.getString("TRACKING"));

                                            if(obj.getString("INMATE_CREDIT")!=null) {
                                               // An empty INMATE_CREDIT is stored as "0" so later
                                               // code gets a numeric string.
                                               if(!obj.getString("INMATE_CREDIT").equals(""))
                                               order.setInmate_credit(obj.getString("INMATE_CREDIT"));
                                               else order.setInmate_credit("0");
                                            }
                                            else
                                                order.setInmate_credit("0");

                                            order.setisPelipalNumber(obj.getBoolean("ISPELIPALNUMBER"));
                                            order.setPaymentMethod(obj.getString("PAYMENTMETHOD"));
                                            order.setCardHolderName(obj.getString("CARDHOLDERNAME"));
                                            order.setPayeezyTransactionId(obj.getString("PAYEEZYTRANSACTIONID"));
                                            order.setPayeezyTransactionTag(obj.getString("PAYEEZYTRANSACTIONTAG"));
                                            order.setExpDate(obj.getString("EXPIRYDATE"));
                                            order.setCardNumberPay(obj.getString("CARDNUMBERPAY"));
                                            order.setCvc(obj.getString("CVC"));


                                            // Each photo entry must carry FILE_NAME and
                                            // IMAGE_PATH; an empty PHOTOS array yields an empty
                                            // list, which the card shows as "0 items".
                                            JSONArray photos = obj.getJSONArray("PHOTOS");
                                            ArrayList<PhotosOrder> photoList = new ArrayList<PhotosOrder>();

                                            for (int j=0; j<photos.length(); j++) {

                                                PhotosOrder orderphotos = new PhotosOrder();

                                                JSONObject objPhotoDetail = photos.getJSONObject(j);

                                                orderphotos.setFILENAME(objPhotoDetail.getString("FILE_NAME"));
                                                orderphotos.setIMAGEPATH(objPhotoDetail.getString("IMAGE_PATH"));
                                                photoList.add(orderphotos);

                                            }

                                            order.setPhotosOrderArray(photoList);
                                            orders.add(order);

                                        }

                                        mainScreen.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // A successful load restores the list and hides the
                                                // retry panel left by an earlier network error.
                                                listView.setVisibility(View.VISIBLE);
                                                nonetworklinearLayout.setVisibility(View.GONE);
                                                order_deatils.clear();
                                                order_deatils.addAll(orders);
                                                // The adapter is rebuilt only when at least one
                                                // order came back; a successful but empty list
                                                // creates no new adapter.
                                                if (order_deatils.size() > 0) {
                                                    setOrderAdapter();
                                                    adapter.notifyDataSetChanged();
                                                }

                                                swipeRefreshLayout.setRefreshing(false);

                                                Log.e("size", "" + order_deatils.size());

                                                // Each dismiss is guarded so a dialog that is
                                                // already gone, or has no window, is left alone.
                                                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                                                    prgDialog.dismiss();
                                                }
                                            }
                                        });

                                    }

                                    else {

                                        // Reached when success is not "T"; the progress dialog is
                                        // dismissed before the message appears. The refresh
                                        // spinner is not stopped on this path.
                                        mainScreen.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                                                    prgDialog.dismiss();
                                                }
                                                AlertDialog alertDialog = new AlertDialog.Builder(mainScreen).create();
                                                alertDialog.setMessage("You have no orders placed yet.");
                                                // The OK button has an empty handler, so pressing it
                                                // only closes the dialog.
                                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });

                                                if (alertDialog.getWindow() != null) {
                                                    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                                }
                                                alertDialog.show();
                                            }
                                        });
                                    }
                                } catch (Exception ex) {

                                    if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                                        prgDialog.dismiss();
                                    }
                                    // The spinner belongs to a view, so stopping it is posted to
                                    // the UI thread.
                                    mainScreen.runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                                }
                            }
                        }).start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers timeouts and HTTP failures: the list is hidden and the retry
                        // panel shown until a later successful load reverses both.
                        if (error != null) {
                            if (prgDialog != null && prgDialog.isShowing() && prgDialog.getWindow() != null) {
                                prgDialog.dismiss();
                            }
                            listView.setVisibility(View.GONE);
                            nonetworklinearLayout.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it builds the form body; the only field sent is USER_ID,
                // taken from the stored login id.
                SessionManager session = new SessionManager(getActivity());
                Map<String, String> params = new HashMap<>();
                params.put("USER_ID", session.getloginid());

                return params;
            }
        };
        // 30-second timeout with zero retries, so each call makes a single attempt before the
        // error listener runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppData.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Inner class so it can read the fragment's order_deatils and start OrderDescription; every
     * position maps straight to an index in that list.
     */
    public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.MyViewHolder> {
        private Context context;
        /**
         * Overwritten on every bind; each card's photo strip keeps its own adapter through
         * setAdapter.
         */
        private RecyclerView.Adapter mAdapter;
        private RecyclerView.LayoutManager mLayoutManager;

        public OrderHistoryAdapter(Context context) {
            this.context = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView orderid, noofphoto;
            TextView orderdate, orderstatus, orderrecipt;
            public RecyclerView recyclerView;
            ImageView addressImage;
            TextView tv_isPelipalNumber;

            public MyViewHolder(View view) {
                super(view);
                orderid = view.findViewById(R.id.order_id);
                orderdate = view.findViewById(R.id.order_date);
                noofphoto = view.findViewById(R.id.noofphoto);
                orderstatus = view.findViewById(R.id.order_St);
                orderrecipt = view.findViewById(R.id.order_name);
                addressImage = view.findViewById(R.id.orderimage);
                recyclerView =  view.findViewById(R.id.order_RecyclerView);

                tv_isPelipalNumber = view.findViewById(R.id.tvIsPelipalContact_rawOrderhistory);

                // A LayoutManager can be attached to only one RecyclerView, so each holder creates
                // its own horizontal one for its photo strip.
                mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setHasFixedSize(true);

                // The order at the holder's current adapter position is serialized with Gson and
                // passed under the "key" extra.
                view.setOnClickListener(v -> {
                    Methods.avoidDoubleClicks(v);
                    Intent orderdesc;
                    orderdesc = new Intent(getActivity(), OrderDescription.class);
                    Order_array orderData = order_deatils.get(getAdapterPosition());

                    orderdesc.putExtra("key",new Gson().toJson(orderData));

                    startActivity(orderdesc);
                });

            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mainScreen).inflate(R.layout.new_order_adapter, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.orderdate.setText(order_deatils.get(position).getOrder_date());
            holder.orderid.setText("Order #" + order_deatils.get(position).getOrder_id());

            try {
                // Loads the address image cropped to a circle; the profile placeholder shows while
                // loading and replaces the image if loading fails, and any exception thrown here
                // is only logged.
                Glide.with(mainScreen)
                        .load(order_deatils.get(position).getImagepath())
                        .bitmapTransform(new CropCircleTransformation(mainScreen))
                        .placeholder(R.drawable.profilepic)
                        .error(R.drawable.profilepic)
                        .into(holder.addressImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty recipient name shows as "Unknown".
            if (order_deatils.get(position).getOrder_recipt().isEmpty()) {
                holder.orderrecipt.setText("Unknown");
            } else {
                holder.orderrecipt.setText(order_deatils.get(position).getOrder_recipt());
            }

            int photoCount = order_deatils.get(position).getPhotosOrderArray().size();

            // Joins photo count and price with a bullet; for example 3 photos and a PRICE of
            // "12.50" give "3 items • 12.50".
            holder.noofphoto.setText(photoCount+ " items" + " \u2022 " +order_deatils.get(position).getPrice());

            String descstatus = order_deatils.get(position).getDescstatus();

            // Colour matching ignores case: RETURNED and FOLLOWUPNEEDED are red, REFUNDED and
            // CANCELLED are gray, and any other status is green.
            if (descstatus.equalsIgnoreCase("RETURNED") || descstatus.equalsIgnoreCase("FOLLOWUPNEEDED")) {
                holder.orderstatus.setTextColor(Color.RED);
            } else if (descstatus.equalsIgnoreCase("REFUNDED") || descstatus.equalsIgnoreCase("CANCELLED")) {
                holder.orderstatus.setTextColor(Color.GRAY);
            } else holder.orderstatus.setTextColor(Color.parseColor("#007326"));

            // Label matching is exact and case-sensitive, so only these two spellings are renamed;
            // any other status is shown unchanged.
            if (descstatus.equals("ARRIVAL/INSPECTION"))
                holder.orderstatus.setText("ARRIVED");
            else if (descstatus.equals("FOLLOWUPNEEDED"))
                holder.orderstatus.setText("ISSUE FOUND");
            else holder.orderstatus.setText(descstatus);

            // The holder is reused across rows, so the label is explicitly hidden when the flag is
            // false.
            if(order_deatils.get(position).isPelipalNumber())
            {
                holder.tv_isPelipalNumber.setVisibility(View.VISIBLE);
            }
            else {
                holder.tv_isPelipalNumber.setVisibility(View.GONE);
            }

            // A new photo adapter is built on each bind from that order's photo list, so a
            // recycled holder never shows photos from its previous order.
            mAdapter = new MyAdapter(order_deatils.get(position).getPhotosOrderArray(), context, false);
            holder.recyclerView.setAdapter(mAdapter);

        }

        private String makecapital(String name) {
            return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
        }

        @Override
        public int getItemCount() {
            return order_deatils.size();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
