/*
 * Hosts the swipeable feature tour: a ViewPager fed by MyAdapter with six How_its_faclity pages,
 * plus a circle indicator tied to the pager. pageChangeListener watches for a swipe past the last
 * page, then starts TourScreen and finishes this activity. nextitem does the same on demand. Back
 * press finishes without opening TourScreen.
 */
package com.Fentefen;

import android.content.Context;
import android.content.Intent;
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

import com.zenrafen.R;
import com.zenrafen.TourScreen;
import com.viewpagerindicator.CirclePageIndicator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class How_its_work extends AppCompatActivity {


    public MyAdapter adapter;
    ViewPager pager;


    private TextView next;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.how_its_work1);
        View contentView;
        contentView = findViewById(android.R.id.content);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (contentView != null) {
                contentView.setSystemUiVisibility(0);
            }}
        // draw the layout behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        next=findViewById(R.id.next);

        adapter = new MyAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.myviewpager);
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(pageChangeListener);


        // The indicator reads the page count and position from the pager, so it expects the pager
        // to have its adapter already.
        indicator.setViewPager(pager);
    }

    // opens the next screen when the user swipes past the last page
    private ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        int currentPosition = 0;
        boolean mPageEnd,callHappened;
        int selectedIndex;

        @Override
        public void onPageSelected(int pageno) {
            selectedIndex=pageno;
            currentPosition = pageno;

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            // mPageEnd is set by onPageScrollStateChanged while the last page (index 5) is
            // selected. A further drag on page 5 then reports position 5 here and launches
            // TourScreen. callHappened blocks repeat launches during the scroll callbacks that
            // follow.
            if (mPageEnd && position == adapter.getCount()-1 && !callHappened) {
                mPageEnd = false;
                callHappened=true;

                Intent intent = new Intent(How_its_work.this,TourScreen.class);
                startActivity(intent);
                How_its_work.this.finish();

            }
            else{
                Log.e("hello", "not ok");
                // Any scroll event that doesn't qualify clears the flag, so a pending end mark is
                // dropped once the pager reports a different page.
                mPageEnd=false;
            }


        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.e("currentpos", currentPosition + "");
            // Any scroll state change while page 5 is selected marks the end, including the change
            // that settles onto it.
            if (selectedIndex == adapter.getCount() - 1) {
                mPageEnd = true;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    public void nextitem(View view)
    {
        startActivity(new Intent(How_its_work.this, TourScreen.class));

        finish();
    }




    /**
     * FragmentStatePagerAdapter may destroy off-screen pages and rebuild them through getItem.
     * Each page keeps its index in its arguments, so a rebuilt page shows the same image.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return How_its_faclity.init(position);
                case 1:
                    return How_its_faclity.init(position);
                case 2:
                    return How_its_faclity.init(position);
                case 3:
                    return How_its_faclity.init(position);
                case 4:
                    return How_its_faclity.init(position);
                case 5:
                    return How_its_faclity.init(position);
                case 6:
                    return How_its_faclity.init(position);
                default:
                    return How_its_faclity.init(10);
            }
        }

        @Override
        public int getCount() {
            // With six pages, getItem is asked only for positions 0 to 5.
            return 6;

        }



    }
}
