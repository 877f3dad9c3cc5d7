package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;

/** A part of a details screen. */
public interface DetailsSection {

    /** Builds the section's view for the container (the screen adds it). */
    View initView(ViewGroup container);
}
