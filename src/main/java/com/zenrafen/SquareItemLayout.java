/*
 * Makes a RelativeLayout square at the width it is given and lays out its children inside that
 * square.
 */
package com.zenrafen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout {
public SquareItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        }

public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        }

public SquareItemLayout(Context context) {
        super(context);
        }

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize yields the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED, so an
        // unspecified width gives a 0-by-0 square.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // Using the width spec for both dimensions gives width by width, e.g. 300 by 500 becomes
        // 300 by 300.
        super.onMeasure(newWidthMeasureSpec, newWidthMeasureSpec);
        }
}
