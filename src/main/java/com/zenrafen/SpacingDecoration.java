/*
 * Works out each tile's insets so the gaps add up evenly. For a StaggeredGridLayoutManager it
 * reads the span count and the tile's span index; any other layout manager is treated as a single
 * column at index 0. Left and right insets are fractions of hSpacing chosen so that the insets on
 * either side of a gap always add up to one full gap.
 */
package com.zenrafen;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even gaps between the tiles of a grid: hSpacing between columns, vSpacing between rows, and
 * the same gaps along the outer edges when includeEdge is set.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int hSpacing;
    private final int vSpacing;
    private final boolean includeEdge;

    public SpacingDecoration(int hSpacing, int vSpacing, boolean includeEdge) {
        this.hSpacing = hSpacing;
        this.vSpacing = vSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = 1;
        int column = 0;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        int position = parent.getChildAdapterPosition(view);
        if (includeEdge) {
            // With 3 columns and hSpacing 30: column 0 gets 30 and 10, column 1 gets 20 and 20,
            // column 2 gets 10 and 30. Each gap between columns is 10 + 20 = 30, and each outer
            // edge is 30.
            outRect.left = hSpacing - column * hSpacing / spanCount;
            outRect.right = (column + 1) * hSpacing / spanCount;
            // The first spanCount adapter positions count as the top row. Every tile gets a bottom
            // gap, so rows are vSpacing apart.
            if (position < spanCount) outRect.top = vSpacing;
            outRect.bottom = vSpacing;
        } else {
            // With 3 columns and hSpacing 30: column 0 gets 0 and 20, column 1 gets 10 and 10,
            // column 2 gets 20 and 0. Inner gaps add up to 30 and the outer edges stay flush.
            outRect.left = column * hSpacing / spanCount;
            outRect.right = hSpacing - (column + 1) * hSpacing / spanCount;
            if (position >= spanCount) outRect.top = vSpacing;
        }
    }
}
