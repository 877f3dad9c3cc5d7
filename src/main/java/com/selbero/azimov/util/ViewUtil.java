package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

public final class ViewUtil {

    public enum PLACEHOLDER_TYPE {
        VENUE
    }

    private ViewUtil() {
    }

    /** The picture shown while, or instead of, an object's own picture (app context when null). */
    public static Drawable getPlaceholderDrawable(Context context, PLACEHOLDER_TYPE type) {
        Context c = context != null ? context : Controller.getContext();
        switch (type) {
            case VENUE:
            // Every type gets the generic venue placeholder. A null type throws at the switch.
            default:
                return ContextCompat.getDrawable(c, R.drawable.placeholder_generic_venue);
        }
    }
}
