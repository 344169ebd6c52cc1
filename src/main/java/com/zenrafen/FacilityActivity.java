/*
 * Lets the user search for a facility in an autocomplete field and returns the chosen facility's
 * name, state, city and id to the caller as an activity result. onCreate fills the field from the
 * caller's extras and attaches an adapter seeded from AppData.appfacility. loadnetworkdata then
 * fetches a fresh list, replaces that shared list and tells the adapter to update. A picked
 * suggestion is kept in book, and nextBtnClick returns it directly or first opens
 * FacilityRulesActivity (request 20) when it has rules. An entry without an id opens
 * AddFacilityActivity (request 22), and onActivityResult turns either screen's OK result into this
 * activity's own result.
 */
package com.zenrafen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.BookAutoCompleteAdapter;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.util.ApiNames;
import com.util.FacilitiesModel;
import com.util.RuleModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FacilityActivity extends AppCompatActivity {
    private DelayAutoCompleteTextView bookTitle;
    /**
     * Filled from the launching intent; fulltext is the text the caller already shows, and
     * nextBtnClick compares the field against it to detect that nothing was changed.
     */
    private String getfacilityname, getfacilitycity, getfacilitystate, fulltext;
    private BookAutoCompleteAdapter bookAutoCompleteAdapter;
    /**
     * Last suggestion picked from the dropdown; null until the user picks one, and read again in
     * onActivityResult when the rules screen answers with request 20.
     */
    private FacilitiesModel book;
    private ImageView closeimageview;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to every
        // view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facility_layout2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView maintitle = findViewById(R.id.maintitle);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The toolbar's own title is hidden because the screen title is drawn by the separate
        // maintitle TextView.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        maintitle.setText("FIND FACILITY");

        // Toolbar navigation goes through backpress, which finishes without setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backpress(v);
            }
        });

        // Expects the caller to pass extras; each missing key falls back to an empty string, so
        // getfacilityname.isEmpty() below means no facility was preselected.
        Bundle bundle=getIntent().getExtras();
        getfacilityname=bundle.getString("facilityname","");
        getfacilitycity=bundle.getString("facilitycity","");
        getfacilitystate=bundle.getString("facilitystate","");
        fulltext=bundle.getString("facilitytext","");


        bookTitle = findViewById(R.id.et_book_title);
        ProgressBar progressBar = findViewById(R.id.pb_loading_indicator);
        // Suggestions are only requested once at least two characters have been typed.
        bookTitle.setThreshold(2);
        bookTitle.setLoadingIndicator(progressBar);
        // The adapter starts with whatever list AppData.appfacility already holds from an earlier
        // load; loadnetworkdata replaces that list later and asks the adapter to refresh.
        bookAutoCompleteAdapter=new BookAutoCompleteAdapter(this,bookTitle,AppData.appfacility);
        // The prefill happens before setAdapter, so setting the text does not start filtering and
        // pop the dropdown; the cursor is then moved to the end of the text.
        if(!getfacilityname.isEmpty()){
                bookTitle.setText(fulltext);
            bookTitle.setSelection(bookTitle.length());
        }
        bookTitle.setAdapter(bookAutoCompleteAdapter);
        bookTitle.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Kept in a field because nextBtnClick and the request-20 result both read
                        // the picked facility later.
                        book = (FacilitiesModel) parent.getItemAtPosition(position);
                        // An entry without id means the facility is unknown, so offer to add it
                        if(book.getId()==null){
                            bookTitle.setText("");
                            bookTitle.setSelection(bookTitle.length());
                            addfacilty(null);
                        }
                    }
                }
        );
        loadnetworkdata();
    }

    /**
     * Fetches the full facility list once per screen, converts each JSON entry into a
     * FacilitiesModel and publishes the result through AppData.appfacility.
     */
    private void loadnetworkdata() {

        final ArrayList<FacilitiesModel> facilities=new ArrayList<>();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                ApiNames.SEARCH_FACILITY_URL,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {

                            try {
                                Log.e("res","come");
                                // The success flag is matched case-insensitively. The list is only
                                // published after the loop ends, so a missing key in any entry
                                // throws, skips the publish and leaves the old list and adapter
                                // untouched.
                                if (response.getString("success").equalsIgnoreCase("T")) {
                                    JSONArray data = response.getJSONArray("data");
                                    for (int j = 0; j < data.length(); j++) {
                                        JSONObject c = data.getJSONObject(j);
                                        // Entries without a rules key get a null rule list, and
                                        // nextBtnClick treats null as having no rules screen to
                                        // show.
                                        if(c.has("rules")) {
                                            ArrayList<RuleModel> rulesmodel = new ArrayList<>();
                                            JSONArray rulearay = c.getJSONArray("rules");
                                            for (int k = 0; k < rulearay.length(); k++) {
                                                JSONObject cc = rulearay.getJSONObject(k);
                                                RuleModel item = new RuleModel(cc.getString("rule_name"), cc.getString("app_text"), cc.getString("image"));
                                                rulesmodel.add(item);
                                            }
                                            FacilitiesModel facilitiesModel = new FacilitiesModel(c.getString("ID"), c.getString("city"), c.getString("name"), c.getString("note"), c.getString("number_of_photos"), rulesmodel, c.getString("state"), c.getString("tags"));
                                            facilities.add(facilitiesModel);
                                        }
                                        else{
                                            FacilitiesModel facilitiesModel = new FacilitiesModel(c.getString("ID"), c.getString("city"), c.getString("name"), c.getString("note"), c.getString("number_of_photos"), null, c.getString("state"), c.getString("tags"));
                                            facilities.add(facilitiesModel);
                                        }
                                    }

                                    // The shared list is swapped first and updatedata is called
                                    // afterwards, so the adapter refresh sees the new data.
                                    AppData.appfacility = facilities;
                                    bookAutoCompleteAdapter.updatedata();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            // Network errors are ignored, so the suggestions stay whatever list the adapter was
            // built with.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One attempt with a 30-second timeout and no retries, queued on the request queue held by
        // AppData.
        AppData.getInstance().getRequestQueue().add(jsonObjReq);
    }

    /**
     * Takes a View so it can serve as a click handler; it does the same as the back key.
     */
    public void backpress(View v) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED, so going back never
        // changes the caller's facility.
        finish();
    }
    /**
     * The View parameter is not read, which is why the item click listener can pass null.
     */
    public void addfacilty(View v){
        Intent facilityscreen=new Intent(FacilityActivity.this,AddFacilityActivity.class);
        // Request code 22 is matched in onActivityResult to read back the newly added facility.
        startActivityForResult(facilityscreen,22);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 20 is the rules screen launched from nextBtnClick, so book is already set. Its
        // OK result returns that facility's fields.
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                Intent upreturnIntent = new Intent();
                upreturnIntent.putExtra("facilityname",book.getName());
                upreturnIntent.putExtra("facilitystate",book.getState());
                upreturnIntent.putExtra("facilitycity",book.getCity());
                upreturnIntent.putExtra("facilityid",book.getId());
                setResult(RESULT_OK, upreturnIntent);
                finish();
            }
        }
        // The added facility's display name is built as address, city, state. For example, address
        // X, city Y and state Z give "X, Y, Z", while state and city are also returned separately
        // with the new id.
        if (requestCode == 22 && resultCode == RESULT_OK) {
                Intent upreturnIntent = new Intent();
                String fulladdress=intent.getStringExtra("addfacility");
                String addstate=intent.getStringExtra("addstate");
                String addcity=intent.getStringExtra("addcity");
                String addfacilityid=intent.getStringExtra("addfacilityid");
                upreturnIntent.putExtra("facilityname",fulladdress+", "+addcity+", "+addstate);
                upreturnIntent.putExtra("facilitystate",addstate);
                upreturnIntent.putExtra("facilitycity",addcity);
                upreturnIntent.putExtra("facilityid",addfacilityid);
                setResult(RESULT_OK, upreturnIntent);
                finish();
        }
        else
        {
            // Every other combination, including request 20 whatever its result, is also passed to
            // the visible fragment. When getVisibleFragment returns null the call throws and the
            // exception is caught and printed.
            try{
                getVisibleFragment().onActivityResult(requestCode, resultCode, intent);}catch (Exception e){e.printStackTrace();}
        }
    }
    /**
     * Returns the first non-null visible fragment in the support fragment manager's list, or null
     * when there is none or the lookup throws.
     */
    private Fragment getVisibleFragment(){
        try{
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if(fragments != null){
                for(Fragment fragment : fragments){
                    if(fragment != null && fragment.isVisible())
                        return fragment;
                }
            }}catch (Exception e){e.printStackTrace();}
        return null;
    }
    public void nextBtnClick(View v){

        // Three outcomes. Text equal to the caller's original text (case-insensitively, including
        // both empty) just closes with no new result. Text matching the picked book continues.
        // Anything else shows a toast.
        if(bookTitle.getText().toString().equalsIgnoreCase(fulltext)){
            onBackPressed();
        }
        else if((book!=null) && (book.toString().equalsIgnoreCase(bookTitle.getText().toString()))){
            // A facility with rules must be agreed to first; its result comes back as request 20
            // and is handled in onActivityResult.
            if(book.getRulelist()!=null){
                Intent rule=new Intent(FacilityActivity.this,FacilityRulesActivity.class);
                rule.putExtra("facilitytext",book.getName());
                // The keys rulelist and noofphoto are the ones FacilityRulesActivity reads in its
                // onCreate.
                rule.putExtra("rulelist",book.getRulelist());
                rule.putExtra("noofphoto",book.getNumberofphoto());
                startActivityForResult(rule,20);
            }
            else{
                // Without rules the facility is returned at once with the same four keys used by
                // both result paths.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("facilityname",book.getName());
                returnIntent.putExtra("facilitystate",book.getState());
                returnIntent.putExtra("facilitycity",book.getCity());
                returnIntent.putExtra("facilityid",book.getId());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
        else{
            Toast.makeText(FacilityActivity.this,"please select appropriate facility",Toast.LENGTH_SHORT).show();
        }
    }
    public void clearall(View v){
        // Clearing the text also makes a later nextBtnClick fail the book match unless the
        // caller's text was empty too.
        bookTitle.setText("");
    }
}
