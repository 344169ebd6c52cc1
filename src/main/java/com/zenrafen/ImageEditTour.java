/*
 * Shows a two-page swipeable tour: a ViewPager gets each page from How_its_crop.init for its
 * position, and a CirclePageIndicator bound to the same pager marks the current page. A
 * page-change listener records the selected page and shows the done button only on the last page.
 * It also keeps two end-of-tour flags. Pressing done returns result code 101 to the caller and
 * closes the tour.
 */
package com.zenrafen;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.Fentefen.How_its_crop;
import com.viewpagerindicator.CirclePageIndicator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ImageEditTour extends AppCompatActivity {
    private TextView done;
    /**
     * Last position reported by onPageSelected; it starts at 0 because the pager opens on the
     * first page.
     */
    int selectedIndex = 0;
    /**
     * Set by a scroll state change while the last page is selected, and cleared again by the next
     * onPageScrolled call.
     */
    boolean mPageEnd;
    /**
     * Becomes true at most once and is never reset, so the end-of-tour branch in onPageScrolled
     * runs only one time.
     */
    boolean callHappened;
    int currentPosition = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            // Wrapping the base context lets Calligraphy apply its font settings to views this
            // activity inflates.
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_tour);
        try {
            View view = findViewById(android.R.id.content);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && view != null)
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }catch (Exception e){e.printStackTrace();}
        // Lets content draw under the status bar while keeping insets stable, so the tour fills
        // the screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        done = findViewById(R.id.done);
        done.setOnClickListener(v -> {
            try{
                setResult(101);
                finish();}catch (Exception e){e.printStackTrace();}
        });
        ViewPager pager= findViewById(R.id.viewpager);
        CirclePageIndicator indicator= findViewById(R.id.indicator);
        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        pager.setAdapter(myAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The flag only survives if the state change on the last page is followed directly
                // by this callback, because every other call clears it.
                if (mPageEnd && position==myAdapter.getCount()-1 && !callHappened){
                    mPageEnd = false;
                    callHappened = true;

                }else {
                    Log.e("hello","not ok");
                    mPageEnd = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
                currentPosition=position;
                // Position 1 is the last of the two pages, so done appears only at the end of the
                // tour.
                if (position == 1){
                    done.setVisibility(View.VISIBLE);
                }else {
                    done.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("currentpos", currentPosition+"");
                if (selectedIndex==(myAdapter).getCount()-1){
                    mPageEnd = true;

                }
            }
        });
        // Bound after setAdapter, so the indicator reads the page count of two.
        indicator.setViewPager(pager);
    }

    private class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int pos) {
            return How_its_crop.init(pos);
        }
    }
}
