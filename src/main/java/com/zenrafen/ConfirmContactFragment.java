/*
 * Builds a read-only summary of a contact taken from the fragment's arguments and wires two
 * buttons. One copies the photo file and address id into the form fragment found on the back stack
 * and asks it to save. The other returns to that form.
 */
package com.zenrafen;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.model.Contact_User_Data;
import com.util.Methods;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Last step of a contact: shows it as it will be saved. Confirm hands it back to the address form
 * (FragmentAddContact, kept on the back stack), which sends it; Edit goes back to that form.
 */
public class ConfirmContactFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private Contact_User_Data contact_user_data;

    /**
     * Must be used to create the fragment, since onCreateView reads the contact back from these
     * arguments under the same key.
     */
    public static ConfirmContactFragment newInstance(Contact_User_Data contact_user_data) {
        ConfirmContactFragment fragment = new ConfirmContactFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, contact_user_data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contact_user_data = getArguments().getParcelable(ARG_PARAM1);
        View v = inflater.inflate(R.layout.fragment_confirm_contact, container, false);
        Contact_User_Data data = contact_user_data;

        ((TextView) v.findViewById(R.id.confirmname)).setText(data.getName() + " #" + data.getInmate());
        String address = "";
        if (!data.getAddress1().isEmpty()) address += data.getAddress1() + "\n";
        if (!data.getAddress2().isEmpty()) address += data.getAddress2() + "\n";
        if (!data.getAddress3().isEmpty()) address += data.getAddress3() + "\n";
        address += data.getCity() + ", " + data.getState() + " " + data.getZipCode();
        ((TextView) v.findViewById(R.id.confirmaddress)).setText(address);
        ((TextView) v.findViewById(R.id.confirmfacility)).setText(data.getFacilityData());

        ImageView photo = (ImageView) v.findViewById(R.id.confirmimage);
        // A photo picked on this device, given as a file path, wins over a remote URL; with
        // neither, the layout's own image stays.
        if (data.getImagePath() != null) {
            photo.setImageBitmap(BitmapFactory.decodeFile(data.getImagePath()));
        } else if (data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {
            try {
                // An exception thrown while starting the load is only logged, so the summary still
                // shows without the photo.
                Glide.with(this).load(data.getImageUrl())
                        .bitmapTransform(new CropCircleTransformation(getActivity()))
                        .placeholder(R.drawable.profilepic)
                        .into(photo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        v.findViewById(R.id.confirm).setOnClickListener(view -> {
            Methods.avoidDoubleClicks(view);
            // The form is looked up with its class name as tag, so it must have been added under
            // that tag and still be on the back stack.
            FragmentAddContact form = (FragmentAddContact) getFragmentManager()
                    .findFragmentByTag(FragmentAddContact.class.getName());
            // Only a local file is handed over; a contact with just an image URL passes no file.
            form.finalFile = data.getImagePath() == null ? null : new File(data.getImagePath());
            form.AddressID = data.getAddressId();
            form.saveContact();
        });
        // Back pops this step, showing the address form again.
        v.findViewById(R.id.editcontact).setOnClickListener(view -> getActivity().onBackPressed());
        return v;
    }
}
