/*
 * A posted Runnable moves current on modulo three every 300 ms and repaints, rescheduling itself
 * only while running. stopAnimation removes it and resets current to -1, so no dot is highlighted.
 */
package com.github.jalriria.adv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the AnimatedDotsView library (not served; its R class is committed): a row of
 * dots of which one at a time blinks in turn while the animation runs.
 */
public class AnimatedDotsView extends LinearLayout {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MS = 300;
    private static final int NEUTRAL = Color.parseColor("#BDBDBD");
    private static final int BLINKING = Color.parseColor("#008FC8");

    private int current = -1;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            current = (current + 1) % DOT_COUNT;
            paint();
            postDelayed(this, STEP_MS);
        }
    };

    public AnimatedDotsView(Context context) {
        this(context, null);
    }

    public AnimatedDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < DOT_COUNT; i++) {
            View dot = new View(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        paint();
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == current ? BLINKING : NEUTRAL);
            getChildAt(i).setBackground(circle);
        }
    }

    public void startAnimation() {
        if (running) return;
        running = true;
        post(step);
    }

    public void stopAnimation() {
        running = false;
        removeCallbacks(step);
        current = -1;
        paint();
    }
}
