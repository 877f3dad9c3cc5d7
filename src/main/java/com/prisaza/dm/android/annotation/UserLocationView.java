/*
 * A small map marker view that inflates its location-annotation layout into itself and gives
 * itself a fixed square size. It stores a tint color, and setting it only saves the value and
 * requests a redraw. Every touch is passed to performClick.
 */
package com.prisaza.dm.android.annotation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisaza.dm.android.mapsdk.R;

class UserLocationView extends FrameLayout {
    private static final int DEFAULT_CIRCLE_COLOR = Color.BLUE;
    private static final int ACCURANCY_RADIUS_DEFAULT = 40;
    private static final int WHITE_DOT_RADIUS = 20;
    private static final int BLUE_DOT_RADIUS = 15;

    private int tintColor = DEFAULT_CIRCLE_COLOR;

    public UserLocationView(Context context) {
        super(context);
        init(context, null);
    }

    public UserLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch action goes through performClick, which returns false. Returning false on
        // ACTION_DOWN means this view gets no further events of that gesture.
        return performClick();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.hdm_location_annotation_view, this);

        // Width and height are both the raw value 40, which layout params read as pixels, not dp.
        // A parent that later assigns its own params replaces this size.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ACCURANCY_RADIUS_DEFAULT, ACCURANCY_RADIUS_DEFAULT);
        this.setLayoutParams(layoutParams);
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        invalidate();
    }

    public int getTintColor() {
        return this.tintColor;
    }
}
