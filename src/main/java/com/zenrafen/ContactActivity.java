package com.zenrafen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts the add-contact steps and a few pages opened from elsewhere. The extra "openfragment"
 * picks the first step: "" (no contact yet) the add-contact intro, "facilility" the contact and
 * facility step of a new contact, "contactedit" the same step filled with the contact being edited
 * (extras ID, facilityid, facilityname, edit_*), "re" the return policy page (in WebViewActivity).
 */
public class ContactActivity extends ISLContactActivity {

    /**
     * Set by the caller before it starts this screen: true when the user came here to send photos
     * and has no contact yet, so saving offers to go on to the photos; false to just finish with
     * RESULT_OK.
     */
    public static boolean moveforward;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        TextView title = (TextView) findViewById(R.id.maintitle);
        if (savedInstanceState != null) {
            return;
        }
        String open = getIntent().getStringExtra("openfragment");
        if (open == null) open = "";
        switch (open) {
            case "facilility":
                title.setText("ADD CONTACT");
                pushFragmentIgnoreCurrent(new FragmentFacility(), 0);
                break;
            case "contactedit":
                title.setText("EDIT CONTACT");
                pushFragmentIgnoreCurrent(new FragmentFacility(), 0);
                break;
            case "re":
                // the return policy: the page the side menu's entry opens
                Intent policy = new Intent(this, WebViewActivity.class);
                policy.putExtra("url", "https://support.example/hc/en-us/articles/220111707");
                startActivity(policy);
                finish();
                break;
            default:
                title.setText("ADD CONTACT");
                pushFragmentIgnoreCurrent(new FragmentAddContactInfo(), 0);
                break;
        }
    }
}
