/*
 * A compass widget that inflates its layout and takes the compass image from it as the view to
 * rotate. setAzimuth turns that view about its centre from the last angle given to the new one.
 * The previous angle is kept in mCurrentDegree between calls. setRotatingView can swap the rotated
 * view, while setBackgroundView only stores a reference.
 */
package com.prisaza.dm.android.compass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.prisaza.dm.android.mapsdk.R;

public class CompassView extends FrameLayout {
    private float mCurrentDegree = 0f;
    View mBackgroundView;
    View mRotatingView;

    public CompassView(Context context) {
        super(context);
        init();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setBackgroundView(View backgroundView) {
        this.mBackgroundView = backgroundView;
    }

    public void setRotatingView(View rotatingView) {
        this.mRotatingView = rotatingView;
    }

    private void init() {
        inflate(getContext(), R.layout.hdm_compass_view, this);
        // This is the default rotation target from the inflated layout. A later setRotatingView
        // call replaces it.
        mRotatingView = findViewById(R.id.hdm_image_compass);
    }

    public void setAzimuth(float azimuth) {
        /* rotate the compass view according the azimuth angle */
        RotateAnimation ra = new RotateAnimation(
                mCurrentDegree,
                azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // A zero duration makes the rotation jump at once. fillAfter keeps the view at the end
        // angle; without it the image would snap back to its unrotated pose.
        ra.setDuration(0);
        ra.setFillAfter(true);

        mRotatingView.startAnimation(ra);
        // Each turn starts where the last one ended. Calls with 30 and then 90 rotate the view
        // from 30 to 90 degrees.
        mCurrentDegree = azimuth;
    }
}
