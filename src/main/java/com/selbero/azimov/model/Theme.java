package com.selbero.azimov.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;

/** The app's look: colours and sizes from the resources, sizes overridable by a settings key. */
public final class Theme {

    private Theme() {
    }

    /** The colour resource, read through the context (the app's when null). */
    public static int getColor(Context context, @ColorRes int color) {
        return ContextCompat.getColor(context != null ? context : Controller.getContext(), color);
    }

    /**
     * A text size in sp: the setting {@code key} when it holds a number, else the dimension
     * resource converted to sp.
     */
    public static float getDimensionSp(String key, @DimenRes int dimension) {
        Context context = Controller.getContext();
        // Pixels to sp: e.g. 32 px at scaledDensity 2.0 is 16 sp.
        float sp = context.getResources().getDimension(dimension)
                / context.getResources().getDisplayMetrics().scaledDensity;
        // A setting that is missing or not a number gives the resource size.
        return (float) Settings.getDouble(key, sp);
    }

    /** Builds a drawable from a drawable resource. */
    public static class DrawableBuilder {
        private final Context mContext;
        /**
         * 0 until res is called; call res before build, since 0 is no valid resource id.
         */
        private int mRes;

        private DrawableBuilder(Context context) {
            mContext = context;
        }

        public static DrawableBuilder with(Context context) {
            return new DrawableBuilder(context);
        }

        public DrawableBuilder res(@DrawableRes int res) {
            mRes = res;
            return this;
        }

        public Drawable build() {
            // A new drawable from the builder's context each call; its theme applies.
            return ContextCompat.getDrawable(mContext, mRes);
        }
    }
}
