/*
 * Shows one full-screen tour image as the background of an inflated layout. init stores the page
 * index in the arguments, onCreate reads it into fragVal, and onCreateView uses it to pick from
 * resource.
 */
package com.Fentefen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenrafen.R;

//this is How it's work first part
public class How_its_faclity extends Fragment {

private int fragVal;
    Button Get_started;
    static How_its_faclity init(int val)
    {
        How_its_faclity howItsObj = new How_its_faclity();
        Bundle args = new Bundle();
        args.putInt("val",val);
        howItsObj.setArguments(args);
        return  howItsObj;
    }

    /**
     * There are six images, so the valid indexes are 0 to 5, and the pager in How_its_work asks
     * only for those.
     */
    int[] resource = new int[]{R.mipmap.tour_1, R.mipmap.tour_2, R.mipmap.tour_3,  R.mipmap.tour_4,  R.mipmap.tour_5,
            R.mipmap.tour_6};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to the second image.
        fragVal = getArguments() != null ? getArguments().getInt("val") : 1;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout and show the tour image as its background.
		  View v = inflater.inflate(
		  R.layout.how_its_faclity, container, false);
		  v.setBackgroundResource(resource[fragVal]);
		  return v;
    }
}
