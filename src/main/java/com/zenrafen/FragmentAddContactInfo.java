/*
 * Inflates a view offering two actions. The add button calls pushFragmentIgnoreCurrent on
 * cActivity with a new FragmentFacility and the value 3. The text link sets
 * AppConstant.isRedirectPelipal to true and then finishes the hosting activity.
 */
package com.zenrafen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalnevan.BaseContactFragment;
import com.util.AppConstant;

public class FragmentAddContactInfo extends BaseContactFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";


    TextView tv_redirectToPelipal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_contact_info,container,false);
        Button addcontact = v.findViewById(R.id.addcontact);
        tv_redirectToPelipal = v.findViewById(R.id.tv_addItHere_contactInfo);


        addcontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cActivity.pushFragmentIgnoreCurrent(new FragmentFacility(),3);
            }
        });

        tv_redirectToPelipal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is set before finish, so it already holds true when the hosting
                // activity closes.
                AppConstant.isRedirectPelipal = true;
                getActivity().finish();
            }
        });

        return v;
    }
}
