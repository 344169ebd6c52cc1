package com.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter whose pages repeat without end: with more than one item it reports many
 * rounds of them, and each page shows the item at position modulo getItemCount(). Views taken
 * off the pager are kept and handed back to getView as convertView.
 */
public abstract class InfinitePagerAdapter extends PagerAdapter {

    /** Rounds of the items the pager can move through in either direction. */
    static final int ROUNDS = 10000;

    private final List<View> recycled = new ArrayList<View>();

    public InfinitePagerAdapter() {
    }

    /** The view of item position (0 .. getItemCount()-1); convertView is a reusable view or null. */
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /** The number of real items. */
    public abstract int getItemCount();

    @Override
    public int getCount() {
        int count = getItemCount();
        return count > 1 ? count * ROUNDS : count;
    }

    /** The real item of a pager position. */
    public int getRealPosition(int position) {
        int count = getItemCount();
        return count == 0 ? 0 : position % count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View view = getView(getRealPosition(position), convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.add(view);
    }
}
