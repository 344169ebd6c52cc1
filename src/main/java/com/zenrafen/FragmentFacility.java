/*
 * Collects the contact's name, inmate number, photo and facility, then hands a filled
 * Contact_User_Data to the address form. The data object is built once in onCreate, prefilled from
 * the activity's intent in edit mode, and reused whenever the view is rebuilt, so coming back from
 * later steps keeps what was entered. Facility and photo choices return through onActivityResult.
 * The facility is matched against the shared cached list in AppData, or rebuilt from the picker's
 * strings when the list lacks it.
 */
package com.zenrafen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.model.Contact_User_Data;
import com.util.FacilitiesModel;
import com.util.Methods;
import com.zalnevan.BaseContactFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * First step of a contact: who it is (name, inmate number, photo) and the facility, found in
 * FacilityActivity (which shows the facility's rules, or adds a facility it does not know). Next
 * goes on to the address form, FragmentAddContact. Opened with "contactedit", it starts from the
 * contact being edited.
 */
public class FragmentFacility extends BaseContactFragment {
    /**
     * Request codes that onActivityResult uses to tell the facility picker from the photo chooser.
     */
    private static final int PICK_FACILITY = 11;
    private static final int PICK_PHOTO = 12;

    private EditText etName, etInmate;
    private TextView tvFacility;
    private ImageView ivPhoto;
    /** The contact as far as it is known; kept while the later steps are showing. */
    private Contact_User_Data data;
    /**
     * Parts of the last facility picked, handed back to the picker and used to build a model when
     * the cache has no match.
     */
    private String facilityName = "", facilityCity = "", facilityState = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no facility list cached yet, asks AppData to load it so later lookups by id can
        // find the chosen facility.
        if (AppData.appfacility == null) {
            AppData.loadnetworkdata();
        }
        // The null check keeps a contact already built instead of starting over.
        if (data == null) {
            data = new Contact_User_Data();
            Intent intent = getActivity().getIntent();
            if ("contactedit".equals(intent.getStringExtra("openfragment"))) {
                data.setAddressId(intent.getStringExtra("ID"));
                data.setName(intent.getStringExtra("edit_name"));
                data.setInmate(intent.getStringExtra("edit_INMATE"));
                data.setImageUrl(intent.getStringExtra("edit_image"));
                data.setAddress1(intent.getStringExtra("edit_ADDRESS_1"));
                data.setAddress2(intent.getStringExtra("edit_ADDRESS_2"));
                data.setAddress3(intent.getStringExtra("edit_ADDRESS_3"));
                data.setCity(intent.getStringExtra("edit_CITY"));
                data.setState(intent.getStringExtra("edit_STATE"));
                data.setZipCode(intent.getStringExtra("edit_ZIP"));
                String facilityid = intent.getStringExtra("facilityid");
                // A facility id of "0" leaves facility_id null, so next() will ask for a facility.
                if (facilityid != null && !facilityid.equals("0")) {
                    // The list names it "Name- City, ST"; the label is "Name, City, ST", as
                    // FacilitiesModel.toString gives it and the address form compares it.
                    String label = intent.getStringExtra("facilityname");
                    // E.g. "County Jail- Springfield, IL": the dash is at 11, facilityName becomes
                    // "County Jail" and the label "County Jail, Springfield, IL"; a label without
                    // "- " is used whole for both.
                    int dash = label.lastIndexOf("- ");
                    facilityName = dash < 0 ? label : label.substring(0, dash);
                    data.setFacility_id(facilityid);
                    data.setFacilityData(dash < 0 ? label : facilityName + ", " + label.substring(dash + 2));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_facility, container, false);
        etName = (EditText) v.findViewById(R.id.contactname);
        etInmate = (EditText) v.findViewById(R.id.inmatenumber);
        tvFacility = (TextView) v.findViewById(R.id.facilitytext);
        ivPhoto = (ImageView) v.findViewById(R.id.contactphoto);

        // Fields refill from data each time the view is made; next() writes name and inmate back
        // before leaving, so they reappear on return.
        etName.setText(data.getName());
        etInmate.setText(data.getInmate());
        tvFacility.setText(data.getFacilityData());
        showPhoto();

        tvFacility.setOnClickListener(view -> {
            Methods.avoidDoubleClicks(view);
            Intent intent = new Intent(getActivity(), FacilityActivity.class);
            intent.putExtra("facilityname", facilityName);
            intent.putExtra("facilitycity", facilityCity);
            intent.putExtra("facilitystate", facilityState);
            intent.putExtra("facilitytext", tvFacility.getText().toString());
            startActivityForResult(intent, PICK_FACILITY);
        });
        View.OnClickListener pickPhoto = view -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select a photo"), PICK_PHOTO);
        };
        ivPhoto.setOnClickListener(pickPhoto);
        v.findViewById(R.id.addphoto).setOnClickListener(pickPhoto);
        v.findViewById(R.id.next).setOnClickListener(view -> next());
        return v;
    }

    private void next() {
        String name = etName.getText().toString().trim();
        String inmate = etInmate.getText().toString().trim();
        // Checks run in order and only the first failing field gets an error; the facility must
        // have been picked or prefilled.
        if (name.isEmpty()) {
            etName.setError("Please enter the name");
            etName.requestFocus();
        } else if (inmate.isEmpty()) {
            etInmate.setError("Please enter the inmate number");
            etInmate.requestFocus();
        } else if (data.getFacility_id() == null) {
            tvFacility.setError("Please select the facility");
        } else {
            AppData.hideKeyBoardFromView(getActivity());
            data.setName(name);
            data.setInmate(inmate);
            // Attaches the full facility model for the address form, from the cache or built from
            // the picker's values.
            data.setFacility_data(facility(data.getFacility_id()));
            cActivity.pushFragmentIgnoreCurrent(FragmentAddContact.newInstance(data), 3);
        }
    }

    /** The facility of that id from the cached list, or one made of what FacilityActivity told. */
    private FacilitiesModel facility(String id) {
        FacilitiesModel model = cached(id);
        // Fallback when the cache lacks the id, e.g. a facility just added or a list not loaded
        // yet: only the id and the picker's name, city and state are filled, the other arguments
        // empty or null.
        return model != null ? model : new FacilitiesModel(id, facilityCity, facilityName, "", "", null, facilityState, "");
    }

    /**
     * Linear search of the shared list; null when the list is not loaded or holds no such id. The
     * id must not be null.
     */
    private static FacilitiesModel cached(String id) {
        if (AppData.appfacility != null) {
            for (FacilitiesModel model : AppData.appfacility) {
                if (id.equals(model.getId())) return model;
            }
        }
        return null;
    }

    private void showPhoto() {
        // A file picked here wins over the edited contact's URL; with neither, the layout's
        // default image stays.
        if (data.getImagePath() != null) {
            ivPhoto.setImageBitmap(BitmapFactory.decodeFile(data.getImagePath()));
        } else if (data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {
            try {
                // An exception thrown while starting the load is only logged.
                Glide.with(this).load(data.getImageUrl())
                        .bitmapTransform(new CropCircleTransformation(getActivity()))
                        .placeholder(R.drawable.profilepic)
                        .into(ivPhoto);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or empty result changes nothing, whichever request it answers.
        if (resultCode != Activity.RESULT_OK || intent == null) return;
        if (requestCode == PICK_FACILITY) {
            facilityName = intent.getStringExtra("facilityname");
            facilityCity = intent.getStringExtra("facilitycity");
            facilityState = intent.getStringExtra("facilitystate");
            String id = intent.getStringExtra("facilityid");
            // A facility just added is named "name, city, state" already and may not be cached yet.
            FacilitiesModel model = cached(id);
            data.setFacility_id(id);
            // Prefers the cached model's own text for the label and falls back to the name the
            // picker returned.
            data.setFacilityData(model != null ? model.toString() : facilityName);
            tvFacility.setText(data.getFacilityData());
            tvFacility.setError(null);
            // FacilityActivity keeps the facilities without their suggested mailing addresses, and
            // one may have been added: the address form wants them all.
            AppData.loadnetworkdata();
        } else if (requestCode == PICK_PHOTO && intent.getData() != null) {
            // A failed copy leaves the previous photo in place.
            File file = copy(intent.getData());
            if (file != null) {
                data.setImagePath(file.getAbsolutePath());
                showPhoto();
            }
        }
    }

    /** Copies the picked photo into the app's cache, since it is sent as a file. */
    private File copy(Uri uri) {
        // A timestamped name gives each pick its own file, so a later pick does not overwrite an
        // earlier one.
        File file = new File(getActivity().getCacheDir(), "contact_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read reports the end; both streams close through
            // try-with-resources.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
