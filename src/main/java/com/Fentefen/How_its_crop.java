/*
 * Shows one page of a two-step crop walkthrough: a title, a body text and an image, all picked by
 * the same index from three parallel arrays. The index arrives through init, which stores it in
 * the fragment arguments so it survives recreation. onCreate then reads it back into fragVal.
 */
package com.Fentefen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrafen.R;

//this is how it's work second part
public class How_its_crop extends Fragment {

private int fragVal;
    public static How_its_crop init(int val)
    {
        How_its_crop howItsObj = new How_its_crop();
        Bundle args = new Bundle();
        args.putInt("val",val);
        howItsObj.setArguments(args);
        return  howItsObj;
    }
    private String[] title = new String[]{"Step 1: Place your photo","Step 2: Crop/Edit!"};
    private String[] subtitle = new String[]{"Adjust your photo so that it’s\nin the middle of the editing frame &\nClick NEXT to start the editor.",
            "The next screen you see will be the\nphoto editor where you can crop/edit\nyour photo! Click DONE when complete."};

    /**
     * Positions 0 and 1 line up with the title and subtitle entries at the same index.
     */
    int[] resource = new int[]{ R.mipmap.croptourfirst, R.mipmap.croptoursecond };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the index defaults to 1, the second step.
        fragVal = getArguments() != null ? getArguments().getInt("val") : 1;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        View rootView = inflater
                .inflate(R.layout.fragment_how_its_crop, container, false);

        TextView titlelabel= rootView.findViewById(R.id.headtitle);
        TextView subtitlelabel= rootView.findViewById(R.id.subtitle);
        ImageView headimage= rootView.findViewById(R.id.headimage);

        // An index outside 0 to 1 throws ArrayIndexOutOfBoundsException, which is printed here,
        // and the views keep the inflated layout's own content.
        try {
            titlelabel.setText(title[fragVal]);
            subtitlelabel.setText(subtitle[fragVal]);
            headimage.setImageResource(resource[fragVal]);
        }catch (Exception e)
        {
            e.printStackTrace();
        }


        return rootView;
    }
}
