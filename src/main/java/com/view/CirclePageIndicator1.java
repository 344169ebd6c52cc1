/*
 * Draws one dot per real item of the attached pager's adapter and fills the dot of the item shown.
 * For an InfinitePagerAdapter it counts the real items rather than the repeated pages. Until
 * setViewPager is called the count is zero, nothing is drawn and the width measures to padding
 * plus two pixels. Each page selection triggers a redraw, and the filled dot is the pager's
 * current position modulo the dot count.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per real item (an InfinitePagerAdapter's getItemCount()),
 * the current one filled.
 */
public class CirclePageIndicator1 extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public CirclePageIndicator1(Context context) {
        this(context, null);
    }

    public CirclePageIndicator1(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp converted to pixels, and the outline is a third of the radius wide.
        radius = 4 * context.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#FF8631"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(Color.parseColor("#595959"));
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from any earlier pager so that pager's page changes no longer redraw this view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // A new pager can change the dot count, so the view is measured again as well as redrawn.
        requestLayout();
        invalidate();
    }

    /** The number of dots: the real items of the pager's adapter. */
    public int getDotCount() {
        if (viewPager == null || viewPager.getAdapter() == null) return 0;
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter instanceof InfinitePagerAdapter
                ? ((InfinitePagerAdapter) adapter).getItemCount() : adapter.getCount();
    }

    /** The dot that is filled: the real item shown. */
    public int getCurrentDot() {
        int count = getDotCount();
        // Example: with 3 real items and the pager at position 15000, the filled dot is 15000 % 3
        // = 0.
        return count == 0 ? 0 : viewPager.getCurrentItem() % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // The width fits count dots of diameter 2r and count-1 gaps of 2r, plus 2 px. For example,
        // 3 dots with r = 8 px give 48 + 32 + 2 = 82 px, plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 2 + Math.max(0, count - 1) * radius * 2 + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) return;
        float step = radius * 4;
        // The row of dots is centred horizontally, and the first centre sits one radius in from
        // the row's left edge. Centres are 4r apart, which is one diameter plus one gap.
        float total = count * radius * 2 + (count - 1) * radius * 2;
        float left = (getWidth() - total) / 2 + radius;
        float cy = getHeight() / 2f;
        int current = getCurrentDot();
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            // Only the current dot is filled, and every dot, the current one included, then gets
            // the outline drawn over it.
            if (i == current) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection changes which dot is filled, so the scroll callbacks do nothing.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
