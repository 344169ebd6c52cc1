/*
 * A SlidingPaneLayout whose touch handlers both return false, so user touches never move the pane;
 * it can only be opened or closed from code.
 */
package com.zenrafen;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSlidepane extends SlidingPaneLayout
{

    private boolean slidingEnabled;
    private int valueInPixels;

    public CustomSlidepane(Context context, AttributeSet attr, int val)
    {
        super(context, attr, val);
    }
    public CustomSlidepane(Context context)
    {
        super(context);
    }

    public CustomSlidepane(Context context, AttributeSet attr)
    {
        super(context, attr);
    }
    public void setValueInPixels(int valueInPixels) {
        this.valueInPixels = valueInPixels;
    }
    public void setSlidingEnabled(boolean slidingEnabled)
    {
        this.slidingEnabled = slidingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches always go on to the child views.
        return false;
    }

    // Touch events are never consumed, so the pane cannot be dragged open.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

}
