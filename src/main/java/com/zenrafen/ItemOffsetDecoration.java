/*
 * Adds spacing around RecyclerView items: every item gets equal left and right gaps, and top and
 * bottom gaps. The item at adapter position 0 gets no top gap. For example, with a top offset of
 * 4, each pair of neighbouring rows is 8 pixels apart.
 */
package com.zenrafen;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;
    private int topoffset;

    public ItemOffsetDecoration(int itemOffset,int topofset) {
        mItemOffset = itemOffset;
        topoffset=topofset;
    }

    public ItemOffsetDecoration(Context context, int itemOffsetId, int topOffsetId) {
        // Turns dimension resources into pixels; the first value is rounded and the second is
        // truncated.
        this(context.getResources().getDimensionPixelSize(itemOffsetId),context.getResources().getDimensionPixelOffset(topOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view)==0) {
            outRect.set(mItemOffset, 0, mItemOffset, topoffset);
        }else{
            outRect.set(mItemOffset, topoffset, mItemOffset, topoffset);
        }
    }
}
