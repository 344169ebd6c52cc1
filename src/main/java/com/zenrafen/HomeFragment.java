/*
 * Builds the home screen: an optional banner carousel, a button that hands off to the host
 * activity's main flow, and the user's reward point balance. onViewCreated reads banners saved in
 * the session and wires the pager only if there are any. It then sends device details to the
 * server and asks AppData.checkBalance for the balance. The balance is written both to the label
 * and to the host through the inherited mainScreen. The inner pager adapter draws each banner with
 * Glide. On a tap it either shows the banner's title and text in a dialog or passes its type,
 * username and link to EarnRewards.openurl.
 */
package com.zenrafen;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.zalnevan.BaseFragment;
import com.util.ApiNames;
import com.util.HomeModel;
import com.util.Methods;
import com.util.SessionManager;
import com.view.CirclePageIndicator1;
import com.view.InfinitePagerAdapter;
import com.view.InfiniteViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    /**
     * Banners read from the session in onViewCreated. The pager adapter indexes this list by
     * position, so it must be filled before the adapter is attached.
     */
    private ArrayList<HomeModel> homebanner;
    private SessionManager sessionManager;
    private TextView textView;
    private InfiniteViewPager mViewPager2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homefragment,viewGroup,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionManager=new SessionManager(getActivity());
        // Consumes every touch on the root view so taps on empty areas are not passed on to the
        // views beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        homebanner=sessionManager.gethomeBanner();
        // With no banners the pager never gets an adapter and the layout keeps its own background.
        if (homebanner.size()>0){
            view.findViewById(R.id.linear).setBackgroundColor(Color.parseColor("#dedcdc"));
            mViewPager2 = view.findViewById(R.id.viewpager);
            CirclePageIndicator1 indicator = view.findViewById(R.id.indicator);
            MockPagerAdapter adapter2 = new MockPagerAdapter(getActivity());
            mViewPager2.setAdapter(adapter2);
            indicator.setViewPager(mViewPager2);
        }
        callDeviceApi();
        LinearLayout order_btn = view.findViewById(R.id.sendphoto);
        // Each tap goes through Methods.avoidDoubleClicks, then calls gotomain(null) on the host.
        // The host must be a MainScreen or the cast throws ClassCastException.
        order_btn.setOnClickListener(v -> {
            Methods.avoidDoubleClicks(order_btn);
            ((MainScreen)getActivity()).gotomain(null);
        });
        textView=view.findViewById(R.id.pelipoints);

        // The balance lookup completes later; both callbacks write to textView and mainScreen,
        // which are set before this call.
        AppData.checkBalance(sessionManager.getloginid(), new RewardListner() {
            @Override
            public void onSucess(String s) {
                Log.e("reward",s);
                try {
                    JSONObject reply=new JSONObject(s);
                    // A status other than "success" shows 0 points. A JSON error in the reply
                    // leaves both the label and the host's stored points unchanged.
                    if (reply.getString("status").equals("success")){
                        JSONObject campaign=reply.getJSONObject("campaign");
                        JSONObject customer=campaign.getJSONObject("customer");
                        String balance=customer.getString("balance");
                        // The balance is kept as the string the server sent; a balance of "120"
                        // shows as "YOUR PELIPOINTS: 120".
                        mainScreen.setMypelipoint(balance);
                        textView.setText("YOUR PELIPOINTS: "+balance);
                    }else {
                        mainScreen.setMypelipoint("0");
                        textView.setText("YOUR PELIPOINTS: "+0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error is shown as a zero balance, the same as a failed status.
                mainScreen.setMypelipoint("0");
                textView.setText("YOUR PELIPOINTS: "+0);
            }
        });
    }

    /**
     * Reports the device to the server in a GET request whose reply is only printed and whose
     * errors are dropped.
     */
    private void callDeviceApi() {
        String deviceName = Build.MODEL;
        String deviceMan = Build.MANUFACTURER;
        String deviceOsVersion = Build.VERSION.RELEASE;
        // Manufacturer and model are joined with a space, so manufacturer "A" and model "B 2" give
        // "A B 2".
        String deviceName_deviceMan = deviceMan+ " " + deviceName;
        String url = ApiNames.DEVICE_INFO_URL + "?User_Id=" + sessionManager.getloginid() + "&Device_Name=" + deviceName_deviceMan + "&Device_Os_Version=" + deviceOsVersion + "&App_Version=" + Methods.App_Version(getActivity());
        // Build values can contain spaces, so each is replaced with %20 to keep the query string
        // one URL; "A B 2" becomes "A%20B%202".
        url = url.replaceAll(" ", "%20");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("!@@@@DeviceInforesponse.toString() = " + response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppData.getInstance().getRequestQueue().add(stringRequest);
    }

    private void requestPayment() {

        StringRequest request = new StringRequest(StringRequest.Method.POST,
                ApiNames.DRAVEMEX_PAYMENT_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("fattResponse",""+response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String,String> map=new HashMap<>();
                map.put("payment_method_id", "YOUR_PAYMENT_METHOD_ID");
                map.put("total", "6.99");
                map.put("subtotal", "6.99");
                map.put("price", "6.99");
                map.put("tax", "0");
                map.put("item", "photos");
                map.put("id", Calendar.getInstance().getTimeInMillis()+"");
                map.put("user_id", sessionManager.getloginid());
                map.put("order_id", "101");

                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        AppData.getInstance().getRequestQueue().add(request);

    }


    /**
     * Supplies banner pages from homebanner: getItemCount follows the list size and getView binds
     * the banner at the given position.
     */
    class MockPagerAdapter extends InfinitePagerAdapter {
        private final LayoutInflater mInflater;
        private final Context mContext;


        public MockPagerAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled page reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a page is first inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.fragmenrviewpagerlay, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            Log.e("url",homebanner.get(position).getImgurl());
            try{
                // thumbnail(0.1f) shows a tenth-size version of the image while the full one
                // loads. Exceptions thrown while starting the load are caught and printed.
                Glide
                        .with(mContext)
                        .load(homebanner.get(position).getImgurl())
                        .thumbnail(0.1f)
                        .into(holder.image);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // The listener is set again on each bind so the position it captures matches the
            // banner now on the page.
            holder.image.setOnClickListener(v -> {
                Methods.avoidDoubleClicks(holder.image);
                // Only the exact type "Pop-Up" opens the dialog; every other type goes to
                // EarnRewards.openurl.
                if (homebanner.get(position).getType().equals("Pop-Up"))
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    // A custom TextView serves as the title so it can be centred, padded and drawn
                    // in the bundled Lato Bold font at size 18.
                    TextView myMsg = new TextView(mContext);
                    myMsg.setGravity(Gravity.CENTER);
                    Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
                    myMsg.setPadding(0,20,0,15);
                    myMsg.setTextColor(Color.BLACK);
                    myMsg.setTypeface(myTypeface);
                    myMsg.setTextSize(18);
                    myMsg.setText(homebanner.get(position).getTitle());
                    alertDialogBuilder.setCustomTitle(myMsg);
                    alertDialogBuilder.setMessage(homebanner.get(position).getText())
                            .setCancelable(true)
                            .setPositiveButton("ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // Removes the dim behind the dialog; getWindow is called after create has
                    // built the dialog.
                    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    alertDialog.show();
                }
                else
                {
                    // Type, username and link are handed over together with the host activity.
                    EarnRewards.openurl(homebanner.get(position).getType(),homebanner.get(position).getUsername(),homebanner.get(position).getLink(),getActivity());

                }

            });
            return convertView;
        }

        @Override
        public int getItemCount() {
            return homebanner.size();
        }

        class ViewHolder {

            ImageView image;

            public ViewHolder(final View convertView) {
                image = convertView.findViewById(R.id.imageview);
            }
        }
    }
}
