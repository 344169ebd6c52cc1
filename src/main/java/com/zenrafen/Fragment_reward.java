/*
 * Shows the user's points balance as a row of digit images and links to four reward activities,
 * each of which receives the balance. On creation it parses the cached AppData.rewardresponse if
 * there is one; otherwise it fetches the data through checkBalance. Both paths read the same JSON
 * shape: a status, then campaign.customer.balance and its transactions. From that they rebuild the
 * digit row, refill transcationhistory and pass the balance to the host. A RESULT_OK from request
 * 4 makes the host run its slide-menu click; RESULT_OK from any other request reloads the balance.
 * The fragment casts its activity to MainScreen in several places, so it must be hosted there.
 */
package com.zenrafen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalnevan.BaseFragment;
import com.util.HistoryModel;
import com.util.Methods;
import com.util.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_reward extends BaseFragment {

    private Button myrewardbtn, earnreward, redeemreward, history;
    private TextView myrewardtext;
    /**
     * Digit images indexed by value: entry i is the image for digit i, 0 through 9. setpointLayout
     * uses each balance digit as an index into this array.
     */
    private int []imagarray=new int[]{R.mipmap.a_number,R.mipmap.b_number,R.mipmap.c_number,R.mipmap.d_number,R.mipmap.e_number,
            R.mipmap.f_number,R.mipmap.g_number,R.mipmap.h_number,R.mipmap.i_number,R.mipmap.j_number};
    private SessionManager sessionManager;

    private LinearLayout linearLayout;
    /**
     * Balance string from the last successful parse, null before that. It is sent as the "point"
     * extra to every launched activity.
     */
    private String balance;

    /**
     * Index 0 is a placeholder, so a month number maps directly to its name: "03" parses to 3,
     * which gives "March".
     */
    private final String[] monthNames = {"none", "Jan", "Feb", "March", "Apr", "May", "June", "July", "Aug", "Sep", "Oct", "Nov", "dec"};

    /**
     * The same list object is cleared and refilled on each parse and handed to the history screen
     * as the "array" extra.
     */
    private ArrayList<HistoryModel> transcationhistory = new ArrayList<>();
    LinearLayout mainlayout;

    @Override
    public void onResume() {

        // This is checked on every resume, so changes to rewardModelArrayList made while another
        // screen was open show up on return. The views it uses are bound in onCreateView, which
        // runs before onResume.
        if(AppData.rewardModelArrayList.size()>0){
            myrewardtext.setVisibility(View.VISIBLE);
            myrewardbtn.setVisibility(View.VISIBLE);
        }else {
            myrewardtext.setVisibility(View.GONE);
            myrewardbtn.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rewardview = inflater.inflate(R.layout.fragment_reward, container, false);

        sessionManager = new SessionManager(getActivity());
       sessionManager.setIsPelipointsactivate(true);
       sessionManager.setIsActivated(true);
        mainlayout=rewardview.findViewById(R.id.mainlayout);
        myrewardbtn = rewardview.findViewById(R.id.myreward);
        myrewardtext = rewardview.findViewById(R.id.myrewardtext);
        earnreward = rewardview.findViewById(R.id.earnpointbtn);
        redeemreward = rewardview.findViewById(R.id.redeeempointbtn);
        history = rewardview.findViewById(R.id.rewardhistorybtn);

        linearLayout = rewardview.findViewById(R.id.amountcontainer);

        // Request codes 4, 1, 2 and 3 tell the launched activities apart in onActivityResult,
        // where only 4 is treated differently.
        myrewardbtn.setOnClickListener(view -> {
            Methods.avoidDoubleClicks(myrewardbtn);
            Intent intent = new Intent(getActivity(), MyrewardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("point", balance);
            startActivityForResult(intent, 4);

        });

        earnreward.setOnClickListener(view -> {
            Methods.avoidDoubleClicks(earnreward);
            Intent intent = new Intent(getActivity(), EarnRewards.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("point", balance);
            startActivityForResult(intent, 1);

        });

        redeemreward.setOnClickListener(view -> {
            Methods.avoidDoubleClicks(redeemreward);
            Intent intent = new Intent(getActivity(), RedeemReward.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("point", balance);
            startActivityForResult(intent, 2);

        });

        history.setOnClickListener(view -> {
            Methods.avoidDoubleClicks(history);
            Intent intent = new Intent(getActivity(), RewardHistory.class);
            // The list is the one held at click time; a later refresh refills the fragment's copy,
            // not the copy the history screen received.
            intent.putExtra("array", transcationhistory);
            intent.putExtra("point", balance);
            startActivityForResult(intent, 3);
        });

        // An empty cache means no earlier response is available, so the balance is fetched;
        // otherwise the cached JSON is reused with no request.
        if (AppData.rewardresponse.isEmpty()) {
            checkBalance();

        } else {
            try {
                JSONObject jsonObject;
                jsonObject = new JSONObject(AppData.rewardresponse);

                String status = jsonObject.getString("status");
                // For any status other than "success" nothing is updated, and the balance keeps
                // its previous value.
                if (status.equals("success")) {
                    JSONObject campaing_obj = jsonObject.getJSONObject("campaign");
                    JSONObject customer_obj = campaing_obj.getJSONObject("customer");
                    balance = customer_obj.getString("balance");
                    ((MainScreen) getActivity()).setMypelipoint(balance);
                    ArrayList<Integer> balanceArray=new ArrayList<>();
                    // Each character of the balance becomes one digit, for example "305" becomes
                    // [3, 0, 5].
                    for (int i=0;i< balance.length();i++) {
                        int n = Integer.parseInt(balance.charAt(i) + "");
                        balanceArray.add(n);
                    }
                    // Old digit images are removed first, so a refresh replaces the row instead of
                    // adding to it.
                    linearLayout.removeAllViews();
                    setpointLayout(balanceArray);

                    JSONArray trasaction_array = campaing_obj.getJSONObject("customer").getJSONArray("transactions");

                    transcationhistory.clear();

                    for (int i = 0; i < trasaction_array.length(); i++) {

                        JSONObject details_obj = trasaction_array.getJSONObject(i);
                        String amount = details_obj.getString("amount");
                        String authorization = details_obj.getString("authorization");
                        String date = details_obj.getString("date");
                        boolean isRedeem;
                        // The date is split on '-', with the second part read as the month number
                        // and the third as the day. Parts [y, "03", "15"] give "15 March".
                        String[] currentdate = date.split("-");
                        date = currentdate[2];
                        date = date.concat(" " + monthNames[Integer.parseInt(currentdate[1])]);
                        String redeemed = details_obj.getString("redeemed");

                        // A transaction whose authorization is exactly "Account Activated. ",
                        // trailing space included, is left out of the history.
                        if (!details_obj.getString("authorization").equals("Account Activated. ")) {
                            // Only "Y" marks a transaction as redeemed; any other value counts as
                            // not redeemed.
                            if (redeemed.equals("Y"))
                                isRedeem = true;
                            else
                                isRedeem = false;

                            HistoryModel his = new HistoryModel(amount, authorization, date, isRedeem);
                            transcationhistory.add(his);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rewardview;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from request 4 hands the activity's close view to MainScreen.slideMenuClick
        // and returns without reloading. RESULT_OK from any other request reloads the balance, and
        // every other result code is ignored.
        if(requestCode==4){
            if(resultCode== Activity.RESULT_OK){
                ((MainScreen)getActivity()).slideMenuClick(getActivity().findViewById(R.id.close));
                return;
            }
        }
        if (resultCode == Activity.RESULT_OK) {
           checkBalance();
        }
    }

    /**
     * Shows the host's progress dialog and asks AppData.checkBalance for this login id; the answer
     * arrives in one of the two callbacks below.
     */
    private void checkBalance(){
        ((MainScreen) getActivity()).showprogessdialog();
        AppData.checkBalance(sessionManager.getloginid(), new RewardListner() {
            @Override
            public void onSucess(String response) {
                // The response can arrive after the fragment has been detached, when getActivity
                // would return null, so the callback stops here in that case.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject;
                    ((MainScreen) getActivity()).dissmisDialog();
                    jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {

                        JSONObject campaing_obj = jsonObject.getJSONObject("campaign");
                        JSONObject customer_obj = campaing_obj.getJSONObject("customer");
                        balance = customer_obj.getString("balance");
                        ((MainScreen) getActivity()).setMypelipoint(balance);

                        ArrayList<Integer> balanceArray=new ArrayList<>();
                        for (int i=0;i< balance.length();i++) {
                            int n = Integer.parseInt(balance.charAt(i) + "");
                            balanceArray.add(n);
                        }
                        linearLayout.removeAllViews();
                        setpointLayout(balanceArray);

                        // The transactions are read from the same customer object as the balance,
                        // so the history and the balance come from one response.
                        JSONArray trasaction_array = campaing_obj.getJSONObject("customer").getJSONArray("transactions");

                        transcationhistory.clear();


                        for (int i = 0; i < trasaction_array.length(); i++) {
                            JSONObject details_obj = trasaction_array.getJSONObject(i);
                            String amount = details_obj.getString("amount");
                            String authorization = details_obj.getString("authorization");
                            String date = details_obj.getString("date");
                            boolean isRedeem;
                            String[] currentdate = date.split("-");
                            date = currentdate[2];
                            date = date.concat(" " + monthNames[Integer.parseInt(currentdate[1])]);
                            String redeemed = details_obj.getString("redeemed");

                            if (!details_obj.getString("authorization").equals("Account Activated. ")) {
                                if (redeemed.equals("Y"))
                                    isRedeem = true;
                                else
                                    isRedeem = false;

                                HistoryModel his = new HistoryModel(amount, authorization, date, isRedeem);
                                transcationhistory.add(his);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!isAdded()) return;
                ((MainScreen) getActivity()).dissmisDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The dialog is non-cancelable, so the user must choose either Try again or
                // Cancel.
                builder.setMessage("Check Your Connection")
                        .setCancelable(false)
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Try again calls checkBalance again, which shows the progress
                                // dialog once more; the user can retry any number of times.
                                checkBalance();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                if(alert.getWindow()!=null){
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                alert.show();
            }
        });
    }

    /**
     * Adds one ImageView per digit in list order, so the leftmost digit comes first. Each view is
     * 90 by 100 pixels with a 3-pixel left margin, and every value must be 0 to 9 to index
     * imagarray.
     */
    private void setpointLayout(ArrayList<Integer> balanceArray){

        for(int i=0;i<balanceArray.size();i++){
            ImageView imageView=new ImageView(getActivity());
            imageView.setImageResource(imagarray[balanceArray.get(i)]);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(90,100);
            layoutParams.setMargins(3,0,0,0);
            imageView.setLayoutParams(layoutParams);
            linearLayout.addView(imageView);
        }

    }
}
